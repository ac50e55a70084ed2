/*
 * Base for tutorial popups. A subclass's setup fills the protected anchor, width, offset, gravity
 * and text fields, and show then inflates the hint layout into a transparent PopupWindow that
 * outside touches can dismiss. One show drops the popup down from the anchor; the other places it
 * within the anchor's window.
 */
package ru.prinoto.stickman.tutorial;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lansatro.animation.R;

public abstract class Hint {

    protected View mAnchor;
    protected int mWidth;
    protected int x;
    protected int y;
    protected int mGravity;
    protected int mImgRes;
    protected int mStringRes;

    abstract public Hint setup(View v);
    abstract public Hint setup(View v, int gravity);
    abstract public Hint setup(View v, int gravity, int x, int y);

    /**
     * setup must run first, because the anchor, width, offsets, gravity and string resource used
     * here come from the fields it sets.
     */
    public void show(Context ctx) {
        PopupWindow ppw = new PopupWindow(ctx);

        View v = LayoutInflater.from(ctx).inflate(R.layout.hint_popup, null);
        ((TextView)v.findViewById(R.id.hint_image)).setText(mStringRes);
        ppw.setWidth(mWidth);
        ppw.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        ppw.setOutsideTouchable(true);
        ppw.setContentView(v);
        ppw.showAsDropDown(mAnchor, x, y, mGravity);
    }

    /**
     * The stored offset and gravity are ignored; the given where, x and y position the popup in
     * the window that holds the anchor.
     */
    public void show(Context ctx, int where, int x, int y) {
        PopupWindow ppw = new PopupWindow(ctx);

        View v = LayoutInflater.from(ctx).inflate(R.layout.hint_popup, null);
        ((TextView)v.findViewById(R.id.hint_image)).setText(mStringRes);
        ppw.setWidth(mWidth);
        ppw.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        ppw.setOutsideTouchable(true);
        ppw.setContentView(v);
        ppw.showAtLocation(mAnchor, where, x, y);
    }

}
