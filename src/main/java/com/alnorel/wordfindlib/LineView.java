/*
 * Draws one straight line between the coordinates set through setLine, in a fixed color with a
 * 4-pixel stroke.
 */
package com.alnorel.wordfindlib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

public class LineView extends View {
	static int lineColor = Color.parseColor("#ea764b");
	
	private float startX, startY, endX, endY;
	Paint paint = new Paint();
	
	public LineView(Context context) {
		super(context);
		paint.setColor(lineColor);
		paint.setStrokeWidth(4);
	}


	/**
	 * Only stores the points, so the new line shows on the view's next draw, for example after
	 * invalidate().
	 */
	public void setLine(float startX, float startY, float endX, float endY) {
		this.startX = startX;
		this.startY = startY;
		this.endX = endX;
		this.endY = endY;
		
		
	}
	
	@Override
	public void onDraw(Canvas canvas) {
		canvas.drawLine(startX, startY, endX, endY, paint);
	}

	
}
