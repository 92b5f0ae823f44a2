/*
 * A custom view that draws a circular progress ring with a level number in its centre. onMeasure
 * caps the height at 70% of the width. onDraw rebuilds the ring rectangles and text sizes only
 * when the view size changes, then draws the ring and the labels. The ring is split into three
 * arcs: a filled part sized from minutes, a short white marker, and a grey remainder. setMinutes,
 * setStart and setColor change what is drawn. setLevelNo changes the centre number, which is only
 * picked up on the next invalidate that something else triggers. Touches are consumed without
 * effect.
 */
package com.alnorel.wordfindlib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.gnc.wordrise.R;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public final class ClockSlider extends View {

    private int viewWidth;
    private int viewHeight;
    private int centerX;
    private int centerY;
    private int diameter;
    /**
     * Outer edge of the ring band; drawArcSegment treats a null value as "no layout yet" and draws
     * nothing.
     */
    private RectF outerRect;
    /**
     * Inner edge of the ring band. Its distance from outerRect, diameter/15 on each side, is the
     * ring thickness.
     */
    private RectF middleRect;
    private RectF innerRect;
    private final Path arcPath = new Path();
    /**
     * Returned by getVolume; nothing in this class changes it from 0.8.
     */
    private float volume = 0.8f;
    private RectF handleRect;
    private RectF handleBounds;
    /**
     * Track and handle rectangles are sized in onDraw but never drawn or hit-tested in this class.
     */
    private RectF trackRect;
    private Paint basePaint = new Paint();
    private Paint progressPaint = new Paint();
    private Paint markerPaint = new Paint();
    private Paint textPaint = new Paint();

    private Paint labelPaint=new Paint();
    private Paint smallTextPaint=new Paint();
    private Paint tinyTextPaint=new Paint();
    private Paint overlayPaint=new Paint();
    /**
     * Time base for getEnd: endCalendar is start plus minutes, recomputed only when setMinutes
     * receives a changed value.
     */
    private Calendar startCalendar = new GregorianCalendar();
    private int startAngle =0;
    private Calendar endCalendar = new GregorianCalendar();
    private int minutes = 0;


    public ClockSlider(Context context, AttributeSet attrs) {
        super(context, attrs);
        basePaint.setColor(Color.rgb(115, 115, 115));
        basePaint.setAntiAlias(true);

        progressPaint.setColor(Color.rgb(255, 0, 165));
        progressPaint.setAntiAlias(true);

        markerPaint.setColor(Color.WHITE);
        markerPaint.setAntiAlias(true);

        textPaint.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD));
        textPaint.setSubpixelText(true);
        textPaint.setAntiAlias(true);
        textPaint.setColor(Color.BLACK);
        textPaint.setTextAlign(Paint.Align.CENTER);

        // The derived paints copy textPaint's bold font, anti-aliasing and centre alignment; their
        // sizes are set later in onDraw from the ring diameter.
        labelPaint=new Paint(textPaint);
        labelPaint.setTypeface(Typeface.SANS_SERIF);
        labelPaint.setColor(Color.BLACK);
        smallTextPaint=new Paint(textPaint);
        smallTextPaint.setColor(basePaint.getColor());
        tinyTextPaint=new Paint(textPaint);
        tinyTextPaint.setTextAlign(Paint.Align.LEFT);
        tinyTextPaint.setColor(basePaint.getColor());

        overlayPaint.setColor(Color.argb(0x66, 115, 115, 115)) ;
        overlayPaint.setAntiAlias(true);

    }

    public void setColor(int value) {
        progressPaint.setColor(value);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);



        // Geometry is cached by size, so it is rebuilt only on the first draw and after a resize.
        // Example: a 300x210 view gives diameter 198, inset 13, centre (150,105) and outerRect
        // (51,6)-(249,204).
        if (getWidth() != viewWidth || getHeight() != viewHeight) {
            viewWidth = getWidth();
            viewHeight = getHeight();
            centerX = viewWidth / 2;
            centerY = viewHeight / 2;

            // The 12 px taken off leaves a 6 px margin on each side of the ring.
            diameter = Math.min(viewWidth, viewHeight) - 2 * 6;

            int inset = diameter / 15;

            RectF bounds = new RectF(
                    (viewWidth - diameter) / 2,
                    (viewHeight - diameter) / 2,
                    (viewWidth + diameter) / 2,
                    (viewHeight + diameter) / 2);

            outerRect = new RectF(
                    bounds.left,
                    bounds.top,
                    bounds.left + diameter,
                    bounds.top + diameter);

            middleRect = new RectF(
                    bounds.left + inset,
                    bounds.top + inset,
                    bounds.left + inset + diameter - 2 * inset,
                    bounds.top + inset + diameter - 2 * inset);

            innerRect = new RectF(
                    bounds.left + 2 * inset,
                    bounds.top + 2 * inset,
                    bounds.left + 2 * inset + diameter - 2 * 2 * inset,
                    bounds.top + 2 * inset + diameter - 2 * 2 * inset);

            // For the 300x210 example, minLeft is max(12,-48)=12, maxLeft is min(288,348)=288 and
            // trackInset is 138. The track then spans y 66 to 204, and the handle is 49.5 wide by
            // 24.75 high.
            int minLeft = Math.max(12, centerX - diameter);
            int maxLeft = Math.min(viewWidth - 12, centerX + diameter);
            int trackInset = (maxLeft - minLeft) / 2;
            trackRect = new RectF(
                    minLeft,
                    bounds.bottom - trackInset,
                    maxLeft,
                    bounds.bottom);

            float handleWidth = 0.25f * diameter;
            float handleHeight = handleWidth / trackRect.width() * trackRect.height();

            handleRect = new RectF(
                    minLeft,
                    bounds.bottom - handleHeight,
                    minLeft + handleWidth,
                    bounds.bottom);

            handleBounds = new RectF(
                    handleRect.left - 0.25f * handleRect.width(),
                    handleRect.top - 0.5f * handleRect.height(),
                    handleRect.right + 0.1f * handleRect.width(),
                    handleRect.bottom + 0.25f * handleRect.height());
            // Text sizes scale with the ring; at diameter 198 the level number is drawn at about
            // 79 px.
            textPaint.setTextSize(diameter * 0.40f);
            smallTextPaint.setTextSize(diameter * 0.13f);
            tinyTextPaint.setTextSize(diameter * 0.08f);

            labelPaint.setTextSize(diameter * 0.20f);
        }

        drawRing(canvas);
        drawLabels(canvas);
    }

    public Date getStart() {
        return startCalendar.getTime();
    }

    public void setStart(Date startDate) {

        startCalendar.setTime(startDate);
        startAngle = 0;
        // postInvalidate lets callers on threads other than the UI thread trigger a redraw.
        postInvalidate();
    }


    public int getMinutes() {
        return minutes;
    }
    public void setMinutes(int minutes) {
        if (minutes!=this.minutes) {
            this.minutes = minutes;
            // The 60*1000L factor forces long arithmetic, so a large minute count cannot overflow
            // int while being converted to milliseconds.
            endCalendar.setTimeInMillis(startCalendar.getTimeInMillis() + minutes * 60 * 1000L);
            postInvalidate();
        }
    }


    int  level = 1;


    public float getVolume() {
        return volume;
    }
    public Date getEnd() {
        return endCalendar.getTime();
    }
    private void drawRing(Canvas canvas) {

        int markerWidth = 2;

        // Each degree stands for two minutes, less one. Example: 60 minutes gives a 29-degree
        // fill, a marker from 29 to 31, and grey for the remaining 329 degrees. At 0 minutes the
        // fill is -1 and is skipped, and the grey part sweeps 359 degrees, so the three parts
        // always close the full circle.
        int progress = minutes/2-1;
        drawArcSegment(canvas, startAngle, progress, progressPaint);
        drawArcSegment(canvas, startAngle + progress, markerWidth, markerPaint);
        drawArcSegment(canvas, startAngle+progress + markerWidth, 360 - progress - markerWidth, basePaint);

    }


    /**
     * Angles are in degrees, with 0 at the right and growing clockwise, as Android arcs use. Zero
     * or negative sweeps draw nothing.
     */
    private void drawArcSegment(
            Canvas canvas,
            int startAngle,
            int sweepAngle,
            Paint paint) {
        if (sweepAngle>0&&outerRect!=null) {


            arcPath.reset();
            arcPath.arcTo(outerRect,  startAngle, sweepAngle);
            // The outer arc runs forward and the inner arc runs backward from the far end. Closing
            // the path then yields a filled band segment rather than a pie wedge.
            arcPath.arcTo(middleRect, startAngle + sweepAngle, -sweepAngle);

            arcPath.close();

            canvas.drawPath(arcPath, paint);
        }
    }
    public void setLevelNo( int val) {

        // No invalidate follows, so the new number shows only at the next redraw.
        this.level=val;

    }

    private void drawLabels(Canvas canvas) {
        String levelText = Integer.toString(this.level);
        String string = this.getResources().getString(R.string.level);
        // Text is centred horizontally; the level caption sits 0.2 diameters below centre and the
        // number's baseline 0.04 diameters above it.
        canvas.drawText(string, centerX, centerY + 0.2f*diameter , labelPaint);
        canvas.drawText(levelText, centerX, centerY - 0.04f*diameter , textPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // Returning true claims every touch sequence, so touches never reach views behind this
        // one.
        return true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        // Example: width 300 with 500 px offered gives height 210. A smaller offered height is
        // kept as is, whatever the spec mode.
        double maxHeight = width * 0.7;
        if ( height > maxHeight) {
            height = (int) (maxHeight);
        }
        setMeasuredDimension(width, height);
    }
}
