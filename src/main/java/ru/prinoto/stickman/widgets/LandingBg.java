/*
 * Paints the app background in two tiled bands: a header band whose height follows the head
 * bitmap, and a main band filling the rest. A half-transparent grey line separates them, and the
 * head bitmap is drawn over the header's top-left corner.
 */
package ru.prinoto.stickman.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.lansatro.animation.R;

/**
 * Class to draw graphic background of the application
 *
 */
public class LandingBg  extends ImageView {
	
	// for internal use
	private Rect mBounds = new Rect();
	private Paint mPaint = new Paint();
	private Bitmap mHead = BitmapFactory.decodeResource(getResources(), R.drawable.header_head);
	/**
	 * Integer arithmetic gives 105/120 of the bitmap height, so a 120 px bitmap gives 105, and the
	 * head drawn at y = 5 overhangs the separator.
	 */
	private int mHeaderHeight = 105 * mHead.getHeight() / 120;
	private BitmapDrawable mHeaderBg = (BitmapDrawable)getResources().getDrawable(R.drawable.bg_pattern_tile_header);
	private BitmapDrawable mMainBg = (BitmapDrawable)getResources().getDrawable(R.drawable.bg_pattern_tile);

	public LandingBg(Context context) {
		super(context);
	}
	
	public LandingBg(Context context, AttributeSet attrs) {
		super(context, attrs);
	}	
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		mBounds.left = 0;
		mBounds.right = getWidth();
		mBounds.top = 0;
		mBounds.bottom = mHeaderHeight;
		mHeaderBg.setBounds(mBounds);
		mHeaderBg.draw(canvas);
							
		mBounds.left = 0;
		mBounds.right = getWidth();
		mBounds.top = mHeaderHeight;
		mBounds.bottom = getHeight();
		mMainBg.setBounds(mBounds);
		mMainBg.draw(canvas);
		
		// separator between two parts
		mPaint.setColor(0xff444444);
		// setAlpha after setColor replaces the colour's opaque alpha, which is why it is reset to
		// 255 below before the head is drawn.
		mPaint.setAlpha(128);
		mPaint.setStrokeWidth(2);
		canvas.drawLine(0, mHeaderHeight, getWidth(), mHeaderHeight, mPaint);
		
		mPaint.setAlpha(255);
		canvas.drawBitmap(mHead, 15, 5, mPaint);			
	}
	
}
