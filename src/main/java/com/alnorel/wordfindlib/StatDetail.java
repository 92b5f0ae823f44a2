/*
 * Shows the detail of each stats entry as a page in a swipeable, tabbed pager. onCreate takes the
 * stats list the session manager already holds and the title and type from the intent extras. It
 * adds one StatsDetailFragment page per entry, every page getting the same type, and labels the
 * tabs with the entries' names. The pager, tab indicator and screen-view hit are only set up when
 * that list is non-null. onResume shows or hides the ad area, and the manager's stats data is
 * released on destroy.
 */
package com.alnorel.wordfindlib;

import android.content.Context;
import android.media.AudioManager;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gnc.wordrise.R;
import com.viewpagerindicator.PageIndicator;
import com.viewpagerindicator.TabPageIndicator;

import java.util.ArrayList;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class StatDetail extends FragmentActivity {
	PageIndicator indicator;
	ViewPager pager;	
	float offset = 0;
	GameApiClient session;
	private View adContainer;
	SessionManager manager;
	GameApplication app;
	private com.google.android.gms.analytics.Tracker tracker;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.stat_detail);
		this.getWindow().setLayout(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		app = ((GameApplication)getApplicationContext());
		manager = app.getSessionManager();
	    session = manager.getApiClient();
	    ArrayList<StatsData> data = manager.getStatsData();
	    // getExtras() must be non-null with "name" and "type" set, as StatsActivity does when it
	    // starts this screen; otherwise this line throws.
	    String title = this.getIntent().getExtras().getString("name");
	    int type = this.getIntent().getExtras().getInt("type");
	    ((TextView)findViewById(R.id.statName)).setText(title);
	    adContainer = (LinearLayout)findViewById(R.id.gameAdM);
	    ArrayList<String> titles = new ArrayList<String>();
	    // The adapter field is declared further down; it is filled here before the pager receives
	    // it.
	    adapter = new PageAdapter(this);
		if(data != null){
			for(int i = 0; i < data.size(); i++){
				Bundle b = new Bundle();
				b.putSerializable(StatsDetailFragment.DETAIL_KEY, data.get(i));
				// Each page gets the same type, so all fragments render their entry the same way.
				b.putSerializable(StatsDetailFragment.TYPE_KEY, type);
				adapter.addPage(StatsDetailFragment.class, b);
				titles.add(data.get(i).getName());
			}
		// Titles are added in the same loop as the pages, so tab i always names page i.
		String [] titlesArray = titles.toArray(new String[0]);
		adapter.setTitles(titlesArray);
		pager = (ViewPager) findViewById(R.id.pager);
		pager.setAdapter(adapter);
		indicator = (TabPageIndicator) findViewById(R.id.indicator);
		// The indicator is bound only after the pager has its adapter, so it can read the page
		// titles.
		indicator.setViewPager(pager);
		tracker = app.getTracker();
		tracker.setScreenName("Screen~StatDetail");
		tracker.send(new com.google.android.gms.analytics.HitBuilders.ScreenViewBuilder().build());
	}
	}
	
    @Override
    protected void onResume() 
    {
    	super.onResume();    	
    	if(manager.shouldShowAds())            		
    		AppUtils.setupAd(manager, StatDetail.this, R.id.gameAdM, false);                
    	else
    		adContainer.setVisibility(View.GONE);
    }
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// This pairs with getStatsData in onCreate, so the manager drops the details once this
		// screen is gone.
		manager.releaseStatsData();
	}
	private PageAdapter adapter;

	@Override
	protected void onStop() {
		super.onStop();
		// Finishing in onStop means leaving the screen ends it, so onDestroy releases the data;
		// reopening details goes back through StatsActivity's request.
		finish();
	}
	@Override  
	protected void attachBaseContext(Context newBase) 
	{
	    // Wrapping the base context lets Calligraphy apply fonts to the views inflated here.
	    super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
	}
}
