/*
 * Server replies come in through the GameEventListener callbacks, and a Timer thread runs onTick
 * once a second, so shared state is touched off the UI thread. All screen updates go through
 * runOnUiThread. phase and countdown decide what each tick does. A round runs as connect, then
 * onGameStart in PLAY, then sendResults, then onGameSync in CALC, then RANK, where onRoundResults
 * sets the countdown, then nextRound, which calls connect again. onServerConfig must arrive first,
 * because it supplies the letter points and the formula that every word score uses.
 */
package com.alnorel.wordfindlib;

import android.app.Activity;
import android.widget.TextView;

import com.alnorel.wordswipe.GameActions;
import com.gnc.wordrise.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The session and game controller every screen runs through. It owns the server client and hears
 * its replies, plays the board's words, drives the round cycle (play, MyResults while the results
 * are calculated, WordGameResult with the ranking, the next round) with a one-second tick, and
 * passes events on to the screen that set itself as listener.
 */
public class SessionManager implements GameApiClient.GameEventListener, GameActions {

	/**
	 * The events a screen hears while it is the listener. They arrive off the UI thread.
	 */
	public interface GameListener {
		void onLoginResult(boolean result, String message);
		void onNickChangeFailed(boolean isNetworkError, String reason);
		void onNickChanged(boolean success, String serverMessage, String nick);
		void onMessage(String message);
		void onError(String reason);
		void onConnected();
		void onRoundStarted();
		void onShowMyResults();
		void onWaiting(int seconds);
		void onGameOver(int totalUsers);
		void onTimeChanged(int seconds);
		void onWaitTime(int seconds);
		void onPointsChanged(int point, int addedPoint);
		void onWordCountsChanged(ArrayList<WordCount> wordCounts);
		void onStatsListLoaded(ArrayList<ProfileItem> items);
		void onStatDetailsLoaded(ArrayList<StatsData> data);
		void onResultsReady(ArrayList<ProfileItem> profile, ArrayList<ProfileItem> stats, int level, int progress);
		void onPairReceived(String key, String value);
	}

	static final int GAME_TYPE = 1;
	// Round phases of the tick.
	static final int IDLE = 0, PLAY = 1, SENT = 2, CALC = 3, RANK = 4, WAIT = 5;

	/**
	 * A single timer thread runs every tick. startTick swaps the task on it, and release cancels
	 * the timer for good.
	 */
	public Timer timer = new Timer();
	/**
	 * Notified on every RANK tick and by leaveGame, so a thread waiting on it wakes both when the
	 * ranking is due and when the game ends.
	 */
	public final Object resultLock = new Object();
	/**
	 * Held only while onGameStart replaces gameState.
	 */
	public final Object stateLock = new Object();
	public GameRound gameState;
	/**
	 * Cleared by setStopped(true). The PLAY tick checks it each second and drops the round once it
	 * is false.
	 */
	public boolean gameScreenActive;
	/**
	 * Read by the RANK tick: while it is false, the countdown can reach zero without moving on,
	 * and resume then starts the next round.
	 */
	public boolean running;
	public boolean pausedByUser;
	/**
	 * Read in onError to decide whether the connection message is shown.
	 */
	public boolean networkLost;
	public boolean emailApproved;

	private GameApplication app;
	private PlayerAccount user;
	private GameApiClient client;
	private GameListener listener;
	private AudioPool soundPlayer;
	private BannerAdHolder adHolder;
	private int version;

	private boolean showAds;
	private int totalPlayerCount;
	/**
	 * Score formula from the server config; it stays empty until onServerConfig arrives.
	 */
	private String formula = "";
	/**
	 * Points per tile text from the server config; letterPoints falls back to 1 for any text
	 * missing from this map.
	 */
	private HashMap<String, Integer> letterPoints = new HashMap<String, Integer>();

	private WordGameMultiplayerActivity gameActivity;
	private MyResults myResults;
	private WordGameResult resultActivity;
	private GameDialog gameDialog;
	private ProfileFragment profileFragment;
	private ProfileInfo profileInfo;
	private ArrayList<ProfileItem> statsList;
	private ArrayList<StatsData> statsData;

