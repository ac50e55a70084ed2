/*
 * Previews a filled circle centred on the touch-down point, sized by how far the finger has moved.
 */
package ru.prinoto.stickman.editor.brushes;

import android.graphics.Paint;
import android.graphics.Path;

/**
 * Drawing on the Drawing layer
 *
 */
public class CircleBrush extends DrawingBrush {

	public CircleBrush() {
		mName = "circle";
	}
	
	@Override
	public void onDrawTouchStart(float x, float y, Paint paint) {
		super.onDrawTouchStart(x, y, paint);
		mDrawingPath.reset();
		mDrawingPath.moveTo(x, y);		
		mPaint.setStyle(Paint.Style.FILL);
	}
	
	private static final float DIFF = 10.0f; // the radius is decreased by this amount
	
	@Override
	public void onDrawTouchMove(float x, float y) {
		mDrawingPath.reset();
		// Example: start (100,100), move to (160,130): max(60,30) - 10 = 50, so a circle of radius
		// 25 is added; moves within 11 pixels leave the path empty.
		float radius = Math.max(Math.abs(mX - x), Math.abs(mY - y)) - DIFF;
		if (radius > 1) {
			mDrawingPath.addCircle(mX, mY, radius / 2, Path.Direction.CW);
		}
	}

	@Override
	public void onDrawTouchUp() {
		
	}
	
}
