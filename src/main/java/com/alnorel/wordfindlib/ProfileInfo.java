/*
 * Carries the values the profile screens display: progress, level, points and two lists of
 * ProfileItem, all fixed by the constructor. It is Serializable so the fragments can pass it in
 * their arguments, which requires the list elements to be serializable too.
 */
package com.alnorel.wordfindlib;

import java.io.Serializable;
import java.util.ArrayList;

public class ProfileInfo implements Serializable {

    private int progress;
    private int level;
    private int points;

    public int getProgress() {
        return progress;
    }

    public int getLevel() {
        return level;
    }

    public ArrayList<ProfileItem> getEntries() {
        return entries;
    }

    public ArrayList<ProfileItem> getStats() {
        return stats;
    }

    private ArrayList<ProfileItem> entries;
    private ArrayList<ProfileItem> stats;

    public ProfileInfo(int progress, int level, int points, ArrayList<ProfileItem> entries, ArrayList<ProfileItem> stats) {
        this.progress = progress;
        this.level = level;
        this.points = points;
        this.entries = entries;
        this.stats = stats;
    }
}
