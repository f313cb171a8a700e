/*
 * Binds one Meme to row views that the caller assigns to the public fields. setMeme resets the
 * play button and the image click listener, then shows the image view, web view or ad view
 * depending on the type. It wires download for IMAGE and GIF, and share plus title-tap navigation
 * for every type but AD. Since setMeme can run again on the same views, each branch sets the
 * visibility of every media view itself.
 */
package com.gallenor.ohmidios.model;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Vibrator;
import android.support.v7.app.AlertDialog;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.crashlytics.android.answers.ShareEvent;
import com.mopub.mobileads.MoPubView;
import com.gallenor.ohmidios.DetailedMemeActivity;
import com.gallenor.ohmidios.MainActivity;
import com.gallenor.ohmidios.R;
import com.gallenor.ohmidios.Settings.MemeType;
import com.gallenor.ohmidios.util.Functions;
import com.squareup.picasso.Picasso;

import static com.gallenor.ohmidios.Settings.MemeType.AD;
import static com.gallenor.ohmidios.Settings.MemeType.IMAGE;

public final class MemeHolder {
    public TextView textViewTitle;
    public ImageView imageView;
    public WebView webView;
    public MoPubView moPubView;
    public ImageView buttonDownload;
    public ImageView buttonShare;
    public ImageView buttonPlay;

    public void setMeme(final Meme meme, DisplayMetrics displayMetrics, final Context context) {

        textViewTitle.setText(meme.getTitle());
        // Resetting first keeps a row that last showed a GIF from keeping its play button or
        // click-to-play listener.
        buttonPlay.setVisibility(View.GONE);
        imageView.setOnClickListener(null);

        switch (meme.getType()) {
            case IMAGE:
                moPubView.setVisibility(View.GONE);
                webView.setVisibility(View.GONE);
                imageView.setVisibility(View.VISIBLE);
                // An empty URL skips the Picasso load, so the image view keeps whatever drawable
                // it already had.
                if (meme.getUrl().length() > 0) {
                    Picasso.with(context).load(meme.getUrl()).placeholder(R.drawable.image_placeholder).error(R.drawable.image_broken).into(imageView);
                }
                break;
            case VIDEO:
                // Loading about:blank first clears the previous page, so old content does not show
                // while the new embed loads.
                webView.loadUrl("about:blank");
                moPubView.setVisibility(View.GONE);
                webView.setVisibility(View.VISIBLE);
                imageView.setVisibility(View.GONE);
                Functions.setYoutubeVideo(meme.getUrl(), webView, displayMetrics);
                break;
            case VINE:
                webView.loadUrl("about:blank");
                moPubView.setVisibility(View.GONE);
                // Screen width in dp minus 50, used as the iframe's CSS height. For example, 1080
                // px at density 3.0 gives 360 - 50 = 310.
                int webviewWidth = (int) (displayMetrics.widthPixels / displayMetrics.density) - 50;
                webView.getSettings().setJavaScriptEnabled(true);
                webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
                webView.setVisibility(View.VISIBLE);
                imageView.setVisibility(View.GONE);
                String html = "<html><body>" +
                                "<iframe width=\"100%\" height=\"100%\" frameborder=\"0\" src=\"" + meme.getUrl() +
                                "\" class=\"vine-embed\" style=\"height: " + webviewWidth + "px;\"></iframe>" +
                                "</body></html>";
                webView.loadData(html, "text/html", "utf-8");
                ViewGroup.LayoutParams editedLayoutParam = webView.getLayoutParams();
                // The view height is set in raw pixels, width minus 60, so 1080 px gives 1020,
                // separate from the dp value in the HTML.
                editedLayoutParam.height = displayMetrics.widthPixels - 60;
                webView.setLayoutParams(editedLayoutParam);
                break;
            case GIF:
                webView.loadUrl("about:blank");
                moPubView.setVisibility(View.GONE);
                webView.getSettings().setJavaScriptEnabled(true);
                webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
                // GIF rows start with only the static preview and the play button visible, and the
                // web view stays hidden until a tap.
                webView.setVisibility(View.GONE);
                buttonPlay.setVisibility(View.VISIBLE);
                imageView.setVisibility(View.VISIBLE);
                // The check is on the animated URL, but the image loaded is the preview, which
                // parseMemes sets only for GIF entries.
                if (meme.getUrl().length() > 0) {
                    Picasso.with(context).load(meme.getPreviewImage()).placeholder(R.drawable.image_placeholder).error(R.drawable.image_broken).into(imageView);
                }
                // One listener serves both the preview image and the play button. It swaps in the
                // web view and loads a page holding just the animated image, so the GIF is fetched
                // only on a tap.
                View.OnClickListener onClickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        webView.setVisibility(View.VISIBLE);
                        buttonPlay.setVisibility(View.GONE);
                        imageView.setVisibility(View.GONE);
                        String html = "<html><body><img src=\"" + meme.getUrl() + "\"></body></html>";
                        webView.loadData(html, "text/html", "utf-8");
                    }
                };
                imageView.setOnClickListener(onClickListener);
                buttonPlay.setOnClickListener(onClickListener);

