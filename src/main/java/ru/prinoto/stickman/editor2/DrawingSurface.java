/*
 * Provides a zoomable, pannable drawing view that forwards single-finger touches, mapped into
 * scene coordinates, to the current tool from ToolsManager, and renders the scene held by the
 * shared CommandsManager. Each frame, onDraw applies either the navigation matrix or a temporary
 * mAdditMat, then draws the background, grid, border, the centered image, the commands, a
 * bone-length guide line and an optional overlay. crop() sets mAdditMat to a translation, renders
 * through onDraw, and cuts the result with the alpha mask loaded by setMaskBitmap. Pinch zoom runs
 * through the nested scale listener; double taps go to the current tool.
 */
package ru.prinoto.stickman.editor2;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.Environment;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import com.lansatro.commons.utils.ScrProps;
import com.lansatro.fingerpaint.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import ru.prinoto.stickman.editor2.tools.ToolsManager;
import ru.prinoto.stickman.editor2.vector.CommandsManager;
import ru.prinoto.stickman.editor2.widget2.core.NavigableView;

public class DrawingSurface extends NavigableView {

    private CommandsManager mCommandManager;
    private SceneScaleGestureListener mGestListener;
    private boolean mStopDrawing;
    private GestureDetector mGestureDetector;

    public boolean mMovingCanvas;
    public boolean mNoMultitouch;
    public boolean mDrawBackground;
    public int mSystemBackground = Color.parseColor("#545454");
    private Paint mClearPaint;

    public Matrix mAdditMat;
    private DrawingSurfaceListener mSimpleListener;
    private float mLastX = -Float.MIN_VALUE;
    private float mLastY = -Float.MIN_VALUE;
    private Path mClipPath;

    public OnTouch mOnTouchListener;

    private Paint mEdgePaint;
    private Paint mFramePaint;
    private Bitmap mBm;
    Bitmap pMask;

    private ScaleGestureDetector mScaleDetector;
    private Paint mMaskPaint;
    private Bitmap mMask;
    private Bitmap mTop;
    private int mMaskOffsetX;
    private int mMaskOffsetY;
    public boolean mMakeScreenshot;
    int mScreenShotCount;

    private boolean mCropMode;

    private float[] mMatrixData;

    /**
     * Both constructors set the same defaults: zoom limited between 0 and 5, canvas moving allowed
     * and background drawn; init() must run last because it builds the paints, detectors and mask.
     */
    public DrawingSurface(Context context) {
        super(context);
        mMatrixData = new float[9];
        mSimpleListener = new DrawingSurfaceListener();
        mCommandManager = CommandsManager.sInstance;
        mMakeScreenshot = false;
        mScreenShotCount = 0;
        MAX_ZOOM = 5;

        mCropMode = true;

        MIN_ZOOM = 0;
        mMovingCanvas = true;
        mNoMultitouch = true;
        mDrawBackground = true;
        init();
    }

    public DrawingSurface(Context context, AttributeSet attrs) {
        super(context, attrs);
        mMatrixData = new float[9];
        MAX_ZOOM = 5;
        MIN_ZOOM = 0;
        mMovingCanvas = true;
        mNoMultitouch = true;
        mDrawBackground = true;

        mCropMode = true;

        mCommandManager = CommandsManager.sInstance;
        mSimpleListener = new DrawingSurfaceListener();

        mMakeScreenshot = false;
        mScreenShotCount = 0;
        init();
    }

