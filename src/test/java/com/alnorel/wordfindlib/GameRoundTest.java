/*
 * Unit tests of GameRound, each built by round() with fixed arrays, the words CAT and DOG, round
 * id "r1", and only the tile-level digits varying. They check the JSON log that recordFound
 * appends to, how addPoints and addBonusWord count, and how the level string is parsed.
 */
package com.alnorel.wordfindlib;

import static org.junit.Assert.*;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;

public class GameRoundTest {
    private static GameRound round(String levels) {
        return new GameRound(new int[18], new String[] {"CAT", "DOG"}, new String[16], 9, 30, "r1", new int[20],
                new int[16], levels, 42, "key");
    }

    @Test
    public void recordFoundLogsEachFindWithTheTimeAndTheTurnOfTheBoard() {
        GameRound round = round("");
        // Logged with the round's current time, 30 here since setTime has not yet been called.
        round.recordFound("CAT", new ArrayList<Integer>(Arrays.asList(0, 1, 2)), 5);
        round.setTime(28);
        round.rotate();
        round.recordFound("DOG", new ArrayList<Integer>(Arrays.asList(4, 5, 9)), 7);
        // Four more turns bring the logged turn back to 1 (1 + 4 wraps mod 4), so rotation counts
        // in quarters.
        for (int i = 0; i < 4; i++) {
            round.rotate();
        }
        // A repeated word with an empty path is still logged, yet getFoundWords stays at 2
        // distinct words.
        round.recordFound("CAT", new ArrayList<Integer>(), 0);
        assertEquals("{\"w\":\"CAT\",\"t\":30,\"p\":5,\"r\":0,\"s\":[0,1,2]},{\"w\":\"DOG\",\"t\":28,\"p\":7,\"r\":1,\"s\":[4,5,9]},"
                + "{\"w\":\"CAT\",\"t\":28,\"p\":0,\"r\":1,\"s\":[]},", round.getJson().toString());
        assertTrue(round.isFound("DOG"));
        assertEquals(2, round.getFoundWords().length);
        // recordFound leaves the count at 0; only addPoints raises it, as the next test shows.
        assertEquals(0, round.getFoundCount());
    }

    @Test
    public void pointsCountTheFindsAndShortBonusWordsAreIgnored() {
        GameRound round = round("");
        round.addPoints(5);
        // A zero-point find still counts: points 5, count 2.
        round.addPoints(0);
        assertEquals(5, round.getPoints());
        assertEquals(2, round.getFoundCount());
        // Two-letter words are dropped, and the duplicate ABC is kept once.
        round.addBonusWord("AB");
        round.addBonusWord("ABC");
        round.addBonusWord("ABC");
        assertArrayEquals(new String[] {"ABC"}, round.getBonusWords());
        assertFalse(round.isBonusWord("AB"));
    }

    @Test
    public void tileLevelsAreReadDigitByDigit() {
        GameRound round = round("1230");
        // Each character sets one tile's level and the rest of the 16 stay 0; a non-digit throws,
        // and 17 digits overrun the 16 slots.
        assertArrayEquals(new int[] {1, 2, 3, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0}, round.getLevels());
        assertThrows(NumberFormatException.class, () -> round("12x"));
        assertThrows(ArrayIndexOutOfBoundsException.class, () -> round("11111111111111111"));
    }
}
