/*
 * Shows the stats list of a ProfileInfo passed in the fragment arguments under profileInfoKey,
 * using ProfileAdapter with the profile_item row layout.
 */
package com.alnorel.wordfindlib;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.gnc.wordrise.R;

public final class ProfileStatsFragment extends Fragment {

    public static String profileInfoKey = "PROFILE_INFO";
    public ListView statsList;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // If the arguments are missing, or hold nothing under profileInfoKey, this line or the
        // later getStats call throws a NullPointerException.
        final ProfileInfo profileInfo = (ProfileInfo) getArguments().getSerializable(profileInfoKey);

        View rootView = inflater.inflate(R.layout.profile_fragment_stats, container, false);
        this.statsList = (ListView) rootView.findViewById(R.id.profile_detail_list2);

        // --BIND STATS ITEMS---
        ProfileAdapter adapter = new ProfileAdapter(getActivity().getApplicationContext(), R.layout.profile_item,
                profileInfo.getStats());
        // The same list view is looked up again here, so statsList and list refer to one view.
        ListView list = (ListView) rootView.findViewById(R.id.profile_detail_list2);
        list.setAdapter(adapter);

        return rootView;
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
    }
}
