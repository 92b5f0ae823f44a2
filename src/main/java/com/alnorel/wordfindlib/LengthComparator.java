/*
 * Orders strings by length, longest first, for sorting word lists.
 */
package com.alnorel.wordfindlib;

import java.util.Comparator;

public class LengthComparator implements Comparator {

	@Override
	public int compare(Object arg0, Object arg1) {
		return compareByLength((String) arg0, (String) arg1);
	}

	public int compareByLength(String word1, String word2) {
		// For "apple" (5) and "cat" (3) this returns -1, so "apple" sorts first; equal lengths
		// return 0.
		return (word1.length() > word2.length()) ? -1 : (word1.length() == word2
				.length()) ? 0 : 1;
	}

}
