/*
 * Seek-bar hint. Every setup overload stores the same width, image and range text and anchors on
 * the view; the overloads differ only in how the offset and gravity are chosen.
 */
package ru.prinoto.stickman.tutorial;

import android.view.Gravity;
import android.view.View;

import com.lansatro.animation.R;
import com.lansatro.commons.utils.ScrProps;

public class SeekBarHint extends Hint {

    @Override
    public Hint setup(View v) {
        mWidth = v.getContext().getResources().getDimensionPixelSize(R.dimen.hint_width);
        // Shifts the popup left past both the view's left edge and the popup's own width. For
        // example, left 40 and width 200 give x = -240.
        this.x = -v.getLeft() - mWidth;
        // Moves the popup up by the view's height, then back down by a sixth of the screen height.
        this.y = -v.getHeight() + ScrProps.screenHeight / 6;
        mGravity = Gravity.LEFT;
        mImgRes = R.drawable.dtap;
        mStringRes = R.string.hint_seekbar_range;
        mAnchor = v;
        return this;
    }

    @Override
    public Hint setup(View v, int gravity) {
        mWidth = v.getContext().getResources().getDimensionPixelSize(R.dimen.hint_width);
        this.x = -v.getLeft() - mWidth;
        // Raises the popup by a third of the view's height.
        this.y = -v.getHeight() / 3;
        mGravity = gravity;
        mImgRes = R.drawable.dtap;
        mStringRes = R.string.hint_seekbar_range;
        mAnchor = v;
        return this;
    }

    @Override
    public Hint setup(View v, int gravity, int x, int y) {
        mWidth = v.getContext().getResources().getDimensionPixelSize(R.dimen.hint_width);
        this.x = x;
        this.y = y;
        mGravity = gravity;
        mImgRes = R.drawable.dtap;
        mStringRes = R.string.hint_seekbar_range;
        mAnchor = v;
        return this;
    }
}
