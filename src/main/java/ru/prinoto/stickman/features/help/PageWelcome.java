/*
 * Tutorial page with a row of police, robber and clown pictures moving right together as progress
 * grows. The police picture stays against the robber's left side, and the clown starts against its
 * right side.
 */
package ru.prinoto.stickman.features.help;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;

import com.lansatro.animation2.R;

class PageWelcome extends MovingView {

    Bitmap mRobber;
    Bitmap mPolice;
    Bitmap mClown;

    public PageWelcome(Context context) {
        super(context);
        mRobber = BitmapFactory.decodeResource(getResources(), R.drawable.welcome_rob, mBmOptions);
        mPolice = BitmapFactory.decodeResource(getResources(), R.drawable.welcome_police, mBmOptions);
        mClown = BitmapFactory.decodeResource(getResources(), R.drawable.welcome_clown, mBmOptions);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // BitmapFactory.decodeResource returns null when an image can't be decoded; here only the
        // police bitmap is checked before drawing.
        if (mPolice == null)
            return;

        // The divisions are done in int before the float assignment, so the results are truncated.
        float robberY = (getHeight() - mRobber.getHeight()) / 2;
        float robberX = (getWidth()/2 - mRobber.getWidth()) / 2;

        float clownX = robberX + mRobber.getWidth();
        float policeX = robberX - mPolice.getWidth();


        // At the end, the robber's right edge sits at the centre and the clown's left edge one
        // clown width right of the centre. Example: width 1000 and robber width 100 move the
        // robber from 200 to 400.
        float robberX2 = getWidth()/2 - mRobber.getWidth();
        float clownX2 = getWidth()/2 + mClown.getWidth();
        float policeX2 = robberX2 - mPolice.getWidth();

        canvas.drawBitmap(mPolice, policeX + (policeX2 - policeX) * mPos, robberY, null);
        canvas.drawBitmap(mRobber, robberX + (robberX2 - robberX) * mPos, robberY, null);
        canvas.drawBitmap(mClown, clownX + (clownX2 - clownX) * mPos, robberY, null);
    }


}
