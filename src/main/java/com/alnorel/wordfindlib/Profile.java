/*
 * Shows the player's profile in two tabs. On create it saves the session manager's current
 * listener, installs its own callbacks, shows a loading dialog and asks the manager to load. When
 * results arrive it stores a ProfileInfo and dismisses the dialog. The first result adds the
 * profile and stats pages; a later one refreshes the profile view. Nick-change callbacks show a
 * message, and a successful change loads the profile again. onStop restores the saved listener and
 * finishes the screen.
 */
package com.alnorel.wordfindlib;

import android.app.ProgressDialog;
import android.content.Context;
import android.media.AudioManager;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.gnc.wordrise.R;
import com.viewpagerindicator.PageIndicator;
import com.viewpagerindicator.TabPageIndicator;

import java.util.ArrayList;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class Profile extends FragmentActivity
{
	/**
	 * Only onResultsReady and the two nick-change callbacks do anything; the other events are
	 * ignored while this screen owns the listener.
	 */
	private final class ProfileCallbacks implements SessionManager.GameListener
	{

		@Override
		public void onConnected() {
		}

		@Override
		public void onRoundStarted() {
		}

		@Override
		public void onWaiting(int count) {
		}

		@Override
		public void onGameOver(int totalUsers) {
		}

		@Override
		public void onShowMyResults() {
		}

		@Override
		public void onResultsReady(final ArrayList<ProfileItem> profileList,final ArrayList<ProfileItem> statList,final int level, final int progress) {
			
			// The work touches views and the dialog, so it is posted to the UI thread.
			runOnUiThread(new Runnable() {
				
				@Override
				public void run() 
				{
					ProfileInfo info = new ProfileInfo(progress, level, level + 1, profileList,statList);

					// The info is stored on the manager before any page is built.
					controller.setProfileInfo(info);
					
					if(loadingDialog != null && loadingDialog.isShowing())
					{
						loadingDialog.dismiss();
					}
					
					// The first result builds the pages from this bundle; a later one (after a
					// nick change) refreshes the profile page.
					Bundle profileBundle = new Bundle();
					profileBundle.putSerializable(ProfileFragment.profileInfoKey, info);
					
					//pages are added only once
					if(pagerAdapter.getCount() == 0)
					{ 
						pagerAdapter.addPage(ProfileFragment.class, profileBundle);
						pagerAdapter.addPage(ProfileStatsFragment.class, profileBundle);
						pagerAdapter.setTitles(new String[]{getString(R.string.profile),getString(R.string.numbers)});
						pagerAdapter.notifyDataSetChanged();
						tabIndicator.notifyDataSetChanged();
					}
					else
					{
						// Pages already exist, so the progress view is rebound with the new info
						// instead.
						controller.getProgressView().bindProfile(info);
					}
				}
			});
		}

		@Override
		public void onTimeChanged(int seconds) {
		}

		@Override
		public void onWordCountsChanged(ArrayList<WordCount> words) {
		}

		@Override
		public void onMessage(String message) {
		}

		@Override
		public void onWaitTime(int seconds) {
		}

		@Override
		public void onStatsListLoaded(ArrayList<ProfileItem> items) {
		}

		@Override
		public void onStatDetailsLoaded(ArrayList<StatsData> data) {
		}

		@Override
		public void onLoginResult(boolean result, String reason) {
		}

		@Override
		public void onError(String reason) {
		}

		@Override
		public void onPairReceived(String dummy, String nickName) {
		}

		@Override
		public void onNickChangeFailed(boolean isNetworkError,final String reason) 
		{
			runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					
					// The failure reason is shown as given, and the progress view is dismissed
					// either way.
					AppUtils.showToast(Profile.this, reason, Toast.LENGTH_LONG);
					controller.getProgressView().dismissProgress();
				}
			});
		}

		@Override
		public void onNickChanged(final boolean success, final String serverMessage,
				String nick) 
		{
			
			runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					
					// On success the profile is loaded again. Its result comes back through
					// onResultsReady, which takes the refresh branch and dismisses the loading
					// dialog.
					if(success)
					{
						AppUtils.showToast(Profile.this, getString(R.string.yourNickChangedSuccessfully), Toast.LENGTH_LONG);

						controller.getProgressView().dismissProgress();
						showLoading(getString(R.string.yourProfileIsLoading));
						
						controller.loadGame();
					}
					else
					{
						AppUtils.showToast(Profile.this, serverMessage, Toast.LENGTH_LONG);
						
						controller.getProgressView().dismissProgress();
					}
					
				}
			});
		}

		@Override
		public void onPointsChanged(int point, int addedPoint) {
		}
	}

	GameApplication app;
	SessionManager controller;
	GameApiClient session;
	private PageAdapter pagerAdapter;
	PageIndicator tabIndicator;
	/**
	 * Listener that was active before this screen; onStop hands it back.
	 */
	private SessionManager.GameListener managerListener;
	ViewPager pager;
	private com.google.android.gms.analytics.Tracker analytics;
	float offset = 0f;
	private ProgressDialog loadingDialog;
	/**
	 * A single callbacks instance is registered both in onCreate and in onResume.
	 */
	ProfileCallbacks callbacks = new ProfileCallbacks();

	@Override
	public void onCreate(Bundle args)
	{
		super.onCreate(args);
		setVolumeControlStream(AudioManager.STREAM_MUSIC);	
		requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.profile);
        this.getWindow().setLayout(ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.FILL_PARENT);
        
        app = (GameApplication) this.getApplicationContext();
		
		controller = app.getSessionManager();
		
		session  = controller.getApiClient();
		
		// Read before setListener so the previous listener is not lost.
		managerListener = controller.getListener();
		
		controller.setListener(callbacks);
		
		LinearLayout adContainer = (LinearLayout) this.findViewById(R.id.gameAdR);
		
		// Ads are set up once here, not on each resume.
		if(controller.shouldShowAds())
		{
			AppUtils.setupAd(controller, this,R.id.gameAdR, false);	
		}
		else
		{
			adContainer.setVisibility(View.GONE);
		}
		
		// Shown before loadGame; it is dismissed when onResultsReady runs.
		showLoading(getString(R.string.yourProfileIsLoading));
		
		pagerAdapter = new PageAdapter(this);
		pager = (ViewPager) this.findViewById(R.id.pager);
		pager.setAdapter(pagerAdapter);
		tabIndicator = (TabPageIndicator)findViewById(R.id.indicator);
		
		// The adapter and indicator are wired before loadGame, so they exist when results arrive.
		tabIndicator.setViewPager(pager);
		controller.loadGame();
		
		analytics = app.getTracker();
		analytics.setScreenName("Screen~Profile");
		analytics.send(new com.google.android.gms.analytics.HitBuilders.ScreenViewBuilder().build());
	}
	
	/**
	 * Dismisses a dialog that is already showing, so at most one is open; the user can cancel it.
	 */
	public void showLoading(String message)
	{
		if(loadingDialog != null && loadingDialog.isShowing())
		{
			loadingDialog.dismiss();
		}
		
		loadingDialog = new ProgressDialog(new ContextThemeWrapper(this, R.style.AppCompatAlertDialogStyle));
		
		loadingDialog.setTitle("");
		loadingDialog.setMessage(message);
		loadingDialog.setIndeterminate(true);
		loadingDialog.setCancelable(true);

		loadingDialog.show();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// Makes sure this screen's callbacks are the active listener whenever it is in front.
		controller.setListener(callbacks);
	}
	
	@Override
	protected void onStop() {
		// Restores the saved listener and closes the screen, so leaving it by any route ends it
		// and later events go back to the previous listener.
		super.onStop();
		//give the listener back that was set before this screen
		controller.setListener(managerListener);
		managerListener  = null;
		this.finish();
	}
	

	@Override
	protected void attachBaseContext(Context newBase) {
	    // Wraps the base context with Calligraphy so its font handling applies to this activity's
	    // views.
	    super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
	}
}
