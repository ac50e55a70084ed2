/*
 * LinearLayout that paints a dark grey background and a vertical strip down its left edge, in the
 * colour given by its android:background attribute.
 */
package ru.prinoto.stickman.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.lansatro.animation2.R;

/**
 * Supports highlighting
 */
public class ContextPanelLayout extends LinearLayout {

    private int mHightlightColor;
    private float mLineWidth;
    private Paint mPaint = new Paint();
    private int mBgColor;

    public ContextPanelLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // LinearLayout skips onDraw by default; without this call the strip would never be
        // painted.
        setWillNotDraw(false);
        TypedArray a = context.obtainStyledAttributes(attrs, new int[] { android.R.attr.background });
        // A missing background attribute gives 0, which is fully transparent, so no strip shows.
        mHightlightColor = a.getColor(0, 0);
        a.recycle();
        mLineWidth = getResources().getDimension(R.dimen.frags_hl_line);

        mBgColor = getResources().getColor(com.lansatro.commons.R.color.dark_grey);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Filling the canvas covers whatever the background drawable painted before onDraw.
        canvas.drawColor(mBgColor);
        mPaint.setColor(mHightlightColor);
        canvas.drawRect(0, 0, mLineWidth, getHeight(), mPaint);
    }
}
