/*
 * Plays one multiplayer round end to end against the in-process GameServer. The game screen is
 * built as a round starts, and a word of the round is swiped onto the board. The test computes
 * that word's score itself from the round's tiles, then checks the same number on the results
 * screen and the ranking screen, and checks the reset for the next round. Each later screen is
 * built by hand from the intent the screen before it started. All steps share the application's
 * SessionManager, whose current GameRound changes once the next round is joined.
 */
package com.alnorel.wordfindlib;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alnorel.wordswipe.MySurfaceView;
import com.gnc.wordrise.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

import gameserver.GameServer;

@RunWith(RobolectricTestRunner.class)
public class RoundFlowTest extends GameTestBase {
    @Override
    protected int roundSeconds() {
        return 8;
    }

    @Test
    public void aRoundIsPlayedFromJoinToTheNextRound() throws Exception {
        PlayerAccount user = signUp("ann@example.com");
        PlayerAccount bob = otherPlayer("bob@example.com");
        final SessionManager game = app.getSessionManager();
        // The game is joined as a round starts.
        waitForCycle("a round's start", 15, 0, 1000);
        // setup() takes the activity through create, start and resume; the controller is kept so
        // the screen can be paused, stopped and restarted at the end of the test.
        ActivityController<WordGameMultiplayerActivity> gameScreen = Robolectric.buildActivity(WordGameMultiplayerActivity.class).setup();
        final WordGameMultiplayerActivity screen = gameScreen.get();
        // A round with time enough to play.
        waitFor("the round", 45, () -> screen.surfaceView.listener != null
                && screen.timeText.getText().toString().matches("[4-8]s"));
        // The hint button shows the word counts.
        screen.findViewById(R.id.hintButton).performClick();
        // The hint click makes the word-count list visible, and countShown reads its badges before
        // and after each swipe.
        assertEquals(View.VISIBLE, screen.wordStatList.getVisibility());
        final MySurfaceView board = screen.surfaceView;
        BoardHolder holder = new BoardHolder();
        // The surface callback is driven directly with the test's own holder, and the same holder
        // is passed to surfaceDestroyed once the next round has been checked.
        board.surfaceCreated(holder);
        waitFor("the board ready", 15, () -> board.state == 0);

        // A word of the round scores x*y+z (the server's eq): tile points, highest level, length.
        GameRound round = game.getGame();
        String[] clues = round.getClues();
        String word = round.getWords()[0];
        // The tile indices of the word within clues; 16 matches the 4 by 4 grid that the results
        // check below walks as i / 4 and i % 4.
        int[] path = new WordPathFinder(16, game).findPath(clues, word);
        // x sums the letter points of the path's tiles and y takes their highest level, starting
        // at 1 so that it is never 0. For example, tiles worth 1, 1 and 3 at levels 1, 2 and 1
        // give x = 5 and y = 2, so a three-letter word scores 5 * 2 + 3 = 13.
        int x = 0, y = 1;
        for (int i : path) {
            x += game.letterPoints(clues[i]);
            y = Math.max(y, round.getLevel(i));
        }
        String points = "" + (x * y + word.length());
        // The badge is read before the swipe so the drop of one after an accepted word can be
        // checked.
        int count = Integer.parseInt(countShown(screen, word.length()));
        swipe(board, path);
        // One child in wordsLayout together with state 0 means the word was accepted and the board
        // is idle again before the texts are read.
        waitFor("the word scored", 15, () -> screen.wordsLayout.getChildCount() == 1 && board.state == 0);
        assertEquals(points, screen.pointText.getText().toString());
        assertEquals("+" + points, screen.addedPointText.getText().toString());
        assertEquals(word, ((TextView) screen.wordsLayout.getChildAt(0)).getText().toString());
        assertEquals("" + (count - 1), countShown(screen, word.length()));

        // The same word again: blue, and nothing changes.
        swipe(board, path);
        // After blueFlag the same assertions as before the repeat are run, to show that the score,
        // the word list and the badge did not move.
        waitFor("the repeat", 15, () -> board.blueFlag);
        assertEquals(points, screen.pointText.getText().toString());
        assertEquals(1, screen.wordsLayout.getChildCount());
        assertEquals("" + (count - 1), countShown(screen, word.length()));

        // Another player of the round scores less.
        sendResult(bob, round, 1, "");

        // Time up: the results are sent and MyResults opens.
        Intent myResults = started(screen, MyResults.class, 30);
        // The timer and the calculating dialog are still read from the game screen, which stays
        // open under MyResults.
        assertEquals("0s", screen.timeText.getText().toString());
        assertEquals(app.getString(R.string.ResultsAreCalculating), ((TextView) screen.findViewById(R.id.dialog_text)).getText().toString());
        final MyResults results = Robolectric.buildActivity(MyResults.class, myResults).setup().get();

        // A listed word shows its path, its score and the meaning from get_dictionary.
        final String meaning = serverMeaning(word);
        // The meaning has to reach the session before the item click, or the click would show
        // whatever was there earlier.
        waitFor("the dictionary", 15, () -> meaning.equals(game.getMeaning(word)));
        ((ListView) results.findViewById(R.id.wordsAllList)).performItemClick(null, results.words.indexOf(word), 0);
        for (int i = 0; i < 16; i++) {
            // Tile i sits in row i / 4 and column i % 4 of buttonsLayout, and the resource id its
            // background was created from is compared.
            int shown = shadowOf(((LinearLayout) results.buttonsLayout.getChildAt(i / 4)).getChildAt(i % 4).getBackground()).getCreatedFromResId();
            // Expected backgrounds: the first tile of the path is dark orange, the other path
            // tiles are orange, and all the rest are gray. With path {5, 6, 10}, tile 5 is dark,
            // tiles 6 and 10 are orange, and tile 0 is gray. The inner loop starts at k = 1 so
            // that the first tile keeps its dark background.
            int expected = i == path[0] ? R.drawable.orange_bg_button_mini_dark : R.drawable.gray_bg_button_mini;
            for (int k = 1; k < path.length; k++) {
                expected = i == path[k] ? R.drawable.orange_bg_button_mini : expected;
            }
            assertEquals("tile " + i, expected, shown);
        }
        assertEquals(word + " (" + points + ")", ((TextView) results.findViewById(R.id.titleWord)).getText().toString());
        assertEquals(meaning, ((TextView) results.findViewById(R.id.wordMeaningText)).getText().toString());
        waitFor("the results shown", 15, () -> ((TextView) results.findViewById(R.id.point)).getText().length() > 0);
        assertEquals(points, ((TextView) results.findViewById(R.id.point)).getText().toString());
        // One word found, out of the round's total word count.
        assertEquals("1 / " + round.getWordCount(), results.captionText.getText().toString());

        // The calculation ends: MyResults closes and the ranking opens.
        Intent rankingShown = started(screen, WordGameResult.class, 30);
        // MyResults must already be closing once the game screen has started the ranking.
        assertTrue(results.isFinishing());
        final WordGameResult ranking = Robolectric.buildActivity(WordGameResult.class, rankingShown).setup().get();
        final ListView list = (ListView) ranking.findViewById(R.id.highscores_list);
        // Both the total text and a non-empty list are waited for before either is read.
        waitFor("the ranking", 30, () -> ranking.totalUsersText.getText().length() > 0 && list.getAdapter().getCount() > 0);
        // Two players took part in the round: the user and bob, whose result of 1 ranks him below
        // the user.
        assertEquals("2", ranking.totalUsersText.getText().toString());
        assertEquals("1", ((TextView) ranking.findViewById(R.id.badge)).getText().toString());
        assertEquals(user.getNickname().toUpperCase(), ((TextView) ranking.findViewById(R.id.my_name)).getText().toString());
        assertEquals(points, ((TextView) ranking.findViewById(R.id.my_score)).getText().toString());
        // The longest word is shown in lower case under the app's locale, not the default one.
        assertEquals(word.toLowerCase(app.getLocale()), ((TextView) ranking.findViewById(R.id.maxWord)).getText().toString());
        assertEquals(2, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals(user.getNickname().toUpperCase(), ((TextView) row.findViewById(R.id.player_name)).getText().toString());
        assertEquals(points, ((TextView) row.findViewById(R.id.score_info)).getText().toString());
        // The own row is highlighted; the same row view reused for the other player is not.
        assertEquals(0xFFFFFCCF, ((ColorDrawable) row.findViewById(R.id.player_name).getBackground()).getColor());
        // Row 0's view is passed back as the convertView, so the background must be cleared when
        // the row is rebound to bob.
        View other = list.getAdapter().getView(1, row, list);
        assertEquals("BOB", ((TextView) other.findViewById(R.id.player_name)).getText().toString());
        assertNull(other.findViewById(R.id.player_name).getBackground());
        // Built on the screen itself, a row reused for a player without a country shows no flag.
        PlayerScoreAdapter onScreen = new PlayerScoreAdapter(ranking, R.layout.list_item_score, new ArrayList<PlayerScore>(Arrays.asList(
                new PlayerScore(1, "ANN", 0, 5, 1, 0, 4, "word", 1, "us"), new PlayerScore(2, "CY", 0, 3, 1, 0, 0, "", 0, ""))));
        // A row first bound to a player with country "us", then reused for CY, whose country is
        // empty.
        View flagged = onScreen.getView(0, null, list);
        assertNull(((ImageView) onScreen.getView(1, flagged, list).findViewById(R.id.country)).getDrawable());

        // The countdown ends: the ranking closes and the next round is joined. (With the test's 2 s
        // ranking phase a late ranking request can count down to the round after, through GameDialog.)
        final String played = round.getRoundId();
        // The next round counts only when the ranking is closing, a round with a different id is
        // present, and the word list has been cleared.
        waitFor("the next round", 45, () -> ranking.isFinishing() && game.getGame() != null
                && !played.equals(game.getGame().getRoundId()) && screen.wordsLayout.getChildCount() == 0);
        // The score shown is reset to 0 and the results dialog is hidden for the new round.
        assertEquals("0", screen.pointText.getText().toString());
        assertEquals(View.GONE, screen.findViewById(R.id.dialog).getVisibility());
        board.surfaceDestroyed(holder);

        // Left and come back to: a stopped game screen closes, and stops again without a crash.
        gameScreen.pause().stop().restart();
        // Restarting a stopped game screen makes it finish; the second stop must then run without
        // throwing.
        assertTrue(screen.isFinishing());
        gameScreen.stop();
    }

    /** The badge the word-count list shows for words of the given length. */
    private static String countShown(WordGameMultiplayerActivity screen, int length) {
        // Each row is built fresh with a null convertView. The match is on the length text, so a
        // length with no row returns null, and Integer.parseInt then throws in the test.
        for (int i = 0; i < screen.adapter.getCount(); i++) {
            View row = screen.adapter.getView(i, null, screen.wordStatList);
            if (((TextView) row.findViewById(R.id.word_count_name)).getText().toString().equals("" + length)) {
                return ((TextView) row.findViewById(R.id.badge)).getText().toString();
            }
        }
        return null;
    }

    /** The meaning the stand-in server's dictionary holds for the word. */
    @SuppressWarnings("unchecked")
    private static String serverMeaning(String word) throws Exception {
        // MEANINGS is a private static field, so it is read by reflection, and get(null) needs no
        // instance.
        java.lang.reflect.Field meanings = GameServer.class.getDeclaredField("MEANINGS");
        meanings.setAccessible(true);
        return ((Map<String, String>) meanings.get(null)).get(word);
    }
}
