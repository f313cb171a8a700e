/*
 * Sends a moderator's positive or negative vote on a Moderate item. A modal progress dialog that
 * cannot be cancelled is shown on the UI thread, and the vote is posted in the background. On
 * success a rating event is logged to Answers. Whether or not the post worked, control goes back
 * to ModerateActivity.getModerate along with the still-open dialog.
 */
package com.gallenor.ohmidios.async;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.util.Log;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.RatingEvent;
import com.gallenor.ohmidios.ModerateActivity;
import com.gallenor.ohmidios.R;
import com.gallenor.ohmidios.model.Moderate;
import com.gallenor.ohmidios.model.NameValuePair;
import com.gallenor.ohmidios.util.OkHttpHelper;

import java.util.ArrayList;
import java.util.List;

public class EvaluateMemeTask extends AsyncTask<Void, Void, Boolean> {
    private final ModerateActivity activity;
    private final Moderate moderate;
    /**
     * True sends "positive" and logs rating 1; false sends "negative" and logs rating 0.
     */
    private final boolean positive;
    private ProgressDialog progressDialog;

    public EvaluateMemeTask(ModerateActivity activity, Moderate moderate, boolean positive) {
        this.activity = activity;
        this.moderate = moderate;
        this.positive = positive;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        progressDialog = new ProgressDialog(activity);
        progressDialog.setMessage(activity.getResources().getString(R.string.wait_message));
        progressDialog.setIndeterminate(true);
        // Not cancellable, so the user stays behind the dialog until getModerate receives it.
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        try {
            List<NameValuePair> nameValuePairs = new ArrayList<>();
            nameValuePairs.add(new NameValuePair("rate", positive ? "positive" : "negative"));
            nameValuePairs.add(new NameValuePair("token", ""));
            // The id is sent as its decimal string, e.g. id 42 becomes "42".
            nameValuePairs.add(new NameValuePair("f_id", "" + moderate.getId()));

            String url = "http://memesite.example/ninja-applications/fufu/controllers/cont.moderate.php";
            // The reply body is ignored; only a thrown exception marks failure.
            OkHttpHelper.postToUrl(url, nameValuePairs);
        } catch (Exception ex) {
            // Any failure, network or otherwise, is logged and becomes false instead of
            // propagating.
            Log.w(getClass().getName(), ex);
            return false;
        }
        return true;
    }

    @Override
    protected void onPostExecute(Boolean success) {
        if (success) {
            // The rating is logged only when the post did not throw.
            Answers.getInstance().logRating(new RatingEvent()
                    .putRating(positive ? 1 : 0)
                    .putContentName(moderate.getTitle())
                    .putContentType(moderate.getType().name())
                    .putContentId(moderate.getId() + ""));
        }
        // Called for both outcomes, so the dialog is handed over rather than dismissed here; this
        // task shows the user nothing about a failed vote.
        activity.getModerate(progressDialog);
    }

}
