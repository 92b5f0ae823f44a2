/*
 * Loads resource bitmaps scaled to a base width once per resource id and hands the same Bitmap to
 * later calls. They stay cached until recycleBitmaps recycles and forgets all of them.
 */
package com.alnorel.wordswipe;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

class BitmapCache {
    private Context context;
    private boolean cacheEnabled = true;
    private HashMap<Integer, Bitmap> bitmapCache;
    private HashMap<Integer, Drawable> drawableCache;

    public BitmapCache(Context context) {
        this.context = context;
        bitmapCache = new HashMap<Integer, Bitmap>();
        drawableCache = new HashMap<Integer, Drawable>();
    }

    /**
     * Returns null when caching is off or the load threw IOException. A failed id is never stored,
     * so the next call for it tries the load again.
     */
    public Bitmap loadBitmap(int resourceId, int baseWidth, int tileSize) {
        Bitmap bitmap = null;
        if (cacheEnabled) {
            if (!bitmapCache.containsKey(resourceId)) {
                try {
                    ScaledBitmap scaledBitmap = new ScaledBitmap(context.getResources(), resourceId, baseWidth);
                    bitmapCache.put(resourceId, scaledBitmap.getBitmap());
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            bitmap = bitmapCache.get(resourceId);
        }
        return bitmap;
    }

    /**
     * Bitmaps already handed out are recycled as well, so callers must fetch fresh ones, and that
     * reloads them from resources.
     */
    public void recycleBitmaps() {
        for (Map.Entry<Integer, Bitmap> entry : bitmapCache.entrySet()) {
            Bitmap bitmap = entry.getValue();
            bitmap.recycle();
        }
        bitmapCache.clear();
    }
}
