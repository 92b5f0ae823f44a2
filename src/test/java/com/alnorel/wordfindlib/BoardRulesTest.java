/*
 * Robolectric tests for board play. They cover the surface loop driving selection, backtracking
 * and submission over dashed tiles, the capacity limits of EventQueue, WordPathFinder against the
 * board's rules, and the mix button turning the board. Board tests start the loop with
 * surfaceCreated on a BoardHolder and wait for state 0 before each swipe. After each swipe they
 * wait for the listener's result, and they end with surfaceDestroyed, which joins the loop thread.
 */
package com.alnorel.wordfindlib;

import static org.junit.Assert.*;

import com.alnorel.wordswipe.EventQueue;
import com.alnorel.wordswipe.GameActions;
import com.alnorel.wordswipe.MySurfaceView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

@RunWith(RobolectricTestRunner.class)
public class BoardRulesTest extends GameTestBase {

    @Test
    public void theLoopSelectsAndBacktracksOverDashedTiles() throws Exception {
        // Vectors, because the listener runs on the loop thread while the test thread reads these
        // lists.
        final List<String> submitted = new Vector<String>(), removed = new Vector<String>();
        final MySurfaceView view = new MySurfaceView(app, null);
        view.listener = new GameActions() {
            public int submitWord(String word, int score, int maxLevel, ArrayList<Integer> tiles) {
                submitted.add(word + " " + score + " x" + maxLevel + " " + tiles);
                return 0;
            }
            public void addLetter(int index, String letters) {}
            public void removeLetter(int index, String letters) {
                removed.add(index + letters);
            }
            public void clearHighlight(int mode) {}
            public void clearBoard() {}
            public void showWord(String word) {}
            public void onLevelComplete() {}
        };
        // Laying out at 400x400 triggers onSizeChanged, so the tiles have bounds before the first
        // swipe.
        view.layout(0, 0, 400, 400);
        int[] points = new int[16], levels = new int[16];
        for (int i = 0; i < 16; i++) {
            // Tile i is worth i + 1 points and only tile 2, the O, has level 3.
            points[i] = i + 1;
            levels[i] = i == 2 ? 3 : 1;
        }
        view.setTiles(new String[] {"UN-", "D", "O", "S", "-ER", "T", "A", "K", "E", "N", "S", "L", "P", "I", "M", "B"}, points, levels);
        BoardHolder holder = new BoardHolder();
        view.surfaceCreated(holder);
        int[][] swipes = {
                {0, 1, 2},       // a prefix starts a word: UN + D + O
                {1, 0, 5},       // but cannot join a started one
                {5, 4, 8},       // nothing follows a leading-dash tile...
                {8, 9},          // ...until the word is submitted
                {1, 2, 6, 2, 3}, // back on the second-to-last tile takes the last one off
                {5, 4, 5, 8}};   // also a dashed one, with its letters and points, and then the word goes on
        for (int i = 0; i < swipes.length; i++) {
            final int done = i + 1;
            // state returns to 0 once the previous flash has ended and the selection has been
            // cleared.
            waitFor("the board ready", 15, () -> view.state == 0);
            swipe(view, swipes[i]);
            waitFor("the word", 15, () -> submitted.size() == done);
        }
        view.surfaceDestroyed(holder);
        // Each entry gives the word, the sum of the path's points, the highest level and the
        // tiles. UNDO is 1 + 2 + 3 = 6 with the O's x3, and in DOS the detour to tile 6 was taken
        // off, leaving 2 + 3 + 4 = 9.
        assertEquals(Arrays.asList("UNDO 6 x3 [0, 1, 2]", "DT 8 x1 [1, 5]", "TER 11 x1 [5, 4]", "EN 19 x1 [8, 9]",
                "DOS 9 x3 [1, 2, 3]", "TE 15 x1 [5, 8]"), submitted);
        // removeLetter receives the tile's letters without the dash, as "4ER" shows.
        assertEquals(Arrays.asList("6A", "4ER"), removed);
    }

    @Test
    public void theEventQueueDropsWhenFullAndGivesNothingWhenEmpty() {
        // A capacity of 4 holds at most 3 events, and a failed push leaves the queue unchanged.
        EventQueue queue = new EventQueue(4);
        assertEquals(-1, queue.peekCode());
        assertTrue(queue.push(0, 1, 2));
        assertTrue(queue.push(1, 3, 4));
        assertTrue(queue.push(0, 5, 6));
        assertFalse(queue.push(1, 7, 8)); // one slot stays empty
        assertEquals(0, queue.peekCode());
        assertEquals(1f, queue.peekX(), 0);
        assertEquals(2f, queue.peekY(), 0);
        queue.pop();
        assertTrue(queue.push(1, 9, 10)); // wraps around
        int[] codes = new int[4];
        float[] xs = new float[4];
        for (int i = 0; i < 3; i++) {
            codes[i] = queue.peekCode();
            xs[i] = queue.peekX();
            queue.pop();
        }
        codes[3] = queue.peekCode();
        assertArrayEquals(new int[] {1, 0, 1, -1}, codes);
        // The x of the refused push, 7, never appears, and an empty queue peeks -1 for the code
        // and 0 for x.
        assertArrayEquals(new float[] {3, 5, 9, 0}, xs, 0);
    }

