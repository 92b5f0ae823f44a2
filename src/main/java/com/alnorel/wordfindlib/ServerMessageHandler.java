/*
 * Each handle method reads one server message and builds model objects from it: game rounds,
 * player scores, profile items, stats, dictionary entries or languages. It then makes one
 * callback, on the listener for most messages and on the supplied LanguageListCallback for
 * languages. Game start and game sync decode their word list the same way: the "wE" text is
 * decrypted with key "p" and split on '|'. The key is also stored in the GameRound.
 * handleDictionary later reads that key back from the session manager's current game, so a round
 * must already be set there.
 */
package com.alnorel.wordfindlib;

import com.gnc.wordrise.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Turns parsed server JSON messages into values for GameEventListener callbacks. A missing required key
 * throws JSONException to the caller, except in the per-entry result loops and in handleResult.
 */
public class ServerMessageHandler {
	GameApiClient.GameEventListener listener;
	private GameApplication app;
	public ServerMessageHandler(GameApplication app, GameApiClient.GameEventListener listener){
		this.listener = listener;
		this.app = app;
	}
	/**
	 * Reads the game fields, decodes the word list and hands the GameRound to onGameStart. It also
	 * passes the action, user ID, game length, pro flags and optional sVA flag from the top-level
	 * message.
	 */
	public void handleGameStart(JSONObject json) throws JSONException{
		final int timeLeft = json.getInt("timeLeft");
		final int gameLength = json.getInt("gameLength");
		JSONObject gameData = json.getJSONObject("game");
		final int secretGame = gameData.getInt("secretGame");
		String userId = json.getString("userId");
		
		final int totalPoint = gameData.getInt("totalPoint");
		 // Holds up to 18 counts; slots beyond the JSON array's length stay 0.
		 final int[] wordCount = {0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,};
		 JSONArray jsonWordCount = gameData.getJSONArray("wordCount");
		 for( int i = 0; i < jsonWordCount.length(); i++){
			 wordCount[i] = jsonWordCount.getInt(i);
		 }
		 
		 JSONArray jsonLA = gameData.getJSONArray("lA");
		 // Sixteen slots; entries the JSON array does not supply stay null.
		 final String[] lA = new String[16];
		 for( int i = 0; i < jsonLA.length(); i++){
			 lA[i] = jsonLA.getString(i);
		 }
	

			final String multiplePoints = gameData.getString("multiplePoints");
			
			String words = gameData.getString("wE");
			String key = gameData.getString("p");

			// If decrypt throws, the stack trace is printed and words keeps the text as received,
			// which is then split as is.
			try {
				
				words = AppUtils.decrypt(key, words);
			} catch (Exception e) {
				e.printStackTrace();
			}

			List<String> wordList = new ArrayList<String>();
			int p1, p2;
			p1 = 0;
			p2 = 0;
			// Splits on '|': for "cat|dog|sun" it adds "cat" and "dog" in the loop and "sun" after
			// it. An empty string yields one empty word, and a trailing '|' yields an empty last
			// word.
			while (true) {
				p2 = words.indexOf('|', p1);
				if (p2 < 0)
					break;

				wordList.add(words.substring(p1, p2));
				p1 = p2 + 1;
			}

			wordList.add(words.substring(p1, words.length()));
			 
			 final int[] pointPerWord = {0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0};
			 // A fixed pattern passed to every round; it is not read from the message.
			 final int[] multiplePointsArray = {1,2,3,4,1,2,3,4,1,2,3,4,5,1,2,3,};
			 JSONArray jsonPointPerWord = json.getJSONArray("pointPerWord");
			 for( int i = 0; i < jsonPointPerWord.length(); i++){
				 pointPerWord[i] = jsonPointPerWord.getInt(i);
			 }
			 
		
		final String roundId = gameData.getString("roundId");
		final int actionToDo = json.getInt("actionToDo");
		final String[] wArray = wordList.toArray(new String[0]);
		boolean isProActive = json.getBoolean("isProActive");
		int proLength = json.getInt("proLength");
		boolean isUserPro = json.getBoolean("isUserPro");
		GameRound round = new GameRound(wordCount, wArray, lA,
				totalPoint, timeLeft,
				roundId, pointPerWord,
				multiplePointsArray, multiplePoints,
				secretGame, key);
		// sVA is optional and defaults to false when absent.
		boolean sVA = false;
		if(json.has("sVA")){
			sVA = json.getBoolean("sVA");
		}
		listener.onGameStart(round, actionToDo, userId, gameLength, isProActive,proLength,isUserPro,sVA);
		
	}
	/**
	 * Rebuilds the round the same way as handleGameStart but passes gameLength where start passes
	 * timeLeft. It reports serverTime and the optional sVA flag to onGameSync.
	 */
	public void handleGameSync(JSONObject json) throws JSONException{
		JSONObject gameData = json.getJSONObject("game");
		
		final int secretGame = gameData.getInt("secretGame");
		
			final int totalPoint = gameData.getInt("totalPoint");
			 final int[] wordCount = {0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,};
			 final int serverTime = json.getInt("serverTime");
			 JSONArray jsonWordCount = gameData.getJSONArray("wordCount");
			 for( int i = 0; i < jsonWordCount.length(); i++){
				 wordCount[i] = jsonWordCount.getInt(i);
			 }
			 
			 JSONArray jsonLA = gameData.getJSONArray("lA");
			 final String[] lA = new String[16];
			 for( int i = 0; i < jsonLA.length(); i++){
				 lA[i] = jsonLA.getString(i);
			 }
		

				final String multiplePoints = gameData.getString("multiplePoints");
				
				String words = gameData.getString("wE");
				String key = gameData.getString("p");


				try {
					
					words = AppUtils.decrypt(key, words);
				} catch (Exception e) {
					e.printStackTrace();
				}
				List<String> wordList = new ArrayList<String>();
				int p1, p2;
				p1 = 0;
				p2 = 0;
				while (true) {
					p2 = words.indexOf('|', p1);
					if (p2 < 0)
						break;

					wordList.add(words.substring(p1, p2));
					p1 = p2 + 1;
				}

				wordList.add(words.substring(p1, words.length()));
				 
				final String roundId = gameData.getString("roundId");
				final int gameLength = json.getInt("gameLength");
				final int[] pointPerWord = {0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,};
			 JSONArray jsonPointPerWord = json.getJSONArray("pointPerWord");
			 for( int i = 0; i < jsonPointPerWord.length(); i++){
				 pointPerWord[i] = jsonPointPerWord.getInt(i);
			 }
		
		final int[] multiplePointsArray = {1,2,3,4,1,2,3,4,1,2,3,4,5,1,2,3,};
		final String[] wArray = wordList.toArray(new String[0]);
		GameRound round = new GameRound(wordCount, wArray, lA,
				totalPoint, gameLength, roundId,
				pointPerWord, multiplePointsArray, multiplePoints,
				secretGame, key);
		boolean sVA = false;
		if(json.has("sVA")){
			sVA = json.getBoolean("sVA");
		}
		listener.onGameSync(round, serverTime, sVA);
	}
	/**
	 * Builds a score list for the round and reports it together with the player's own score,
	 * position, level, the total user count and the adjusted times.
	 */
	public void handleRoundResults(JSONObject json, PlayerAccount info, int serverTimeOffset) throws JSONException{
		

		// Both times are shifted by the server offset: timeLeft 30 with offset 2 gives 28. sL is
		// optional and becomes -1 when absent, without adjustment.
		final int timeLeft = json.getInt("timeLeft") - serverTimeOffset;
		final int secondLeft = json.has("sL") ? json.getInt("sL") - serverTimeOffset : -1;
		JSONArray jsonRoundResults = json.getJSONArray("roundResults");
		
		final int score = json.getInt("s");
		final int position = json.getInt("p");
		final int totalUsers = json.getInt("t");
		final int userLevel = json.getInt("l");
		ArrayList<PlayerScore> playerScores = new ArrayList<PlayerScore>();
		for (int index = 0; index < jsonRoundResults.length(); index++) {
			JSONObject jsonRR = jsonRoundResults.getJSONObject(index);
			// An entry missing any of these keys throws inside the try and is skipped silently, so
			// the list can be shorter than the array.
			try {
				String userName = jsonRR.getString("userName").toUpperCase(
						Locale.ENGLISH);
				int pos = jsonRR.getInt("pos");
				int totalp = jsonRR.getInt("totalPoint");
				int level = jsonRR.getInt("l");
				int gameTime = jsonRR.getInt("gt");
				int multiplePoints = jsonRR.getInt("mP");
				int totalWords = jsonRR.getInt("tw");
				String multiplePointsWords = jsonRR.getString("mPw");
				String country = jsonRR.getString("ctr");
				int imageId = 0;
				// Medals follow the array index, not the "pos" field. A skipped first entry still
				// uses index 0, so the next kept entry gets silver; entries from index 3 on get
				// image 0.
				if (index == 0) {
					imageId = R.drawable.gold;
				} else if (index == 1) {
					imageId = R.drawable.silver;
				} else if (index == 2) {
					imageId = R.drawable.bronze;
				}
				playerScores.add(new PlayerScore(pos, userName, imageId, totalp,
						level, gameTime, multiplePoints,
						multiplePointsWords, totalWords, country));
			} catch (JSONException e) {

			}
		}

		listener.onRoundResults(playerScores, timeLeft,score,position,userLevel,totalUsers,secondLeft);
	}
	/**
	 * Parses entries exactly as handleRoundResults does, with the same skipping and medals, but
	 * reports only the list.
	 */
	public void handleFinalResults(JSONObject json, PlayerAccount info, int serverTimeOffset) throws JSONException{
		JSONArray jsonFinalResults = json.getJSONArray("roundResults");
		ArrayList<PlayerScore> playerScores = new ArrayList<PlayerScore>();
		for (int index = 0; index < jsonFinalResults.length(); index++) {
			JSONObject jsonRR = jsonFinalResults.getJSONObject(index);
			try {
				String userName = jsonRR.getString("userName").toUpperCase(
						Locale.ENGLISH);
				int pos = jsonRR.getInt("pos");
				int totalp = jsonRR.getInt("totalPoint");
				int level = jsonRR.getInt("l");
				int gameTime = jsonRR.getInt("gt");
				int multiplePoints = jsonRR.getInt("mP");
				int totalWords = jsonRR.getInt("tw");
				String multiplePointsWords = jsonRR.getString("mPw");
				String country = jsonRR.getString("ctr");
				int imageId = 0;
				if (index == 0) {
					imageId = R.drawable.gold;
				} else if (index == 1) {
					imageId = R.drawable.silver;
				} else if (index == 2) {
					imageId = R.drawable.bronze;
				}
				playerScores.add(new PlayerScore( pos,userName, imageId, totalp,
						level, gameTime, multiplePoints,
						multiplePointsWords, totalWords, country));
			} catch (JSONException e) {

			}		
		}
		listener.onFinalResults(playerScores);
	}
	/**
	 * Reads required config keys, where a missing one throws. It then fills optional keys with
	 * defaults and flattens the "lp" object into a map.
	 */
	public void handleServerConfig(JSONObject json) throws JSONException {
		int totalPlayerCount = json.getInt("totalPlayerCount");
		int statsCalculateLength = json.getInt("statsCalculateLength");
		boolean showAds = json.getBoolean("showAds");
		boolean isProActive = json.getBoolean("isProActive");
		int statsShowLength = json.getInt("statsShowLength");
		boolean isUpdateNeeded = json.getBoolean("isUpdateNeeded");
		int latestVersion = json.getInt("latestVersion");
		String eq = json.getString("eq");
		String uP = json.getString("uP");
		String uM = json.getString("uM");
		String aP = "YOUR_APP_ID";
		int vST = 5;
		int nSV = 1;
		int pVA = 3;
		// Defaults used when the keys are absent: sV false, vST 5, nSV 1, pVA 3 and the preset aP
		// string.
		boolean sV = false;
		if(json.has("sV")){
			sV = json.getBoolean("sV");
		}
		if(json.has("vST")){
			vST = json.getInt("vST");
		}
		if(json.has("nSV")){
			nSV = json.getInt("nSV");
		}
		if(json.has("aP")){
			aP = json.getString("aP");
		}
		if(json.has("pVA")){
			pVA = json.getInt("pVA");
		}
		// Copies each key of "lp" with its integer value into letterPoints; a non-integer value
		// throws.
		JSONObject lp = json.getJSONObject("lp");
        Iterator<?> iter = lp.keys();
        HashMap<String, Integer> letterPoints = new HashMap<String, Integer>();
        while( iter.hasNext() ) {
            String key = iter.next().toString();
            letterPoints.put(key, lp.getInt(key));
        }
	
		listener.onServerConfig(totalPlayerCount,statsCalculateLength,showAds,isProActive,statsShowLength,isUpdateNeeded,latestVersion,letterPoints,eq,uP,uM,sV,vST,nSV,aP,pVA);
	}
	public void handleLoginResponse(JSONObject json) throws JSONException {
		
		boolean result = json.getBoolean("result");
		// On success the "user" object is required. On failure only "message" is read, and the
		// nick passed on is empty and isPro is false.
		if( result ) {
			JSONObject user = json.getJSONObject("user");
			String message = json.getString("message");
			String userId = user.getString("_id");
			String nick = user.getString("nick");
			boolean isPro = user.getBoolean("isPro");
			
			listener.onLoginResponse(result, message, userId, nick, isPro);
		} else {
			String message = json.getString("message");
			listener.onLoginResponse(result, message, message, "",false);
		}
	}
	public void handleUserProfile(JSONObject json) throws JSONException {
		JSONArray info = json.getJSONArray("info");
		// The value is discarded, but a missing key still throws and aborts the method.
		json.getInt("nickChangePoint");
		boolean changeNickAllowed = json.getBoolean("changeNickAllowed");
		JSONObject userLevel = json.getJSONObject("userLevel");
		int userLevelNo = userLevel.getInt("no");
		int userLevelPercent = userLevel.getInt("percent");
		
		// Each {"n","v"} pair becomes a ProfileItem; an entry with an empty "v" is shown as a
		// header row by ProfileAdapter.
		ArrayList<ProfileItem> profileData =new ArrayList<ProfileItem>();
		for( int index = 0; index < info.length(); index++){
			JSONObject entry = info.getJSONObject(index);
			String key = entry.getString("n");
			String value = entry.getString("v");
			profileData.add(new ProfileItem(key, 0, value, ""));
		}
		
		
		JSONArray infoStats = json.getJSONArray("infoStats");
		ArrayList<ProfileItem> profileStats =new ArrayList<ProfileItem>();
		for( int index = 0; index < infoStats.length(); index++){
			JSONObject entry = infoStats.getJSONObject(index);
			String key = entry.getString("n");
			String value = entry.getString("v");
			profileStats.add(new ProfileItem(key, 0, value, ""));
		}
		
		listener.onUserProfile(profileData, profileStats,userLevelNo, userLevelPercent,changeNickAllowed);

	}
	public void handleNickChange(JSONObject json) throws JSONException {
		boolean result = json.getBoolean("result");
		String newNick = "";
		// "newNick" is read only on success; otherwise an empty string is passed.
		if( result ){
			newNick = json.getString("newNick");
		}
		String message = json.getString("message");
		listener.onNickChange(result, message, newNick);
	}
	public void handleStatsList(JSONObject json) throws JSONException {
		JSONArray statsList = json.getJSONArray("statsList");
		ArrayList<ProfileItem> statsListData =new ArrayList<ProfileItem>();
		for( int index = 0; index < statsList.length(); index++){
			JSONObject entry = statsList.getJSONObject(index);
			String name = entry.getString("name");
			String id = entry.getString("id");
			String description = "";
			// "d" is optional and defaults to an empty string; "nt" is required.
			if(entry.has("d")){
				description = entry.getString("d");
			}
			int nt = entry.getInt("nt");
			statsListData.add(new ProfileItem(name, nt, id, description));
		}
		listener.onStatsList(statsListData);
	}
	/**
	 * Pairs each detail list with the player's previous rank and score taken from "statsMine" at
	 * the same index.
	 */
	public void handleStatsDetail(JSONObject json) throws JSONException {
		JSONArray statsMine = json.getJSONArray("statsMine");
		ArrayList<Integer> prevRanks = new ArrayList<Integer>();
		ArrayList<Integer> prevScores = new ArrayList<Integer>();
		for( int index = 0; index < statsMine.length(); index++){
			JSONObject entry = statsMine.getJSONObject(index);
			prevRanks.add(entry.getInt("r"));
			prevScores.add(entry.getInt("s"));
		}
		
		JSONArray statsList = json.getJSONArray("statsDetailList");
		ArrayList<StatsData>statsListData = new ArrayList<StatsData>();
		for( int index = 0; index < statsList.length(); index++){
			JSONObject entry = statsList.getJSONObject(index);
			String name = entry.getString("n");
			int nt = entry.getInt("oT");
			JSONArray nameValues = entry.getJSONArray("value");
			ArrayList<StatEntry>nameValueData = new ArrayList<StatEntry>();
			for( int valueIndex = 0; valueIndex < nameValues.length(); valueIndex++){
				JSONObject nameValueEntry = nameValues.getJSONObject(valueIndex);
				// userName is read outside the try, so its absence aborts the whole method. A
				// missing value, level or pos skips only that entry.
				String userName = nameValueEntry.getString("userName");
				try {
					int value = nameValueEntry.getInt("value");
					int level = nameValueEntry.getInt("level");
					int no = nameValueEntry.getInt("pos");
					String countryCode = nameValueEntry.optString("ctr");
					String dt = nameValueEntry.optString("dt");
					nameValueData.add(new StatEntry(userName, value+"", level + "",no,dt,countryCode));
				} catch( JSONException e ) {
					
				}
			}
			
			// statsMine must have at least as many entries as statsDetailList, or get throws
			// IndexOutOfBoundsException.
			statsListData.add(new StatsData(nameValueData,name,prevRanks.get(index),prevScores.get(index),nt));
		}
		
		listener.onStatsDetail(statsListData);
	}
	public void handleDictionary(JSONObject json, PlayerAccount info,
			int serverTimeOffset) throws JSONException {
		// Decrypts with the key of the session's current round, so that round must belong to the
		// same game as this dictionary.
		GameRound round = app.getSessionManager().getGame();
		String words = json.getString("dict");
		String key = round.getKey();
		try {
	
			words = AppUtils.decrypt(key,	words);
		} catch (Exception e) {
			e.printStackTrace();
		}
		HashMap<String, String> dictionary = new HashMap<String, String>();
		// The decrypted text must be a JSON array of word objects, or this throws JSONException.
		JSONArray jsonArray = new JSONArray(words);
		for( int index = 0; index < jsonArray.length(); index++){
			JSONObject word = jsonArray.getJSONObject(index);
			String name = word.getString("n");
			String value = "";
			if( word.has("a")){
				// With "a" = "noun" and "v" = "a flat top", the value is "noun\na flat top"; a
				// repeated "n" overwrites the earlier entry.
				value = word.getString("a")+"\n";
			}
			value += word.getString("v");
			dictionary.put(name, value);
		}
		listener.onDictionary(dictionary);
	}
	public void handleLanguages(JSONObject json, LanguageListCallback handler,
			int serverTimeOffset) throws JSONException {
		JSONArray langs = json.getJSONArray("langs");
		ArrayList<LanguageInfo> languageInfos = new  ArrayList<LanguageInfo>();
		for( int index = 0; index < langs.length(); index++){
			JSONObject lang = langs.getJSONObject(index);
			String name = lang.getString("n");
			String language = lang.getString("v");
			String sc = lang.getString("sc");
			String country = lang.getString("c");
			String locale = lang.getString("e");
			languageInfos.add(new LanguageInfo(language,name,sc,country,locale));
		}
		handler.onLanguagesLoaded(languageInfos);
	}

	/**
	 * Never throws. If "result" or "message" cannot be read, result is set to false. A missing
	 * message leaves it empty, even when result was read as true.
	 */
	public void handleResult(JSONObject json,
			int serverTimeOffset) {
		String message = "";
		boolean result = false;
		try {
			result = json.getBoolean("result");
			message = json.getString("message");
		} catch (JSONException e) {
			e.printStackTrace();
			result = false;
		}
		listener.onResult(result, message);
	}

}
