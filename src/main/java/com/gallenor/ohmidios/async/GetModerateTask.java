package com.gallenor.ohmidios.async;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.gallenor.ohmidios.ModerateActivity;
import com.gallenor.ohmidios.R;
import com.gallenor.ohmidios.model.Moderate;
import com.gallenor.ohmidios.util.OkHttpHelper;

public class GetModerateTask extends AsyncTask<Void, Void, Boolean> {
    private final ModerateActivity activity;
    private final ProgressDialog progressDialog;
    private Moderate moderate;

    public GetModerateTask(ModerateActivity activity, ProgressDialog progressDialog) {
        this.activity = activity;
        this.progressDialog = progressDialog;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        try {
            String response = OkHttpHelper.getFromUrl("http://memesite.example/moderar");
            moderate = Moderate.parseModerate(response);
        } catch (Exception ex) {
            Log.w(getClass().getName(), ex);
            return false;
        }
        return true;
    }

    @Override
    protected void onPostExecute(Boolean success) {
        progressDialog.dismiss();
        if (success) {
            activity.setModerate(moderate);
        } else {
            Toast.makeText(activity, R.string.network_error, Toast.LENGTH_LONG).show();
        }
    }
}
