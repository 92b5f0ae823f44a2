/*
 * A LinearLayout that adds no behaviour of its own: both constructors pass straight to the parent,
 * and onMeasure only hands off to LinearLayout's own measuring.
 */
package com.alnorel.wordfindlib;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class AdLayout extends LinearLayout {
    public AdLayout(Context context) {
        super(context);
    }

    public AdLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
