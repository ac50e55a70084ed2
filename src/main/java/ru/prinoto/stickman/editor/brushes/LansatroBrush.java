/*
 * A freehand stroke drawn filled; on release the path runs back to the touch-down point instead of
 * the last sample, which closes the shape.
 */
package ru.prinoto.stickman.editor.brushes;

import android.graphics.Paint;

public class LansatroBrush extends HandDrawingBrush {

	public LansatroBrush() {
		mName = "lansatro";
	}
	
	@Override
	public void onDrawTouchStart(float x, float y, Paint paint) {
		super.onDrawTouchStart(x, y, paint);
		mStartX = x;
		mStartY = y;
		mPaint.setStyle(Paint.Style.FILL);
	}
	
	float mStartX;
	float mStartY;	
	
	@Override
	public void onDrawTouchUp() {
		mDrawingPath.lineTo(mStartX, mStartY);
	}	
	
}
