/*
 * Callback that receives the language list parsed by ServerMessageHandler.handleLanguages.
 */
package com.alnorel.wordfindlib;

import java.util.ArrayList;

public interface LanguageListCallback {
	public void onLanguagesLoaded(ArrayList<LanguageInfo> languageInfos);
}
