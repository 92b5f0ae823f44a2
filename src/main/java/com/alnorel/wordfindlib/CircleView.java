/*
 * Draws a filled circle in the view's own coordinates from centerX and radius, using one Paint
 * shared by every draw. Both constructors build that paint the same way, so the view starts with a
 * blue paint whether or not a style attribute is passed.
 */
package com.alnorel.wordfindlib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class CircleView extends View {
    Paint paint;      //common
    int centerX; //specific
    int radius;      //specific

    public CircleView(Context context, AttributeSet attrs) {
        super(context,attrs);
        initPaint();
    }

    public CircleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint();
    }
    int extraFlag = 0;
    /**
     * Must run in every constructor, since onDraw uses paint on each call without checking it.
     */
    private void initPaint() {
        paint = new Paint();
        paint.setColor(Color.BLUE);
        paint.setStrokeWidth(10);
        paint.setStyle(Paint.Style.STROKE);
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Switches to FILL on every draw, so the STROKE style and stroke width from initPaint
        // never affect the output.
        paint.setStyle(Paint.Style.FILL);
        // The centre's y is radius, so the circle touches the view's top edge.
        canvas.drawCircle(centerX,radius,radius,paint);

    }
}
