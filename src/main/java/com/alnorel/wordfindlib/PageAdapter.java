/*
 * Builds ViewPager pages from fragment class names plus argument bundles that are registered in
 * order through addPage. getItem creates a new fragment for a position on each call and keeps only
 * a weak reference to it per position. destroyItem drops that reference. Page titles come from a
 * separate array set with setTitles.
 */
package com.alnorel.wordfindlib;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.ViewGroup;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PageAdapter extends android.support.v4.app.FragmentPagerAdapter {
	
	private class PageInfo{
		String fragmentClass;
		Bundle arguments;
	}
	protected String[] titles = null;
	private Map<Integer, WeakReference<Fragment>> fragments = new HashMap<Integer, WeakReference<Fragment>>();
	/**
	 * Page order equals insertion order; getCount and getItem index straight into this list.
	 */
	private List<PageInfo>pages = new ArrayList<PageInfo>();
	private FragmentActivity activity;
	public PageAdapter(FragmentActivity activity) {
		super(activity.getSupportFragmentManager());
		this.activity = activity;
	}

	public void addPage(Class<? extends Fragment> fragmentClass, Bundle args){
		PageInfo pageInfo = new PageInfo();
		pageInfo.fragmentClass = fragmentClass.getName();
		pageInfo.arguments = args;
		int pos = pages.size();
		pages.add(pos, pageInfo);
		// Tells the pager the page count changed, so the new page shows up.
		notifyDataSetChanged();
	}

	@Override
	public Fragment getItem(int position) {
		
		PageInfo page = pages.get(position);
		// Builds a fresh fragment from the stored class name and arguments; no earlier instance is
		// reused.
		Fragment fragment = Fragment.instantiate(activity, page.fragmentClass, page.arguments);
		WeakReference<Fragment> pwf = fragments.get(position);
		// Clears any earlier weak reference for this position before replacing it, so the map
		// holds at most one reference per position.
		if( pwf != null ){
			pwf.clear();
		}
		fragments.put(position, new WeakReference<Fragment>(fragment));
		return fragment;
	}
	
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		super.destroyItem(container, position, object);
		WeakReference<Fragment> pwf = fragments.get(position);
		if( pwf != null ){
			pwf.clear();
		}
	}

	@Override
	public int getCount() {
		return pages.size();
	}

	@Override
	public String getPageTitle(int position) {
		// The modulo makes titles repeat: with 2 titles, page 3 gets titles[1]. setTitles must
		// have been given a non-empty array before this runs.
		return titles[position % titles.length].toUpperCase();
	}
	public void setTitles(String[]titles){
		this.titles = titles;
	}

}
