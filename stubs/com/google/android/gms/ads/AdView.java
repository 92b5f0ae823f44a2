// Stand-in for the Google Mobile Ads SDK's banner view, which cannot be had here.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * An empty banner: loading only marks it loaded, nothing is fetched or shown.
 */
public class AdView extends View {

    private boolean loaded;

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Loads the request: marks the banner loaded. */
    public void a(c request) {
        loaded = true;
    }

    /** Destroys the banner. */
    public void c() {
        loaded = false;
    }

    public boolean isLoaded() {
        return loaded;
    }
}
