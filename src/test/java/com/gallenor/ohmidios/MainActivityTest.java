package com.gallenor.ohmidios;

import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.view.Menu;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import com.gallenor.ohmidios.Settings.MemeType;
import com.gallenor.ohmidios.model.Meme;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadow.api.Shadow;

import java.lang.reflect.Field;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainActivityTest extends AppTest {

    @Test
    public void frontPageListsPageOneWithAnAdLastAndTheVersion() throws Exception {
        MainActivity activity = startMain();
        List<Meme> memes = fragment(activity).getAdapter().getMemes();
        assertEquals(6, memes.size());
        assertEquals("A cat that judges you", memes.get(0).getTitle());
        assertEquals(MemeType.AD, memes.get(5).getType());
        assertEquals("All", activity.getSupportActionBar().getTitle());
        assertEquals("Version 1.0", text(activity, R.id.textViewVersion));
    }

    @Test
    public void sectionShowsOnlyItsTypeUnderItsTitle() throws Exception {
        MainActivity activity = startMain();
        shadowOf(activity).clickMenuItem(Menu.FIRST + 2);
        settle();
        assertEquals("Videos", activity.getSupportActionBar().getTitle());
        int videos = 0;
        for (Meme meme : fragment(activity).getAdapter().getMemes()) {
            assertTrue(meme.getType() == MemeType.VIDEO || meme.getType() == MemeType.AD);
            videos += meme.getType() == MemeType.VIDEO ? 1 : 0;
        }
        assertEquals(3, videos);
    }

    @Test
    public void scrollAppendsTheNextPageAndRefreshStartsOver() throws Exception {
        MainActivity activity = startMain();
        ListView list = (ListView) activity.findViewById(R.id.listView);
        list.setSelection(5);
        settle();
        List<Meme> memes = fragment(activity).getAdapter().getMemes();
        assertEquals(12, memes.size());
        assertEquals("Cooking gone wrong", memes.get(6).getTitle());

        list.setSelection(0);
        settle();
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) activity.findViewById(R.id.swipeRefresh);
        swipe.setRefreshing(true);
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        settle();
        assertFalse(swipe.isRefreshing());
        assertEquals(6, memes.size());
        assertEquals("A cat that judges you", memes.get(0).getTitle());

        list.setSelection(5);
        settle();
        assertEquals("Cooking gone wrong", memes.get(6).getTitle());
    }

    @Test
    public void failedPageToastsAndStepsThePageCountBack() throws Exception {
        MainActivity activity = startMain();
        site.stop();
        ((ListView) activity.findViewById(R.id.listView)).setSelection(5);
        settle();
        assertEquals(1, fragment(activity).getPagination());
        assertEquals(6, fragment(activity).getAdapter().getCount());
        assertEquals(activity.getString(R.string.network_error), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void eachItemShowsItsTypeAndAGifPlaysOnTap() throws Exception {
        MainActivity activity = startMain();
        ListView list = (ListView) activity.findViewById(R.id.listView);
        int[] shown = {R.id.imageView, R.id.webView, R.id.imageView, R.id.webView, R.id.imageView, R.id.adview};
        for (int i = 0; i < shown.length; i++) {
            View item = fragment(activity).getAdapter().getView(i, null, list);
            assertEquals(View.VISIBLE, item.findViewById(shown[i]).getVisibility());
        }
        View gif = fragment(activity).getAdapter().getView(2, null, list);
        assertEquals(View.VISIBLE, gif.findViewById(R.id.buttonPlay).getVisibility());
        gif.findViewById(R.id.buttonPlay).performClick();
        assertEquals(View.VISIBLE, gif.findViewById(R.id.webView).getVisibility());
        assertTrue(shadowOf((WebView) gif.findViewById(R.id.webView)).getLastLoadData().data
                .contains("http://memesite.example/img/dance.gif"));
    }

    @Test
    public void downloadAsksThenRequestsTheFileAndShareOffersTheMemePage() throws Exception {
        MainActivity activity = startMain();
        View item = ((ListView) activity.findViewById(R.id.listView)).getChildAt(0);
        item.findViewById(R.id.buttonDownload).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        ShadowDownloadManager downloads = shadowOf((DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE));
        assertEquals(1, downloads.getRequestCount());
        ShadowDownloadManager.ShadowRequest request = Shadow.extract(downloads.getRequest(0));
        assertEquals("http://memesite.example/img/cat.png", request.getUri().toString());
        assertTrue(request.getDestination().toString().endsWith("Download/cat.png"));

        item.findViewById(R.id.buttonShare).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("A cat that judges you", share.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("http://memesite.example/fu/1", share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void tappingATitleShowsTheMemeAndItsComments() throws Exception {
        MainActivity main = startMain();
        ((ListView) main.findViewById(R.id.listView)).getChildAt(0).findViewById(R.id.textViewTitle).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        DetailedMemeActivity detail = Robolectric.buildActivity(DetailedMemeActivity.class, intent).setup().get();
        settle();
        assertEquals("A cat that judges you", text(detail, R.id.textViewTitle));
        String comments = shadowOf((WebView) detail.findViewById(R.id.webViewComments)).getLastLoadData().data;
        assertTrue(comments.contains("That look says everything"));
        assertFalse(comments.contains("Responder"));
    }

    @Test
    public void aMemePageTheSiteLacksGivesTheNetworkToast() throws Exception {
        MainActivity main = startMain();
        Element media = Jsoup.parse("<div><img src=\"http://memesite.example/img/cat.png\"></div>").body();
        DetailedMemeActivity.show(main, new Meme("Gone", media, "http://memesite.example/fu/99"));
        Robolectric.buildActivity(DetailedMemeActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        settle();
        assertEquals(main.getString(R.string.network_error), ShadowToast.getTextOfLatestToast());
    }
}
