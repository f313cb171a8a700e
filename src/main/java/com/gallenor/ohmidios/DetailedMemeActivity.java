package com.gallenor.ohmidios;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.gallenor.ohmidios.adapter.MemeArrayAdapter;
import com.gallenor.ohmidios.async.GetCommentsTask;
import com.gallenor.ohmidios.model.Meme;
import com.gallenor.ohmidios.util.Functions;

import java.util.ArrayList;

public class DetailedMemeActivity extends AppCompatActivity {
    private static final String EXTRA_MEME = "MEME";

    public static void show(MainActivity activity, Meme meme) {
        Intent intent = new Intent(activity, DetailedMemeActivity.class);
        intent.putExtra(EXTRA_MEME, meme);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detailed_meme);
        Functions.restoreActionBar(this);

        Meme meme = (Meme) getIntent().getSerializableExtra(EXTRA_MEME);
        ArrayList<Meme> memes = new ArrayList<>();
        memes.add(meme);
        ViewGroup memeContainer = (ViewGroup) findViewById(R.id.memeContainer);
        memeContainer.addView(new MemeArrayAdapter(this, memes).getView(0, null, memeContainer));

        new GetCommentsTask(this, meme.getDetailedUrl(), (WebView) findViewById(R.id.webViewComments),
                findViewById(R.id.progressBar)).execute();
    }
}
