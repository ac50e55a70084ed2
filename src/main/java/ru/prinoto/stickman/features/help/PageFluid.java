/*
 * A help page view that draws one bitmap, slid horizontally according to the base class's progress
 * value mPos.
 */
package ru.prinoto.stickman.features.help;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;

import com.lansatro.animation2.R;

/**
 * Help page "fluid": the white stickmen glide from the left half of the page to the right half.
 */
class PageFluid extends MovingView {

    Bitmap mStickmans;

    public PageFluid(Context context) {
        super(context);
        // Decoded once here with the base class's mBmOptions, not on every draw.
        mStickmans = BitmapFactory.decodeResource(getResources(), R.drawable.tut_white_stickmans, mBmOptions);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Vertically centred in the view.
        int y = (getHeight() - mStickmans.getHeight()) / 2;
        // Centred in the left half at the start and in the right half at the end.
        int fromX = (getWidth() / 2 - mStickmans.getWidth()) / 2;
        int toX = fromX + getWidth() / 2;
        // For a width of 800 and a 200-pixel bitmap, fromX is 100 and toX is 500, so an mPos of
        // 0.5 draws at x 300.
        canvas.drawBitmap(mStickmans, fromX + (toX - fromX) * mPos, y, null);
    }
}
