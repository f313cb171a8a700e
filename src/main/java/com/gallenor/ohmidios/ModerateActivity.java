package com.gallenor.ohmidios;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.gallenor.ohmidios.Settings.MemeType;
import com.gallenor.ohmidios.async.EvaluateMemeTask;
import com.gallenor.ohmidios.async.GetModerateTask;
import com.gallenor.ohmidios.model.Moderate;
import com.gallenor.ohmidios.util.Functions;
import com.squareup.picasso.Picasso;

public class ModerateActivity extends AppCompatActivity {
    private Moderate moderate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_moderate);
        Functions.restoreActionBar(this);
        View.OnClickListener vote = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new EvaluateMemeTask(ModerateActivity.this, moderate, v.getId() == R.id.buttonYes).execute();
            }
        };
        findViewById(R.id.buttonYes).setOnClickListener(vote);
        findViewById(R.id.buttonNo).setOnClickListener(vote);
        getModerate(ProgressDialog.show(this, null, getString(R.string.wait_message), true, false));
    }

    public void getModerate(ProgressDialog progressDialog) {
        new GetModerateTask(this, progressDialog).execute();
    }

    public void setModerate(Moderate moderate) {
        this.moderate = moderate;
        ImageView imageView = (ImageView) findViewById(R.id.imageView);
        WebView webView = (WebView) findViewById(R.id.webView);
        boolean video = moderate.getType() == MemeType.VIDEO;
        imageView.setVisibility(video ? View.GONE : View.VISIBLE);
        webView.setVisibility(video ? View.VISIBLE : View.GONE);
        if (video) {
            Functions.setYoutubeVideo(moderate.getUrl(), webView, getResources().getDisplayMetrics());
        } else if (moderate.getUrl().length() > 0) {
            Picasso.with(this).load(moderate.getUrl()).placeholder(R.drawable.image_placeholder)
                    .error(R.drawable.image_broken).into(imageView);
        }
        ((TextView) findViewById(R.id.textViewTitle)).setText(moderate.getTitle());
        ((TextView) findViewById(R.id.textViewPositive)).setText(getString(R.string.positive, moderate.getPositives()));
        ((TextView) findViewById(R.id.textViewNegative)).setText(getString(R.string.negative, moderate.getNegatives()));
    }
}
