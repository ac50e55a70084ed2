/*
 * Tutorial page that slides a dinosaur picture right and a frame picture left to the view's edge
 * as progress goes from 0 to 1.
 */
package ru.prinoto.stickman.features.help;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;

import com.lansatro.animation2.R;

class PageChars extends MovingView {

    Bitmap mDinoFrame;
    Bitmap mDino;

    public PageChars(Context context) {
        super(context);

        mDinoFrame = BitmapFactory.decodeResource(getResources(), R.drawable.tut_frames_parts, mBmOptions);
        mDino = BitmapFactory.decodeResource(getResources(), R.drawable.tut_chars_dino, mBmOptions);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int dinoY = (getHeight() - mDino.getHeight()) / 2;
        int fromX = getWidth() / 2 - mDino.getWidth();
        // Example: width 1000 and dino width 200 give fromX 300 and toX 800, so the dino moves
        // from 300 to 800.
        int toX = getWidth() / 2 + fromX;
        canvas.drawBitmap(mDino, fromX + (toX - fromX) * mPos, dinoY, null);

        int frameY = (getHeight() - mDinoFrame.getHeight()) / 2;
        // The frame starts with its right edge at the dino's horizontal centre and ends with its
        // left edge at x 0.
        int fromFX = fromX + (mDino.getWidth() / 2) - mDinoFrame.getWidth();
        int toFX = 0;
        canvas.drawBitmap(mDinoFrame, fromFX + (toFX - fromFX) * mPos, frameY, null);
    }


}
