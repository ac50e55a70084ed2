/*
 * Defines the shared brush contract and a registry holding one instance per brush name. A stroke
 * is fed as onDrawTouchStart, any number of onDrawTouchMove calls, then onDrawTouchUp; drawPath
 * shows the path while it is in progress, and commitDrawing finishes it, though the base class
 * leaves that method empty.
 */
package ru.prinoto.stickman.editor.brushes;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

import java.util.HashMap;
import java.util.Map;

import ru.prinoto.stickman.editor.EditEdge;

public abstract class Brush {
	/**
	 * getInstance hands out these shared instances, so path, position and cancel state carry over
	 * between users of the same name; unknown names give null.
	 */
	public static Map<String, Brush> mBrushes = new HashMap<String, Brush>();
	static {
		mBrushes.put("common", new HandDrawingBrush());
		mBrushes.put("erase", new EraseBrush());
		mBrushes.put("line", new StraightLineBrush());
		mBrushes.put("circle", new CircleBrush());
		mBrushes.put("lansatro", new LansatroBrush());
		mBrushes.put("rectangle", new RectangleBrush());
	}
	
	Path mDrawingPath = new Path();
	public Paint mPaint = new Paint();
	public String mName;
	
	float mX;
	float mY;
	boolean mCancelled = false;
	
	/**
	 * Handle tap on Drawing screen
	 */
	public void onDrawTouchStart(float x, float y, Paint paint) {
		mX = x;
		mY = y;
		// Copying the caller's paint lets subclasses change its style without touching the
		// caller's paint.
		mPaint.set(paint);
	}

	public void onDrawTouchMove(float x, float y) {
	}

	public void onDrawTouchUp() {
	}
	
	public void commitDrawing(EditEdge sk, Canvas canvas, Paint paint) {		
	}
	
	public static Brush getInstance(String name) {
		return mBrushes.get(name);
	}
	
	public void drawPath(Canvas canvas) {
		if (!mCancelled) {
			canvas.drawPath(mDrawingPath, mPaint);
		}
	}

	public void setCancelled(boolean c) {
		mCancelled = c;
	}
	
	@Override
	public String toString() {
		return mName;
	}
}
