/*
 * Host callbacks: score a submitted word into a result code, add or remove shown letters, clear
 * highlights and the board, show the word.
 */
package com.alnorel.wordswipe;

import java.util.ArrayList;

public interface GameActions {
    int submitWord(String word, int score, int maxLevel, ArrayList<Integer> selectedTiles);

    void addLetter(int index, String letters);

    void removeLetter(int index, String letters);

    void clearHighlight(int mode);

    void clearBoard();

    void showWord(String word);

    void onLevelComplete();
}
