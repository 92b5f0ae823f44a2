/*
 * A TextView that takes its font from an asset path in an unnamespaced "typeface" layout attribute
 * and keeps text as plain strings. Its draw first renders offset copies of itself into a layer
 * composited with DST_OUT, cutting the text's outline out of whatever lies beneath, then draws the
 * text normally on top.
 */
package com.alnorel.wordfindlib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class TypeFaceTextView extends TextView {

	private Typeface typeface;

  /**
   * toString drops any spans, so styled text shows as plain; a null text throws here.
   */
  @Override
	public void setText(CharSequence text, BufferType type) {    
  	
  	super.setText(text.toString(), type);
  	
  	}

	public TypeFaceTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.setDrawingCacheEnabled(false);
		setTypeface(attrs);    
	}

	private void setTypeface(AttributeSet attrs) 
	{
		// With no "typeface" attribute the field stays null and setTypeface(null) is applied;
		// attrs itself must be non-null.
		String typefaceAssetPath = attrs.getAttributeValue(null, "typeface");
		if (typefaceAssetPath != null)
			typeface = Typeface.createFromAsset(getContext().getAssets(), typefaceAssetPath);
		setTypeface(typeface);
	}

	public TypeFaceTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setTypeface(attrs);
	}


	private final static Paint clearPaint = new Paint();
	static 
	{
		clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
	}

	@Override
	public void draw(Canvas canvas) {

		// Four diagonally offset copies are drawn into a layer that is composited with DST_OUT
		canvas.saveLayer(null, clearPaint, Canvas.MATRIX_SAVE_FLAG | Canvas.HAS_ALPHA_LAYER_SAVE_FLAG
				| Canvas.FULL_COLOR_LAYER_SAVE_FLAG);

		// The translations add up, so the copies land at (-1,-1), (1,-1), (1,1) and (-1,1) around
		// the text.
		drawOffsetCopy(canvas, -1, -1);
		drawOffsetCopy(canvas, 2, 0);
		drawOffsetCopy(canvas, 0, 2);
		drawOffsetCopy(canvas, -2, 0);

		// Restoring composites the layer with DST_OUT and, through MATRIX_SAVE_FLAG, undoes the
		// translations, so super.draw paints at the original position.
		canvas.restore();
		super.draw(canvas);
	}

	private void drawOffsetCopy(Canvas c, int dx, int dy) {
		c.translate(dx, dy);
		super.draw(c);
	}	
}
