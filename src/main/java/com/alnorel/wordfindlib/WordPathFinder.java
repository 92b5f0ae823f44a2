/*
 * Searches the clue grid for a word by depth-first backtracking. findPath tries each tile as a
 * start, and extend matches that tile's letters against the word and recurses into unused
 * neighbours. score then turns the found path into points through the SessionManager. The used and
 * path arrays are shared across the whole recursion of one call. The score field holds its value
 * until the next findPath, so getScore reports on the most recent search.
 */
package com.alnorel.wordfindlib;

import java.util.Arrays;

/**
 * Finds where a word lies on the square grid of clues (row-major), moving between neighbouring
 * tiles (diagonals included) and using each tile once, and scores it as the board does.
 */
public class WordPathFinder {
    private int size;
    private int side;
    private SessionManager manager;
    private int score;

    /**
     * size is the number of tiles: 16 for a 4x4 grid.
     */
    public WordPathFinder(int size, SessionManager manager) {
        this.size = size;
        // side is the rounded square root, so size must be a perfect square for the row and column
        // arithmetic here and in getDirection to hold: 16 gives 4.
        this.side = (int) Math.round(Math.sqrt(size));
        this.manager = manager;
    }

    /**
     * The tile indexes spelling word, in order, or null when there is none. A tile gives its
     * letters as the board appends them: "AB-" gives "AB" and may only start a word, "-ER" gives
     * "ER" and ends it, any other tile gives its letters as they are.
     */
    public int[] findPath(String[] clues, String word) {
        // Reset first so that a failed search leaves getScore at 0.
        score = 0;
        int[] path = new int[size];
        boolean[] used = new boolean[size];
        for (int i = 0; i < size; i++) {
            // The first start tile in index order that completes the word wins, and path then
            // holds that route in its first length slots.
            int length = extend(clues, word, i, 0, 0, used, path);
            if (length > 0) {
                int[] found = Arrays.copyOf(path, length);
                score = score(clues, word, found);
                return found;
            }
        }
        return null;
    }

    /**
     * Tries tile as the depth-th step, matching word from offset. Returns the path length when
     * word is completed this way, 0 otherwise.
     */
    private int extend(String[] clues, String word, int tile, int offset, int depth, boolean[] used, int[] path) {
        String clue = clues[tile];
        boolean trailingDash = clue.length() >= 2 && clue.charAt(clue.length() - 1) == '-';
        // A clue shorter than 2 characters, even "-", matches neither dash case and is matched as
        // its literal text.
        boolean leadingDash = !trailingDash && clue.length() >= 2 && clue.charAt(0) == '-';
        if (trailingDash && depth > 0)
            return 0;
        String letters = trailingDash ? clue.substring(0, clue.length() - 1) : leadingDash ? clue.substring(1) : clue;
        // startsWith with an offset also fails when the letters would run past the end of the
        // word, so no bounds check is needed.
        if (!word.startsWith(letters, offset))
            return 0;
        int end = offset + letters.length();
        // Marked before the neighbour scan so the scan never revisits this tile, and cleared below
        // so that other branches may use it again.
        used[tile] = true;
        path[depth] = tile;
        int length = 0;
        if (end == word.length()) {
            length = depth + 1;
        } else if (!leadingDash) {
            int row = tile / side;
            int col = tile % side;
            // Scans the 3x3 block around the tile, clamped at the grid edges; the tile itself is
            // skipped as used, and the length == 0 checks stop at the first neighbour that
            // completes the word.
            for (int r = Math.max(0, row - 1); r <= Math.min(side - 1, row + 1) && length == 0; r++) {
                for (int c = Math.max(0, col - 1); c <= Math.min(side - 1, col + 1) && length == 0; c++) {
                    int next = r * side + c;
                    if (!used[next])
                        length = extend(clues, word, next, end, depth + 1, used, path);
                }
            }
        }
        used[tile] = false;
        return length;
    }

    /**
     * As a swiped word is scored: the tiles' points, the highest tile level (at least 1) and the
     * word length through the server's formula.
     */
    private int score(String[] clues, String word, int[] path) {
        int points = 0;
        int maxLevel = 1;
        for (int i : path) {
            points += manager.letterPoints(clues[i]);
            // The level comes from the current round by tile index rather than from clues, so
            // clues must follow the round's tile order.
            int level = manager.getGame().getLevel(i);
            if (level > maxLevel)
                maxLevel = level;
        }
        return manager.wordScore(points, maxLevel, word.length());
    }

    /**
     * The score of the word of the last findPath; 0 when it found no path.
     */
    public int getScore() {
        return score;
    }

    /**
     * {dx, dy} from tile a to tile b: dx is the column difference, dy is 1 when b is on the row
     * above a and -1 when it is below.
     */
    public int[] getDirection(int a, int b) {
        // Example on a 4x4 grid: from 5 (row 1, col 1) to 0 (row 0, col 0) gives {0 - 1, 1 - 0} =
        // {-1, 1}.
        return new int[]{b % side - a % side, a / side - b / side};
    }
}