    @Test
    public void thePathFinderFollowsTheBoardsRules() throws Exception {
        signUp("eve@example.com");
        SessionManager game = app.getSessionManager();
        String[] clues = {"C", "A", "B", "UN-", "A", "O", "D", "-ER", "T", "G", "W", "N", "H", "I", "M", "S"};
        // In the level string only tile 5, the O, has level 3 and every other tile has level 1.
        game.gameState = new GameRound(new int[18], new String[0], clues, 4, 60, "1", null, null, "1111131111111111", 10, "eve");
        WordPathFinder finder = new WordPathFinder(16, game);
        assertArrayEquals(new int[] {0, 5, 10, 15}, finder.findPath(clues, "COWS"));
        // (3 + 1 + 4 + 1) * 3 + 4 = 31: the points of C, O, W and S, times level 3, plus the word
        // length 4.
        assertEquals((3 + 1 + 4 + 1) * 3 + 4, finder.getScore()); // x*y+z, O is x3
        // From 0 the scan tries the A at 1 first, but no T neighbours it, so backtracking moves on
        // to the A at 4 and then the T at 8.
        assertArrayEquals(new int[] {0, 4, 8}, finder.findPath(clues, "CAT")); // the A at 1 leads nowhere
        assertArrayEquals(new int[] {3, 6, 7}, finder.findPath(clues, "UNDER"));
        assertNull(finder.findPath(clues, "UNDERN")); // nothing after -ER
        assertNull(finder.findPath(clues, "DUN"));    // UN- only starts a word
        assertNull(finder.findPath(clues, "COO"));    // a tile once
        assertNull(finder.findPath(clues, "BAT"));
        // A failed search resets the score to 0.
        assertEquals(0, finder.getScore());
        // {dx, dy}: dy 1 = the next tile is above, as MyResults draws its lines.
        assertArrayEquals(new int[] {-1, 1}, finder.getDirection(5, 0));
        assertArrayEquals(new int[] {0, 1}, finder.getDirection(5, 1));
        assertArrayEquals(new int[] {1, 0}, finder.getDirection(5, 6));
        assertArrayEquals(new int[] {1, -1}, finder.getDirection(5, 10));
    }

    @Test
    public void mixingTurnsTheBoardAQuarterAndRecordsTheTurn() throws Exception {
        signUp("fay@example.com");
        SessionManager game = app.getSessionManager();
        final WordGameMultiplayerActivity screen = Robolectric.buildActivity(WordGameMultiplayerActivity.class).setup().get();
        waitFor("the round", 30, () -> screen.surfaceView.listener != null);
        final MySurfaceView board = screen.surfaceView;
        BoardHolder holder = new BoardHolder();
        board.surfaceCreated(holder);
        waitFor("the board ready", 15, () -> board.state == 0);
        String[] before = letters(board);
        screen.mixButton.performClick();
        waitFor("the board turned", 15, () -> board.state == 0);
        String[] after = letters(board);
        for (int i = 0; i < 16; i++) {
            // Example: i = 0 takes before[(3 - 0) * 4 + 0] = before[12], so the old bottom-left
            // tile becomes the new top-left, a clockwise turn.
            assertEquals(before[(3 - i % 4) * 4 + i / 4], after[i]); // clockwise
        }
        String word = game.getGame().getWords()[0];
        // The finder locates the round's first word on the turned board so that the swipe spells
        // it.
        int[] path = new WordPathFinder(16, game).findPath(after, word);
        swipe(board, path);
        waitFor("the word scored", 15, () -> screen.wordsLayout.getChildCount() == 1);
        board.surfaceDestroyed(holder);
        String log = game.getGame().getJson().toString();
        assertTrue(log, log.startsWith("{\"w\":\"" + word + "\""));
        // The round's JSON log starts with the word, and it records "r" as 1 for the turn and "s"
        // as the tile path written without spaces.
        assertTrue(log, log.contains(",\"r\":1,\"s\":" + Arrays.toString(path).replace(" ", "")));
    }

    private static String[] letters(MySurfaceView board) {
        String[] letters = new String[16];
        for (int i = 0; i < 16; i++) {
            letters[i] = board.board.tiles[i].letters;
        }
        return letters;
    }
}
