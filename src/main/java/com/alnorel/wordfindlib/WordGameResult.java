/*
 * Shows the round's results. onCreate shows a loading overlay, binds an empty score list to its
 * adapter, registers this screen with the SessionManager through setResultActivity and then calls
 * requestResults. After that, the manager pushes data into addResults, updateResult,
 * updateTotalUsers and showCountdown, each of which may be called from any thread and applies its
 * change on the UI thread. The pause button switches the manager between pause and resume
 * according to its running flag. The back key asks for confirmation before leaving the game.
 */
package com.alnorel.wordfindlib;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.gnc.wordrise.R;

import java.util.ArrayList;
import java.util.Locale;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class WordGameResult extends Activity {

	TextView totalUsersText;
	TextView resultText;
	private TextView nameText;
	private TextView scoreText;
	private TextView badgeText;
	private ListView highscoresList;
	private LinearLayout resultLayout;
	private LinearLayout adContainer;
	private TextView maxWordText;

	private FrameLayout loadingLayout;
	private ArrayList<PlayerScore> results;
	private PlayerScoreAdapter resultsAdapter;
	GameApplication app;
	SessionManager game;
	TextView nextGameText;
	float scale = 0f;
	GameApiClient session;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setLayout(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
		setContentView(R.layout.result);
		loadingLayout = (FrameLayout) findViewById(R.id.loadingLayout);
		loadingLayout.setVisibility(View.VISIBLE);

		app = ((GameApplication) getApplicationContext());

		game = app.getSessionManager();
		session = game.getApiClient();
		game.setResultActivity(this);
		Typeface typeFaceIcon = Typeface.createFromAsset(getAssets(), "fonts/FontAwesome.otf");
		TextView totalUserIcon = (TextView) findViewById(R.id.totalUserIcon);
		totalUserIcon.setTypeface(typeFaceIcon);
		totalUserIcon.setText("\uf0c0");
		totalUsersText = (TextView) findViewById(R.id.totalUserText);
		badgeText = (TextView) findViewById(R.id.badge);
		highscoresList = (ListView) findViewById(R.id.highscores_list);
		// The same list object backs the adapter; addResults appends to it and then tells the
		// adapter to redraw.
		results = new ArrayList<PlayerScore>();

		resultsAdapter = new PlayerScoreAdapter(getApplicationContext(), R.layout.list_item_score, results);
		if (highscoresList != null && resultsAdapter != null) {
			highscoresList.setAdapter(resultsAdapter);
		}
		resultLayout = (LinearLayout) findViewById(R.id.mylayout);
		resultText = (TextView) findViewById(R.id.myresult);
		nameText = (TextView) findViewById(R.id.my_name);
		scoreText = (TextView) findViewById(R.id.my_score);
		maxWordText = (TextView) findViewById(R.id.maxWord);

		nameText.setTypeface(app.getSemiBoldFont());
		scoreText.setTypeface(app.getSemiBoldFont());
		resultText.setTypeface(app.getSemiBoldFont());

		

		
		final Button pauseButton = (Button) findViewById(R.id.pauseButton);
		pauseButton.setTypeface(typeFaceIcon);
		pauseButton.setText("\uf04c");
		
		pauseButton.setOnClickListener(new View.OnClickListener() {
			@Override  
			public void onClick(View v) {
				// The icon shows the action the next tap will take: after a pause it shows play,
				// after a resume it shows pause again.
				if (game.running) {
					game.pause();
					pauseButton.setText("\uf04b");
					game.pausedByUser = true;
					Toast.makeText(WordGameResult.this, R.string.gamePaused, Toast.LENGTH_LONG).show();
					} else {
					game.resume();
					pauseButton.setText("\uf04c");
					
				}				
			}
		});
		nextGameText = (TextView) findViewById(R.id.nextGame);
		adContainer = (LinearLayout) findViewById(R.id.gameAdR);

		// Called only after every view and the adapter are in place; the answers arrive through
		// the public update methods below.
		game.requestResults();
	}

	public void showCountdown(final int seconds) {

		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				int secondsRemaining = seconds;
				// Negative values count as 0, and at 0 the previous text is left unchanged.
				// Example: 5 shows the "next game" string, then 5, then the "seconds later
				// starting" string.
				if (secondsRemaining < 0) secondsRemaining = 0;
				if (secondsRemaining != 0)
					nextGameText.setText(getString(R.string.nextGame) + " " + secondsRemaining + " " + getString(R.string.SecondsLaterStarting));
			}
		});

	}

	public void updateResult(final int rank, final int score, final int totalUser, final String maxWord) {

		runOnUiThread(new Runnable() {
			@Override
			public void run() {

				// Skips the update when the same score and total are already shown, so repeated
				// pushes do not redraw the texts. resultText holds the total users and badgeText
				// holds the rank.
				if (scoreText.getText().equals(score + "") && resultText.getText().equals(totalUser + "")) return;

				resultText.setText(totalUser + "");
				scoreText.setText(score + "");
				badgeText.setText(rank + "");
				// The nickname is upper-cased with the English locale, while the longest word
				// below is lower-cased with the app's locale.
				nameText.setText(app.getCurrentUser().getNickname().toUpperCase(Locale.ENGLISH));
				if (maxWord != null) {
					maxWordText.setText(maxWord.toLowerCase(app.getLocale()));
				}
			}
		});

	}


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;
		switch (keyCode) {

		case KeyEvent.KEYCODE_BACK:
			this.onBackPressed();
			flag = true;
		
			break;

		default:
			break;
		}

		return flag ? true : super.onKeyDown(keyCode, event);
	}

	@Override
	public void onBackPressed() {
		confirmExit();
	}

	private void confirmExit() {
		new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AppTheme)).setIconAttribute(android.R.attr.alertDialogIcon)
				.setTitle(getString(R.string.closeGame)).setMessage(getString(R.string.wantToCloseGame)).setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						game.leaveGame();
						finish();
					}
				}).setNegativeButton(getString(R.string.no), null).show();

	}

	public void addResults(final ArrayList<PlayerScore> newResults) {

		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Appends to the list without replacing it, so each call adds rows. The first call
				// also removes the loading overlay.
				results.addAll(newResults);

				resultsAdapter.notifyDataSetChanged();

				loadingLayout.setVisibility(View.GONE);
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();


		// Ad visibility follows shouldShowAds again on every resume.
		if (game.shouldShowAds()) {
			AppUtils.setupAd(game, this, R.id.gameAdR, false);
			adContainer.setVisibility(View.VISIBLE);
		} else {
			adContainer.setVisibility(View.GONE);
		}

	}

	public void updateTotalUsers(final int totalUsers) {

		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// A count of 0 or less leaves the last shown total in place.
				if (totalUsers > 0)
					totalUsersText.setText(totalUsers + "");
			}
		});

	}
@Override
protected void attachBaseContext(Context newBase) {
    super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
}

}
