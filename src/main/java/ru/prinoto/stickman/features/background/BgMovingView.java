/*
 * A view that draws the current frame's background of a Scene through the inherited gesture
 * handling, using the shared move and a canvas matrix built from the default multiplier and the
 * constant offsets. Nothing is drawn while mScene is null.
 */
package ru.prinoto.stickman.features.background;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;

import ru.prinoto.stickman.units.BackgroundData;
import ru.prinoto.stickman.units.Scene;

/**
 * Just handle mBgMove transformation matrix 
 *
 */
public class BgMovingView extends PictureMoverView {

    public Scene mScene;

    public BgMovingView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    /**
     * Stores the bitmap in mImage and redraws, bypassing ImageView's own image handling; this
     * class's onDraw never reads mImage.
     */
    public void setImageBitmap(Bitmap bm) {
        mImage = bm;
        invalidate();
    }
    
    protected void onDraw(Canvas canvas) {
        if (mScene == null)
            return;
        
        // Scale first, then offset, so the constant offsets are applied in screen pixels and are
        // not multiplied.
        mOpMatrix.setScale(mDefaultMultiplier, mDefaultMultiplier);
        mOpMatrix.postTranslate(mConstantXOffset, mConstantYOffset);
        canvas.setMatrix(mOpMatrix);
        BackgroundData.BgDrawer.draw(mScene.currentFrame().getBg(), canvas, mMove, mScene, null, null);
    }
    
    
    public void commit() {
    }
}
