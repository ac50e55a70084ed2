/*
 * Draws a horizontally scrolling strip of vertical frame bars over a dark shade, highlights one
 * frame and prints its speed as a percentage. setGrid flattens the grid points into line segments.
 * hlIndex moves the strip so the chosen bar sits at the view's centre, and returns that shift so a
 * caller can move other content by the same amount. onDraw reads the segments, the offset and the
 * highlight index, and the view consumes every touch.
 */
package ru.prinoto.stickman.features.effects.varspeed;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.lansatro.animation2.R;
import com.lansatro.commons.utils.ScrProps;
import com.lansatro.commons.utils.StaticContextHolder;

import java.util.Locale;

public class Bars extends ImageView {

    public final static float SPAN = 50;
    private static final int BG_SHADE = Color.parseColor("#55111111");
    private static final String mStringFormat = StaticContextHolder.mCtx.getString(R.string.varspeed_text);
    public GridPoint[] mGrid;
    private float[] mVBars;
    public float X_OFFSET = 0;
    public int mHlFrameIndex = -1;

    private Paint mPaint = new Paint();

    static class GridPoint {
        float barX;
        int index;
        float speed;
    }

    public Bars(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setColor(Color.WHITE);
        mPaint.setStrokeWidth(3);
        mPaint.setTextSize(26);
        mPaint.setTypeface(Typeface.DEFAULT_BOLD);
    }


    public void setGrid(GridPoint[] g) {
        mGrid = g;
        // Each bar takes four floats (x0, y0, x1, y1), the layout drawLines expects. The height is
        // read at this moment, so a grid set before layout gives zero-length bars.
        mVBars = new float[mGrid.length * 4];
        for (int i=0; i<mGrid.length; i++) {
            mVBars[i*4 + 0] = mGrid[i].barX;
            mVBars[i*4 + 1] = 0;
            mVBars[i*4 + 2] = mGrid[i].barX;
            mVBars[i*4 + 3] = getHeight();
        }
        invalidate();
    }


    public float hlIndex(int i) {
        mHlFrameIndex = i;
        if (mGrid == null) {
            return 0;
        }
        float prev = X_OFFSET;
        // The spacing comes from the first two bars, so even spacing and at least two points are
        // assumed. Example: bars at 0 and 50, view width 400, i = 3 gives an offset of 200 - 150 =
        // 50.
        float span = mGrid[1].barX - mGrid[0].barX;
        X_OFFSET = (getWidth() / 2f) - i * span;
        return X_OFFSET - prev;
    }
    
    public int centerX () {
        return getWidth() / 2;
    }


    @Override
    protected void onDraw(Canvas canvas) {
        canvas.save();
        canvas.translate(X_OFFSET, 0);
        canvas.drawColor(BG_SHADE);
        int span = 60;
        span = ScrProps.scale(span);
        // Bars show only inside a band of scaled height 60 centred vertically. The band is
        // unbounded horizontally because the canvas is translated.
        canvas.clipRect(-Integer.MAX_VALUE, getHeight()/2 - span / 2, Integer.MAX_VALUE, getHeight()/2 + span / 2);
        mPaint.setColor(Color.WHITE);
        mPaint.setStrokeWidth(4);
        if (mVBars != null) {
            canvas.drawLines(mVBars, mPaint);
        }
        mPaint.setStyle(Paint.Style.FILL);
        int i = mHlFrameIndex;
        if (i != -1) {
            // The highlight fills from bar i to bar i + 1 (floats i*4 and i*4+6, i*4+7), so the
            // last bar never gets a rectangle.
            if (i * 4 + 7 < mVBars.length)
                canvas.drawRect(mVBars[i * 4], mVBars[i * 4 + 1],
                    mVBars[i * 4 + 6], mVBars[i * 4 + 7], mPaint);
        }
        String text = "";
        if (mGrid != null && mHlFrameIndex > -1 && mHlFrameIndex < mGrid.length) {
            GridPoint point = mGrid[mHlFrameIndex];
            // Frame numbers are shown one-based, as i+1 and i+2. The percentage is the inverse of
            // speed: a speed of 2 shows 50%, and 0.5 shows 200%.
            text = String.format(Locale.getDefault(), mStringFormat, mHlFrameIndex + 1, mHlFrameIndex + 2, (int) (1f / point.speed * 100)) + "%";
        }
        float w = mPaint.measureText(text);
        // The canvas is restored before the text is drawn, so the label is neither shifted nor
        // clipped and stays centred on the view.
        canvas.restore();
        mPaint.setTextSize(40);
        mPaint.setAlpha(128);
        canvas.drawText(text, centerX() - w / 2f, getHeight() * 3/4f + 100, mPaint);
    }

    public GridPoint[] getGrid() {
        return mGrid;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every touch is consumed here, so none passes through to views underneath.
        return true;
    }
}
