/*
 * Erases freehand strokes from an edge's bitmap by replacing that bitmap with a new one.
 */
package ru.prinoto.stickman.editor.brushes;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

import ru.prinoto.stickman.editor.EditEdge;

public class EraseBrush extends HandDrawingBrush {

	public EraseBrush() {
		mName = "erase";
	}
	
	@Override
	public void commitDrawing(EditEdge sk, Canvas canvas, Paint paint) {
		if (sk == null || mCancelled) {
			return;
		}
		
		Bitmap edgeBm = sk.getBitmapForDrawing();
		
		Matrix inverseMat = new Matrix();
		sk.mBitmapMatrix.invert(inverseMat);
		mDrawingPath.transform(inverseMat);
		
		// The edge bitmap is copied into a fresh ARGB_8888 bitmap inside a saved layer, then the
		// path, mapped into bitmap space, is drawn with DST_OUT, which clears alpha under the
		// stroke.
		Bitmap tmp = Bitmap.createBitmap(edgeBm.getWidth(), edgeBm.getHeight(),
				Bitmap.Config.ARGB_8888);
		canvas.setBitmap(tmp);
		// 4 = HAS_ALPHA_LAYER_SAVE_FLAG
		canvas.saveLayer(0, 0, edgeBm.getWidth(), edgeBm.getHeight(), paint, 4);
		 
		canvas.drawBitmap(edgeBm, 0, 0, paint);
		mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
		canvas.drawPath(mDrawingPath, mPaint);
		// Clearing the transfer mode keeps later drawPath previews with this paint drawing
		// normally.
		mPaint.setXfermode(null);
		canvas.restore();
		
		sk.mBitmap = tmp;
		
		mDrawingPath.reset();
	}	
}
