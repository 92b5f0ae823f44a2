/*
 * Launches the app at MainActivity and checks the first-run path. The server config and languages
 * are loaded, a user with no saved login is sent to Login, and each main button opens its screen.
 * The login tests then drive Login by email and by the Google sign-in intent. After a successful
 * login they check the welcome toast and the values saved in shared preferences. Activities and
 * services started along the way are read from Robolectric's shadows, so each next screen is built
 * by hand from the recorded intent.
 */
package com.alnorel.wordfindlib;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.TextView;

import com.gnc.wordrise.R;
import com.google.android.gms.auth.api.signin.GoogleSignInApi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StartTest extends GameTestBase {

    @Test
    public void theLauncherLoadsTheServerConfigAndSendsANewUserToLogin() throws Exception {
        // Set before the launcher is built so the config it loads reports ads, which the wait
        // below uses as the sign that the config arrived.
        server.showAds = true;
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        final SessionManager game = app.getSessionManager();
        waitFor("the server config and languages", 30, () -> game.shouldShowAds() && "tr".equals(app.getLanguage()));
        // The letter points come from the loaded config, so Q's 10 shows the config was applied to
        // the session.
        assertEquals(10, game.letterPoints("Q"));
        ShadowActivity screen = shadowOf(main);
        // getNextStartedActivity takes the Login intent off the queue, so the loop below sees only
        // the intents its clicks start.
        assertEquals(Login.class.getName(), screen.getNextStartedActivity().getComponent().getClassName());
        assertEquals(CheckRecentRun.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        int[] buttons = {R.id.playButton, R.id.statsButton, R.id.profileButton, R.id.helpButton, R.id.languageButton};
        Class<?>[] screens = {WordGameMultiplayerActivity.class, StatsActivity.class, Profile.class, Help.class, LanguageListDialog.class};
        // The arrays are parallel: clicking buttons[i] must start screens[i].
        for (int i = 0; i < buttons.length; i++) {
            main.findViewById(buttons[i]).performClick();
            Intent started = screen.getNextStartedActivity();
            assertEquals(screens[i].getName(), started.getComponent().getClassName());
        }
    }

    @Test
    public void loginByEmailRefusesAnInvalidAddressThenSignsUp() throws Exception {
        final Login login = startLogin();
        login.emailField.setText("ann.example.com");
        login.loginButton.performClick();
        assertEquals("Please enter a valid email address.", ShadowToast.getTextOfLatestToast());
        // After the refused address the current user stays disabled, which shows no login was
        // attempted.
        assertFalse(app.getCurrentUser().isEnabled());

        login.emailField.setText("ann@example.com");
        login.loginButton.performClick();
        waitFor("the login", 30, login::isFinishing);
        assertEquals("Welcome ann", ShadowToast.getTextOfLatestToast());
        assertEquals(222, shadowOf(login).getResultCode());
        // With language "tr" this is the same preferences file that StatsProfileTest builds as
        // language + "KelimeAviGiris".
        SharedPreferences saved = app.getSharedPreferences("trKelimeAviGiris", 0);
        assertTrue(saved.getBoolean("logged_in", false));
        assertEquals("ann@example.com", saved.getString("email", null));
        assertEquals("ann", saved.getString("nick", null));
        assertEquals(app.getCurrentUser().getUserId(), saved.getString("user_id", null));
    }

    @Test
    public void loginByGoogleShowsASnackbarOnFailureAndSignsInOnRetry() throws Exception {
        final Login login = startLogin();
        ShadowActivity screen = shadowOf(login);
        // Login starts the Google sign-in for a result as soon as it opens, and the test answers
        // that intent itself.
        Intent signIn = screen.getNextStartedActivityForResult().intent;
        assertEquals(GoogleSignInApi.ACTION_SIGN_IN, signIn.getAction());
        screen.receiveResult(signIn, Activity.RESULT_CANCELED, null);
        // The main looper is idled so the snackbar posted by the cancelled result is on screen
        // before its text is read.
        shadowOf(Looper.getMainLooper()).idle();
        TextView bar = login.findViewById(R.id.snackbar_text);
        assertEquals("The connection could not be established.", bar.getText().toString());
        assertFalse(login.isFinishing());

        login.findViewById(R.id.sign_in_button).performClick();
        // The retry starts a new sign-in intent, which is answered with a user id, a token and an
        // email.
        signIn = screen.getNextStartedActivityForResult().intent;
        screen.receiveResult(signIn, Activity.RESULT_OK, new Intent()
                .putExtra(GoogleSignInApi.EXTRA_USER_ID, "g-42")
                .putExtra(GoogleSignInApi.EXTRA_ID_TOKEN, "token-42")
                .putExtra(GoogleSignInApi.EXTRA_EMAIL, "bob@example.com"));
        waitFor("the Google login", 30, login::isFinishing);
        assertEquals("Welcome bob", ShadowToast.getTextOfLatestToast());
        SharedPreferences saved = app.getSharedPreferences("trKelimeAviGiris", 0);
        assertTrue(saved.getBoolean("logged_in", false));
        assertEquals("bob@example.com", saved.getString("email", null));
        // A Google login also saves the Google user id and token next to the email.
        assertEquals("g-42", saved.getString("googleUserId", null));
        assertEquals("token-42", saved.getString("googleToken", null));
    }

    /** Starts the program and opens the Login screen it sends a new user to. */
    private Login startLogin() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Login is built only after the language is known, from the intent MainActivity started.
        waitFor("the languages", 30, () -> "tr".equals(app.getLanguage()));
        return Robolectric.buildActivity(Login.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }
}
