/*
 * A ViewGroup that places visible children left to right and wraps to a new row when the next
 * child would pass the available width. onMeasure measures each child, works out the rows and the
 * total height, and stores one row pitch in lineHeight. onLayout then repeats the same wrap walk
 * using that stored pitch and the measured child sizes, so it depends on onMeasure having run
 * first. Spacing between children comes from each child's FlowLayoutParams, and both passes cast
 * every child's params to that type.
 */
package com.alnorel.wordfindlib;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

public class FlowLayout extends ViewGroup {
    /**
     * Shared row pitch written by onMeasure and read by onLayout: the tallest child seen plus its
     * vertical spacing, used for every row.
     */
    private int lineHeight;

    public FlowLayout(Context context) {
        super(context);
    }

    public FlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);

        assert(widthMode != MeasureSpec.UNSPECIFIED);

        int width =
                MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        int height =
                MeasureSpec.getSize(heightMeasureSpec) - getPaddingTop() - getPaddingBottom();
        int count = getChildCount();
        int maxLineHeight = 0;
        int linePositionX = getPaddingLeft();
        int linePositionY = getPaddingTop();
        // An AT_MOST parent height caps each child. Any other mode, including EXACTLY, lets
        // children choose their height freely.
        int childHeightMeasureSpec =
                (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST) ?
                        MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST) :
                        MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);

        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);

            if (child.getVisibility() == GONE) {
                continue;
            }

            FlowLayoutParams flp = (FlowLayoutParams)child.getLayoutParams();

            child.measure
                    (MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST),
                            childHeightMeasureSpec);

            int wChild = child.getMeasuredWidth();
            int hChild = child.getMeasuredHeight();


            // This maximum is never reset per row, so one tall child sets the pitch for every row,
            // including rows before it.
            maxLineHeight = Math.max(maxLineHeight, hChild + flp.verticalSpacing);

            // Example: width 100 and children 40 wide with spacing 1 place x at 0, 41 and 82. The
            // third child would end at 122, so it wraps to a new row at the left padding.
            if (linePositionX + wChild > width) {
                linePositionX = getPaddingLeft();
                linePositionY += maxLineHeight;
            }

            linePositionX += wChild + flp.horizontalSpacing;
        }

        this.lineHeight = maxLineHeight;

        int wantedWidth = width;
        // UNSPECIFIED returns the content height. AT_MOST returns the content height when it fits,
        // otherwise the limit. EXACTLY always returns the given height.
        int wantedHeight =
                (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED) ?
                        linePositionY + maxLineHeight :
                        (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST
                                && linePositionY + maxLineHeight < height ?
                                linePositionY + maxLineHeight :
                                height);

        setMeasuredDimension(wantedWidth, wantedHeight);
    }

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        // Default spacing is 1 px each way for children added without explicit params.
        return new FlowLayoutParams(1, 1);
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof FlowLayoutParams;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int count = getChildCount();
        // This width comes from the layout bounds, unlike onMeasure's padding-reduced width, so
        // the wrap point here can differ from the one used when measuring.
        int width = r - l;
        int linePositionX = getPaddingLeft();
        int linePositionY = getPaddingTop();

        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);

            if (child.getVisibility() == GONE) {
                continue;
            }

            int childWidth = child.getMeasuredWidth();
            int childHeight = child.getMeasuredHeight();
            FlowLayoutParams params = (FlowLayoutParams)child.getLayoutParams();

            if (linePositionX + childWidth > width) {
                linePositionX = getPaddingLeft();
                linePositionY += this.lineHeight;
            }

            child.layout
                    (linePositionX, linePositionY, linePositionX + childWidth,
                            linePositionY + childHeight);

            linePositionX += childWidth + params.horizontalSpacing;
        }
    }

    public static class FlowLayoutParams extends ViewGroup.LayoutParams {
        public final int horizontalSpacing;
        public final int verticalSpacing;

        /**
         *
         * @param horizontalSpacing Pixels between items, horizontally
         * @param verticalSpacing Pixels between items, vertically
         */
        public FlowLayoutParams(int horizontalSpacing, int verticalSpacing) {
            // The base width and height are passed as 0 because onMeasure builds its own child
            // specs and never reads them.
            super(0, 0);
            this.horizontalSpacing = horizontalSpacing;
            this.verticalSpacing = verticalSpacing;
        }
    }
}
