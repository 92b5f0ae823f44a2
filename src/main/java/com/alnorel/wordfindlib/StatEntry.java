/*
 * Holds one stats table row as fixed text fields plus an int position, serializable so it can
 * travel inside StatsData. Several getters return the same field under another name: getScore
 * returns value, getBadge returns level, getRank returns position, and getMaxWord returns the date
 * field.
 */
package com.alnorel.wordfindlib;

import java.io.Serializable;

/**
 * One player's row in a stats detail table: the value and level arrive as text.
 */
public class StatEntry implements Serializable {
	private String name;
	private String value;
	private String level;
	private int position;
	private String date;
	private String country;

	public StatEntry(String name, String value, String level, int position, String date, String country) {
		this.name = name;
		this.value = value;
		this.level = level;
		this.position = position;
		this.date = date;
		this.country = country;
	}
	public String getName() {
		return name;
	}
	public String getValue() {
		return value;
	}
	public String getScore() {
		return value;
	}
	public String getBadge() {
		return level;
	}
	public int getPosition() {
		return position;
	}
	public int getRank() {
		return position;
	}
	public String getMaxWord() {
		return date;
	}
	public String getCountry() {
		return country;
	}
}
