/*
 * Draws the background of mScene's current frame on white, scaled by the default multiplier and
 * shifted by the constant offsets, and passes the current move to the background drawer. Setting
 * an image only stores it and redraws, and commit does nothing.
 */
package ru.prinoto.stickman.background;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;

import ru.prinoto.stickman.units.BackgroundData;
import ru.prinoto.stickman.units.Scene;

public class BgMovingView extends PictureMoverView {

	public BgMovingView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		setBackgroundColor(Color.WHITE);
	}
	
	public Scene mScene;

	@Override
	public void setImageBitmap(Bitmap image) {
		mImage = image;
		invalidate();
	}

	@Override
	public void commit() {
		
	}

	@Override
	protected void onDraw(Canvas canvas) {

		// Without a scene nothing is drawn, not even the white fill.
		if (mScene == null) {
			return;
		}
		
		canvas.drawColor(Color.WHITE);
		mOpMatrix.setScale(mDefaultMultiplier, mDefaultMultiplier);
		mOpMatrix.postTranslate(mConstantXOffset, mConstantYOffset);
		canvas.setMatrix(mOpMatrix);
		
		BackgroundData.BgDrawer.draw(mScene.currentFrame().getBg(), canvas, mMove, mScene, null, null);

		
	}

}
