/*
 * Crop tool with a fixed-size window centred on the screen. The whole scene is drawn at half size
 * around the centre, so parts of the image outside the window stay visible under a dark mask, with
 * a yellow frame and a size label. Only panning and pinch scaling are active. crop switches to
 * preview mode and redraws into a bitmap the size of the window.
 */
package ru.prinoto.stickman.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.util.AttributeSet;

import com.lansatro.commons.utils.ScrProps;

public class BgCropper2 extends AbstractCropper {

    Matrix mDrawMatrix = new Matrix();

    private Paint mMaskPaint;
    private Paint mTextPaint;
    private float mMaskOffsetX;
    private float mMaskOffsetY;
    private Path mClipPath;
    private float mCropWidth;
    private float mCropHeight;
    private boolean mPreview = false;
    private Paint mFramePaint;
    protected float mConstScale = 0.5f;

    public BgCropper2(Context context, AttributeSet attrs) {
        super(context, attrs);
        mMultitouchRotating = false;

        // The window starts as large as the screen.
        mCropWidth = ScrProps.screenWidth / 1.0f;
        mCropHeight = ScrProps.screenHeight / 1.0f;

        init();
        updateMatrix(true);
    }

    /**
     * Rebuilds the paints and clip path for the new size; the window stays centred on the screen.
     */
    public void setCropSize(int width, int height) {
        mCropWidth = width;
        mCropHeight = height;
        init();
    }

    @Override
    protected void init() {
        super.init();

        mMaskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mMaskPaint.setColor(Color.BLACK);
        mMaskPaint.setAlpha(150);

        mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mTextPaint.setColor(Color.YELLOW);
        mTextPaint.setTextSize(32);

        mFramePaint = new Paint();
        mFramePaint.setStyle(Paint.Style.STROKE);
        mFramePaint.setStrokeWidth(4);
        mFramePaint.setAntiAlias(true);
        mFramePaint.setColor(Color.YELLOW);

        // Top-left corner of the window: a 1080x1920 screen and a 720x1280 window give (180, 320).
        mMaskOffsetX = mCenterX - mCropWidth / 2;
        mMaskOffsetY = mCenterY - mCropHeight / 2;

        mClipPath = new Path();
        mClipPath.moveTo(mMaskOffsetX, mMaskOffsetY);
        mClipPath.lineTo(mMaskOffsetX + mCropWidth, mMaskOffsetY);
        mClipPath.lineTo(mMaskOffsetX + mCropWidth, mMaskOffsetY + mCropHeight);
        mClipPath.lineTo(mMaskOffsetX, mMaskOffsetY + mCropHeight);
        mClipPath.close();
    }

    @Override
    protected void onDraw(Canvas canvas) {

        // we're in edit mode
        if (isInEditMode()) {
            return;
        }

        if (!mPreview) {
            // Scales by 0.5, then shifts by a quarter of the screen, so the screen centre (540,
            // 960) stays in place while everything shrinks toward it.
            mDrawMatrix.setScale(mConstScale, mConstScale);
            mDrawMatrix.postTranslate(ScrProps.screenWidth * mConstScale / 2,
                    ScrProps.screenHeight * mConstScale / 2);

            canvas.setMatrix(mDrawMatrix);
        }

        super.onDraw(canvas);

        if (!mPreview) {
            // overlay
            mClipPath.setFillType(Path.FillType.INVERSE_EVEN_ODD);
            canvas.drawPath(mClipPath, mMaskPaint);
            mClipPath.setFillType(Path.FillType.EVEN_ODD);
            canvas.drawPath(mClipPath, mFramePaint);

            String string = (int) mCropWidth + " x " + (int) mCropHeight;
            Rect dst = new Rect();
            mTextPaint.getTextBounds(string, 0, string.length(), dst);
            // Places the label's bottom-right corner 10 pixels inside the window's bottom-right
            // corner.
            canvas.drawText(string,
                    mMaskOffsetX + mCropWidth - dst.right - 10,
                    mMaskOffsetY + mCropHeight - dst.bottom - 10,
                    mTextPaint);
        }
    }

    @Override
    public Bitmap crop() {
        // The result is the window size, with the fractions cut off.
        Bitmap res = Bitmap.createBitmap((int) mCropWidth, (int) mCropHeight, Bitmap.Config.ARGB_8888);
        Canvas cr = new Canvas(res);

        Matrix m = new Matrix();
        // Preview mode skips the half-size matrix, so this translation alone moves the window's
        // top-left to the bitmap origin.
        m.setTranslate(-mMaskOffsetX, -mMaskOffsetY);
        cr.setMatrix(m);

        // These changes are not undone here, so later onDraw calls also skip the overlay and draw
        // the mask transparent.
        mMaskPaint.setAlpha(0);
        mPreview = true;

        onDraw(cr);

        return res;
    }

}
