// Stand-in for the Google Mobile Ads SDK's banner view, which cannot be had here.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * An empty banner: nothing is fetched or shown.
 */
public class AdView extends View {

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Loads the request: nothing to fetch. */
    public void loadAd(AdRequest request) {
    }

    public void destroy() {
    }
}
