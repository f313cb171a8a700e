/*
 * Robolectric tests of the post form against the site: a logged-in user sends an image and a
 * video, each checked as the newest entry of the site's moderation queue, and a logged-out send is
 * refused with the site's own message.
 */
package com.gallenor.ohmidios;

import android.widget.Spinner;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import memesite.MemeSite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class SendPostActivityTest extends AppTest {

    @Test
    public void aLoggedInUserSendsAnImageAndAVideoForModeration() throws Exception {
        MainActivity main = startMainLoggedIn();
        // Each row holds the spinner position, title and typed URL, then the type and URL expected
        // in the site's queue; for the video the site keeps what follows the last = or /, here
        // Xy12, behind its embed prefix.
        String[][] posts = {
                {"0", "Cat nap", "http://memesite.example/img/cat.png", "image", "http://memesite.example/img/cat.png"},
                {"1", "Goal", "https://www.youtube.com/watch?v=Xy12", "video", "//www.youtube.com/embed/Xy12"}};
        for (String[] post : posts) {
            SendPostActivity send = open(main, R.id.action_send, SendPostActivity.class);
            ((Spinner) send.findViewById(R.id.spinnerCategory)).setSelection(Integer.parseInt(post[0]));
            type(send, R.id.editTextTitle, post[1]);
            type(send, R.id.editTextUrl, post[2]);
            send.findViewById(R.id.buttonSend).performClick();
            settle();
            assertEquals(send.getString(R.string.post_sent_success), ShadowToast.getTextOfLatestToast());
            assertTrue(send.isFinishing());
            List<MemeSite.Meme> queued = site.queued();
            // The site appends posts, so the newest one is last.
            MemeSite.Meme sent = queued.get(queued.size() - 1);
            assertEquals(post[1], sent.title);
            assertEquals(post[3], sent.type);
            assertEquals(post[4], sent.url);
        }
    }

    @Test
    public void aPostWhenLoggedOutShowsTheSiteMessageAndStays() throws Exception {
        SendPostActivity send = Robolectric.buildActivity(SendPostActivity.class).setup().get();
        type(send, R.id.editTextTitle, "Cat nap");
        type(send, R.id.editTextUrl, "http://memesite.example/img/cat.png");
        send.findViewById(R.id.buttonSend).performClick();
        settle();
        assertEquals("Log in to send a post", ShadowToast.getTextOfLatestToast());
        assertFalse(send.isFinishing());
        // The site answers ko for a missing session before it queues anything, so this send adds
        // no entry to the count.
        assertEquals(3, site.queued().size());
    }
}
