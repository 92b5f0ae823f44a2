/*
 * Shows the result screen of a round: under the session manager's state lock it copies the round's
 * words and clue letters, sorts the words with LengthComparator, lists them, and writes the clues
 * onto a grid of tiles that cannot be clicked. Tapping a word, or the shuffle button picking one
 * at random, asks WordPathFinder for the word's tile path. It then colours those tiles, draws a
 * LineView between each pair of neighbouring tiles, and shows the word's score and meaning. The
 * session manager is handed this activity and can push countdown, points and caption text, each of
 * which is posted to the UI thread. Back asks before leaving the game.
 */
package com.alnorel.wordfindlib;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.method.ScrollingMovementMethod;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.gnc.wordrise.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Random;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class MyResults extends Activity
{
	GameApplication app;
	ArrayList<String> words;
	TextView resultText;
	GameApiClient session;
	TextView captionText;
	TextView nextGameText;
	SessionManager controller;
	LinearLayout buttonsLayout;
	private WordListAdapter wordAdapter;
	private TextView pointsText;
	private TextView titleText;
	private TextView meaningText;
	private LinearLayout adContainer;
	private ViewGroup rootLayout;
	/**
	 * Tiles in grid order, so index k here is the tile showing clues[k], the same index space that
	 * WordPathFinder paths use.
	 */
	private ArrayList<View> wordButtons;
	float gap = 0f;
	/**
	 * Words already shown by the shuffle button, so it does not pick the same word twice while
	 * this screen lives.
	 */
	private HashSet<String> usedWords = new HashSet<String>();
	/**
	 * Top of the window's visible display frame, subtracted from tile coordinates so lines added
	 * to rootLayout line up with the tiles.
	 */
	int windowTop = 0;
	/**
	 * LineViews currently added to rootLayout; they are removed before a new path is drawn, so
	 * only one path shows at a time.
	 */
	ArrayList<View> connectorLines = new ArrayList<View>();

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		// Volume keys adjust the music stream while this screen is shown.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);	
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		// setStatusBarColor exists only from API 21, so older devices keep the default status bar.
		if(Build.VERSION.SDK_INT >= 21)
		{
			Window window = this.getWindow(); 
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(this,R.color.primary_dark));
		}
		
		getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
		
		this.setContentView(R.layout.my_result);
		this.getWindow().setLayout(ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.FILL_PARENT);
		
		rootLayout = (RelativeLayout) this.findViewById(R.id.mainLayout);
		
		app = (GameApplication) this.getApplicationContext();
		controller = app.getSessionManager();
		
		// finish() does not end onCreate, so the rest of the setup below still runs for a screen
		// that is closing.
		if(controller.getGame() == null)
		{
			this.finish();
		}
		
		session = controller.getApiClient();
		controller.registerActivity(this);
		
		ListView wordList = (ListView) this.findViewById(R.id.wordsAllList);
		
		words = new ArrayList<String>();
		
		final String[] clues;
		
		// Words and clues are read under the same lock so both come from one state; notifyAll
		// wakes any thread waiting on stateLock.
		synchronized(controller.stateLock)
		{
			if(controller.gameState !=null)
			{
				Collections.addAll(words , controller.gameState.getWords());
			}
			
			// The list is sorted before it goes to the adapter, so the list position passed to the
			// click handlers indexes this sorted list.
			Collections.sort(words,new LengthComparator());
			
			// No round (the screen is already finishing): blank tiles.
			clues = controller.gameState == null ? new String[16] : controller.gameState.getClues();
			controller.stateLock.notifyAll();
		}
		
		captionText = (TextView) this.findViewById(R.id.my_result_caption);
		
		titleText = (TextView) this.findViewById(R.id.titleWord);
		meaningText = (TextView) this.findViewById(R.id.wordMeaningText);
		meaningText.setMovementMethod(new ScrollingMovementMethod());
		
		// Built with 16, the same count as the blank clue array used when there is no round.
		final WordPathFinder finder = new WordPathFinder(16,controller);
		
		wordAdapter = new WordListAdapter(this.getApplicationContext(), R.layout.word_item, words);
		
		wordList.setAdapter(wordAdapter);
		
		// The score is read after highlightWord has run findPath for this word, so this order must
		// stay.
		wordList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, final View view,
					int position, long id) {
				
				//find and show path
				highlightWord(clues, finder, position);
				
				//set score for word
				titleText.setText(words.get(position) + " (" + finder.getScore() + ")");
				
				//set meaning for word
				meaningText.setText(controller.getMeaning(words.get(position)));
			}
		});
		
		resultText = (TextView) this.findViewById(R.id.myresult);
		pointsText = (TextView) this.findViewById(R.id.point);
		nextGameText = (TextView) this.findViewById(R.id.nextGame);
		
		buttonsLayout = (LinearLayout) this.findViewById(R.id.buttonsLayout);
		
		final Button mixButton = (Button) this.findViewById(R.id.mixButton);
		final Button pauseButton = (Button) this.findViewById(R.id.pauseButton);
		
		// The button labels are glyph codes from this font asset, not plain text.
		Typeface font = Typeface.createFromAsset(this.getAssets(),"fonts/FontAwesome.otf");
		
		mixButton.setTypeface(font);
		mixButton.setText("\uf074");
		
		pauseButton.setTypeface(font);
		pauseButton.setText("\uf04c");
		
		pauseButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				
				// Toggles on controller.running and swaps the glyph to match; pausedByUser is set
				// only when the pause comes from this button.
				if(controller.running)
				{
					controller.pause();
					pauseButton.setText("\uf04b");
					controller.pausedByUser = true;
					
					Toast.makeText(MyResults.this, R.string.gamePaused, Toast.LENGTH_LONG).show();
				}
				else
				{
					controller.resume();
					pauseButton.setText("\uf04c");
				}
			}
		});
		
		mixButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				
				Random random = new Random();
				int index;
				
				// Makes at most nine random picks, skipping words with no meaning, words under
				// four letters and words already shown; if every pick is skipped, nothing changes.
				// The size check keeps nextInt from being called with 0 on an empty list, which
				// would throw.
				for(int i=1;i<10 && words.size() > 0;i++)
				{
					index = random.nextInt(words.size());
					
					if(controller.getMeaning(words.get(index)) == null)
					{
						continue;
					}
					
					if(words.get(index).length() < 4)
					{
						continue;
					}
					
					if(!usedWords.contains(words.get(index)))
					{
						//find and show path
						highlightWord(clues, finder, index);
						
						//set score for word
						titleText.setText(words.get(index) + " (" + finder.getScore() + ")");
						
						//set meaning for word
						meaningText.setText(controller.getMeaning(words.get(index)));
						
						// Recorded only after it is shown, so skipped picks can still come up
						// later.
						usedWords.add(words.get(index));
						
						break;
					}
				}
			}
		});
		
		wordButtons= new ArrayList<View>();
		
		// Tiles get their clue text in the order fillButtons finds them, which sets the
		// index-to-clue mapping that paths rely on.
		fillButtons(controller.getLayout(),clues);
		
		adContainer = (LinearLayout) this.findViewById(R.id.gameAdR);
		
		int[] loc = new int[2];
		
		// The runnable runs only after onCreate returns and the layout has been posted, so the
		// frame top is real by the time a user can tap a word.
		rootLayout.post(new Runnable() {
		
			@Override
			public void run() {
								
				Rect rectgle= new Rect();
				Window window= MyResults.this.getWindow();
				window.getDecorView().getWindowVisibleDisplayFrame(rectgle);
				windowTop=rectgle.top;
			}
		});
		
		// loc is never filled, so this sets windowTop to 0 until the posted runnable replaces it.
		windowTop = loc[1];
	}

	/**
	 * If findPath returns null, the tiles and lines keep their previous highlight. Otherwise every
	 * tile is reset to gray, the first tile of the path is drawn dark and the rest light. Old
	 * lines are then removed and one LineView is added for each step of the path.
	 */
	private void highlightWord(final String[] clues, final WordPathFinder finder, int position) {
		int[] word = finder.findPath(clues, words.get(position));
		
		if(word != null)
		{
			for(int j=0;j<clues.length;j++)
			{
				wordButtons.get(j).setBackgroundDrawable(getResources().getDrawable(R.drawable.gray_bg_button_mini));
			}
			
			wordButtons.get(word[0]).setBackgroundDrawable(getResources().getDrawable(R.drawable.orange_bg_button_mini_dark));
			
			for(int i=1;i<word.length;i++)
			{
				wordButtons.get(word[i]).setBackgroundDrawable(getResources().getDrawable(R.drawable.orange_bg_button_mini));
			}
			
			for(View line : connectorLines)
			{
				if(line.getParent() != null)
				{
					((ViewGroup) line.getParent()).removeView(line);
				}
			}
			
			connectorLines.clear();
			
			final int[] loc1 = new int[2];
			final int[] loc2 = new int[2];

			//connect buttons with lines
			for(int k=0;k<word.length-1;k++)
			{
				final LineView v = new LineView(MyResults.this.getApplicationContext());
				wordButtons.get(word[k]).getLocationInWindow(loc1);
				wordButtons.get(word[k+1]).getLocationOnScreen(loc2);
				
				//line end points depend on the direction from one cell to the next
				int[] dir = finder.getDirection(word[k], word[k+1]);
				
				if(dir[0] == 1 && dir[1] == 1)
				{
					v.setLine(loc1[0] + wordButtons.get(word[k]).getWidth() - 5, (loc1[1] - windowTop) + 5, loc2[0] + 5, (loc2[1]) + wordButtons.get(word[k+1]).getHeight() - windowTop - 5);
				}
				else if(dir[0] == 0 && dir[1] == 1)
				{
					v.setLine(loc1[0] + wordButtons.get(word[k]).getWidth()/2, (loc1[1] - windowTop) + 5, loc2[0] + wordButtons.get(word[k+1]).getWidth()/2, loc2[1]+wordButtons.get(word[k+1]).getHeight() - windowTop - 5);
				}
				else if(dir[0] == -1 && dir[1] == 1)
				{
					v.setLine(loc1[0] + 5, (loc1[1] - windowTop) + 5, loc2[0] + wordButtons.get(word[k+1]).getWidth() - 5, loc2[1]+wordButtons.get(word[k+1]).getHeight() - windowTop - 5);
				}
				else if(dir[0] == -1 && dir[1] == 0)
				{
					v.setLine(loc1[0] + 5, (loc1[1] +  wordButtons.get(word[k]).getHeight()/2 - windowTop) ,loc2[0] + wordButtons.get(word[k+1]).getWidth() - 5, loc2[1] +  wordButtons.get(word[k+1]).getHeight()/2 - windowTop);	
				}
				else if(dir[0] == -1 && dir[1] == -1)
				{
					v.setLine(loc1[0] + 5,(loc1[1] +  wordButtons.get(word[k]).getHeight() - windowTop - 5), loc2[0] + wordButtons.get(word[k+1]).getWidth() - 5,loc2[1] + 5 - windowTop);
				}
				else if(dir[0] == 0 && dir[1] == -1)
				{
					v.setLine(loc1[0] + wordButtons.get(word[k]).getWidth()/2,(loc1[1] +  wordButtons.get(word[k]).getHeight() - windowTop - 5), loc2[0] + wordButtons.get(word[k+1]).getWidth()/2,loc2[1] + 5 - windowTop);
				}
				else if(dir[0] == 1 && dir[1] == -1)
				{
					v.setLine(loc1[0] + wordButtons.get(word[k]).getWidth() - 5,(loc1[1] +  wordButtons.get(word[k]).getHeight() - windowTop - 5), loc2[0] + 5,loc2[1] + 5 - windowTop);
				}
				else if(dir[0] == 1 && dir[1] == 0)
				{
					v.setLine(loc1[0] + wordButtons.get(word[k]).getWidth() - 5,(loc1[1] +  wordButtons.get(word[k]).getHeight()/2 - windowTop), loc2[0] + 5,loc2[1] + wordButtons.get(word[k+1]).getHeight()/2 - windowTop);
				}
				
				// Lines are tracked so the next call can remove them from their parent.
				rootLayout.addView(v);
				connectorLines.add(v);
			}
		}
	}

	/**
	 * Negative seconds are clamped to 0, and at 0 the text is left as it was.
	 */
	public void showCountdown(final int seconds) 
	{
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				
				int second = seconds;
				if(second < 0)
				{
					second = 0;
				}
				
				if(second != 0)
				{
					nextGameText.setText(getString(R.string.ResultsAreCalculating) + " " + second + " " + getString(R.string.SecondsLeft));
				}
			}
		});
		
	}
	
	public void showPoints(final int points,final int percent)
	{
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				
				// Text is set only when it differs, which avoids resetting an unchanged view on
				// every update.
				if(pointsText.getText().equals("" + points) == false)
				{
					pointsText.setText("" + points);
				}
			}
		});

	}

	public void showCaption(final String string) {
				
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				if(captionText.getText().equals(string) == false)
				{
					captionText.setText(string);
				}
			}
		});
	}

	/**
	 * Back is consumed here and sent to the exit confirmation instead of closing the screen at
	 * once.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		boolean result;
		
		switch(keyCode)
		{
			case KeyEvent.KEYCODE_BACK:
			{
				this.onBackPressed();
				result = true;
				break;
			}
			default:
			{
				result = super.onKeyDown(keyCode, event);
				break;
			}
		}
		return result;
	}
	
	@Override
	public void onBackPressed() 
	{
		confirmExit();
	}

	/**
	 * Yes leaves the game on the session manager before closing the screen; No only dismisses the
	 * dialog.
	 */
	private void confirmExit() {

		new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AppTheme))
        .setIconAttribute(android.R.attr.alertDialogIcon)
        .setTitle(getString(R.string.closeGame))
        .setMessage(getString(R.string.wantToCloseGame))
        .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) { 
                controller.leaveGame();
                finish();
            }
        })
        .setNegativeButton(getString(R.string.no), null)
        .show();
	}	
	
	/**
	 * Only Button children of LinearLayout rows are taken, row by row, and each gets its running
	 * index as tag and clues[index] as text. clues needs at least as many entries as there are
	 * buttons, or the array index throws.
	 */
	private void fillButtons(int[][] layout, String[] clues)
	{
		int buttonIndex = 0;
		
		for(int i=0;i<buttonsLayout.getChildCount();i++)
		{
			View table = buttonsLayout.getChildAt(i);
			
			if(table instanceof LinearLayout)
			{
				for(int j=0;j<((LinearLayout)table).getChildCount();j++)
				{
					View button = ((LinearLayout)table).getChildAt(j);
					
					if(button == null || (button instanceof Button) == false)
					{
						continue;
					}
					else
					{
						Button btnButton = (Button)button;
						
						wordButtons.add(button);
						button.setClickable(false);
						
						button.setTag(buttonIndex);
						btnButton.setText(clues[buttonIndex++]);
					}
				}
			}
		}
	}
	
	@Override
	protected void onResume() {
		
		super.onResume();

		// Checked on every resume, so a change in shouldShowAds takes effect when the user returns
		// to this screen.
		if(controller.shouldShowAds())
		{
			AppUtils.setupAd(controller, this,R.id.gameAdR, false);
			adContainer.setVisibility(View.VISIBLE);
		}
		else
		{
			adContainer.setVisibility(View.GONE);
		}
	}
	
	@Override
	protected void attachBaseContext(Context newBase) {
	    // Wraps the base context with Calligraphy so its font handling applies to the views of
	    // this activity.
	    super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
	}
}
