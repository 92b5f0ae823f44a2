/*
 * Forces a LinearLayout to be square. The constructor reads an optional maxWidth dimension from
 * the MaxWidthLinearLayout styleable. onMeasure then passes the smaller of that cap and the
 * offered width to the parent as an exact spec for both axes, and the offered height is ignored.
 */
package com.alnorel.wordswipe;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.gnc.wordrise.R;

/**
 * A square LinearLayout: its side is the offered width, capped by the maxWidth attribute.
 */
public class MaxWidthSquareLinearLayout extends LinearLayout {
    /**
     * Integer.MAX_VALUE when the attribute is absent, which means no cap.
     */
    private int maxWidth;

    public MaxWidthSquareLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.MaxWidthLinearLayout);
        maxWidth = a.getDimensionPixelSize(R.styleable.MaxWidthLinearLayout_maxWidth, Integer.MAX_VALUE);
        // Returns the TypedArray to the framework for reuse, so it must not be read after this.
        a.recycle();
    }

    /**
     * Both dimensions are measured exactly as min(offered width, maxWidth).
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Example: offered 1080 with a maxWidth of 600 gives a 600x600 view; offered 480 gives
        // 480x480.
        int side = Math.min(MeasureSpec.getSize(widthMeasureSpec), maxWidth);
        int squareSpec = MeasureSpec.makeMeasureSpec(side, MeasureSpec.EXACTLY);
        super.onMeasure(squareSpec, squareSpec);
    }
}
