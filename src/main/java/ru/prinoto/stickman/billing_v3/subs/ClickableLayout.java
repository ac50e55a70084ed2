/*
 * A LinearLayout that fires its click listener as soon as a touch goes down, without waiting for
 * the tap to finish.
 */
package ru.prinoto.stickman.billing_v3.subs;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

public class ClickableLayout extends LinearLayout {

    private View.OnClickListener onClickListener;

    public ClickableLayout(Context context) {
        super(context);
    }

    public ClickableLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning true on ACTION_DOWN claims the gesture, and later events of that gesture do
        // not call the listener again. Without a listener, touches get the normal LinearLayout
        // handling.
        if (onClickListener != null && event.getAction() == MotionEvent.ACTION_DOWN) {
            onClickListener.onClick(this);
            return true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    public void setOnClickListener(@Nullable OnClickListener onClickListener) {
        // The listener is only stored here and is not passed to super.
        this.onClickListener = onClickListener;
    }
}
