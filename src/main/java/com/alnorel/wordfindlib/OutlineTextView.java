/*
 * Draws outlined text by laying the text out twice, centred, in a StaticLayout: first with a
 * stroke paint, then with a fill paint on top. The stroke width and colour come from
 * setShadowLayer's radius and colour, and the fill colour comes from setTextColor. Every setter
 * that changes size, colour, typeface or shadow rebuilds both paints through initPaints, which
 * copies the current text size and typeface. onMeasure sizes the view from the stroke paint plus
 * room for the stroke.
 */
package com.alnorel.wordfindlib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.widget.TextView;

public class OutlineTextView extends TextView {

    private TextPaint fillPaint;
    private TextPaint strokePaint;
    private String text = "";
    private float strokeWidth;
    private int fillColor;
    private int strokeColor;
    private int ascent = 0;
    private float lineSpacingExtra = 0.0f;
    private float lineSpacingMultiplier = 1.0f;
    private boolean includePad = true;

    public OutlineTextView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    public OutlineTextView(final Context context,
                           final AttributeSet attrs,
                           final int defStyle) {
        super(context, attrs, defStyle);
        initPaints();
    }

    /**
     * Both paints are rebuilt from scratch, so each setter must call this after its super call,
     * once the new size or typeface is in place. Until setTextColor and setShadowLayer run, the
     * colours hold 0, which is fully transparent.
     */
    private void initPaints() {
        fillPaint = new TextPaint();
        fillPaint.setAntiAlias(true);
        fillPaint.setTextSize(getTextSize());
        fillPaint.setColor(fillColor);
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setTypeface(getTypeface());

        strokePaint = new TextPaint();
        strokePaint.setAntiAlias(true);
        strokePaint.setTextSize(getTextSize());
        strokePaint.setColor(strokeColor);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setTypeface(getTypeface());
        strokePaint.setStrokeWidth(strokeWidth);
    }

    /**
     * This overloads setText rather than overriding it. Only calls with a String argument update
     * this.text; measureWidth measures getText(), which every setText updates.
     */
    public void setText(final String text) {
        super.setText(text);
        this.text = text.toString();
        requestLayout();
        invalidate();
    }

    @Override
    public void setTextSize(final float size) {
        // requestLayout is needed because a new size changes the measured width and height.
        super.setTextSize(size);
        requestLayout();
        invalidate();
        initPaints();
    }

    @Override
    public void setTextColor(final int color) {
        super.setTextColor(color);
        fillColor = color;
        invalidate();
        initPaints();
    }

    @Override
    public void setShadowLayer(final float radius,
                               final float dx,
                               final float dy,
                               final int color) {
        super.setShadowLayer(radius, dx, dy, color);
        // The shadow radius becomes the stroke width, so a radius of 0 gives no visible outline.
        strokeWidth = radius;
        strokeColor = color;
        requestLayout();
        invalidate();
        initPaints();
    }
    
    @Override
    public void setTypeface(Typeface tface, int style)
    {
    	super.setTypeface(tface, style);
    	requestLayout();
        invalidate();
        initPaints();
    }
    
    @Override
    public void setTypeface(Typeface tface)
    {
    	super.setTypeface(tface);
    	requestLayout();
        invalidate();
        initPaints();
    }
    
    /**
     * super.onDraw is not called, so TextView's own text drawing is replaced. A stroke is centred
     * on the glyph outline, so drawing the fill second hides the inner half of the stroke. Both
     * layouts use the full view width, and padding is not applied.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        StaticLayout layout = new StaticLayout(getText(), strokePaint,
                                               getWidth(),
                                               Layout.Alignment.ALIGN_CENTER,
                                               lineSpacingMultiplier,
                                               lineSpacingExtra, includePad);
        layout.draw(canvas);
        layout = new StaticLayout(getText(), fillPaint, getWidth(),
                Layout.Alignment.ALIGN_CENTER, lineSpacingMultiplier,
                lineSpacingExtra, includePad);

        layout.draw(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The layout is built at the measured width, so its line count reflects wrapping at that
        // width.
        final StaticLayout layout = new StaticLayout(getText(), strokePaint,
                                                     measureWidth(widthMeasureSpec),
                                                     Layout.Alignment.ALIGN_CENTER,
                                                     lineSpacingMultiplier,
                                                     lineSpacingExtra,
                                                     includePad);

        // Room for the stroke on both sides plus 1 px. Example: strokeWidth 4 gives padding 9; two
        // lines of 30 px give height 2*30+9 = 69. An exact size is kept as given.
        int padding = (int) (2 * strokeWidth + 1);
        boolean exactWidth = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.EXACTLY;
        boolean exactHeight = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY;
        // The spec variables are reused to hold plain pixel sizes from here on.
        widthMeasureSpec = measureWidth(widthMeasureSpec) + (exactWidth ? 0 : padding);
        heightMeasureSpec = measureHeight(heightMeasureSpec);
        setMeasuredDimension(widthMeasureSpec,
                      exactHeight ? heightMeasureSpec : layout.getLineCount() * heightMeasureSpec + padding);
    }

    /**
     * EXACTLY keeps the given size, AT_MOST takes the smaller of that size and the desired width,
     * and UNSPECIFIED takes the desired width. Example: text measuring 120 px plus 8+8 padding
     * gives 136, and with AT_MOST 100 the result is 100.
     */
    private int measureWidth(final int currentMeasuredWidth) {
        int measuredWidth = currentMeasuredWidth;
        final int specModeW = MeasureSpec.getMode(measuredWidth);
        measuredWidth = MeasureSpec.getSize(measuredWidth);
        if (specModeW != MeasureSpec.EXACTLY) {
            final int desiredWidth =
                    (int) strokePaint.measureText(getText().toString()) + getPaddingLeft()
                            + getPaddingRight();
            if (specModeW == MeasureSpec.AT_MOST) {
                measuredWidth = Math.min(desiredWidth, measuredWidth);
            } else {
                measuredWidth = desiredWidth;
            }
        }
        return measuredWidth;
    }
    /**
     * Returns the height of one line. ascent is negative, so -ascent + descent is the line's full
     * height; onMeasure multiplies it by the line count unless the height is exact.
     */
    private int measureHeight(final int currentMeasuredHeight) {
        int measuredHeight = currentMeasuredHeight;
        final int specModeH = MeasureSpec.getMode(measuredHeight);
        measuredHeight = MeasureSpec.getSize(measuredHeight);
        ascent = (int) strokePaint.ascent();
        if (specModeH != MeasureSpec.EXACTLY) {
            final int desired =
                    (int) (-ascent + strokePaint.descent())
                            + getPaddingTop() + getPaddingBottom();
            if (specModeH == MeasureSpec.AT_MOST) {
                measuredHeight = Math.min(desired, measuredHeight);
            } else {
                measuredHeight = desired;
            }
        }
        return measuredHeight;
    }
}
