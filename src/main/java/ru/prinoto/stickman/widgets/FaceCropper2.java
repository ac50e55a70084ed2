/*
 * A cropper view that dims the area outside a mask-sized rectangle, tints the mask's alpha over
 * the image, and optionally draws a top bitmap aligned with it. crop() renders the view under that
 * rectangle into a bitmap, then punches out the mask's opaque pixels with DST_OUT and draws the
 * top bitmap over the result. setMaskId must run before onDraw or crop, because it sets mMask, the
 * offsets and mClipPath.
 */
package ru.prinoto.stickman.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;

import ru.prinoto.stickman.utils.Constants;

public class FaceCropper2 extends AbstractCropper {
	
	/**
	 * Rectangle with inverse fill; drawing it shades everything outside the mask area.
	 */
	private Path mClipPath;
	private Paint mMaskPaint;
	/**
	 * Top-left corner of the mask in view coordinates, used for drawing and for cropping.
	 */
	private float mMaskOffsetX, mMaskOffsetY;
	private Bitmap mMask;
	private Bitmap mTop;

	public FaceCropper2(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	
	public void setMaskAndTop (Bitmap mask, Bitmap top) {
		mMask = mask;
		mTop = top;
		// init recreates mMaskPaint only; the offsets and mClipPath still come from setMaskId.
		init();
	}
	
	@Override
	protected void init() {
		if (!isInEditMode()) {
			super.init();
			
			mMaskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
			mMaskPaint.setColor(Color.BLACK);
	        mMaskPaint.setAlpha(150);
		}
	}
	
	/**
	 * You should call this method manually before use.
	 * 
	 * @param id Mask resource id
	 */
	public void setMaskId(int id) {
		
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
		mMask = BitmapFactory.decodeResource(getResources(), id, opts);
		// extractAlpha keeps only alpha, so drawing it with mMaskPaint tints it in the paint's
		// colour.
		mMask = mMask.extractAlpha();
		
		int mwidth = mMask.getWidth();
		int mheight = mMask.getHeight();
		
		// The mask is centred horizontally, with its top one third of its height above the centre.
		// For centre (200,300) and a 120x90 mask, the offset is (140,270).
		mMaskOffsetX = mCenterX - mwidth/2;
		mMaskOffsetY = mCenterY - mheight/3;
		
		
		mClipPath = new Path();    
        mClipPath.moveTo(mMaskOffsetX, mMaskOffsetY);    
        mClipPath.lineTo(mMaskOffsetX + mwidth, mMaskOffsetY);    
        mClipPath.lineTo(mMaskOffsetX + mwidth, mMaskOffsetY + mheight);    
        mClipPath.lineTo(mMaskOffsetX, mMaskOffsetY + mheight);    
        mClipPath.close();
        
        // INVERSE_EVEN_ODD fills outside the rectangle instead of inside it.
        mClipPath.setFillType(Path.FillType.INVERSE_EVEN_ODD);
        
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		// Drawn before the edit-mode check, so the layout preview shows the dim colour too.
		canvas.drawColor(Constants.DIM_COLOR);
		if (!isInEditMode()) {
			
			super.onDraw(canvas);
			
			canvas.drawPath(mClipPath, mMaskPaint);
			
			canvas.drawBitmap(mMask, mMaskOffsetX, mMaskOffsetY, mMaskPaint);
			
			if (mTop != null) {
				canvas.drawBitmap(mTop, mMaskOffsetX, mMaskOffsetY, mImagePaint);
			}
		}
    }
	
	
	@Override
	public Bitmap crop() {
		
		// squared
		Bitmap squareFace = Bitmap.createBitmap(mMask.getWidth(), mMask.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas faceCanvas = new Canvas(squareFace);
		Matrix m = new Matrix();
		// The negative offset maps the mask's top-left to the bitmap origin, capturing only the
		// region under the mask.
		m.setTranslate(-mMaskOffsetX, -mMaskOffsetY);
		faceCanvas.setMatrix(m);
	    // Zero alpha hides the shade and the mask tint in the captured image.
	    mMaskPaint.setAlpha(0);// to not display
	    onDraw(faceCanvas);
	    mMaskPaint.setAlpha(128);
	    
	    
	    int width = mMask.getWidth();
	    int height = mMask.getHeight();
	    Bitmap face = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
	    Canvas fcanv = new Canvas(face);
	    // The separate layer limits DST_OUT to the face pixels drawn into it.
	    int sc = fcanv.saveLayer(0, 0, width, height, null, Canvas.MATRIX_SAVE_FLAG |
                Canvas.CLIP_SAVE_FLAG |
                Canvas.HAS_ALPHA_LAYER_SAVE_FLAG |
                Canvas.FULL_COLOR_LAYER_SAVE_FLAG |
                Canvas.CLIP_TO_LAYER_SAVE_FLAG);
	 
	    Paint paint = new Paint();
	    fcanv.drawBitmap(squareFace, 0, 0, paint);
	    // DST_OUT scales each face pixel's alpha by one minus the mask alpha, so the face stays
	    // only where the mask is transparent.
	    paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
	 
	    fcanv.drawBitmap(mMask, 0, 0, paint);
	    paint.setXfermode(null);
	    // Drawn after the xfermode is cleared, so the top bitmap composites normally over the cut
	    // face.
	    if (mTop != null) {
	    	fcanv.drawBitmap(mTop, 0, 0, paint);
	    }
	    fcanv.restoreToCount(sc);
	    
		return face;
	}
}
