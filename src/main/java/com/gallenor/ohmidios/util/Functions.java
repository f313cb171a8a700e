/*
 * Static helpers for Android screens. They restyle the support action bar, queue a system
 * download, strip a URL to its last segment, embed a video page in a WebView and build a version
 * label. They share no state and need no call order.
 */
package com.gallenor.ohmidios.util;

import android.app.DownloadManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.gallenor.ohmidios.R;

public class Functions {

    /**
     * The activity must have a support action bar, because it is used without a null check. A null
     * title keeps the current text and resets only the colour and navigation mode.
     */
    public static void restoreActionBar(AppCompatActivity activity, CharSequence title) {
        ActionBar actionBar = activity.getSupportActionBar();
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        actionBar.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(activity, R.color.primary)));

        // toggling the title forces the action bar to redraw it
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayShowTitleEnabled(true);

        if (title != null) {
            actionBar.setTitle(title);
        }
    }

    public static void restoreActionBar(AppCompatActivity activity) {
        restoreActionBar(activity, null);
    }

    /**
     * Returns once the request is queued and drops the id that enqueue returns. The file is saved
     * under filename in the public Downloads folder, with a notification while running and after
     * completion.
     */
    public static void downloadImage(Context context, String url, final String filename) {
        final DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, filename);
        request.allowScanningByMediaScanner();
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        final DownloadManager dm = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        dm.enqueue(request);
    }

    public static String removePath(String url) {
        int pos = url.lastIndexOf("/");
        if (pos > -1) {
            url = url.substring(pos + 1);
        }

        return url;
    }

    public static void setYoutubeVideo(String url, WebView webView, DisplayMetrics dm) {
        // Width is in density-independent units: a 1080-pixel screen at density 3 gives 360 - 50 =
        // 310, and the height is 310 * 3 / 5 = 186.
        int width = (int) (dm.widthPixels / dm.density) - 50; // adjust for padding
        int height = width * 3 / 5;

        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);

        final String playVideo = "<html><body>"
                + "<iframe class=\"youtube-player\" type=\"text/html\" width=\"" + width
                + "\" height=\"" + height + "\" src=\"" + url
                + "\" frameborder=\"0\"></body></html>";

        webView.loadData(playVideo, "text/html", "utf-8");

        ViewGroup.LayoutParams params = webView.getLayoutParams();
        // This height is in raw pixels, so the same screen gives (1080 - 60) * 3 / 5 = 612.
        params.height = (int) ((dm.widthPixels - 60) * 3d / 5d); // account for padding
        webView.setLayoutParams(params);
    }

    public static String getVersionName(final Context context) {
        // Stays empty if the package lookup fails; otherwise it becomes the localized version
        // label, a space and the versionName.
        String rtn = "";

        try {
            final PackageInfo info = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0);
            rtn = context.getString(R.string.version) + " " + info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // do nothing
        }

        return rtn;
    }

}
