package com.alnorel.wordfindlib;

/**
 * A game language as the server lists it: v its value (the language saved), n its name, sc, c its
 * country and e the locale code.
 */
public class LanguageInfo {
	public String v;
	public String n;
	public String sc;
	public String c;
	public String e;

	public LanguageInfo(String v, String n, String sc, String c, String e) {
		this.v = v;
		this.n = n;
		this.sc = sc;
		this.c = c;
		this.e = e;
	}
}
