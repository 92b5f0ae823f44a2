/*
 * Holds one player's entry as ten values that the constructor sets once; getters expose most of
 * them, and selected is the only field with a setter. No value is checked, so whatever the caller
 * passes, nulls included, comes back unchanged.
 */
package com.alnorel.wordfindlib;

public class PlayerScore {

    private int rank;
    private String playerName;
    private int imageId;
    private int score;
    private int badge;
    private int selected;
    private int maxWordLength;

    public int getMaxWordLength() {
        return maxWordLength;
    }

    public String getTitle() {
        return title;
    }

    public int getWordCount() {
        return wordCount;
    }

    private String title;
    private int wordCount;
    private String countryCode;

    public int getScore() {
        return score;
    }

    public int getRank() {
        return rank;
    }

    public String getPlayerName() {
        return playerName;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public PlayerScore(int rank, String playerName, int imageId, int score, int badge, int selected, int maxWordLength, String title, int wordCount, String countryCode) {
        this.rank = rank;
        this.playerName = playerName;
        this.imageId = imageId;
        this.score = score;
        this.badge = badge;
        // The constructor stores selected through the public setter rather than assigning the
        // field directly, so both paths write the same field.
        this.setSelected(selected);
        this.maxWordLength = maxWordLength;
        this.title = title;
        this.wordCount = wordCount;
        this.countryCode = countryCode;
    }

    public int getBadge() {
        return badge;
    }

    public void setSelected(int selected) {
        this.selected = selected;
    }
}
