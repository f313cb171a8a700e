package com.gallenor.ohmidios;

import android.widget.TextView;

import com.gallenor.ohmidios.model.Meme;

import org.junit.Test;

/**
 * The app's start: MainActivity as Robolectric launches it, reading the stand-in site's sample data.
 * Run it with: mvn -q test -Dtest=Launch
 */
public class Launch extends AppTest {

    @Test
    public void start() throws Exception {
        MainActivity activity = startMain();
        System.out.println(activity.getSupportActionBar().getTitle() + " | "
                + ((TextView) activity.findViewById(R.id.textViewVersion)).getText());
        for (Meme meme : fragment(activity).getAdapter().getMemes()) {
            System.out.println(meme.getType() + "\t" + meme.getTitle());
        }
    }
}
