/*
 * Supplies list rows for Meme items: each row is inflated once from the item_meme layout, its
 * child views are looked up and cached in a MemeHolder stored as the view's tag, and recycled rows
 * reuse that holder. Filling a row is left to MemeHolder.setMeme, which gets the current display
 * metrics and context, so the adapter itself only handles view reuse and position lookup.
 */
package com.gallenor.ohmidios.adapter;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mopub.mobileads.MoPubView;
import com.gallenor.ohmidios.R;
import com.gallenor.ohmidios.model.Meme;
import com.gallenor.ohmidios.model.MemeHolder;

import java.util.ArrayList;

public class MemeArrayAdapter extends ArrayAdapter<Meme> {
    /**
     * ArrayAdapter keeps the list it is given, so add and clear calls on the adapter change this
     * same list, and getMemes reflects them.
     */
    private final ArrayList<Meme> memes;
    private final Context context;
    private LayoutInflater inflater;

    public MemeArrayAdapter(Context context, ArrayList<Meme> memes) {
        super(context, R.layout.item_meme, memes);
        this.context = context;
        this.memes = memes;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Read on every call, recycled rows included, so setMeme always gets the current screen
        // metrics.
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        MemeHolder holder;
        // A null convertView means there is no row to recycle; the findViewById lookups run only
        // here, and the holder is stored as the tag so later calls skip them.
        if (convertView == null) {
            // attachToRoot is false because the AdapterView adds the row itself; passing parent
            // still supplies its layout params.
            convertView = inflater.inflate(R.layout.item_meme, parent, false);
            holder = new MemeHolder();
            holder.textViewTitle = (TextView) convertView.findViewById(R.id.textViewTitle);
            holder.webView = (WebView) convertView.findViewById(R.id.webView);
            holder.imageView = (ImageView) convertView.findViewById(R.id.imageView);
            holder.moPubView = (MoPubView) convertView.findViewById(R.id.adview);
            holder.buttonShare = (ImageView) convertView.findViewById(R.id.buttonShare);
            holder.buttonDownload = (ImageView) convertView.findViewById(R.id.buttonDownload);
            holder.buttonPlay = (ImageView) convertView.findViewById(R.id.buttonPlay);
            convertView.setTag(holder);
        } else {
            // Assumes every recycled view was built by this method, so its tag is always a
            // MemeHolder.
            holder = (MemeHolder) convertView.getTag();
        }
        Meme meme = memes.get(position);
        // A recycled row still holds its previous binding, and this call is the only place the
        // item at this position is applied.
        holder.setMeme(meme, displayMetrics, context);
        return convertView;
    }

    public ArrayList<Meme> getMemes() {
        return memes;
    }
}
