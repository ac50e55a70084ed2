/*
 * Draws a horizontal strip centred in the view, with everything outside it darkened and a red line
 * with end dots across its middle. init sizes the strip and builds the mask path once, and onDraw
 * paints the mask and line over the parent's drawing. crop renders the same drawing into a
 * strip-sized bitmap, without the mask or line.
 */
package ru.prinoto.stickman.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;

public class EdgeCropper extends AbstractCropper {
	private float mEdgeLength = 50;
	private float mXPadding = 70;
	private float mYPadding = 70;
	private float mCropWidth, mCropHeight;
	private Path mClipPath;	
	private Paint mMaskPaint, mSkelPaint;

	private float mMaskOffsetX, mMaskOffsetY;
	private boolean mPreview = false;	
	
	public EdgeCropper(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(); // force init, use hardcoded edge length
	}

	protected void init() {
		super.init();		
		
		// With the defaults the strip is 50 + 2*70 = 190 wide and 2*70 = 140 high, and the red
		// line between the two paddings is exactly mEdgeLength long.
		mCropWidth = mEdgeLength + mXPadding * 2;
		mCropHeight = mYPadding * 2;
		
		mMaskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mMaskPaint.setColor(Color.BLACK);
		mMaskPaint.setAlpha(150);
		mSkelPaint = new Paint();
		mSkelPaint.setStrokeWidth(2);
		mSkelPaint.setAntiAlias(true);
		mSkelPaint.setColor(Color.RED);
		
		// The vertical offset uses half the height, so the strip is centred vertically.
		mMaskOffsetX = mCenterX - mCropWidth/2;
		mMaskOffsetY = mCenterY - mCropHeight/2;
		mClipPath = new Path();       
		mClipPath.moveTo(mMaskOffsetX, mMaskOffsetY);
		mClipPath.lineTo(mMaskOffsetX + mCropWidth, mMaskOffsetY);
		mClipPath.lineTo(mMaskOffsetX + mCropWidth, mMaskOffsetY + mYPadding*2);
		mClipPath.lineTo(mMaskOffsetX, mMaskOffsetY + mYPadding*2);							
		mClipPath.close();
		// The inverse fill paints everything outside the rectangle, so drawing this path darkens
		// the surroundings and leaves the strip clear.
		mClipPath.setFillType(Path.FillType.INVERSE_EVEN_ODD);		
	}
	
	protected void onDraw(Canvas canvas) {		
	    super.onDraw(canvas);
	    
		if (isInEditMode())
			return;	
	    
	    super.onDraw(canvas);
	    	    
        // mask
        canvas.drawPath(mClipPath, mMaskPaint);
        
        // line
        float[] start = { mMaskOffsetX + mXPadding, mMaskOffsetY + mYPadding };
        float[] end = { mMaskOffsetX + mCropWidth - mXPadding, mMaskOffsetY + mYPadding };
        if (!mPreview) {
        	canvas.drawLine(start[0], start[1], end[0], end[1], mSkelPaint);
	        canvas.drawCircle(start[0], start[1], 3, mSkelPaint);
	        canvas.drawCircle(end[0], end[1], 3, mSkelPaint);
        }
	}
	
	@Override
	public Bitmap crop() {		
		Bitmap rect = Bitmap.createBitmap((int)mCropWidth, (int)mCropHeight, Bitmap.Config.ARGB_8888);		
		Canvas canvas = new Canvas(rect);
		Matrix m = new Matrix();
		// Translating by the negative offset moves the strip's top-left corner to the bitmap
		// origin, so a point at mMaskOffsetX + 70 lands at x = 70 in the result.
		m.setTranslate(-mMaskOffsetX, -mMaskOffsetY);
		canvas.setMatrix(m);
		mMaskPaint.setAlpha(0); // hide the mask
		
		// mPreview suppresses the line and dots, and the mask alpha is zero, so only the
		// underlying picture inside the strip is captured.
		mPreview = true;
		onDraw(canvas);
		mPreview = false;
		// The alpha and the flag are restored after drawing, so the view on screen keeps its mask
		// and line.
		mMaskPaint.setAlpha(150);
		return rect;
	}
	
}
