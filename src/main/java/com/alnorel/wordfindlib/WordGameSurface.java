package com.alnorel.wordfindlib;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import com.alnorel.wordswipe.MySurfaceView;
import com.gnc.wordrise.R;

/**
 * Game board surface whose measured size follows the width spec and an optional maxWidth
 * attribute.
 */
public class WordGameSurface extends MySurfaceView {

   private Context context;
    private int maxWidth;
    private float density;
    private SessionManager game;
    private GameApplication application;

    public WordGameSurface(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The GameApplication cast and session lookup are skipped in the layout editor, where the
        // application is not a GameApplication.
        if (!isInEditMode()) {
            application = (GameApplication) context.getApplicationContext();
            game = application.getSessionManager();
        }
        this.context = context;
        density = context.getResources().getDisplayMetrics().density;
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.MaxWidthLinearLayout);
        // With no maxWidth attribute the cap is Integer.MAX_VALUE, so the width is never capped.
        this.maxWidth = a.getDimensionPixelSize(R.styleable.MaxWidthLinearLayout_maxWidth, Integer.MAX_VALUE);
        a.recycle();

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec){
        // the width spec is passed for both dimensions
        super.onMeasure(widthMeasureSpec,widthMeasureSpec);
        // Over the cap the width is clamped to maxWidth; otherwise 15 dp is taken off, e.g.
        // density 2 and 720 px width give 720 - 30 = 690 px wide and 720 px high.
        if(getMeasuredWidth() > maxWidth){
            setMeasuredDimension(maxWidth, getMeasuredHeight());
        } else {
            setMeasuredDimension(getMeasuredWidth()-((int)(15*density)), getMeasuredHeight());
        }
    }

}
