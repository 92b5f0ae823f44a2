/*
 * Robolectric tests for app-wide rules that lie outside the board. They cover how an outlined text
 * view measures, the rate prompt's launch and day counters, and the reminder service with its
 * alarm. They also cover the network-loss receiver, saved sessions per language, and the AppUtils
 * encryption and arithmetic helpers. Each test writes SharedPreferences directly to set the stored
 * state a rule reads, then runs the component and checks the outcome. atHour changes the default
 * time zone, so restoreZone puts back the zone captured at construction.
 */
package com.alnorel.wordfindlib;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View.MeasureSpec;

import com.gnc.wordrise.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.Arrays;
import java.util.TimeZone;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

@RunWith(RobolectricTestRunner.class)
public class AppRulesTest extends GameTestBase {
    /**
     * A long, so products such as days * DAY in idleDays are computed in long arithmetic.
     */
    private static final long DAY = 24 * 60 * 60 * 1000L;
    private final TimeZone zone = TimeZone.getDefault();

    @After
    public void restoreZone() {
        TimeZone.setDefault(zone);
    }

    @Test
    public void anOutlinedTextKeepsAnExactSizeAndMeasuresItsTextHoweverSet() {
        OutlineTextView typed = new OutlineTextView(app, null), given = new OutlineTextView(app, null);
        typed.setText("Play the word game");
        // One text is set as a String and the other through the CharSequence overload; measured
        // with no limit, both must come out the same width.
        given.setText((CharSequence) "Play the word game");
        int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        typed.measure(unspecified, unspecified);
        given.measure(unspecified, unspecified);
        assertEquals(typed.getMeasuredWidth(), given.getMeasuredWidth());
        given.setShadowLayer(4, 0, 0, 0xFF000000);
        // With a shadow layer added, an exact spec must still decide the measured size.
        given.measure(MeasureSpec.makeMeasureSpec(40, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(30, MeasureSpec.EXACTLY));
        assertEquals(Arrays.asList(40, 30), Arrays.asList(given.getMeasuredWidth(), given.getMeasuredHeight()));
    }

    @Test
    public void theLauncherPromptsToRateAfterSevenLaunchesAndThreeDays() throws Exception {
        // Six stored launches plus this one makes seven, and a first launch four days back is past
        // the three-day wait, so MainActivity starts RateDialog before Login.
        rater().edit().putLong("launch_count", 6).putLong("date_firstlaunch", System.currentTimeMillis() - 4 * DAY).commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(RateDialog.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertEquals(Login.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void rateWaitsForItsLaunchesAndDaysAndTheDialogButtonsSetWhenToAskAgain() {
        // Seven launches made now never prompt, because the days have not yet passed.
        for (int launch = 1; launch <= 7; launch++) {
            assertFalse(RateHelper.checkAndPrompt(app));
        }
        // Five stored launches plus this call stay short of seven, so there is no prompt even
        // after four days.
        rater().edit().putLong("launch_count", 5).putLong("date_firstlaunch", System.currentTimeMillis() - 4 * DAY).commit();
        assertFalse(RateHelper.checkAndPrompt(app));

        RateDialog dialog = Robolectric.buildActivity(RateDialog.class).setup().get();
        // Later restarts both counters: launch_count goes to 0 and the first launch to now,
        // checked within a minute.
        dialog.findViewById(R.id.laterButton).performClick();
        assertTrue(dialog.isFinishing());
        assertEquals(0, rater().getLong("launch_count", -1));
        assertEquals(System.currentTimeMillis(), rater().getLong("date_firstlaunch", 0), 60000);

        dialog = Robolectric.buildActivity(RateDialog.class).setup().get();
        dialog.findViewById(R.id.rateButton).performClick();
        // Rate opens the store listing for this app's own package.
        assertEquals("market://details?id=" + app.getPackageName(), shadowOf(dialog).getNextStartedActivity().getDataString());
        // After Rate, and likewise after Never on a cleared store, even six launches and a first
        // launch long ago never prompt again.
        rater().edit().putLong("launch_count", 6).putLong("date_firstlaunch", 1).commit();
        assertFalse(RateHelper.checkAndPrompt(app));
        rater().edit().clear().commit();
        Robolectric.buildActivity(RateDialog.class).setup().get().findViewById(R.id.neverButton).performClick();
        rater().edit().putLong("launch_count", 6).putLong("date_firstlaunch", 1).commit();
        assertFalse(RateHelper.checkAndPrompt(app));
    }

    @Test
    public void theReminderAlarmPostsAReminderInTheEveningAfterFiveIdleDays() throws Exception {
        // An evening hour in local time, so the time window is not what blocks the reminder.
        atHour(20);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // MainActivity sets Turkish as the language asynchronously, so the test waits for it
        // before checking the reminder.
        waitFor("the language", 30, () -> "tr".equals(app.getLanguage()));
        // Just after launch the player is not idle, so the service MainActivity started shows
        // nothing but still schedules its next run.
        assertEquals(0, runReminder(shadowOf(app).getNextStartedService()));

        idleDays(6);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms()).getNextScheduledAlarm();
        // Runs the service again from the intent saved in the PendingIntent that the first run
        // gave AlarmManager, as the alarm itself would.
        assertEquals(1, runReminder(shadowOf(alarm.operation).getSavedIntent()));
        Notification shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
        assertEquals(main.getString(R.string.app_name), shown.extras.getString(Notification.EXTRA_TITLE));
        // The text shown must be one of the service's own messages.
        assertTrue(Arrays.asList(new CheckRecentRun().messages).contains(shown.extras.getString(Notification.EXTRA_TEXT)));
    }

    @Test
    public void noReminderOutsideTurkishEnabledIdleEvenings() {
        Intent start = new Intent(app, CheckRecentRun.class);
        // Each case below fails a single condition: English as the language, Turkish with only
        // four idle days, six idle days at 10 in the morning, and reminders turned off through the
        // enabled flag in PrefsTimer.
        app.saveLanguage("en", "us", "en");
        atHour(20);
        idleDays(6);
        assertEquals(0, runReminder(start));
        app.saveLanguage("tr", "tr", "tr");
        idleDays(4);
        assertEquals(0, runReminder(start));
        idleDays(6);
        atHour(10);
        assertEquals(0, runReminder(start));
        atHour(20);
        app.getSharedPreferences("PrefsTimer", 0).edit().putBoolean("enabled", false).commit();
        assertEquals(0, runReminder(start));
    }

    @Test
    public void theGameScreensReceiverMarksALostNetwork() throws Exception {
        // The game screen starts with a signed-up user, and its receiver gets broadcasts only when
        // the main looper idles.
        signUp("ann@example.com");
        Robolectric.buildActivity(WordGameMultiplayerActivity.class).setup();
        SessionManager game = app.getSessionManager();
        app.sendBroadcast(connectivity(true));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(game.networkLost);
        app.sendBroadcast(connectivity(false));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(game.networkLost);
    }

    @Test
    public void aSavedUserComesBackPerLanguageAndAGlobalLoginMovesToTheDefaultLanguage() {
        // A login saved in the file without a language prefix is restored under Turkish. It is
        // then moved into the tr-prefixed file and removed from the unprefixed one.
        app.getSharedPreferences("KelimeAviGiris", 0).edit().putString("email", "old@example.com").putString("nick", "old")
                .putString("user_id", "u1").putString("unique_id", "d1").putBoolean("logged_in", true).commit();
        app.saveLanguage("tr", "tr", "tr");
        app.restoreSession();
        PlayerAccount user = app.getCurrentUser();
        assertTrue(user.isEnabled());
        assertEquals("old@example.com", user.getEmail());
        assertFalse(app.getSharedPreferences("KelimeAviGiris", 0).contains("email"));
        assertEquals("u1", app.getSharedPreferences("trKelimeAviGiris", 0).getString("user_id", null));

        String[] values = {"ann@example.com", "ann", "u2", "d2", "token-2", "g-2"};
        set(user, values);
        app.saveUser(user);
        set(user, new String[]{"", "", "", "", "", ""});
        app.restoreSession();
        assertArrayEquals(values, new String[]{user.getEmail(), user.getNickname(), user.getUserId(), user.getUniqueId(), user.getGoogleIdToken(), user.getGoogleUserId()});

        // The other language has no saved login, so restoring leaves the user disabled and blank.
        app.saveLanguage("en", "us", "en");
        app.restoreSession();
        assertFalse(user.isEnabled());
        assertEquals("", user.getEmail());
    }

    @Test
    public void appUtilsCryptsAsTheServerSumsDigitsAndScoresWithTheFormula() throws Exception {
        String words = "ELMA|ARMUT|KIRAZ";
        // The reference is AES in ECB mode with PKCS5 padding, keyed by the MD5 digest of the
        // seed. AppUtils must produce the same hex text and decrypt it back to the input.
        Cipher server = Cipher.getInstance("AES/ECB/PKCS5Padding");
        server.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(java.security.MessageDigest.getInstance("MD5").digest("seed7".getBytes("UTF-8")), "AES"));
        String encrypted = AppUtils.encrypt("seed7", words);
        assertEquals(AppUtils.toHex(server.doFinal(words.getBytes("UTF-8"))), encrypted);
        assertEquals(words, AppUtils.decrypt("seed7", encrypted));

        assertEquals(0, AppUtils.digitSum(0));
        // digitSum adds decimal digits: 9 + 8 + 7 + 6 = 30.
        assertEquals(30, AppUtils.digitSum(9876));
        assertEquals(18 * 7, AppUtils.digitSumXor(100, 7));
        // evaluateScore substitutes x, y and z into the formula: 4 * 3 + 5 = 17.
        assertEquals(4 * 3 + 5, AppUtils.evaluateScore("x*y+z", 4, 3, 5));
    }

    private SharedPreferences rater() {
        return app.getSharedPreferences("apprater", 0);
    }

    private AlarmManager alarms() {
        return (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
    }

    /** Runs the reminder service once; checks the next alarm is five days out; gives the reminders shown. */
    private int runReminder(Intent start) {
        // Cleared first so that the peeked alarm is the one this run scheduled.
        shadowOf(alarms()).getScheduledAlarms().clear();
        Robolectric.buildService(CheckRecentRun.class, start).create().startCommand(0, 1);
        ShadowAlarmManager.ScheduledAlarm next = shadowOf(alarms()).peekNextScheduledAlarm();
        assertEquals(CheckRecentRun.class.getName(), shadowOf(next.operation).getSavedIntent().getComponent().getClassName());
        // Allows a minute of slack, since time passes between the service run and this check.
        assertEquals(System.currentTimeMillis() + 5 * DAY, next.triggerAtTime, 60000);
        // Counts every notification currently posted, not only those from this run.
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).size();
    }

    private void idleDays(int days) {
        app.getSharedPreferences("PrefsTimer", 0).edit().putLong("lastRun", System.currentTimeMillis() - days * DAY).commit();
    }

    /** Sets the default time zone so that the local hour now is the given one. */
    private static void atHour(int hour) {
        // Example: at 03:00 UTC with hour 20 the offset is 17, which is folded to -7, giving
        // GMT-07:00, where the local time is 20:00. Folding keeps offsets in -12..14.
        int offset = hour - (int) (System.currentTimeMillis() / 3600000L % 24);
        offset = offset > 14 ? offset - 24 : offset < -12 ? offset + 24 : offset;
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+03d:00", offset)));
    }

    private static Intent connectivity(boolean available) {
        // Builds a Wi-Fi NetworkInfo, connected or disconnected, and wraps it in the connectivity
        // broadcast the screen's receiver reacts to.
        NetworkInfo info = ShadowNetworkInfo.newInstance(available ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, available, available ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
        return new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, info);
    }

    private static void set(PlayerAccount user, String[] v) {
        user.setEmail(v[0]);
        user.setNickname(v[1]);
        user.setUserId(v[2]);
        user.setUniqueId(v[3]);
        user.setGoogleIdToken(v[4]);
        user.setGoogleUserId(v[5]);
    }
}
