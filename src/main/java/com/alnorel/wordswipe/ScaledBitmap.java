/*
 * Decodes a drawable resource with BitmapFactory and scales it, with filtering, to a
 * width-by-width square. A failed decode returns null and is turned into an IOException here, so
 * no ScaledBitmap is ever built without a bitmap.
 */
package com.alnorel.wordswipe;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;

/**
 * A drawable resource decoded and scaled to a square of the given width.
 */
public class ScaledBitmap {
    private Bitmap bitmap;

    /**
     * Throws IOException when the resource cannot be decoded as a bitmap.
     */
    public ScaledBitmap(Resources resources, int resId, int width) throws IOException {
        Bitmap decoded = BitmapFactory.decodeResource(resources, resId);
        if (decoded == null)
            throw new IOException("cannot decode resource " + resId);
        bitmap = Bitmap.createScaledBitmap(decoded, width, width, true);
    }

    public Bitmap getBitmap() {
        return bitmap;
    }
}