	private int phase = IDLE;
	/**
	 * Seconds left in the current phase; in RANK it is -1 until onRoundResults sets it.
	 */
	private int countdown;
	/**
	 * Seconds counted by the PLAY tick; reset each round and sent with the results.
	 */
	private int playedSeconds;
	private TimerTask tick;
	// Display position -> clue index; mixLetters turns it a quarter clockwise.
	private int[] layout = new int[16];
	/**
	 * One entry per word length still to be found; submitWord decrements the entry for the
	 * matching length.
	 */
	private ArrayList<WordCount> wordCounts = new ArrayList<WordCount>();
	/**
	 * The round's highest-scoring word and its points, sent with the results and shown in the
	 * ranking.
	 */
	private String bestWord = "";
	private int bestPoints;

	/**
	 * Sounds are loaded once per session here; release frees them.
	 */
	public SessionManager(PlayerAccount user, GameApplication app) {
		this.user = user;
		this.app = app;
		this.version = AppUtils.getVersionCode(app, app.getPackageName());
		this.client = new GameApiClient(app, app.getBaseUrl(), app.getActiveUrl(), user, this);
		this.soundPlayer = new AudioPool(app);
		soundPlayer.loadSounds();
	}

	public GameApiClient getApiClient() {
		return client;
	}
	public GameListener getListener() {
		return listener;
	}
	public void setListener(GameListener listener) {
		this.listener = listener;
	}
	public AudioPool getSoundPlayer() {
		return soundPlayer;
	}
	public BannerAdHolder getAdHolder() {
		return adHolder;
	}
	public void setAdHolder(BannerAdHolder adHolder) {
		this.adHolder = adHolder;
	}
	public boolean shouldShowAds() {
		return showAds;
	}
	public void notifyAdLoaded() {
	}
	public String getBaseUrl() {
		return app.getWebsiteUrl();
	}
	public GameRound getGame() {
		return gameState;
	}
	/**
	 * Null before any round has been received.
	 */
	public String getMeaning(String word) {
		return gameState == null ? null : gameState.getTranslation(word);
	}
	public void setGameActivity(WordGameMultiplayerActivity activity) {
		this.gameActivity = activity;
	}
	public void setResultActivity(WordGameResult activity) {
		this.resultActivity = activity;
	}
	public void registerActivity(MyResults activity) {
		this.myResults = activity;
	}
	public void registerActivity(GameDialog dialog) {
		this.gameDialog = dialog;
	}
	public void setProfileFragment(ProfileFragment fragment) {
		this.profileFragment = fragment;
	}
	public ProfileFragment getProgressView() {
		return profileFragment;
	}
	public void setProfileInfo(ProfileInfo info) {
		this.profileInfo = info;
	}
	/**
	 * The game screen stops when the user leaves it; a round left that way is not played on.
	 */
	public void setStopped(boolean stopped) {
		gameScreenActive = !stopped;
	}

	/**
	 * Example: with the map {"A":1,"K":5}, "K" scores 5, and any tile text missing from the map
	 * scores 1.
	 */
	public int letterPoints(String tileLetters) {
		Integer points = letterPoints.get(tileLetters);
		return points == null ? 1 : points;
	}
	/**
	 * Before onServerConfig arrives, the formula passed on is empty.
	 */
	public int wordScore(int tilePoints, int maxLevel, int length) {
		return AppUtils.evaluateScore(formula, tilePoints, maxLevel, length);
	}

	public void login() {
		client.signUp(user, version);
	}
	public void connect() {
		client.joinGame(version);
	}
	public void loadGame() {
		client.getProfileInfo(user.getUserId());
	}
	public void changeNickname(String nick) {
		client.changeNick(nick, user, version);
	}
	public void approveEmail(String email) {
		client.sendEvent(version, user.getUserId());
	}
	public void requestStats() {
		client.getStatsList(user, version);
	}
	public void requestStatDetail(int statId) {
		client.getStatDetailList(statId, user, version);
	}
	public ArrayList<ProfileItem> getStatsList() {
		return statsList;
	}
	/**
	 * getStatsList returns null after this until the next onStatsList arrives.
	 */
	public void releaseStatsList() {
		statsList = null;
	}
	public ArrayList<StatsData> getStatsData() {
		return statsData;
	}
	public void releaseStatsData() {
		statsData = null;
	}
	/**
	 * Needs gameState to be set; the round id comes from the round last received in onGameStart.
	 */
	public void requestResults() {
		client.getRoundResult(user, GAME_TYPE, version, gameState.getRoundId());
	}

