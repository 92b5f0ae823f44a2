package com.alnorel.wordfindlib;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import com.alnorel.wordswipe.MySurfaceView;
import com.alnorel.wordswipe.Tile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class RoundFlowTest extends GameTestBase {
    @Override
    protected int roundSeconds() {
        return 6;
    }

    @Test
    public void aRoundIsPlayedFromJoinToTheNextRound() throws Exception {
        signUp("ann@example.com");
        final AdManager game = app.getSessionManager();
        ActivityController<WordGameMultiplayerActivity> controller = Robolectric.buildActivity(WordGameMultiplayerActivity.class).setup();
        final WordGameMultiplayerActivity screen = controller.get();
        waitFor("the round", 10, new Callable<Boolean>() {
            public Boolean call() {
                return screen.surfaceView.listener != null;
            }
        });
        final MySurfaceView board = screen.surfaceView;
        board.surfaceCreated(new BoardHolder());
        String word = game.getGame().getWords()[0];
        int[] path = new WordPathFinder(16, game).findPath(game.getGame().getClues(), word);
        swipe(board, path);
        waitFor("the word scored", 5, new Callable<Boolean>() {
            public Boolean call() {
                return screen.wordsLayout.getChildCount() == 1;
            }
        });
        final String points = screen.pointText.getText().toString();
        System.out.println("points " + points + " word " + word);
        swipe(board, path);
        waitFor("the repeat", 5, new Callable<Boolean>() {
            public Boolean call() {
                return board.blueFlag;
            }
        });
        assertEquals(points, screen.pointText.getText().toString());
        waitFor("MyResults", 12, new Callable<Boolean>() {
            public Boolean call() {
                Intent next = shadowOf(screen).peekNextStartedActivity();
                return next != null && next.getComponent().getClassName().endsWith("MyResults");
            }
        });
        final MyResults results = Robolectric.buildActivity(MyResults.class, shadowOf(screen).getNextStartedActivity()).setup().get();
        System.out.println("countdown " + results.nextGameText.getText());
        waitFor("WordGameResult", 12, new Callable<Boolean>() {
            public Boolean call() {
                Intent next = shadowOf(screen).peekNextStartedActivity();
                return next != null && next.getComponent().getClassName().endsWith("WordGameResult");
            }
        });
        System.out.println("results finishing " + results.isFinishing());
        final WordGameResult ranking = Robolectric.buildActivity(WordGameResult.class, shadowOf(screen).getNextStartedActivity()).setup().get();
        waitFor("ranking", 10, new Callable<Boolean>() {
            public Boolean call() {
                return ranking.totalUsersText.getText().length() > 0;
            }
        });
        System.out.println("total " + ranking.totalUsersText.getText() + " rank " + ((android.widget.TextView) ranking.findViewById(com.gnc.wordrise.R.id.badge)).getText());
        final String round = game.getGame().getCategory();
        waitFor("next round", 12, new Callable<Boolean>() {
            public Boolean call() {
                return ranking.isFinishing() && game.getGame() != null && !round.equals(game.getGame().getCategory());
            }
        });
    }
}