                break;
        }

        // Only IMAGE and GIF have a single file URL that can be saved.
        final boolean showButton = meme.getType() == IMAGE || meme.getType() == MemeType.GIF;
        buttonDownload.setVisibility(showButton ? View.VISIBLE : View.GONE);

        if (showButton) {
            final Runnable saveImage = new Runnable() {
                @Override
                public void run() {
                    Answers.getInstance().logCustom(new CustomEvent("Download")
                            .putCustomAttribute("contentType", meme.getType().name())
                            .putCustomAttribute("contentName", meme.getTitle()));
                    // The saved file name is whatever Functions.removePath returns for the URL.
                    Functions.downloadImage(context, meme.getUrl(), Functions.removePath(meme.getUrl()));
                }
            };

            // Both a long press on the image and the download button go through this confirmation,
            // and only the positive button runs saveImage.
            final Runnable showDownloadDialog = new Runnable() {
                @Override
                public void run() {
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setMessage(context.getString(R.string.dialog_download))
                            .setPositiveButton(R.string.download, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    saveImage.run();
                                }
                            })
                            .setNegativeButton(context.getString(R.string.later), null)
                            .show();
                }
            };

            imageView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
                    // Vibrates for 150 ms before the dialog. Returning true consumes the long
                    // press, so no click follows it.
                    vibrator.vibrate(150);
                    showDownloadDialog.run();
                    return true;
                }
            });

            buttonDownload.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showDownloadDialog.run();
                }
            });
        }

        // The switch has no AD case, so this block alone sets all media visibility for ads, hides
        // share and loads the banner.
        if (meme.getType() == AD) {
            moPubView.setVisibility(View.VISIBLE);
            webView.setVisibility(View.GONE);
            imageView.setVisibility(View.GONE);
            buttonShare.setVisibility(View.GONE);
            moPubView.setAdUnitId("YOUR_MOPUB_AD_UNIT_ID");
            moPubView.loadAd();
        } else {
            buttonShare.setVisibility(View.VISIBLE);
            buttonShare.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Answers.getInstance().logShare(new ShareEvent()
                            .putContentName(meme.getTitle())
                            .putContentType(meme.getType().name()));
                    Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                    shareIntent.setType("text/plain");
                    shareIntent.putExtra(Intent.EXTRA_SUBJECT, meme.getTitle());
                    // Shares the detail-page link as plain text, with the title as the subject.
                    shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, meme.getDetailedUrl());
                    context.startActivity(Intent.createChooser(shareIntent, context.getString(R.string.share_meme)));
                }
            });

            textViewTitle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Navigation happens only when the context passed in is MainActivity; with any
                    // other context the tap does nothing.
                    if (meme.getType() != MemeType.AD) {
                        if (context instanceof MainActivity) {
                            DetailedMemeActivity.show((MainActivity) context, meme);
                        }
                    }
                }
            });
        }
    }
}
