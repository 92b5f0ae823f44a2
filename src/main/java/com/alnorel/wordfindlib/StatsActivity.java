/*
 * Lists stat categories fetched through the session manager and opens the details of a tapped one.
 * onCreate saves the manager's current listener, installs its own callback, shows a wait dialog
 * and requests the list. When onStatsListLoaded fires, the list view is filled; a tap requests
 * that item's details, and onStatDetailsLoaded then starts StatDetail with the item's name and
 * type. Each request arms a 10-second TimeoutTask on the manager's timer, which a response
 * cancels. Leaving restores the saved listener and releases the stats list.
 */
package com.alnorel.wordfindlib;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.gnc.wordrise.R;

import java.util.ArrayList;
import java.util.TimerTask;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class StatsActivity extends Activity 
{
	ProgressDialog progressDialog;
	float offset = 0;
	GameApiClient session;
	SessionManager manager;
	GameApplication app;
	private com.google.android.gms.analytics.Tracker tracker;
	private LinearLayout adContainer;

	/**
	 * Only the two load handlers act; both post to the UI thread with runOnUiThread before
	 * touching views, dialogs or starting activities.
	 */
	SessionManager.GameListener callback = new SessionManager.GameListener() {

		@Override
		public void onPointsChanged(int point, int addedPoint) {}

		@Override
		public void onWaiting(int num) {}

		@Override
		public void onWordCountsChanged(ArrayList<WordCount> list) {}

		@Override
		public void onGameOver(int num) {}

		@Override
		public void onTimeChanged(int num) {}

		@Override
		public void onWaitTime(int seconds) {}

		@Override
		public void onConnected() {}

		@Override
		public void onRoundStarted() {}

		@Override
		public void onLoginResult(boolean result, String msg) {}

		@Override
		public void onShowMyResults() {}

		@Override
		public void onResultsReady(ArrayList<ProfileItem> profile, ArrayList<ProfileItem> stats, int level, int progress) {}

		@Override
		public void onNickChanged(boolean result, String msg, String nick) {}

		@Override
		public void onMessage(String msg) {}

		@Override
		public void onNickChangeFailed(boolean result, String msg) {}

		@Override
		public void onStatsListLoaded(ArrayList<ProfileItem> profItems)
		{           
			// Cancelling first stops a pending timeout from toasting after the response has
			// already arrived.
			if(timeoutTask != null)
				timeoutTask.cancel();

			runOnUiThread(new Runnable() 
			{
				@Override
				public void run() 
				{                    	
					ListView lv = (ListView)findViewById(R.id.stats_list);
					// The list is read back from the manager, not taken from the profItems
					// argument; the click listener below indexes this same field by position.
					items = manager.getStatsList();
					StatsAdapter iAdapter = new StatsAdapter(getApplicationContext(), R.layout.stats_item, items);
					if(lv != null && iAdapter != null)
					{
						lv.setAdapter(iAdapter);
						lv.setOnItemClickListener(new AdapterView.OnItemClickListener(){
							@Override
							public void onItemClick(AdapterView<?> adapt, View v, int pos, long id) {
								// The dialog and a fresh timeout are armed before the request, and
								// the name and type are kept for onStatDetailsLoaded to put into
								// the intent.
								showWaitDialogWithTimeout(getString(R.string.gettingList));
								selectedName = items.get(pos).name;
								selectedType = items.get(pos).type;
								// The item id is parsed as an int, so a non-numeric id throws
								// NumberFormatException here.
								manager.requestStatDetail(Integer.parseInt(items.get(pos).getId()));						
							}
						});
					}
					
					if (progressDialog != null && progressDialog.isShowing()) 
						progressDialog.dismiss();
				}
			});                

		}
		@Override
		public void onStatDetailsLoaded(ArrayList<StatsData> data)
		{
			if(timeoutTask != null)
				timeoutTask.cancel();

			runOnUiThread(new Runnable() 
			{
				@Override
				public void run() 
				{  
					// StatDetail reads the details from the session manager itself, so only the
					// saved name and type travel in the intent.
					Intent intent = new Intent(getApplicationContext(), StatDetail.class);
					intent.putExtra("name", selectedName);
					intent.putExtra("type", selectedType);
					startActivity(intent);
					
					if (progressDialog != null && progressDialog.isShowing()) 
						progressDialog.dismiss();
				}
			});  
		}        

		@Override
		public void onError(String reason)
		{
		}
		@Override
		public void onPairReceived(String word, String def)
		{
		}
	};
	/**
	 * Holds whichever listener the manager had before this screen, so it can be put back on exit.
	 */
	private SessionManager.GameListener listener;
	private ArrayList<ProfileItem> items;
	private int selectedType;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.stats);
		this.getWindow().setLayout(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		app = ((GameApplication)getApplicationContext());
		manager = app.getSessionManager();
		session = manager.getApiClient();
		// The old listener must be read before setListener replaces it, or it could not be
		// restored.
		listener = manager.getListener();
		manager.setListener(callback);
		// Passing true arms the timeout before the request, so a lost response still ends the
		// non-cancelable dialog.
		showWaitDialog(getString(R.string.gettingScoreboard), true);
		manager.requestStats();
		adContainer = (LinearLayout)findViewById(R.id.gameAdM);
		tracker = app.getTracker();
		tracker.setScreenName("Screen~Stats");
		tracker.send(new com.google.android.gms.analytics.HitBuilders.ScreenViewBuilder().build());
	}
	/**
	 * With timeoutListener false the dialog stays until a response dismisses it.
	 */
	public void showWaitDialog(String message, boolean timeoutListener)
	{
		// Any dialog still showing is dismissed first, so a second request never stacks two
		// dialogs.
		if(this.progressDialog != null && this.progressDialog.isShowing())
			this.progressDialog.dismiss();
		progressDialog = new ProgressDialog(this);
		progressDialog.setTitle("");
		progressDialog.setMessage(message);
		progressDialog.setIndeterminate(true);
		progressDialog.setCancelable(false);
		progressDialog.show();
		if (timeoutListener) 
		{
			// Only one timeout is pending at a time; the previous one is cancelled before the new
			// one is scheduled on the manager's timer.
			if (timeoutTask != null) 
				timeoutTask.cancel();
			timeoutTask = new TimeoutTask();
			manager.timer.schedule(timeoutTask, 10000L);
		}
	}      
	private TimeoutTask timeoutTask = null;
	/**
	 * Behaves as showWaitDialog(message, true).
	 */
	public void showWaitDialogWithTimeout(String message)
	{
		if(this.progressDialog != null && this.progressDialog.isShowing())
			this.progressDialog.dismiss();
		progressDialog = new ProgressDialog(this);
		progressDialog.setTitle("");
		progressDialog.setMessage(message);
		progressDialog.setIndeterminate(true);
		progressDialog.setCancelable(false);
		progressDialog.show();
		if (timeoutTask != null) 
			timeoutTask.cancel();
		timeoutTask = new TimeoutTask();
		manager.timer.schedule(timeoutTask, 10000L);
	}
	/**
	 * Runs on the timer's thread after 10000 ms (10 s), so its work is posted to the UI thread.
	 */
	class TimeoutTask extends TimerTask 
	{
		@Override
		public void run() 
		{
			runOnUiThread(new Runnable() 
			{
				@Override
				public void run() 
				{
					// No dialog dismissal or toast happens once the activity is finishing.
					if (!StatsActivity.this.isFinishing()) 
					{
						if (progressDialog != null && progressDialog.isShowing()) 
							progressDialog.dismiss();
						Toast.makeText(getApplicationContext(), getString(R.string.serverResponseTimeOut), Toast.LENGTH_LONG).show();
					}
				}
			});
		}
	}
	/**
	 * Empty until an item is tapped; onStatDetailsLoaded sends whatever value it holds.
	 */
	String selectedName = "";
    @Override
    protected void onResume() 
    {
    	super.onResume();    	
    	if(manager.shouldShowAds())            		
    		AppUtils.setupAd(manager, StatsActivity.this, R.id.gameAdM, false);                
    	else
    		adContainer.setVisibility(View.GONE);
    }
	@Override
	protected void onStop() {
		super.onStop();
	}	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		manager.releaseStatsList();
		// Left without back (recreated, say): the listener saved in onCreate is put back too.
		if(manager.getListener() == callback)
			manager.setListener(listener);
	}
	@Override
	public boolean onKeyDown(int keyCode, android.view.KeyEvent event) 
	{
		// Back goes through onBackPressed so leaveScreen restores the listener before finishing;
		// it is consumed, so its key up brings no second back.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			onBackPressed();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	};
	@Override
	public void onBackPressed()
	{
		leaveScreen();
	}
	/**
	 * Restores the listener saved in onCreate (onDestroy does too when back was not the way out);
	 * the list is also released here, not just in onDestroy.
	 */
	private void leaveScreen() 
	{
		if(this != null)
		{
			manager.releaseStatsList();
			manager.setListener(listener);
			listener = null;
			finish();
		}
	}
	@Override  
	protected void attachBaseContext(Context newBase) 
	{
	    super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
	}
}
