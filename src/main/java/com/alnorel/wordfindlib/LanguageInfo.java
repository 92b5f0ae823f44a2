/*
 * Plain holder for one language entry; MainActivity's onLanguagesLoaded picks one of these and
 * saves its language, country and locale.
 */
package com.alnorel.wordfindlib;

/**
 * A game language as the server lists it: the language saved, its name, sc, its country and the
 * locale code.
 */
public class LanguageInfo {
	public String language;
	public String name;
	public String sc;
	public String country;
	public String locale;

	public LanguageInfo(String language, String name, String sc, String country, String locale) {
		this.language = language;
		this.name = name;
		this.sc = sc;
		this.country = country;
		this.locale = locale;
	}
}
