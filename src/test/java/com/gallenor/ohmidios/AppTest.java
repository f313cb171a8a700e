package com.gallenor.ohmidios;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.TextView;

import com.gallenor.ohmidios.util.OkHttpHelper;
import com.squareup.picasso.Picasso;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.ThreadPoolExecutor;

import memesite.MemeSite;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app against the stand-in site with its sample data.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected MemeSite site;

    @Before
    public void startSite() throws Exception {
        site = MemeSite.startSample(0);
        OkHttpHelper.clearCookies();
    }

    @After
    public void stopSite() throws Exception {
        site.stop();
        // Each test's Application installs its own Picasso singleton.
        Field singleton = Picasso.class.getDeclaredField("singleton");
        singleton.setAccessible(true);
        singleton.set(null, null);
    }

    /** Runs the main looper, its clock going on, until no AsyncTask is left running or waiting. */
    protected static void settle() throws InterruptedException {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        int quiet = 0;
        for (int i = 0; quiet < 3; i++) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(20));
            quiet = pool.getActiveCount() == 0 && pool.getQueue().isEmpty() ? quiet + 1 : 0;
            if (i == 750) {
                fail("tasks still running");
            }
            Thread.sleep(20);
        }
    }

    protected static MainActivity startMain() throws InterruptedException {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        return activity;
    }

    /** Starts the app with the sample user's credentials kept, as after an earlier log-in. */
    protected static MainActivity startMainLoggedIn() throws InterruptedException {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("USERNAME", "ana").putString("PWD", "secret").commit();
        return startMain();
    }

    /** Chooses an options-menu item and starts the screen that it opens. */
    protected static <T extends Activity> T open(Activity from, int menuItem, Class<T> screen) {
        shadowOf(from).clickMenuItem(menuItem);
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    protected static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected static MainActivity.PlaceholderFragment fragment(MainActivity activity) {
        return (MainActivity.PlaceholderFragment) activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }
}
