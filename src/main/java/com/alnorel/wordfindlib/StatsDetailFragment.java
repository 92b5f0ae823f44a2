/*
 * Fragment for one stats result. It reads a StatsData and a type number from saved state when
 * present, otherwise from its arguments. It then fills or hides the player's own result row and
 * lists the entries with ScoreAdapter or StatAdapter, depending on the data's mode.
 * onSaveInstanceState stores only the StatsData, so the type is always read from the arguments.
 */
package com.alnorel.wordfindlib;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.gnc.wordrise.R;

import java.util.ArrayList;

public final class StatsDetailFragment extends Fragment {
	/**
	 * Keys used both in the arguments that create this fragment and in its saved state.
	 */
	public static String DETAIL_KEY="STATS_DETAIL";
	public static String TYPE_KEY="STATS_TYPE";
	int statsType;
    StatsData stats;	
	public View onCreateView(LayoutInflater inflater, ViewGroup container,	Bundle savedInstanceState) {
		
		View linearLayout = inflater.inflate(R.layout.stat_detail_fragment_list,container, false);
		// Saved state takes precedence; with no saved value the arguments must be set and hold the
		// key.
		if(savedInstanceState != null && savedInstanceState.containsKey(DETAIL_KEY))
		stats=(StatsData)savedInstanceState.getSerializable(DETAIL_KEY);
		else stats=(StatsData)getArguments().getSerializable(DETAIL_KEY);
		if(savedInstanceState != null && savedInstanceState.containsKey(TYPE_KEY))
		statsType=savedInstanceState.getInt(TYPE_KEY);
		else statsType=getArguments().getInt(TYPE_KEY);		
		TextView nameText=null;
		TextView resultText=null;
		TextView scoreText=null;
		if( statsType == 1 || 
			statsType == 2 || 
			statsType == 3 ||
			statsType != 4 ){
		}
		// A result above zero means the player has their own row, filled with result, score and
		// nickname; zero or below hides the whole row.
		if( stats.getResult() > 0 ){
			 resultText = (TextView) linearLayout.findViewById(R.id.myresult);
			resultText.setText(""+stats.getResult());
			 scoreText = (TextView) linearLayout.findViewById(R.id.my_score);
			scoreText.setText(""+stats.getScore());
			 nameText = (TextView) linearLayout.findViewById(R.id.my_name);
			nameText.setText(((GameApplication)getActivity().getApplicationContext()).getCurrentUser().getNickname());
			resultText.setTypeface(((GameApplication)getActivity().getApplicationContext()).getRegularFont());
			nameText.setTypeface(((GameApplication)getActivity().getApplicationContext()).getSemiBoldFont());
			scoreText.setTypeface(((GameApplication)getActivity().getApplicationContext()).getSemiBoldFont());
		} else {
			LinearLayout myresultLayout = (LinearLayout) linearLayout.findViewById(R.id.myresultlayout);
			myresultLayout.setVisibility(View.GONE);
		}
		ArrayList<StatEntry> statEntries = stats.getEntries();
		ListView statDetailList = (ListView) linearLayout.findViewById(R.id.stat_detail_list);
		// Mode 1 lists the entries as leaderboard rows through ScoreAdapter; any other mode uses
		// StatAdapter.
		if(stats.getMode() == 1 )
		statDetailList.setAdapter(new ScoreAdapter(getActivity().getApplicationContext(),R.layout.profile_item , statEntries));	
		else
		statDetailList.setAdapter(new StatAdapter(getActivity().getApplicationContext(),R.layout.profile_item , statEntries));	


		return linearLayout;
	}
	
	/**
	 * Saving the StatsData lets a recreated fragment show the same entries without relying on the
	 * original arguments.
	 */
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putSerializable(DETAIL_KEY, stats) ;
	}	
	
}
