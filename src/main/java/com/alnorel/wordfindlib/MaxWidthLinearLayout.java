/*
 * RelativeLayout that caps its measured width at maxWidth pixels while keeping the parent's
 * measure mode. When inflated from XML, the cap comes from the maxWidth attribute.
 */
package com.alnorel.wordfindlib;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.gnc.wordrise.R;

public class MaxWidthLinearLayout extends RelativeLayout {
    /**
     * The 400 px default only applies with the code constructor. The XML constructor replaces it,
     * using Integer.MAX_VALUE when the attribute is absent.
     */
    private int maxWidth = 400;


    public MaxWidthLinearLayout(Context context) {
        super(context);
    }

    public MaxWidthLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.MaxWidthLinearLayout);
        maxWidth = a.getDimensionPixelSize(R.styleable.MaxWidthLinearLayout_maxWidth,
                Integer.MAX_VALUE);
        a.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // A 1080 px spec with maxWidth 600 becomes 600 in the same mode, while a 500 px spec or a
        // zero size is left alone. A maxWidth of 0 or less disables the cap.
        int specWidth = MeasureSpec.getSize(widthMeasureSpec);

        if (maxWidth > 0 && maxWidth < specWidth) {
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(maxWidth, MeasureSpec.getMode(widthMeasureSpec));
        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

}
