package com.alnorel.wordfindlib;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import com.alnorel.wordswipe.MySurfaceView;
import com.gnc.wordrise.R;

public class WordGameSurface extends MySurfaceView {

   private Context context2;
    private int maxWidth2;
    private float density2;
    private AdManager game;
    private GameApplication application;

    public WordGameSurface(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (!isInEditMode()) {
            application = (GameApplication) context.getApplicationContext();
            game = application.getSessionManager();
        }
        this.context2 = context;
        density2 = context2.getResources().getDisplayMetrics().density;
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.MaxWidthLinearLayout);
        this.maxWidth2 = a.getDimensionPixelSize(0, Integer.MAX_VALUE);
        a.recycle();

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec){
        // the width spec is passed for both dimensions
        super.onMeasure(widthMeasureSpec,widthMeasureSpec);
        if(getMeasuredWidth() > maxWidth2){
            setMeasuredDimension(maxWidth2, getMeasuredHeight());
        } else {
            setMeasuredDimension(getMeasuredWidth()-((int)(15*density2)), getMeasuredHeight());
        }
    }

}
