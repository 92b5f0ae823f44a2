/*
 * Pairs a word with a count that decrement lowers by one at a time, with no floor at zero.
 */
package com.alnorel.wordfindlib;

public class WordCount {
	int count;
	String word;
	public int getCount() {
		return count;
	}
	public void decrement() {
		count--;
	}	
	public String getWord() {
		return word;
	}
	public WordCount(int count, String word) {
		super();
		this.count = count;
		this.word = word;
	}
}
