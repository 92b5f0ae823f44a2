/*
 * Base for Robolectric tests that need a live GameServer. Before each test it starts the server on
 * a free port with the subclass's round length and writes its URL into the app's preferences;
 * after each, it releases the session and stops the server. The app's network work finishes on
 * worker threads and posts back to the main looper, so waitFor and waitForCycle poll a condition
 * while idling that looper. signUp must come first for tests that play, as it starts MainActivity
 * to load the config and then logs in. The other helpers add second players, send results, catch
 * started screens, swipe tiles and give the board a surface to draw on.
 */
package com.alnorel.wordfindlib;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import com.alnorel.wordswipe.MySurfaceView;
import com.alnorel.wordswipe.Tile;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;

import gameserver.GameServer;

/**
 * Starts the stand-in game server on a free port and points the app's settings at it, as a run
 * of the program does; waits for the app's worker threads while running the main looper.
 */
public abstract class GameTestBase {
    protected GameServer server;
    /** When the server's clock started (just before). */
    protected long serverStart;
    protected GameApplication app;

    /**
     * Subclasses shorten this; both the server and waitForCycle's cycle length derive from it.
     */
    protected int roundSeconds() {
        return 60;
    }

    @Before
    public void startServer() throws Exception {
        server = new GameServer(0, roundSeconds(), 2, 2);
        // Read right after the constructor returns, so it trails the server's clock slightly and
        // waitForCycle windows should allow a margin.
        serverStart = System.currentTimeMillis();
        String url = "http://127.0.0.1:" + server.port();
        app = (GameApplication) RuntimeEnvironment.getApplication();
        // The app reads both URLs from these preferences, so they must be written before any
        // activity starts; commit writes them before returning.
        app.getSharedPreferences("KelimeAviGiris", 0).edit()
                .putString("url", url).putString("website_url", url).commit();
    }

    @After
    public void stopServer() {
        // Null when no activity created a session, as in tests that never sign up.
        if (app.getSessionManager() != null) {
            app.getSessionManager().release();
        }
        server.stop();
    }

