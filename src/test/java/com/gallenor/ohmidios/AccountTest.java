package com.gallenor.ohmidios;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;

import com.gallenor.ohmidios.model.UserInfo;
import com.gallenor.ohmidios.util.OkHttpHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AccountTest extends AppTest {

    @Test
    public void logInFromTheMenuShowsTheUserAndKeepsTheCredentials() throws Exception {
        MainActivity main = startMain();
        LoginActivity login = open(main, R.id.action_login, LoginActivity.class);
        type(login, R.id.editTextUser, "ana");
        type(login, R.id.editTextPassword, "secret");
        login.findViewById(R.id.buttonLogin).performClick();
        settle();
        assertTrue(login.isFinishing());
        shadowOf(main).receiveResult(login.getIntent(), shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
        assertEquals(View.VISIBLE, main.findViewById(R.id.userLayout).getVisibility());
        assertEquals("Ana Martín", text(main, R.id.textViewUser));
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(main);
        assertEquals("ana", preferences.getString("USERNAME", null));
        assertEquals("secret", preferences.getString("PWD", null));
        assertEquals(List.of("https"), site.loginSchemes());
    }

    @Test
    public void aWrongPasswordShowsTheSiteMessageOnTheLoginScreen() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.editTextUser, "ana");
        type(login, R.id.editTextPassword, "wrong");
        login.findViewById(R.id.buttonLogin).performClick();
        settle();
        assertEquals("Wrong user or password", ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());
        assertTrue(login.findViewById(R.id.buttonLogin).isEnabled());
    }

    @Test
    public void keptCredentialsLogInSilentlyAndLogOutForgetsThem() throws Exception {
        MainActivity main = startMainLoggedIn();
        assertNull(shadowOf(main).getNextStartedActivity());
        assertEquals("Ana Martín", text(main, R.id.textViewUser));
        assertEquals(List.of("https"), site.loginSchemes());

        shadowOf(main).clickMenuItem(R.id.action_logout);
        assertEquals(View.GONE, main.findViewById(R.id.userLayout).getVisibility());
        assertFalse(PreferenceManager.getDefaultSharedPreferences(main).contains("USERNAME"));
        String frontPage = OkHttpHelper.getFromUrl("http://memesite.example/?thisPage=1");
        assertEquals("", UserInfo.parseUserInfo(frontPage).getUserName());
    }
}
