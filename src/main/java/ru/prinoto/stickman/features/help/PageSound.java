/*
 * Tutorial page that sends a monster picture up and to the right until it sits just above the top
 * edge. Meanwhile its shadow slides right and down to the bottom edge.
 */
package ru.prinoto.stickman.features.help;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;

import com.lansatro.animation2.R;

class PageSound extends MovingView {

    Bitmap mMonster;
    Bitmap mShadow;

    public PageSound(Context context) {
        super(context);
        mMonster = BitmapFactory.decodeResource(getResources(), R.drawable.tut_sound_monster, mBmOptions);
        mShadow = BitmapFactory.decodeResource(getResources(), R.drawable.tut_sound_shadow, mBmOptions);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The monster-plus-shadow stack height is used to centre the pair vertically. Example:
        // height 600, monster 200 and shadow 50 give monsterFromY 175 and shadowFromY 435.
        int picHeight = mMonster.getHeight() + mShadow.getHeight();
        int monsterFromX = (getWidth()/2 - mMonster.getWidth()) / 2;
        // The int expression multiplies before dividing, so width 900 adds 600.
        int monsterToX = monsterFromX + (getWidth() * 2/3);
        int monsterFromY = (getHeight() - picHeight)/2;
        // Minus the monster height puts its bottom edge exactly at the top of the view.
        int monsterToY = -mMonster.getHeight();
        canvas.drawBitmap(mMonster, monsterFromX + (monsterToX - monsterFromX) * mPos, monsterFromY + (monsterToY - monsterFromY) * mPos, null);

        int shadowFromX = (getWidth()/2 - mShadow.getWidth()) / 2;
        int shadowToX = shadowFromX + getWidth() / 2;
        int shadowFromY = monsterFromY + picHeight + 10;
        int shadowToY = getHeight();
        canvas.drawBitmap(mShadow, shadowFromX + (shadowToX - shadowFromX) * mPos, shadowFromY + (shadowToY - shadowFromY) * mPos, null);
    }
}
