/*
 * Tutorial page that moves a police picture and a roma picture right toward the three-quarter mark
 * of the width, while the police picture also sinks by 100 pixels.
 */
package ru.prinoto.stickman.features.help;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;

import com.lansatro.animation2.R;

class PageFaces extends MovingView {

    Bitmap mRoma;
    Bitmap mPolice;

    public PageFaces(Context context) {
        super(context);

        mRoma = BitmapFactory.decodeResource(getResources(), R.drawable.tut_faces_roma, mBmOptions);
        mPolice = BitmapFactory.decodeResource(getResources(), R.drawable.tut_faces_police, mBmOptions);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int toX = getWidth()/4*3;
        int policeY = (getHeight() - mPolice.getHeight()) / 2;
        // Example: width 800 gives toX 600 and romaFromX 200, and the police picture starts 50
        // pixels plus its own width left of that.
        int romaFromX = (getWidth()/2) / 2;
        int fromX = romaFromX - mPolice.getWidth() - 50;
        int policeToX = toX - mPolice.getWidth()/2;
        // The y term reduces to policeY + 100 * mPos, so the police picture ends 100 pixels lower.
        canvas.drawBitmap(mPolice, fromX + (policeToX - fromX) * mPos, policeY + (policeY + 100 - policeY) * mPos, null);

        int romaToX = toX - mRoma.getWidth();
        // Roma's y is fixed, based on the police picture's height rather than its own.
        canvas.drawBitmap(mRoma, romaFromX + (romaToX - romaFromX) * mPos, policeY + 50, null);
    }
}