	/**
	 * Stops the cycle and closes the game screen with whichever round screen is open on it; a
	 * game screen waiting to open the ranking is woken.
	 */
	public void leaveGame() {
		// The tick is stopped first, so no scheduled tick acts on the screens finished below.
		stopTick();
		// IDLE matches no case in onTick, so any later onTick call does nothing.
		phase = IDLE;
		for (Activity shown : new Activity[] {gameActivity, myResults, resultActivity, gameDialog}) {
			if (shown != null) {
				finishOnUi(shown);
			}
		}
		// gameActivity stays set; only the round screens are cleared, so later code that checks
		// them for null skips them.
		myResults = null;
		resultActivity = null;
		gameDialog = null;
		synchronized (resultLock) {
			resultLock.notifyAll();
		}
	}
	public void pause() {
		running = false;
	}
	/**
	 * Goes on to the next round at once when the ranking's countdown ended while paused.
	 */
	public void resume() {
		running = true;
		if (phase == RANK && countdown == 0) {
			nextRound(resultActivity);
			resultActivity = null;
		}
	}
	/**
	 * Turns the board a quarter clockwise; the round records the turn with every word found.
	 */
	public void mixLetters() {
		if (gameState == null || phase != PLAY) {
			return;
		}
		gameState.rotate();
		// New row r, column c takes old row 3-c, column r. Example from the starting layout: the
		// top row becomes 12, 8, 4, 0, which is the old left column read from the bottom up.
		int[] turned = new int[16];
		for (int i = 0; i < 16; i++) {
			turned[i] = layout[(3 - i % 4) * 4 + i / 4];
		}
		layout = turned;
		soundPlayer.play(6);
		showTiles();
	}
	/**
	 * Row-major: grid[row][col] is the clue index shown at position row*4+col.
	 */
	public int[][] getLayout() {
		int[][] grid = new int[4][4];
		for (int i = 0; i < 16; i++) {
			grid[i / 4][i % 4] = layout[i];
		}
		return grid;
	}

