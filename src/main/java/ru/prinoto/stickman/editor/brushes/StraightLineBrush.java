/*
 * Previews a straight segment from the touch-down point to the finger.
 */
package ru.prinoto.stickman.editor.brushes;

import android.graphics.Paint;

/**
 * Drawing on the Drawing layer
 *
 */
public class StraightLineBrush extends DrawingBrush {

	public StraightLineBrush() {
		mName = "line";
	}
	
	@Override
	public void onDrawTouchStart(float x, float y, Paint paint) {
		super.onDrawTouchStart(x, y, paint);
		mDrawingPath.reset();
		mDrawingPath.moveTo(x, y);		
		mX = x; 
		mY = y;
	}
	
	@Override
	public void onDrawTouchMove(float x, float y) {
		// mX and mY are not updated here, so every move redraws from the original start, and the
		// last move's segment is the one committed.
		mDrawingPath.reset();
		mDrawingPath.moveTo(mX, mY);
		mDrawingPath.lineTo(x, y);
	}

	@Override
	public void onDrawTouchUp() {
		
	}
	
}
