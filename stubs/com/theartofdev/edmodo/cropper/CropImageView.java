/*
 * Stand-in for com.theartofdev.edmodo.cropper.CropImageView (the edmodo cropper is not served): a
 * plain view that shows a bitmap with a crop rectangle, whose nearest corner follows a drag, and
 * reports the rectangle's corners in the bitmap's pixels.
 */
package com.theartofdev.edmodo.cropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Shows a bitmap, fitted and centred, with a crop rectangle that starts as the whole bitmap.
 */
public class CropImageView extends View {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /** The crop rectangle in bitmap pixels. */
    private final RectF mCrop = new RectF();
    private final Matrix mToView = new Matrix();
    private final Matrix mToBitmap = new Matrix();
    private Bitmap mBitmap;
    /** The dragged corner, 0..3 clockwise from the top left, or -1. */
    private int mCorner = -1;

    public CropImageView(Context context) {
        this(context, null);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        // XML attributes such as the library's guidelines or aspect ratio are ignored here.
        super(context, attrs);
        mPaint.setStrokeWidth(3);
    }

    /** Shows a bitmap; the crop rectangle becomes the whole bitmap. */
    public void setImageBitmap(Bitmap bitmap) {
        mBitmap = bitmap;
        if (bitmap != null) {
            // The crop starts as the whole bitmap here; the library insets its starting window, by
            // default a tenth on each side.
            mCrop.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
        } else {
            mCrop.setEmpty();
        }
        invalidate();
    }

    /**
     * @return the crop rectangle's corners in bitmap pixels as x,y pairs: top left, top right,
     *         bottom right, bottom left
     */
    public float[] getCropPoints() {
        return new float[] {mCrop.left, mCrop.top, mCrop.right, mCrop.top,
                mCrop.right, mCrop.bottom, mCrop.left, mCrop.bottom};
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mBitmap == null) {
            return;
        }
        updateMatrices();
        canvas.drawBitmap(mBitmap, mToView, null);
        RectF crop = new RectF();
        mToView.mapRect(crop, mCrop);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(0x80000000);
        canvas.drawRect(0, 0, getWidth(), crop.top, mPaint);
        canvas.drawRect(0, crop.bottom, getWidth(), getHeight(), mPaint);
        canvas.drawRect(0, crop.top, crop.left, crop.bottom, mPaint);
        canvas.drawRect(crop.right, crop.top, getWidth(), crop.bottom, mPaint);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setColor(Color.WHITE);
        canvas.drawRect(crop, mPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mBitmap == null || !isEnabled()) {
            return false;
        }
        updateMatrices();
        float[] p = {event.getX(), event.getY()};
        mToBitmap.mapPoints(p);
        float x = Math.max(0, Math.min(p[0], mBitmap.getWidth()));
        float y = Math.max(0, Math.min(p[1], mBitmap.getHeight()));
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Only the nearest corner is dragged here; the library also drags edges and moves
                // the whole window.
                mCorner = nearestCorner(x, y);
                return true;
            case MotionEvent.ACTION_MOVE:
                moveCorner(x, y);
                invalidate();
                return true;
            default:
                mCorner = -1;
                return true;
        }
    }

    private int nearestCorner(float x, float y) {
        float[] pts = getCropPoints();
        int nearest = 0;
        float best = Float.MAX_VALUE;
        for (int i = 0; i < 4; i++) {
            float d = (pts[2 * i] - x) * (pts[2 * i] - x) + (pts[2 * i + 1] - y) * (pts[2 * i + 1] - y);
            if (d < best) {
                best = d;
                nearest = i;
            }
        }
        return nearest;
    }

    /** Moves the dragged corner, keeping the rectangle at least one pixel wide and high. */
    private void moveCorner(float x, float y) {
        if (mCorner == 0 || mCorner == 3) {
            mCrop.left = Math.min(x, mCrop.right - 1);
        } else if (mCorner >= 0) {
            mCrop.right = Math.max(x, mCrop.left + 1);
        }
        if (mCorner == 0 || mCorner == 1) {
            mCrop.top = Math.min(y, mCrop.bottom - 1);
        } else if (mCorner >= 0) {
            mCrop.bottom = Math.max(y, mCrop.top + 1);
        }
    }

    private void updateMatrices() {
        mToView.setRectToRect(new RectF(0, 0, mBitmap.getWidth(), mBitmap.getHeight()),
                new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
        mToView.invert(mToBitmap);
    }
}
