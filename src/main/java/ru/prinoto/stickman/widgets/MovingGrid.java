package ru.prinoto.stickman.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.lansatro.commons.utils.ScrProps;

/**
 * Class that represents a background grid for managing screens
 * 
 * The grid is shifted horizontally by the offset received through the handler.
 * As it extends RelativeLayout, you can place some elements on it.
 *
 */
public class MovingGrid extends RelativeLayout
{
	private UpdatingThread mThread;
	private Paint mPaint = new Paint();
	private static final int GRID_LIGHT_COLOR = Color.parseColor("#f0f0f0");
	private static final int GRID_DARK_COLOR = Color.parseColor("#dce5f1");
		
	private float mCounter;
	private Matrix mMatrix = new Matrix();
	
	private int mOffset = 0;
	/**
	 * Each message adds twice its what value to the horizontal offset; onDraw shifts the grid left
	 * by that offset.
	 */
	public Handler mBgHandler;

	/**
	 * C'tor
	 * 
	 * @param context
	 * @param attrs
	 */
	public MovingGrid(Context context, AttributeSet attrs)
	{
		super(context, attrs);		
		mPaint.setAntiAlias(true);
		
		// The grid spacing is derived from the screen size, so a zero size would make the spacing
		// zero and the division in onDraw fail.
		if (ScrProps.screenWidth == 0) {
			// ScrProps are not initialized
			ScrProps.screenWidth = 320; // just to avoid division by zero
			ScrProps.screenHeight = 480;
		}
		
		mBgHandler = new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				mOffset += msg.what  * 2;
				return true;
			}
		});
	}

	public void startGridAnimation() {		
		mThread = new UpdatingThread();
		mThread.start();	
	}
	
	/**
	 * Must only follow startGridAnimation; with no running thread mThread is null here.
	 */
	public void stopGridAnimation() {
		mThread.interrupt();
		mThread = null;
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);		
		
		canvas.save();
		
		mMatrix.setTranslate(-mOffset, 0);
		canvas.setMatrix(mMatrix);
		
		int minSize = Math.min(ScrProps.screenWidth, ScrProps.screenHeight);		
		int maxSize = Math.max(ScrProps.screenWidth, ScrProps.screenHeight);

		// spacing between grid lines
		final int grid_quant_x = minSize / 40; 		
		int quant_y_count = maxSize / grid_quant_x;

		
		// Vertical lines run from 30 spacings left of the origin to 119 to the right, covering the
		// area exposed when the grid is shifted; every tenth line is dark.
		for (int i = -30; i < 120; i++) {
			if (i%10 == 0) mPaint.setColor(GRID_DARK_COLOR);
			else mPaint.setColor(GRID_LIGHT_COLOR);
			
			canvas.drawLine(grid_quant_x*i, 0, grid_quant_x*i, ScrProps.screenHeight, mPaint);
		}
		
		for (int i = 1; i < quant_y_count; i++) {
			if (i%10 == 0) mPaint.setColor(GRID_DARK_COLOR);
			else mPaint.setColor(GRID_LIGHT_COLOR);
			// Horizontal lines extend half a screen width beyond each side so shifted content
			// stays covered.
			canvas.drawLine(-ScrProps.screenWidth/2, grid_quant_x*i, ScrProps.screenWidth*3/2, grid_quant_x*i, mPaint);			
		}

		canvas.restore();
	}

	/**
	 * This thread moves the counter to the left from center by half of screen width,
	 * then back to center, and requests a redraw on every step.
	 */
	private class UpdatingThread extends Thread {
		boolean mLeft = true;
		
		@Override
		public void run() {			
			try {
				// Interrupting the thread ends the loop, either through the flag check or by the
				// sleep throwing.
				while (!isInterrupted()) {
					if (mLeft) { // to left from center
						mCounter-=0.3;
						// The counter turns back once it passes minus half the screen width and
						// again once it rises above zero.
						if (mCounter < -ScrProps.screenWidth/2) {
							mLeft = false;
						}
					} else {	// back to center
						mCounter+=0.3;
						if (mCounter > 0) {
							mLeft = true;
						}							
					}
					
					postInvalidate();
					Thread.sleep(50);
				}
			}
			catch (InterruptedException e) {				
			}
		} 
	}
	
}
