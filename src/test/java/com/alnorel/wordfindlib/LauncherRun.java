/*
 * Sets both URL preferences from the -Dserver property, then walks one user through the app,
 * building each screen from the intent the previous one started: launcher, Login, game, MyResults
 * and WordGameResult. Every stage waits with GameTestBase.waitFor, with long limits because the
 * game may be joined mid-cycle. Each stage's view is saved by screenshot, which can produce real
 * pixels because graphics run in native mode.
 */
package com.alnorel.wordfindlib;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.EditText;

import com.gnc.wordrise.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.FileOutputStream;
import java.util.concurrent.Callable;

/**
 * The program's start, run by tools/start.sh (not a test): the launcher against the game server
 * given by -Dserver, a new user signing up by email, then one whole round; screenshots go to
 * target/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LauncherRun {
    @Test
    public void run() throws Exception {
        final GameApplication app = (GameApplication) RuntimeEnvironment.getApplication();
        String url = System.getProperty("server");
        app.getSharedPreferences("KelimeAviGiris", 0).edit().putString("url", url).putString("website_url", url).commit();

        final MainActivity launcher = Robolectric.buildActivity(MainActivity.class).setup().get();
        GameTestBase.waitFor("the language list", 40, new Callable<Boolean>() {
            public Boolean call() {
                // A non-empty language means the launcher has handled the language list.
                return app.getLanguage().length() > 0;
            }
        });
        screenshot(launcher, "target/launcher.png");

        // The launcher's first started screen is Login.
        final Login login = Robolectric.buildActivity(Login.class, shadowOf(launcher).getNextStartedActivity()).setup().get();
        // Login opens the Google account chooser by itself; the user closes it and types an address.
        ShadowActivity loginScreen = shadowOf(login);
        // Cancelling the chooser's intent returns Login to its email field.
        loginScreen.receiveResult(loginScreen.getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        ((EditText) login.findViewById(R.id.email)).setText("player@example.com");
        login.findViewById(R.id.loginButton).performClick();
        GameTestBase.waitFor("the login", 40, new Callable<Boolean>() {
            public Boolean call() {
                return login.isFinishing();
            }
        });
        System.out.println("Logged in as " + app.getCurrentUser().getNickname());

        launcher.findViewById(R.id.playButton).performClick();
        // The play click's started intent is the game screen.
        final WordGameMultiplayerActivity game = Robolectric.buildActivity(WordGameMultiplayerActivity.class, shadowOf(launcher).getNextStartedActivity()).setup().get();
        final SessionManager session = app.getSessionManager();
        // Up to 200 s, since the user may arrive during the results and have to wait for the next
        // round.
        GameTestBase.waitFor("a round in play", 200, new Callable<Boolean>() {
            public Boolean call() {
                return game.surfaceView.listener != null;
            }
        });
        // Gives the board's loop a canvas, which the fake holder the screen has lacks.
        game.surfaceView.surfaceCreated(new GameTestBase.BoardHolder());
        String word = session.getGame().getWords()[0];
        // WordPathFinder maps the round's first word to tile indices on the clue board, which the
        // swipe then follows.
        GameTestBase.swipe(game.surfaceView, new WordPathFinder(16, session).findPath(session.getGame().getClues(), word));
        GameTestBase.waitFor("the word", 30, new Callable<Boolean>() {
            public Boolean call() {
                // The word shows in wordsLayout once the game accepts it.
                return game.wordsLayout.getChildCount() > 0;
            }
        });
        System.out.println("Swiped " + word + ": " + game.pointText.getText() + " points");
        screenshot(game, "target/game.png");

        // MyResults opens at time up, which may be most of a round away; the ranking screen
        // follows within 60 s.
        Activity results = Robolectric.buildActivity(MyResults.class, GameTestBase.started(game, MyResults.class, 200)).setup().get();
        screenshot(results, "target/myresults.png");
        final WordGameResult ranking = Robolectric.buildActivity(WordGameResult.class, GameTestBase.started(game, WordGameResult.class, 60)).setup().get();
        GameTestBase.waitFor("the ranking", 40, new Callable<Boolean>() {
            public Boolean call() {
                // The player count is filled when the ranking reply arrives.
                return ranking.totalUsersText.getText().length() > 0;
            }
        });
        System.out.println("Ranking: " + ranking.totalUsersText.getText() + " players");
        screenshot(ranking, "target/ranking.png");
    }

    static void screenshot(Activity activity, String file) throws Exception {
        View root = activity.getWindow().getDecorView();
        // Sized from the decor view as laid out by setup.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + file);
    }
}
