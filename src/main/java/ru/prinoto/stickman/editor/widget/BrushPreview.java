/*
 * An ImageView with a transparent background that draws one point at its centre in the paint it is
 * given, so that the dot shows the paint's width, colour and alpha.
 */
package ru.prinoto.stickman.editor.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

public class BrushPreview extends ImageView {
	
	private Paint mSamplePaint;
	
	public BrushPreview(Context context, AttributeSet attrs) {
		super(context, attrs);	
		setBackgroundColor(Color.TRANSPARENT);
	}

	public void setPaint(Paint paint) {
		mSamplePaint = paint;
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Until setPaint is called, only the image is drawn.
		if (mSamplePaint != null) {
			canvas.drawPoint(getWidth()/2, getHeight()/2, mSamplePaint);
		}
	}
}
