// Stand-in for the AerServ ad SDK's banner view, which cannot be had here.
package com.aerserv.sdk;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * An empty banner view; there is nothing to pause or kill.
 */
public class AerServBanner extends View {

    public AerServBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void pause() {
    }

    public void kill() {
    }
}
