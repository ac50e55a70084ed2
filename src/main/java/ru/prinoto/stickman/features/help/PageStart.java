/*
 * Tutorial page that draws one static picture vertically centred, offset a quarter of the spare
 * width from the left; progress is ignored.
 */
package ru.prinoto.stickman.features.help;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;

import com.lansatro.animation2.R;

class PageStart extends MovingView {

    Bitmap mOscar;

    public PageStart(Context context) {
        super(context);
        mOscar = BitmapFactory.decodeResource(getResources(), R.drawable.tut_start_oscar, mBmOptions);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int dinoY = (getHeight() - mOscar.getHeight()) / 2;
        // Example: width 1000 and picture width 200 give x 200.
        int dinoX = (getWidth() - mOscar.getWidth()) / 4;
        canvas.drawBitmap(mOscar, dinoX, dinoY, null);
    }


}
