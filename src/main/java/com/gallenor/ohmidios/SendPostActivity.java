package com.gallenor.ohmidios;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import com.gallenor.ohmidios.async.SendPostTask;

public class SendPostActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_send_post);
        findViewById(R.id.buttonSend).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The spinner lists Image, Video, GIF and Vine: categories 1 to 4.
                int category = ((Spinner) findViewById(R.id.spinnerCategory)).getSelectedItemPosition() + 1;
                new SendPostTask(SendPostActivity.this, text(R.id.editTextTitle), text(R.id.editTextDescription),
                        text(R.id.editTextUrl), text(R.id.editTextSource), category).execute();
            }
        });
    }

    private String text(int id) {
        return ((EditText) findViewById(id)).getText().toString();
    }
}
