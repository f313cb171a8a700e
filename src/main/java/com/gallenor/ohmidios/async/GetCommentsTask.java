/*
 * Downloads a meme's detail page, extracts its comments as HTML with Meme.parseComments, and shows
 * them in a WebView. A progress view is shown before the request and hidden afterwards, whatever
 * the outcome; a failure shows a toast instead of the comments.
 */
package com.gallenor.ohmidios.async;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.Toast;

import com.gallenor.ohmidios.R;
import com.gallenor.ohmidios.model.Meme;
import com.gallenor.ohmidios.util.OkHttpHelper;

public class GetCommentsTask extends AsyncTask<Void, Void, Boolean> {
    private final Activity activity;
    private final String detailedUrl;
    private final WebView commentsView;
    private View viewProgress;
    private String comments;

    public GetCommentsTask(Activity activity, String detailedUrl, WebView commentsView, View viewProgress) {
        this.activity = activity;
        this.detailedUrl = detailedUrl;
        this.commentsView = commentsView;
        this.viewProgress = viewProgress;
    }

    @Override
    protected void onPreExecute() {
        viewProgress.setVisibility(View.VISIBLE);
        super.onPreExecute();
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        try {
            String response = OkHttpHelper.getFromUrl(detailedUrl);
            // Parsing runs inside the same try, so a parse error counts as failure just like a
            // network error.
            comments = Meme.parseComments(response);
        } catch (Exception ex) {
            Log.w(getClass().getName(), ex);
            return false;
        }
        return true;
    }

    @Override
    protected void onPostExecute(Boolean success) {
        // Hidden before branching, so the progress view never stays up after either outcome.
        viewProgress.setVisibility(View.GONE);
        if (success) {
            // The comments view is made visible only when loading succeeded.
            commentsView.setVisibility(View.VISIBLE);
            // Loaded as UTF-8 HTML text, with no base URL.
            commentsView.loadData(comments, "text/html; charset=UTF-8", null);
        } else {
            Toast.makeText(activity, R.string.network_error, Toast.LENGTH_SHORT).show();
        }
    }
}
