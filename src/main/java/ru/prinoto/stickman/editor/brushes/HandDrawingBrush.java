/*
 * Builds a smoothed freehand path from touch points.
 */
package ru.prinoto.stickman.editor.brushes;

import android.graphics.Paint;

/**
 * Drawing on the Drawing layer
 *
 */
public class HandDrawingBrush extends DrawingBrush {

	static final float TOUCH_TOLERANCE = 2;
	
	public HandDrawingBrush() {
		mName = "common";
	}
	
	@Override
	public void onDrawTouchStart(float x, float y, Paint paint) {
		super.onDrawTouchStart(x, y, paint);
		mDrawingPath.reset();
		mDrawingPath.moveTo(x, y);		
	}
	
	@Override
	public void onDrawTouchMove(float x, float y) {
		float dx = Math.abs(x - mX);
		float dy = Math.abs(y - mY);
        // Moves under 2 pixels on both axes are dropped; otherwise a quadratic curve uses the last
        // point as its control and ends midway, e.g. last point (10,10) and new point (14,10)
        // curve to (12,10).
        if (dx >= TOUCH_TOLERANCE || dy >= TOUCH_TOLERANCE) {
        	mDrawingPath.quadTo(mX, mY, (x + mX)/2, (y + mY)/2);
            mX = x;
            mY = y;
        }
	}

	@Override
	public void onDrawTouchUp() {
		mDrawingPath.lineTo(mX, mY);
	}

}
