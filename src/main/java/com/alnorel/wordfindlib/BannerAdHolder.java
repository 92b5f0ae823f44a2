/*
 * Holds one banner ad view across screens. The constructor inflates it sized to fill its parent,
 * and loadAd requests an ad. detach pulls the view out of its current parent so it can be added
 * elsewhere, and destroy removes it and tears it down for good.
 */
package com.alnorel.wordfindlib;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.aerserv.sdk.AerServBanner;
import com.gnc.wordrise.R;
import com.google.android.gms.ads.AdView;

public class BannerAdHolder {
	LayoutInflater inflater;
	View adView;
	Activity activity;
	
	BannerAdHolder(Activity activity) {
		this.activity = activity;
		inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		// The layout's root must be an AdView, or this cast throws ClassCastException.
		adView = (AdView) inflater.inflate(R.layout.adlayout_smart, null);

		LinearLayout.LayoutParams adParams = new LinearLayout.LayoutParams(
										LinearLayout.LayoutParams.MATCH_PARENT, 
										LinearLayout.LayoutParams.MATCH_PARENT);
		adView.setLayoutParams(adParams);
	}

	public void loadAd() {
		if(adView instanceof AdView) { 
			try {
				// Devices passed to addTestDevice are served test ads, and any failure while
				// building or loading the request is dropped silently.
				com.google.android.gms.ads.AdRequest adRequest  = new com.google.android.gms.ads.AdRequest.Builder().addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
																				 .addTestDevice("TEST_DEVICE_ID")
																				 .build();
				
				// Load the banner ad.
				((AdView)adView).loadAd(adRequest);
			} catch(Exception e) {
				
			}
			
		} 
		
	}
	
	public View detach() {
		
		// A view can have only one parent, so it must leave the old one before it is added to
		// another.
		if(adView.getParent() != null) {
			((ViewGroup)adView.getParent()).removeView(adView);
		}
		if(adView instanceof AerServBanner) {
			((AerServBanner)adView).pause();
		}		
		
		return adView;
	}
	

	
	public void destroy() {
		
		if(adView.getParent() != null) {
			((ViewGroup)adView.getParent()).removeView(adView);
		}
		if(adView instanceof AerServBanner) {
			((AerServBanner)adView).pause();
			((AerServBanner)adView).kill();
		}
		
        ((AdView)adView).destroy();
        // After this adView is null, so any later call on this holder throws NullPointerException.
        adView = null;
	}
}