	private void showTiles() {
		// The arrays are filled on the calling thread and handed as finals to the UI thread, which
		// only sets them on the board.
		final String[] clues = gameState.getClues();
		final String[] letters = new String[16];
		final int[] points = new int[16];
		final int[] levels = new int[16];
		for (int i = 0; i < 16; i++) {
			letters[i] = clues[layout[i]];
			points[i] = letterPoints(letters[i]);
			// A level below 1 is shown as 1.
			levels[i] = Math.max(1, gameState.getLevel(layout[i]));
		}
		final WordGameMultiplayerActivity activity = gameActivity;
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				activity.surfaceView.listener = SessionManager.this;
				activity.surfaceView.setTiles(letters, points, levels);
			}
		});
	}

	/**
	 * Replaces any running tick. The first onTick comes one second later, then one every second at
	 * a fixed rate. Example: startTick(PLAY, 60) reaches 0 on the sixtieth tick.
	 */
	private void startTick(int phase, int seconds) {
		stopTick();
		this.phase = phase;
		this.countdown = seconds;
		tick = new TimerTask() {
			@Override
			public void run() {
				onTick();
			}
		};
		timer.scheduleAtFixedRate(tick, 1000, 1000);
	}
	private void stopTick() {
		// Cancelling does not reset phase; callers set it themselves.
		if (tick != null) {
			tick.cancel();
		}
	}

	private void onTick() {
		switch (phase) {
		case PLAY:
			// Checked before counting, so leaving the screen stops the round without sending
			// results.
			if (!gameScreenActive) {
				stopTick();
				phase = IDLE;
				return;
			}
			countdown--;
			playedSeconds++;
			gameState.setTime(countdown);
			fire().onTimeChanged(countdown);
			// Using <= also ends a round that started with 0 or fewer seconds, since the first
			// tick takes it below zero.
			if (countdown <= 0) {
				phase = SENT;
				sendResults();
			}
			break;
		case CALC:
			countdown--;
			if (myResults != null) {
				myResults.showCountdown(countdown);
				myResults.showPoints(gameState.getPoints(), 0);
				myResults.showCaption(gameState.getFoundCount() + " / " + gameState.getWordCount());
			}
			if (countdown <= 0) {
				// The ranking's countdown is unknown (-1) until get_round_result answers.
				phase = RANK;
				countdown = -1;
				fire().onGameOver(totalPlayerCount);
				if (myResults != null) {
					finishOnUi(myResults);
					myResults = null;
				}
			}
			break;
		case RANK:
			// The game screen waits on resultLock before it opens the ranking.
			synchronized (resultLock) {
				resultLock.notifyAll();
			}
			// While countdown is -1 the tick only notifies; counting starts once onRoundResults
			// sets a positive value.
			if (countdown > 0) {
				countdown--;
				if (resultActivity != null) {
					resultActivity.showCountdown(countdown);
				}
				// When not running, the countdown stops at 0 and stays there until resume picks it
				// up.
				if (countdown == 0 && running) {
					nextRound(resultActivity);
					resultActivity = null;
				}
			}
			break;
		case WAIT:
			// Example: a wait of 5 shows 4, 3, 2, 1, 0 and joins the next round on the fifth tick.
			countdown--;
			if (gameDialog != null) {
				gameDialog.setDialogText(app.getString(R.string.nextGame) + " " + countdown + " " + app.getString(R.string.SecondsLaterStarting));
			}
			if (countdown <= 0) {
				nextRound(gameDialog);
				gameDialog = null;
			}
			break;
		}
	}

	/**
	 * Closes the screen that counted down to the next round and joins it.
	 */
	private void nextRound(Activity shown) {
		// The tick is stopped before connect, so no tick of the old phase runs against the new
		// round.
		stopTick();
		phase = IDLE;
		if (shown != null) {
			finishOnUi(shown);
		}
		connect();
	}

	private void sendResults() {
		soundPlayer.play(5);
		gameActivity.showMessage(app.getString(R.string.ResultsAreCalculating));
		GameRound round = gameState;
		// The check value comes from AppUtils.digitSumXor over the round's points and
		// getSecretGame. It is sent together with the found and bonus words, the best word and the
		// seconds played.
		client.sendMyResults(user.getUserId(), round.getRoundId(), round.getPoints(), round.getFoundWords(),
				bestPoints, bestWord, GAME_TYPE, version,
				AppUtils.digitSumXor(round.getPoints(), round.getSecretGame()), round.getBonusWords(),
				round.getJson().toString(), round.getKey(), playedSeconds, round.getFoundCount());
	}

	private void finishOnUi(final Activity activity) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				activity.finish();
			}
		});
	}

	/**
	 * The listener, or one that hears nothing while no screen listens.
	 */
	private GameListener fire() {
		// Read into a local once, so a setListener call from another thread between the check and
		// the return cannot produce null.
		GameListener l = listener;
		return l != null ? l : SILENT;
	}

	@Override
	public int submitWord(String word, int score, int maxLevel, ArrayList<Integer> selectedTiles) {
		GameRound round = gameState;
		// Returns 0 for a rejected word, 2 for a word already found and 1 for a new word. Words
		// submitted outside PLAY are always refused.
		if (round == null || phase != PLAY) {
			return 0;
		}
		if (round.isFound(word)) {
			return 2;
		}
		// A word the round does not list is kept as a bonus word, scores nothing and is sent with
		// the results.
		if (!round.isWord(word)) {
			round.addBonusWord(word);
			soundPlayer.play(2);
			return 0;
		}
		final int points = wordScore(score, maxLevel, word.length());
		round.addPoints(points);
		round.recordFound(word, selectedTiles, points);
		// Strictly greater, so on a tie the word found first stays the best word.
		if (points > bestPoints) {
			bestPoints = points;
			bestWord = word;
		}
		for (WordCount count : wordCounts) {
			// WordCount keys are lengths written as strings. Example: finding "GAME" decrements
			// the entry for "4".
			if (count.getWord().equals(word.length() + "")) {
				count.decrement();
			}
		}
		soundPlayer.play(1);
		showFound(word, points);
		fire().onPointsChanged(round.getPoints(), points);
		return 1;
	}
	@Override
	public void addLetter(int index, String letters) {
		soundPlayer.play(3);
	}
	@Override
	public void removeLetter(int index, String letters) {
	}
	@Override
	public void clearHighlight(int mode) {
	}
	@Override
	public void clearBoard() {
	}
	@Override
	public void showWord(final String word) {
		// Read into a local so the runnable uses the activity that was current at call time.
		final WordGameMultiplayerActivity activity = gameActivity;
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				activity.lastValueText.setText(word);
			}
		});
	}
	@Override
	public void onLevelComplete() {
	}

	private void showFound(final String word, final int points) {
		final WordGameMultiplayerActivity activity = gameActivity;
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				TextView found = new TextView(activity);
				found.setText(word);
				activity.wordsLayout.addView(found);
				activity.addedPointText.setText("+" + points);
			}
		});
	}

	@Override
	public void onServerConfig(int totalPlayerCount, int statsCalculateLength, boolean showAds, boolean isProActive,
			int statsShowLength, boolean isUpdateNeeded, int latestVersion, HashMap<String, Integer> letterPoints,
			String formula, String uP, String uM, boolean sV, int vST, int nSV, String aP, int pVA) {
		// Only these four values are kept; letterPoints and formula feed every word score.
		this.totalPlayerCount = totalPlayerCount;
		this.showAds = showAds;
		this.letterPoints = letterPoints;
		this.formula = formula;
	}

	/**
	 * join_game: action 1 plays the round for timeLeft seconds; otherwise the round is over and the
	 * game dialog counts down to the next one.
	 */
	@Override
	public void onGameStart(GameRound round, int actionToDo, String userId, int gameLength, boolean isProActive,
			int proLength, boolean isUserPro, boolean sVA) {
		synchronized (stateLock) {
			// Set even when the round is not played, so getGame and requestResults see the latest
			// round.
			gameState = round;
		}
		fire().onConnected();
		if (actionToDo != 1) {
			// Example: actionToDo 2 with a time of 15 opens the dialog and joins again after 15
			// ticks.
			gameActivity.openGameDialog("");
			startTick(WAIT, round.getTime());
			return;
		}
		// Each round starts unrotated, with display position i showing clue i.
		for (int i = 0; i < 16; i++) {
			layout[i] = i;
		}
		wordCounts = new ArrayList<WordCount>();
		int[] perLength = round.getWordCounts();
		// The index of perLength is the word length, and lengths with no words get no entry.
		// Example: {0,0,0,5,2} yields an entry "3" with 5 and an entry "4" with 2.
		for (int length = 0; length < perLength.length; length++) {
			if (perLength[length] > 0) {
				wordCounts.add(new WordCount(perLength[length], length + ""));
			}
		}
		bestWord = "";
		bestPoints = 0;
		playedSeconds = 0;
		soundPlayer.play(4);
		fire().onRoundStarted();
		showTiles();
		fire().onWordCountsChanged(wordCounts);
		fire().onPointsChanged(0, 0);
		fire().onTimeChanged(round.getTime());
		// Started last, after the board and counters have been shown.
		startTick(PLAY, round.getTime());
	}

	/**
	 * send_my_results answered: the played round stays (it holds the words found); MyResults
	 * opens and counts down until the results are calculated.
	 */
	@Override
	public void onGameSync(GameRound round, int serverTime, boolean sVA) {
		// Fetches translations while the results are calculated; onDictionary stores them in
		// gameState.
		client.getDictionary(user, version);
		startTick(CALC, serverTime);
		fire().onShowMyResults();
	}

	@Override
	public void onRoundResults(ArrayList<PlayerScore> players, int timeLeft, int score, int position,
			int level, int totalUsers, int secondLeft) {
		// Kept at least 1, so the RANK tick, which counts only while countdown is above 0, always
		// reaches nextRound.
		countdown = Math.max(timeLeft, 1);
		if (resultActivity != null) {
			resultActivity.addResults(players);
			resultActivity.updateResult(position, score, totalUsers, bestWord);
			resultActivity.updateTotalUsers(totalUsers);
		}
		// More users than rows returned means the list is partial, so the rest is requested.
		if (totalUsers > players.size()) {
			client.getAllRoundResults(user, GAME_TYPE, version);
		}
	}

	@Override
	public void onFinalResults(ArrayList<PlayerScore> scores) {
		if (resultActivity != null) {
			resultActivity.addResults(scores);
		}
	}

	@Override
	public void onStatsList(ArrayList<ProfileItem> items) {
		statsList = items;
		fire().onStatsListLoaded(items);
	}

	@Override
	public void onUserProfile(ArrayList<ProfileItem> profile, ArrayList<ProfileItem> stats, int level,
			int progress, boolean changeNickAllowed) {
		emailApproved = changeNickAllowed;
		fire().onResultsReady(profile, stats, level, progress);
	}

	/**
	 * The answer to approveEmail; the profile shows it as it shows a refused nick.
	 */
	@Override
	public void onResult(boolean result, String message) {
		emailApproved = result;
		fire().onNickChangeFailed(false, message);
	}

	/**
	 * A request of the round that failed for good ("close game", "close game myresults", "close
	 * game results") leaves the game while its screen is open.
	 */
	@Override
	public void onError(String error) {
		// A failing request closes the game only while the game screen is open; elsewhere the
		// error just goes on to the listener.
		boolean inGame = gameScreenActive && gameActivity != null;
		boolean closeGame = inGame && error.startsWith("close game");
		if (inGame && (networkLost || closeGame)) {
			gameActivity.showMessage(app.getString(R.string.connectionCouldntEstablished));
		}
		if (closeGame) {
			leaveGame();
		}
		fire().onError(error);
	}

	@Override
	public void onDictionary(HashMap<String, String> names) {
		if (gameState != null) {
			gameState.setTranslations(names);
		}
	}

	@Override
	public void onStatsDetail(ArrayList<StatsData> list) {
		statsData = list;
		fire().onStatDetailsLoaded(list);
	}

	@Override
	public void onLoginResponse(boolean result, String message, String userId, String nick, boolean isPro) {
		if (result) {
			// The user object is updated in place; unlike onNickChange, nothing here saves it
			// through the app.
			user.setUserId(userId);
			user.setNickname(nick);
			user.setEnabled(true);
		}
		fire().onLoginResult(result, message);
	}

	@Override
	public void onNickChange(boolean result, String message, String newNick) {
		if (result) {
			user.setNickname(newNick);
			app.saveUser(user);
		}
		fire().onNickChanged(result, message, newNick);
	}

	public void release() {
		// After this the timer takes no new tasks, so a later startTick would throw
		// IllegalStateException.
		timer.cancel();
		soundPlayer.release();
	}

	/**
	 * A shared, stateless no-op listener that fire returns while no screen is set, so callbacks
	 * never need a null check.
	 */
	private static final GameListener SILENT = new GameListener() {
		public void onLoginResult(boolean result, String message) {}
		public void onNickChangeFailed(boolean isNetworkError, String reason) {}
		public void onNickChanged(boolean success, String serverMessage, String nick) {}
		public void onMessage(String message) {}
		public void onError(String reason) {}
		public void onConnected() {}
		public void onRoundStarted() {}
		public void onShowMyResults() {}
		public void onWaiting(int seconds) {}
		public void onGameOver(int totalUsers) {}
		public void onTimeChanged(int seconds) {}
		public void onWaitTime(int seconds) {}
		public void onPointsChanged(int point, int addedPoint) {}
		public void onWordCountsChanged(ArrayList<WordCount> wordCounts) {}
		public void onStatsListLoaded(ArrayList<ProfileItem> items) {}
		public void onStatDetailsLoaded(ArrayList<StatsData> data) {}
		public void onResultsReady(ArrayList<ProfileItem> profile, ArrayList<ProfileItem> stats, int level, int progress) {}
		public void onPairReceived(String key, String value) {}
	};
}