    /** Runs the main looper until the condition holds, failing after the given seconds. */
    protected static void waitFor(String what, int seconds, Callable<Boolean> condition) throws Exception {
        // The long multiplier keeps seconds * 1000 from overflowing int.
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (true) {
            // Runs every task due on the main looper, so callbacks posted by worker threads take
            // effect before the condition is read.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            // The condition is checked before the deadline, so a state reached during the last
            // idle still passes.
            if (System.currentTimeMillis() > end) {
                // Where the app's threads stand, to tell a slow machine from a stuck request.
                for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
                    System.out.println(thread.getKey() + " " + Arrays.toString(thread.getValue()));
                }
                throw new AssertionError("timed out waiting for " + what);
            }
            // The short sleep gives worker threads time to progress between polls.
            Thread.sleep(20);
        }
    }

    /**
     * Runs the main looper until the server's cycle (the round, then 2 s + 2 s of results) stands
     * from the first to before the second of the given milliseconds.
     */
    protected void waitForCycle(String what, int seconds, long from, long to) throws Exception {
        // Round plus 4 s of results: 3 s rounds give 7000 ms, the default 60 s gives 64000 ms.
        final long cycle = (roundSeconds() + 4) * 1000L;
        waitFor(what, seconds, () -> {
            // Position in the current cycle, e.g. 10000 ms after start with a 7000 ms cycle gives
            // 3000, the start of results.
            long inCycle = (System.currentTimeMillis() - serverStart) % cycle;
            return inCycle >= from && inCycle < to;
        });
    }

    /**
     * Starts the program (MainActivity: session, server config) and signs the user up with the
     * given address, as Login does.
     */
    protected PlayerAccount signUp(String email) throws Exception {
        Robolectric.buildActivity(MainActivity.class).setup();
        final SessionManager game = app.getSessionManager();
        waitFor("the server config", 30, new Callable<Boolean>() {
            public Boolean call() {
                // The config's letter points give Q more than the default single point.
                return game.letterPoints("Q") > 1;
            }
        });
        final PlayerAccount user = app.getCurrentUser();
        user.setEmail(email);
        // Set on the app's own account before login, which sends this account.
        user.setUniqueId(AppUtils.getDeviceId(app));
        app.getSessionManager().login();
        waitFor("sign up", 30, new Callable<Boolean>() {
            public Boolean call() {
                // Becomes true once the sign-up reply has been handled.
                return user.isEnabled();
            }
        });
        return user;
    }

    /** Another client of the server, for the given account, whose replies go to replies. */
    protected GameApiClient client(PlayerAccount account, Map<String, Object[]> replies) {
        return new GameApiClient(app, "", app.getServerUrl(), account, ServerMessageHandlerTest.recorder(replies));
    }

    /** Another player, signed up through a client of its own; its user id is set. */
    protected PlayerAccount otherPlayer(String email) throws Exception {
        final Map<String, Object[]> replies = new ConcurrentHashMap<String, Object[]>();
        PlayerAccount other = new PlayerAccount();
        other.setEmail(email);
        // Derived from the address, so each extra player gets a device id of its own.
        other.setUniqueId(email + "-device");
        client(other, replies).signUp(other, 1);
        waitFor(email + "'s account", 30, () -> replies.containsKey("onLoginResponse"));
        // The new user id is the third argument of onLoginResponse.
        other.setUserId((String) replies.get("onLoginResponse")[2]);
        return other;
    }

    /** Sends a player's result of the round as the game does at time up (word "" for none). */
    protected void sendResult(PlayerAccount player, GameRound round, int points, String word) throws Exception {
        final Map<String, Object[]> replies = new ConcurrentHashMap<String, Object[]>();
        // An empty word sends no words at all.
        String[] words = word.isEmpty() ? new String[0] : new String[] {word};
        client(player, replies).sendMyResults(
                player.getUserId(), round.getRoundId(), points, words, points, word, 1, 1,
                AppUtils.digitSumXor(points, round.getSecretGame()), new String[0], "", round.getKey(), 20, words.length);
        waitFor("the result", 30, () -> replies.containsKey("onGameSync"));
    }

    /** Waits until the screen has just opened the given screen; returns the intent it started. */
    protected static Intent started(final Activity from, final Class<?> screen, int seconds) throws Exception {
        waitFor(screen.getSimpleName(), seconds, new Callable<Boolean>() {
            public Boolean call() {
                // Peeking leaves the intent queued, so the poll can look again without losing it.
                Intent next = shadowOf(from).peekNextStartedActivity();
                return next != null && next.getComponent().getClassName().equals(screen.getName());
            }
        });
        // Taking the intent removes it, so a later call sees only screens started after it.
        return shadowOf(from).getNextStartedActivity();
    }

    /** Drags a finger over the given tiles of the board and lifts it. */
    protected static void swipe(MySurfaceView board, int[] path) {
        // All events share one time stamp.
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < path.length; i++) {
            Tile tile = board.board.tiles[path[i]];
            // DOWN on the first tile, then MOVE to each later tile's center.
            board.dispatchTouchEvent(MotionEvent.obtain(t, t, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, tile.centerX, tile.centerY, 0));
        }
        // The path must hold at least one tile, or this index is out of bounds.
        Tile last = board.board.tiles[path[path.length - 1]];
        board.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, last.centerX, last.centerY, 0));
    }

    /** A surface the board's loop can draw on, which the host's fake holder lacks. */
    static class BoardHolder implements SurfaceHolder {
        /**
         * A Surface over a SurfaceTexture gives the holder a real surface to return.
         */
        final android.view.Surface surface = new android.view.Surface(new android.graphics.SurfaceTexture(false));
        public void addCallback(Callback callback) {}
        public void removeCallback(Callback callback) {}
        public boolean isCreating() { return false; }
        public void setType(int type) {}
        public void setFixedSize(int width, int height) {}
        public void setSizeFromLayout() {}
        public void setFormat(int format) {}
        public void setKeepScreenOn(boolean screenOn) {}
        public android.graphics.Canvas lockCanvas() { return lockCanvas(null); }
        public android.graphics.Canvas lockCanvas(android.graphics.Rect dirty) {
            // Each lock returns a fresh 400×400 bitmap canvas; unlocking drops it, so drawings are
            // never kept.
            return new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(400, 400, android.graphics.Bitmap.Config.ARGB_8888));
        }
        public void unlockCanvasAndPost(android.graphics.Canvas canvas) {}
        /**
         * Matches the bitmap size that lockCanvas hands out.
         */
        public android.graphics.Rect getSurfaceFrame() { return new android.graphics.Rect(0, 0, 400, 400); }
        public android.view.Surface getSurface() { return surface; }
    }
}
