/*
 * Robolectric tests that drive the moderation screen against the site, either from a logged-in
 * main screen or opened directly while logged out, and check what it shows and what a vote changes
 * on the site.
 */
package com.gallenor.ohmidios;

import android.view.View;

import com.gallenor.ohmidios.model.Meme;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;

public class ModerateActivityTest extends AppTest {

    @Test
    public void votingYesShowsTheNextMemeAndPublishesTheVotedOne() throws Exception {
        MainActivity main = startMainLoggedIn();
        ModerateActivity moderate = open(main, R.id.action_moderate, ModerateActivity.class);
        settle();
        assertEquals("Dog in a hat", text(moderate, R.id.textViewTitle));
        // Both shares read 0% because the site shows 0 for each bar while a meme has no votes yet.
        assertEquals("Yes 0%", text(moderate, R.id.textViewPositive));
        assertEquals("No 0%", text(moderate, R.id.textViewNegative));

        moderate.findViewById(R.id.buttonYes).performClick();
        settle();
        assertEquals("Best goal ever", text(moderate, R.id.textViewTitle));
        assertEquals(View.VISIBLE, moderate.findViewById(R.id.webView).getVisibility());
        // One yes out of one vote is more than half, so the site moves the meme to the front of
        // its published list, and a fresh main screen therefore lists it first.
        Meme newest = fragment(startMain()).getAdapter().getMemes().get(0);
        assertEquals("Dog in a hat", newest.getTitle());
    }

    @Test
    public void nothingToModerateGivesTheNetworkToast() throws Exception {
        // Logged out, the site has no meme to moderate for this user.
        ModerateActivity moderate = Robolectric.buildActivity(ModerateActivity.class).setup().get();
        settle();
        assertEquals(moderate.getString(R.string.network_error), ShadowToast.getTextOfLatestToast());
    }
}
