/*
 * Tutorial page where a hearts picture rises from over a fixed phone picture to above the top
 * edge. Both pictures are centred horizontally in the left half of the view.
 */
package ru.prinoto.stickman.features.help;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;

import com.lansatro.animation2.R;

class PageShare extends MovingView {

    Bitmap mPhone;
    Bitmap mHearts;

    public PageShare(Context context) {
        super(context);
        mPhone = BitmapFactory.decodeResource(getResources(), R.drawable.tut_share_screen, mBmOptions);
        mHearts = BitmapFactory.decodeResource(getResources(), R.drawable.tut_share_hearts, mBmOptions);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int phoneY = (getHeight() - mPhone.getHeight()) / 2;
        int phoneX = (getWidth()/2 - mPhone.getWidth()) / 2;

        int heartsX = (getWidth()/2 - mHearts.getWidth()) / 2;
        int heartsY1 = mHearts.getHeight()/2 + phoneY;
        // The end y is minus twice the hearts height, so at progress 1 the picture sits fully
        // above the view.
        int heartsY2 = mHearts.getHeight() *-2;
        canvas.drawBitmap(mHearts, heartsX, heartsY1 + (heartsY2 - heartsY1) * mPos, null);
        // The phone is drawn after the hearts so it covers them where they overlap.
        canvas.drawBitmap(mPhone, phoneX, phoneY, null);
    }
}
