package ru.prinoto.stickman.editor.brushes;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

import ru.prinoto.stickman.editor.EditEdge;

/**
 * Brush that paints its path onto an edge's bitmap when the stroke is committed.
 */
public abstract class DrawingBrush extends Brush {

	@Override
	public void commitDrawing(EditEdge sk, Canvas canvas, Paint paint) {
		// A cancelled stroke or missing edge drops the path, so it is not drawn on the next
		// stroke.
		if (sk == null || mCancelled) {
			mDrawingPath.reset();
			return;
		}
		canvas.setBitmap(sk.getBitmapForDrawing());			
		
		Matrix inverseMat = new Matrix();
		// The path is in screen coordinates; the inverse of the bitmap matrix maps it into bitmap
		// pixels.
		sk.mBitmapMatrix.invert(inverseMat);
		mDrawingPath.transform(inverseMat);
		
		canvas.drawPath(mDrawingPath, mPaint);
		
		// we do not need isBmTransparent determination if we can just assume 
		// it became non-transparent 
		sk.isBmTransparent = false;
		
		mDrawingPath.reset();
	}	
	


}
