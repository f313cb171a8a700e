/*
 * Fetches one page of memes for a fragment's list. The page number and an optional type filter go
 * out as query parameters, the reply is parsed into Meme items, and an ad entry is added at the
 * end of each page. On the UI thread the results are appended to the fragment's adapter; page 1
 * first clears the list and resets the endless scroller. On failure the fragment's pagination
 * counter is stepped back by one.
 */
package com.gallenor.ohmidios.async;

import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.gallenor.ohmidios.MainActivity;
import com.gallenor.ohmidios.R;
import com.gallenor.ohmidios.model.Meme;
import com.gallenor.ohmidios.model.NameValuePair;
import com.gallenor.ohmidios.util.EndlessScrollListener;
import com.gallenor.ohmidios.util.OkHttpHelper;

import java.util.ArrayList;
import java.util.List;

public class GetMemesTask extends AsyncTask<Void, Void, Boolean> {
    private MainActivity.PlaceholderFragment fragment;
    private MainActivity activity;
    private int page;
    private EndlessScrollListener endlessScroller;
    private String type;
    /**
     * Starts empty, so a failure leaves nothing to add.
     */
    private ArrayList<Meme> memes = new ArrayList<>();
    private ProgressBar progressBar;
    private Runnable callback;

    public GetMemesTask(MainActivity.PlaceholderFragment fragment,
                        MainActivity activity,
                        int page,
                        EndlessScrollListener endlessScroller,
                        String type,
                        ProgressBar progressBar,
                        Runnable callback) {
        this.fragment = fragment;
        this.activity = activity;
        this.page = page;
        this.endlessScroller = endlessScroller;
        this.type = type;
        this.progressBar = progressBar;
        this.callback = callback;
    }

    @Override
    protected void onPreExecute() {
        progressBar.setVisibility(View.VISIBLE);
        super.onPreExecute();
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        try {
            List<NameValuePair> nameValuePairs = new ArrayList<>();
            // An empty type sends no type parameter at all, rather than an empty one.
            if (type.length() > 0) {
                nameValuePairs.add(new NameValuePair("type", type));
            }
            nameValuePairs.add(new NameValuePair("thisPage", "" + page));
            String url = "http://memesite.example/";
            String response = OkHttpHelper.getFromUrl(url, nameValuePairs);
            memes = Meme.parseMemes(response);
            // One ad item per fetched page, always the last entry of that page's batch.
            memes.add(Meme.getAdMeme());
        } catch (Exception ex) {
            Log.w(getClass().getName(), ex);
            return false;
        }
        return true;
    }

    @Override
    protected void onPostExecute(Boolean success) {
        progressBar.setVisibility(View.GONE);
        // Runs before results are applied, for both outcomes.
        callback.run();
        if (success) {
            // Page 1 is a fresh load: old rows are cleared and the scroller reset so paging starts
            // over; later pages only append.
            if (page == 1) {
                endlessScroller.reset();
                fragment.getAdapter().clear();
            }
            for (Meme meme : memes) {
                fragment.getAdapter().add(meme);
            }
            // One explicit refresh after the whole batch has been added.
            fragment.getAdapter().notifyDataSetChanged();
        } else {
            // Steps the counter back by one, e.g. from 3 to 2; nothing is added to the list for
            // the failed page.
            fragment.setPagination(fragment.getPagination() - 1);
            Toast.makeText(activity, R.string.network_error, Toast.LENGTH_LONG).show();
        }
    }
}
