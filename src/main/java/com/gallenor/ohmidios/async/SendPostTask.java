/*
 * Submits a new post. Title, description, source and a numeric category are posted as a form, with
 * the media URL placed in one of the image, video or vine fields according to the category. A
 * modal progress dialog covers the request. Afterwards the outcome is logged to Answers, and the
 * parsed server status decides whether the activity finishes with a success toast or stays open
 * showing the server message or a network error.
 */
package com.gallenor.ohmidios.async;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.gallenor.ohmidios.R;
import com.gallenor.ohmidios.model.NameValuePair;
import com.gallenor.ohmidios.model.OhDiosResponse;
import com.gallenor.ohmidios.util.OkHttpHelper;

import java.util.ArrayList;
import java.util.List;

public class SendPostTask extends AsyncTask<Void, Void, Boolean> {
    private final Activity activity;
    private final String title;
    private final String description;
    private final String url;
    private final String source;
    /**
     * Chooses the URL field: 1 and 3 fill img-url, 2 fills video-url, 4 fills vine-url; any other
     * value leaves all three empty.
     */
    private int category;
    private OhDiosResponse response;
    private ProgressDialog progressDialog;

    public SendPostTask(Activity activity, String title, String description, String url, String source, int category) {
        this.activity = activity;
        this.title = title;
        this.description = description;
        this.url = url;
        this.source = source;
        this.category = category;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        progressDialog = new ProgressDialog(activity);
        progressDialog.setMessage(activity.getResources().getString(R.string.wait_message));
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        try {
            List<NameValuePair> nameValuePairs = new ArrayList<>();
            nameValuePairs.add(new NameValuePair("action", "add_fu"));
            nameValuePairs.add(new NameValuePair("token", ""));
            nameValuePairs.add(new NameValuePair("title", title));
            nameValuePairs.add(new NameValuePair("description", description));
            nameValuePairs.add(new NameValuePair("source", source));
            nameValuePairs.add(new NameValuePair("cat", "" + category));
            // Example: category 2 with url U sends img-url "", video-url U and vine-url "".
            nameValuePairs.add(new NameValuePair("img-url", category == 1 || category == 3 ? url : ""));
            nameValuePairs.add(new NameValuePair("video-url", category == 2 ? url : ""));
            nameValuePairs.add(new NameValuePair("vine-url", category == 4 ? url : ""));

            String urlString = "http://memesite.example/ninja-applications/fufu/controllers/post-fu.php";
            String responseRaw = OkHttpHelper.postToUrl(urlString, nameValuePairs);
            // Parsing is inside the try, so a reply that cannot be parsed leaves response null and
            // is reported like a network error.
            response = OhDiosResponse.parseResponse(responseRaw);
        } catch (Exception ex) {
            Log.w(getClass().getName(), ex);
            return false;
        }
        return true;
    }

    @Override
    protected void onPostExecute(Boolean success) {
        // Dismissed before any branch, so the dialog is closed for every outcome.
        progressDialog.dismiss();

        // Here success only means nothing threw; the server may still have refused the post, which
        // the status check below decides.
        Answers.getInstance().logCustom(new CustomEvent("Send Post")
                .putCustomAttribute("title", title)
                .putCustomAttribute("url", url)
                .putCustomAttribute("success", success.toString()));

        // Only an "ok" status closes the screen; otherwise the activity stays open with the user's
        // input.
        if (response != null && response.getStatus().equals("ok")) {
            Toast.makeText(activity, R.string.post_sent_success, Toast.LENGTH_LONG).show();
            activity.finish();
        } else if (response != null) {
            Toast.makeText(activity, response.getMessage(), Toast.LENGTH_LONG).show();
        } else {
            // Reached when the request or its parsing threw.
            Toast.makeText(activity, R.string.network_error, Toast.LENGTH_LONG).show();
        }
    }

}
