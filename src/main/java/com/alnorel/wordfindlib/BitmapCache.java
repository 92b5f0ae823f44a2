/*
 * Keeps bitmaps in a map keyed by integer IDs, alongside drawables and the context passed in.
 * recycleBitmaps frees every stored bitmap's pixels and then empties the map.
 */
package com.alnorel.wordfindlib;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import java.util.HashMap;
import java.util.Map;

class BitmapCache {
	private HashMap<Integer,Bitmap> bitmaps;
	private HashMap<Integer,Drawable> drawables;
	private boolean bitmapsEnabled = true;
	private Context context;
	

	
	
	public BitmapCache(Context context) {
		bitmaps = new HashMap<Integer, Bitmap>();
		drawables = new HashMap<Integer, Drawable>();
		this.context = context;
	}

	



	/**
	 * Calls Bitmap.recycle on each entry before clearing the map, so a recycled bitmap can no
	 * longer be drawn.
	 */
	public void recycleBitmaps() {
		for( Map.Entry<Integer, Bitmap> entry : bitmaps.entrySet()){
			entry.getValue().recycle();
		}
		bitmaps.clear();
	}

	
}
