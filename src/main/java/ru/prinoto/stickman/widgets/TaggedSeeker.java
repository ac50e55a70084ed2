/*
 * Draws the view's tag as light grey bold text over a standard SeekBar, right-aligned near the end
 * of the track and slightly below its vertical middle.
 */
package ru.prinoto.stickman.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.SeekBar;

import com.lansatro.commons.utils.ScrProps;

/**
 * The tag of this view is displayed as an info on a seek bar.
 */
public class TaggedSeeker extends SeekBar {
    private Paint mPaint = new Paint();

    public TaggedSeeker(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setTextSize(14);
        mPaint.setAntiAlias(true);
        mPaint.setTypeface(Typeface.DEFAULT_BOLD);
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (isInEditMode()) {
            return;
        }
        // A tag must be set before the view draws, because a null tag throws here.
        String text = getTag().toString();
        Rect bounds = new Rect();
        mPaint.getTextBounds(text, 0, text.length(), bounds);
        // Right-aligns the text by subtracting the measured text width plus a scaled margin of 30
        // from the view width.
        int x = getWidth() - bounds.right - ScrProps.scale(30);
        int y = getHeight() / 2 + ScrProps.scale(5);
        mPaint.setColor(Color.parseColor("#cccccc"));
        canvas.drawText(text, x, y, mPaint);
    }
}
