/*
 * Logs a user in with two background requests: a form post of the credentials, whose parsed status
 * must be "ok", then a fetch of the site's first listing page, from which UserInfo is parsed. The
 * five-argument constructor drives a progress bar and button; on success it returns the
 * credentials and UserInfo to the calling activity as a result and finishes it. The silent
 * constructor touches no views and hands UserInfo to MainActivity instead. Either way the outcome
 * is logged to Answers.
 */
package com.gallenor.ohmidios.async;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.LoginEvent;
import com.gallenor.ohmidios.MainActivity;
import com.gallenor.ohmidios.R;
import com.gallenor.ohmidios.model.NameValuePair;
import com.gallenor.ohmidios.model.OhDiosResponse;
import com.gallenor.ohmidios.model.UserInfo;
import com.gallenor.ohmidios.util.OkHttpHelper;

import java.util.ArrayList;
import java.util.List;

public class LoginTask extends AsyncTask<Void, Void, Boolean> {
    private Activity activity;
    private ProgressBar progressBar;
    private Button button;
    private String userName;
    private String password;
    /**
     * Stays null if the post threw before parsing; onPostExecute uses this to choose between the
     * server message and a generic network error.
     */
    private OhDiosResponse response;
    private UserInfo userInfo;
    /**
     * Set only by the three-argument constructor, which leaves progressBar and button null, so
     * every view access checks this flag.
     */
    private boolean silent;

    public LoginTask(Activity activity, ProgressBar progressBar, Button button, String userName, String password) {
        this.activity = activity;
        this.progressBar = progressBar;
        this.button = button;
        this.userName = userName;
        this.password = password;
    }

    /**
     * In this mode the activity must be a MainActivity, because a successful login casts it.
     */
    public LoginTask(Activity activity, String userName, String password) {
        this.activity = activity;
        this.userName = userName;
        this.password = password;
        this.silent = true;
    }

    @Override
    protected void onPreExecute() {
        if (!silent) {
            progressBar.setVisibility(View.VISIBLE);
            button.setEnabled(false);
        }
        super.onPreExecute();
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        try {
            List<NameValuePair> nameValuePairs = new ArrayList<>();
            nameValuePairs.add(new NameValuePair("action", "login"));
            nameValuePairs.add(new NameValuePair("token", ""));
            nameValuePairs.add(new NameValuePair("usernameoremail", userName));
            nameValuePairs.add(new NameValuePair("password", password));

            String url = "https://memesite.example/ninja-applications/user/controllers/cont.userForm.php";
            String responseRaw = OkHttpHelper.postToUrl(url, nameValuePairs);
            response = OhDiosResponse.parseResponse(responseRaw);

            // Any status other than "ok" fails without making the second request; response is kept
            // so its message can be shown.
            if ("ok".equals(response.getStatus())) {
                List<NameValuePair> pageFlippingNameValuePairs = new ArrayList<>();
                pageFlippingNameValuePairs.add(new NameValuePair("thisPage", "1"));
                // User details are read from the first listing page, not from the login reply.
                responseRaw = OkHttpHelper.getFromUrl("http://memesite.example/", pageFlippingNameValuePairs);
                userInfo = UserInfo.parseUserInfo(responseRaw);
            } else {
                return false;
            }
        } catch (Exception ex) {
            Log.w(getClass().getName(), ex);
            return false;
        }
        return true;
    }

    @Override
    protected void onPostExecute(Boolean success) {
        // Logged for every outcome; the method name separates background re-logins from logins on
        // the login screen.
        Answers.getInstance().logLogin(new LoginEvent()
                .putMethod(silent ? "KeepMeAlive" : "LoginScreen")
                .putSuccess(success));

        if (!silent) {
            progressBar.setVisibility(View.GONE);
            button.setEnabled(true);
        }

        if (success) {
            if (!silent) {
                Intent intent = new Intent();
                intent.putExtra("USERNAME", userName);
                intent.putExtra("PWD", password);
                intent.putExtra("USERINFO", userInfo);
                // The caller receives username, password and UserInfo under these extra keys
                // through its activity result.
                activity.setResult(Activity.RESULT_OK, intent);
                activity.finish();
            } else {
                ((MainActivity) activity).setUserInfo(userInfo);
            }
        } else {
            // response is non-null whenever the login post was parsed, including when the later
            // page fetch threw; in that case the message from the ok reply is shown. It is null
            // only when the post or its parsing threw.
            if (response != null) {
                Toast.makeText(activity, response.getMessage(), Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(activity, R.string.network_error, Toast.LENGTH_LONG).show();
            }
        }
    }
}
