/*
 * Previews a filled rectangle from the touch-down corner to the current point.
 */
package ru.prinoto.stickman.editor.brushes;

import android.graphics.Paint;
import android.graphics.Path;

public class RectangleBrush extends DrawingBrush {

	public RectangleBrush() {
		mName = "rectangle";
	}
	
	@Override
	public void onDrawTouchStart(float x, float y, Paint paint) {
		super.onDrawTouchStart(x, y, paint);
		mDrawingPath.reset();
		mDrawingPath.moveTo(x, y);
		mStartX = x;
		mStartY = y;
		mPaint.setStyle(Paint.Style.FILL);
	}
	
	float mStartX;
	float mStartY;
	
	@Override
	public void onDrawTouchMove(float x, float y) {
		// Each move replaces the path, so only the last move's rectangle is committed; with no
		// move the path holds just the start point.
		mDrawingPath.reset();
		mDrawingPath.addRect(mStartX, mStartY, x, y, Path.Direction.CW);
	}

	@Override
	public void onDrawTouchUp() {
		
	}
	
}