    @Override
    protected void init() {
        super.init();

        mFramePaint = new Paint();
        mFramePaint.setColor(Color.GREEN);
        mFramePaint.setStyle(Paint.Style.STROKE);

        mClearPaint = new Paint();
        mClearPaint.setColor(Color.RED);
        mClearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));

        mEdgePaint = new Paint();
        mEdgePaint.setColor(Color.WHITE);
        mEdgePaint.setAntiAlias(true);
        mEdgePaint.setStrokeWidth(3);

        // The scale listener scales relative to a matrix snapshot taken when the pinch begins, so
        // each step does not compound on the previous one.
        mScaleDetector = new ScaleGestureDetector(getContext(), new SceneScaleGestureListener());

        mGestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // Converts the tap from view pixels into scene coordinates before handing it to
                // the tool, the same mapping the touch listener uses.
                float[] p = {e.getX(), e.getY()};
                inverseTransform(p);

                ToolsManager.getCurrentTool().onDoubleTap(new PointF(p[0], p[1]));

                return true;
            }
        });

        mMaskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mMaskPaint.setColor(Color.BLACK);
        mMaskPaint.setAlpha(150);

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        // The mask is decoded as ARGB_8888 so that setMaskBitmap can take its alpha channel.
        Bitmap original = BitmapFactory.decodeResource(getResources(), R.drawable.face_mask, options);
        setMaskBitmap(original);
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event == null) {
            return true;
        }

        // A double tap consumed here never reaches the tool's down, move and up handlers.
        if (mGestureDetector.onTouchEvent(event)) {
            return true;
        }

        float x = event.getX();
        float y = event.getY();

        // Touches with two or more pointers are reported as unhandled and skip the tool handlers
        // entirely.
        if (event.getPointerCount() >= 2) {
            return false;
        }

        return mSimpleListener.onTouch(this, event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (isInEditMode()) {
            canvas.drawColor(Color.BLUE);
            return;
        }

        // ПРИМЕНЕНИЕ МАТРИЦЫ
        if (mAdditMat == null) {
            // mInvertMatrix is recomputed every frame so that inverseTransform matches what is
            // currently shown; the first matrix entry (horizontal scale) is passed on so commands
            // can adapt to the zoom.
            canvas.setMatrix(mMatrix);

            mMatrix.invert(mInvertMatrix);
            mMatrix.getValues(mMatrixData);

            mCommandManager.setScaleFactor(mMatrixData[0]);

        } else {
            // While mAdditMat is set (only during crop), the navigation matrix is bypassed and the
            // inverse matrix and scale factor stay unchanged.
            canvas.setMatrix(mAdditMat);
        }

        if (mDrawBackground) {
            // The gray background, grid and border appear only when the state's fill color is 0;
            // any other fill color leaves them out.
            if (mCommandManager.getState().getFillColor() == 0) {
                canvas.drawColor(mSystemBackground);
                drawGrid(canvas);
                drawBorder(canvas);
            }
        }

        if (mBm != null) {
            // Centers the image in scene coordinates, e.g. a 1080x540 image on a 1080x1920 screen
            // is placed at (0, 690).
            int centroidX = ScrProps.screenWidth / 2 - mBm.getWidth() / 2;
            int centroidY = ScrProps.screenHeight / 2 - mBm.getHeight() / 2;

            canvas.drawBitmap(mBm,
                centroidX,
                centroidY,
                null);
        }

        if (mAdditMat == null) {
            // The crop render uses drawCommandsOnly, so whatever draw adds beyond the commands is
            // absent from the cut result.
            mCommandManager.draw(canvas);
        } else {
            mCommandManager.drawCommandsOnly(canvas);
        }

        // SCREENSHOT
        if (mMakeScreenshot) {
            // The screenshot is rendered onto its own untransformed canvas after a redraw,
            // independent of the view's matrix, and is saved as scrN.png in external storage with
            // an increasing counter; the flag is cleared so it fires once per request.
            Bitmap capture = Bitmap.createBitmap(ScrProps.screenWidth, ScrProps.screenHeight, Bitmap.Config.ARGB_8888);
            Canvas scrCnvs = new Canvas(capture);

            mCommandManager.redraw();
            mCommandManager.draw(scrCnvs);

            File dest = new File(Environment.getExternalStorageDirectory(), "scr" + mScreenShotCount++ + ".png");

            try (FileOutputStream fos = new FileOutputStream(dest)) {
                capture.compress(Bitmap.CompressFormat.PNG, 100, fos);
            } catch (IOException e) {
                Log.e("DrawingSurface", "Failed to save a screenshot", e);
            }
            mMakeScreenshot = false;
        }

        // SCREENSHOT END

        Point[] pts = edgeDrawingPoints();
        if (pts != null) {
            // The guide line is drawn twice, 4 px black and then 2 px white over it, so it shows a
            // dark outline on any background.
            mEdgePaint.setColor(Color.BLACK);
            mEdgePaint.setStrokeWidth(4);
            canvas.drawLine(pts[0].x, pts[0].y, pts[1].x, pts[1].y, mEdgePaint);
            mEdgePaint.setColor(Color.WHITE);
            mEdgePaint.setStrokeWidth(2);
            canvas.drawLine(pts[0].x, pts[0].y, pts[1].x, pts[1].y, mEdgePaint);

        }

        if (pMask != null) {
            canvas.drawBitmap(pMask, 0, 0, mFramePaint);
        }

    }

    /**
     * Outlines the screen-sized scene area with a faint white stroke (alpha 32); it shares
     * mEdgePaint, so its color, alpha and stroke style carry over to later uses of that paint.
     */
    private void drawBorder(Canvas canvas) {
        mEdgePaint.setColor(Color.WHITE);
        mEdgePaint.setAlpha(32);
        mEdgePaint.setStyle(Paint.Style.STROKE);

        canvas.drawRect(0, 0, ScrProps.screenWidth, ScrProps.screenHeight, mEdgePaint);
    }

    /**
     * Draws a 45-pixel grid over the screen area. For a 1080x1920 screen, 1920/45 gives 42, so 43
     * horizontal lines run from y=0 to 1890, and 1080/45 gives 24, so 25 vertical lines run from
     * x=0 to 1080, each ending at y=1890 to meet the last horizontal line.
     */
    private void drawGrid(Canvas canvas) {
        mEdgePaint.setColor(Color.WHITE);
        mEdgePaint.setAlpha(16);


        int g = 45;

        int lines = (int) (ScrProps.screenHeight / (float)g) + 1;
        float[] pts = new float[lines*4];
        for (int i = 0; i < lines; i++) {
            pts[i*4] = 0;
            pts[i*4 + 1] = g * i;
            pts[i*4 + 2] = ScrProps.screenWidth;
            pts[i*4 + 3] = g * i;
        }
        canvas.drawLines(pts, mEdgePaint);

        lines = (int) (ScrProps.screenWidth / (float)g) + 1;
        pts = new float[lines*4];
        for (int i = 0; i < lines; i++) {
            pts[i*4] = g * i;
            pts[i*4 + 1] = 0;
            pts[i*4 + 2] = g * i;
            pts[i*4 + 3] = g * (int) (ScrProps.screenHeight / (float)g);
        }
        canvas.drawLines(pts, mEdgePaint);
    }

    /**
     * Callback fired at the end of every touch sequence, on up or cancel, after the tool has
     * handled it.
     */
    public interface OnTouch {
        void onUp();
    }

    /**
     * Returns a horizontal segment as long as the current bone's length, centered in the primary
     * bitmap, or null when there is no bone or its length is 0; e.g. a 1080-wide bitmap and length
     * 200 give x from 440 to 640 at half the bitmap's height.
     */
    public Point[] edgeDrawingPoints() {
        int edgeWidth = mCommandManager.getState().mBone == null
            ? 0 : mCommandManager.getState().mBone.mLength;
        if (edgeWidth == 0) {
            return null;
        }

        Bitmap bm = mCommandManager.mCommandDrawer.mPrimaryBitmap;

        int x = (bm.getWidth() - edgeWidth) / 2;
        int y = bm.getHeight() / 2;

        return new Point[]{new Point(x, y), new Point(x + edgeWidth, y)};
    }

    /**
     * SCALE
     */
    private class SceneScaleGestureListener implements ScaleGestureDetector.OnScaleGestureListener {

        Matrix mStartScaleMatrix;
        float[] mCenter;

        @Override
        public boolean onScale(ScaleGestureDetector detector) {

            // The square root damps the gesture, so a detector factor of 1.21 zooms by only 1.1
            // per step.
            float factor = detector.getScaleFactor();
            factor = (float) Math.sqrt(factor);

            // Zooming is allowed strictly inside the limits, or outside them only in the direction
            // that returns toward the range.
            boolean middleZoom = mScaleKoeff < MAX_ZOOM && mScaleKoeff > MIN_ZOOM;
            boolean tooSmall = mScaleKoeff < MIN_ZOOM && factor > 1;
            boolean tooBig = mScaleKoeff > MAX_ZOOM && factor < 1;

            if (middleZoom || tooSmall || tooBig) {
                if (mCenter == null) {
                    mCenter = new float[]{detector.getFocusX(), detector.getFocusY()};
                }
                simpleScale(mScaleKoeff * factor, mCenter, mStartScaleMatrix);
            }

            return true;
        }

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            // Clears trivial commands at the start of a pinch, and the snapshot of mMatrix becomes
            // the base that every onScale call scales from.
            mCommandManager.deleteTrivialCommands();
            mStartScaleMatrix = new Matrix(mMatrix);
            mCenter = new float[]{detector.getFocusX(), detector.getFocusY()};
            return true;
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
            // Tells the touch listener to ignore later moves and skip the tool's up handler until
            // the gesture's final up or cancel.
            mStopDrawing = true;
            mCenter = null;
            mStartScaleMatrix = null;
        }

    }

    // МАСКА

    public void setMaskBitmap(Bitmap original) {
        // Only the alpha channel is kept; crop uses it to punch the opaque mask area out of the
        // rendered scene.
        Bitmap b = original.extractAlpha();
        mMask = b;
        int w = b.getWidth();
        int h = b.getHeight();

        // The mask sits horizontally centered and one sixth of the way down; e.g. a 600x800 mask
        // on a 1080x1920 screen gets offsets (240, 320).
        mMaskOffsetX = ScrProps.screenWidth / 2 - w / 2;
        mMaskOffsetY = ScrProps.screenHeight / 6; // 1/6 = 4/24
        // The four rectangles, top strip, left, right and bottom strip, together cover everything
        // outside the mask's bounding box.
        mClipPath = new Path();
        mClipPath.addRect(0, 0, ScrProps.screenWidth, mMaskOffsetY, Path.Direction.CW);
        mClipPath.addRect(0, mMaskOffsetY, mMaskOffsetX, mMaskOffsetY + h, Path.Direction.CW);
        mClipPath.addRect(mMaskOffsetX + w, mMaskOffsetY, ScrProps.screenWidth, mMaskOffsetY + h, Path.Direction.CW);
        mClipPath.addRect(0, mMaskOffsetY + h, ScrProps.screenWidth, ScrProps.screenHeight, Path.Direction.CW);

    }

    /**
     * Renders the scene into a mask-sized bitmap, translated so the mask's top-left corner maps to
     * (0, 0), then removes it where the mask is opaque and lays mTop over it if present.
     */
    public Bitmap crop() {
        mCropMode = true;

        int w = mMask.getWidth();
        int h = mMask.getHeight();

        Bitmap bWithout = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bWithout);

        Matrix m = new Matrix();
        m.setTranslate(-mMaskOffsetX, -mMaskOffsetY);
        // onDraw checks mAdditMat, so it must be set before the render and cleared afterwards, or
        // later frames would keep this translation.
        mAdditMat = m;

        canvas.setMatrix(m);
        mMaskPaint.setAlpha(0);
        onDraw(canvas);
        mMaskPaint.setAlpha(128);

        Bitmap bWith = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        canvas = new Canvas(bWith);

        int saveCount = canvas.saveLayer(0, 0, w, h, null, Canvas.ALL_SAVE_FLAG);

        Paint paint = new Paint();
        canvas.drawBitmap(bWithout, 0, 0, paint);
        // DST_OUT keeps the scene only where the mask's alpha is low, so opaque mask pixels become
        // transparent in the result.
        paint.setXfermode( new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
        canvas.drawBitmap(mMask, 0, 0, paint);
        paint.setXfermode(null);

        if (mTop != null) {
            canvas.drawBitmap(mTop, 0, 0, paint);
        }
        canvas.restoreToCount(saveCount);

        mCropMode = false;
        mAdditMat = null;

        return bWith;
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        // Images larger than the screen in either direction are scaled down uniformly to fit; e.g.
        // 2000x1000 on a 1080x1920 screen gives s1 1.92 and s2 0.54, so s is 0.54 and the result
        // is 1080x540.
        if (bm != null && (bm.getHeight() > ScrProps.screenHeight || bm.getWidth() > ScrProps.screenWidth)) {
            float s1 = ScrProps.screenHeight / (float)bm.getHeight();
            float s2 = ScrProps.screenWidth / (float)bm.getWidth();
            float s = Math.min(s1, s2);
            mBm = Bitmap.createScaledBitmap(bm, (int) (bm.getWidth() * s), (int) (bm.getHeight() * s), true);
            invalidate();
            // The caller's bitmap is recycled once a scaled copy replaces it, so the caller must
            // not use it afterwards; the invalidate call above happens only in this scaling
            // branch.
            if (mBm != bm) {
                bm.recycle();
            }
        } else {
            mBm = bm;
        }
    }

    public Bitmap getImageBitmap() {
        return mBm;
    }

    private class DrawingSurfaceListener implements OnTouchListener {

        private boolean mShiftMode = false;


        @Override
        public boolean onTouch(View view, MotionEvent event) {

            // All tool events and shift deltas work in scene coordinates, not view pixels.
            float[] realPoint = {event.getX(), event.getY()};
            inverseTransform(realPoint);
            PointF touchPt = new PointF(realPoint[0], realPoint[1]);

            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    mLastX = realPoint[0];
                    mLastY = realPoint[1];
                    // A down the tool does not consume switches this touch sequence into canvas
                    // panning.
                    mShiftMode = !ToolsManager.getCurrentTool().handleDown(touchPt).consumed;
                    break;
                case MotionEvent.ACTION_MOVE:

                    if (mStopDrawing) {
                        return true;
                    }

                    if (mShiftMode) {
                        if (mMovingCanvas) {
                            // The delta is measured from the scene position stored at down; mLastX
                            // and mLastY are set only at down.
                            float dx = realPoint[0] - mLastX;
                            float dy = realPoint[1] - mLastY;
                            shift(dx, dy);
                        }
                    } else {
                        ToolsManager.getCurrentTool().handleMove(touchPt);
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL: {
                    mShiftMode = false;
                    // If a pinch happened during this touch, the tool's up handler is skipped, and
                    // the flag is reset here so the next touch draws normally.
                    if (!mStopDrawing) {
                        ToolsManager.getCurrentTool().handleUp(touchPt);
                    }
                    mStopDrawing = false;
                    if (mOnTouchListener != null) {
                        mOnTouchListener.onUp();
                    }
                    break;
                }
            }
            invalidate();
            return true;
        }
    }

    @Override
    protected float getMultiplier() {
        return 1.0f;
    }
}
