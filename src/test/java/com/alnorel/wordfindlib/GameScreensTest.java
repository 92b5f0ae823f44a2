/*
 * Robolectric tests of the game's screens against the server GameTestBase starts, using 3 s rounds
 * so a whole cycle lasts 7 s. Each test signs up, builds activities, idles the main looper until
 * server-driven state arrives, then checks views. The screens covered are the between-rounds
 * dialog and its countdown, the game screen closing on a lost server, and the ad banner moving
 * from screen to screen. AudioPool's queueing is also checked, driven by ShadowMediaPlayer
 * durations and main-looper time.
 */
package com.alnorel.wordfindlib;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.gnc.wordrise.R;
import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class GameScreensTest extends GameTestBase {
    /** A cycle of 7 s: play 3 s, then 4 s of results. */
    @Override
    protected int roundSeconds() {
        // With the 4 s of results, waitForCycle computes a 7000 ms cycle.
        return 3;
    }

    @Test
    public void joiningDuringTheResultsCountsDownToTheNextRound() throws Exception {
        signUp("bob@example.com");
        // 3501 to 5000 ms into the cycle is after the 3000 ms round and leaves at least 2 s of
        // results, so the screen opened next lands in the results phase.
        waitForCycle("the results phase", 30, 3501, 5000);
        final WordGameMultiplayerActivity screen = Robolectric.buildActivity(WordGameMultiplayerActivity.class).setup().get();
        // Builds the dialog from the very intent the game screen started, waiting up to 15 s for
        // it.
        final GameDialog dialog = Robolectric.buildActivity(GameDialog.class, started(screen, GameDialog.class, 15)).setup().get();
        // From 3501 to 5000 ms the next round is 2 to 3.5 s away, so the countdown shows 1 to 3.
        waitFor("the countdown", 8, () -> dialog.messageView.getText().toString().matches("Next game starts in [1-3] seconds"));

        // Back asks first; "no" keeps the game.
        dialog.onBackPressed();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(ask.isShowing());
        // The negative button is the "no" answer.
        ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertFalse(dialog.isFinishing());

        // The dialog finishes itself and the board gets its touch listener when the next round
        // starts.
        waitFor("the next round", 15, () -> dialog.isFinishing() && screen.surfaceView.listener != null);
        // A 3 s round can only show 0 to 3 seconds.
        assertTrue(screen.timeText.getText().toString().matches("[0-3]s"));
        assertEquals(View.GONE, screen.findViewById(R.id.dialog).getVisibility());

        // A dialog with a message closes on back at once.
        GameDialog message = Robolectric.buildActivity(GameDialog.class,
                new Intent(app, GameDialog.class).putExtra("message", "Hello")).setup().get();
        assertEquals("Hello", message.messageView.getText().toString());
        // A message dialog does not ask before closing, unlike the countdown.
        message.onBackPressed();
        assertTrue(message.isFinishing());
    }

    @Test
    public void theGameScreenClosesWithTheMessageWhenTheServerIsLost() throws Exception {
        signUp("dee@example.com");
        // Before any round MyResults has nothing to show and closes.
        assertTrue(Robolectric.buildActivity(MyResults.class).setup().get().isFinishing());
        final WordGameMultiplayerActivity screen = Robolectric.buildActivity(WordGameMultiplayerActivity.class).setup().get();
        waitFor("a round in play", 30, () -> screen.surfaceView.listener != null);
        // Stopping the server mid-round makes the game screen's next request fail.
        server.stop();
        waitFor("the game closed", 30, screen::isFinishing);
        assertEquals(app.getString(R.string.connectionCouldntEstablished), ((TextView) screen.findViewById(R.id.dialog_text)).getText().toString());
    }

    @Test
    public void theBannerShowsWhenAdsAreOnAndIsHiddenWhenOff() throws Exception {
        // Set before signUp so the config MainActivity fetches has ads on.
        server.showAds = true;
        signUp("cy@example.com");
        Intent withMessage = new Intent(app, GameDialog.class).putExtra("message", "Hello");
        GameDialog dialog = Robolectric.buildActivity(GameDialog.class, withMessage).setup().get();
        ViewGroup dialogAd = (ViewGroup) dialog.findViewById(R.id.gameAdD);
        assertEquals(View.VISIBLE, dialogAd.getVisibility());
        // The banner is the slot's first child; it is kept to compare by identity.
        AdView banner = (AdView) dialogAd.getChildAt(0);

        // The same banner moves to the next screen.
        StatsActivity stats = Robolectric.buildActivity(StatsActivity.class).setup().get();
        ViewGroup statsAd = (ViewGroup) stats.findViewById(R.id.gameAdM);
        // The same AdView object is moved rather than a new one built, so the dialog's slot is
        // left empty.
        assertSame(banner, statsAd.getChildAt(0));
        assertEquals(View.VISIBLE, statsAd.getVisibility());
        assertEquals(0, dialogAd.getChildCount());

        // The server turns ads off: the next start of the program reads it and screens hide the slot.
        server.showAds = false;
        // A new MainActivity fetches the config again; the wait holds until the session sees ads
        // off.
        Robolectric.buildActivity(MainActivity.class).setup();
        waitFor("the new config", 30, () -> !app.getSessionManager().shouldShowAds());
        dialogAd = (ViewGroup) Robolectric.buildActivity(GameDialog.class, withMessage).setup().get().findViewById(R.id.gameAdD);
        assertEquals(View.GONE, dialogAd.getVisibility());
        assertEquals(0, dialogAd.getChildCount());
        // With ads off the held banner is let go, and a later setup has none to let go.
        AppUtils.setupAd(app.getSessionManager(), stats, R.id.gameAdM, false);
        // A second call with no banner held must not fail and leaves the holder null.
        AppUtils.setupAd(app.getSessionManager(), stats, R.id.gameAdM, false);
        assertNull(app.getSessionManager().getAdHolder());
    }

    @Test
    public void theSoundPoolQueuesPlays() throws Exception {
        AudioPool pool = new AudioPool(app);
        pool.loadSounds();
        assertEquals(1, pool.addResource(R.raw.word_found));
        assertEquals(2, pool.addResource(R.raw.empty));
        assertEquals(8, pool.addResource(R.raw.tick));
        // ShadowMediaPlayer needs media info for each data source; the durations are 500 and 300
        // ms.
        DataSource found = sound(R.raw.word_found, 500), empty = sound(R.raw.empty, 300);

        assertTrue(pool.play(1));
        // Kept to check later that the queue reuses this player and that a play after release
        // makes a new one.
        MediaPlayer player = pool.player;
        assertTrue(player.isPlaying());
        assertEquals(found, shadowOf(player).getDataSource());
        // A play while playing is queued, and the queue moves on to it.
        assertTrue(pool.play(2));
        assertTrue(player.isPlaying());
        assertEquals(empty, shadowOf(player).getDataSource());
        // The same sound again starts it over.
        idle(200);
        // 200 ms into the 300 ms sound, playing it again restarts it, so 50 ms later the position
        // is 50, not 250.
        assertTrue(pool.play(2));
        idle(50);
        assertTrue(player.isPlaying());
        assertEquals(50, player.getCurrentPosition());
        // Done with an empty queue: the player is let go, and the next play makes a new one.
        idle(500);
        assertNull(pool.player);
        assertTrue(pool.play(1));
        assertNotSame(player, pool.player);

        // An id never added, or any play while muted, returns false.
        assertFalse(pool.play(99));
        pool.setMuted(true);
        assertFalse(pool.play(1));
    }

    private DataSource sound(int raw, int millis) {
        // The equals checks on the data source pass only if the pool opens this same resource URI.
        DataSource source = DataSource.toDataSource(app, Uri.parse("android.resource://" + app.getPackageName() + "/" + raw));
        ShadowMediaPlayer.addMediaInfo(source, new ShadowMediaPlayer.MediaInfo(millis, 0));
        return source;
    }

    private static void idle(long millis) {
        // idleFor advances the main looper's clock and runs what falls due, which drives the
        // shadow player's progress and completion.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
