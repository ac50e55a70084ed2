package ru.prinoto.stickman.editor.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;

import ru.prinoto.stickman.widgets.AbstractCropper;

/**
 * Cropper that masks everything outside a fixed-size strip for an edge:
 * the edge length plus horizontal padding on each side, and twice the
 * vertical padding in height. The edge is shown as a line between two dots.
 */
public class EdgeCropper extends AbstractCropper {
	
	private Paint mMaskPaint;
	private Paint mSkelPaint;
	
	private int mEdgeLength = 1;
	private int mXPadding = 1;
	private int mYPadding = 1;
	
	private float mCropWidth;
	private float mCropHeight;
	private boolean mPreview = false;
	private Path mClipPath;
	private float mMaskOffsetX;
	private float mMaskOffsetY;

	public EdgeCropper(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	
	public void setSizes(int length, int xpad, int ypad) {
		mEdgeLength = length;
		mXPadding = xpad;
		mYPadding = ypad;
		init();
	}
	
	@Override
	protected void init() {
		super.init();
		// E.g. length 100, xpad 10, ypad 20 gives a 120x40 strip.
		mCropWidth = mEdgeLength + mXPadding*2;
		mCropHeight = (mYPadding) * 2;

		mMaskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mMaskPaint.setColor(Color.BLACK);
		mMaskPaint.setAlpha(150);
		
		mSkelPaint = new Paint();
		mSkelPaint.setStrokeWidth(2);
		mSkelPaint.setAntiAlias(true);
		mSkelPaint.setColor(Color.RED);
		
		mMaskOffsetX = mCenterX - mCropWidth/2;
		// The vertical offset uses half the height, so the strip is centred vertically.
		mMaskOffsetY =  mCenterY - mCropHeight/2;
		mClipPath = new Path();
		mClipPath.moveTo(mMaskOffsetX, mMaskOffsetY);
		mClipPath.lineTo(mMaskOffsetX + mCropWidth, mMaskOffsetY);
		mClipPath.lineTo(mMaskOffsetX + mCropWidth, mMaskOffsetY + mYPadding*2);
		mClipPath.lineTo(mMaskOffsetX, mMaskOffsetY + mYPadding*2);
		mClipPath.close();
		// Inverse fill shades everything outside the strip and leaves the strip clear.
		mClipPath.setFillType(Path.FillType.INVERSE_EVEN_ODD);
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		if (isInEditMode()) {
			return;
		}
		
		super.onDraw(canvas);
		
		canvas.drawPath(mClipPath, mMaskPaint);

		// The edge runs along the strip's middle line, xpad in from each end.
		float[] start = {mMaskOffsetX + mXPadding, mMaskOffsetY + mYPadding};
		float[] end = {mMaskOffsetX + mCropWidth - mXPadding, mMaskOffsetY + mYPadding};		
		if (!mPreview) {
			canvas.drawLine(start[0], start[1], end[0], end[1], mSkelPaint);
			canvas.drawCircle(start[0], start[1], 3, mSkelPaint);
			canvas.drawCircle(end[0], end[1], 3, mSkelPaint);
		}
	}

	@Override
	public Bitmap crop() {
		// The output is the strip's size; the translation moves the strip's top-left to the
		// origin.
		Bitmap rect = Bitmap.createBitmap((int)mCropWidth, (int)mCropHeight, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(rect);
		Matrix m = new Matrix();
		m.setTranslate(- mMaskOffsetX, - mMaskOffsetY);		
		canvas.setMatrix(m);
		
		// The mask and skeleton are hidden for this draw only; both are restored after it.
		mMaskPaint.setAlpha(0);
		mPreview = true;
		
		onDraw(canvas);
		mPreview = false;
		mMaskPaint.setAlpha(150);
		
		return rect;
	}	
}
