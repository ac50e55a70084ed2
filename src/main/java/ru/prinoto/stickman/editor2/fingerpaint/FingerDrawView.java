/*
 * Turns single-finger touches into vector drawing commands for the presenter's current frame, and
 * keeps a screen-sized bitmap in step with them. Touch down, move and up build a BezierCurve
 * according to mMode. On release the curve becomes a PathCommand or EraseCommand, is shifted into
 * frame-local coordinates by subtracting calcEdgeLineStart(), and is appended to the frame's
 * queue. Every change to the queue goes through onCommandsUpdated(), which clears the bitmap and
 * replays the onion image and all commands, so the bitmap is a cache of the queue. mPresenter must
 * be set before any drawing or touch handling, since most paths read it.
 */
package ru.prinoto.stickman.editor2.fingerpaint;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.google.common.collect.FluentIterable;
import com.google.common.collect.Iterables;
import com.lansatro.commons.utils.EnvUtils;
import com.lansatro.commons.utils.GeneralMatrixUtils;
import com.lansatro.commons.utils.GraphicUtils;
import com.lansatro.commons.utils.ScrProps;
import com.lansatro.fingerpaint.R;

import java.io.IOException;
import java.util.Iterator;

import javax.annotation.Nonnull;

import org.greenrobot.eventbus.EventBus;

import ru.prinoto.stickman.editor2.events.NewColorEvent;
import ru.prinoto.stickman.editor2.fingerpaint.commands.BitmapCommand;
import ru.prinoto.stickman.editor2.fingerpaint.commands.CommandsQueue;
import ru.prinoto.stickman.editor2.fingerpaint.commands.EraseCommand;
import ru.prinoto.stickman.editor2.fingerpaint.commands.ICommand;
import ru.prinoto.stickman.editor2.fingerpaint.commands.PathCommand;
import ru.prinoto.stickman.editor2.fingerpaint.model.BonePainterPresenter;
import ru.prinoto.stickman.editor2.fingerpaint.model.PictureFrame;
import ru.prinoto.stickman.editor2.skeleton.EditView;
import ru.prinoto.stickman.editor2.skeleton.Onion;
import ru.prinoto.stickman.editor2.tools.points.BezierControl;
import ru.prinoto.stickman.editor2.tools.points.BezierPoint;
import ru.prinoto.stickman.editor2.tools.shapes.BezierCurve;
import ru.prinoto.stickman.editor2.utils.MathUtils;
import ru.prinoto.stickman.editor2.vector.kurwa.KurwaActivity;
import ru.prinoto.stickman.editor2.widget2.Movement;
import ru.prinoto.stickman.editor2.widget2.PictureMoverView;

/**
 * Inherits PictureMoverView's multi-touch handling, which drives the MOVE mode and the transform
 * listener registered in init.
 */
public class FingerDrawView extends PictureMoverView {

    /**
     * Factor applied to frame bitmaps, onion bitmaps and their pads when they become
     * BitmapCommands; a 100x50 bitmap with pad 10 becomes 200x100 placed 20 px out.
     */
    public static float SCALE = 2;

    public static int MAX_BRUSH_OFFSET = EnvUtils.isTablet() ? 180 : 120;

    /**
     * Current tool: decides how onTouchMove builds the curve, how onDraw previews it and which
     * command onTouchUp creates.
     */
    FingerPaint.DRAW_MODE mMode = FingerPaint.DRAW_MODE.BRUSH;

    /**
     * Top-left of the drawing area on screen, set by setupWorkingAreas; together with mAreaWidth
     * and mAreaHeight it is the crop rectangle used by getBitmapResult.
     */
    int mBmX;
    int mBmY;
    private int mAreaWidth;
    private int mAreaHeight;

    private static final float TOUCH_TOLERANCE = 3;
    /**
     * Cache of the rendered commands, sized to the screen at construction; onDraw blits it at 0,0.
     */
    private Bitmap mWorkingBitmap = Bitmap.createBitmap(ScrProps.screenWidth, ScrProps.screenHeight, Bitmap.Config.ARGB_8888);
    /**
     * Gets its target bitmap only in clearWorkingBitmap, so that must run before anything draws
     * through this canvas.
     */
    private Canvas mWorkingBitmapCanvas;
    /**
     * Repeating checkers tile, put on the demo stroke only in ERASE mode so an eraser brush is
     * visible.
     */
    private Shader mCheckersShader;

    /**
     * Union of four rectangles covering the screen outside the drawing area; filled with DIM
     * unless mFullScreen.
     */
    private Path mDimArea = new Path();
    private Paint mBitmapPaint = new Paint(Paint.DITHER_FLAG);
    Paint mPaint = new Paint();
    private Paint mDimPaint = new Paint();
    private Paint mEdgePaint = new Paint();
    private Paint mTextPaint = new Paint();

    /**
     * Curve of the gesture in progress; null between gestures and in MOVE, CPICKER and
     * TEMP_EDITOR, and that null is what keeps onTouchMove and the commit branch of onTouchUp from
     * drawing.
     */
    private BezierCurve mCurrentCurve;

    private boolean mFullScreen = false;
    int mBgColor = Color.WHITE;

    int mBrushColor = Color.RED;
    float mBrushWidth = 30;
    int mBrushOpacity = 255;
    /**
     * Subtracted from touch y in onTouchDown and onTouchMove so the stroke lands above the finger;
     * onTouchUp receives the raw y.
     */
    int mBrushOffset = 0;

    private static final int DIM = Color.parseColor("#ff444444");

    // demo line
    private Path mBrushDemo = new Path();
    /**
     * Rectangle 50 px larger than the demo stroke on each side, filled white behind it.
     */
    private Path mBrushDemoDim = new Path();
    /**
     * When true, onDraw shows a sample stroke in the current paint with mDemoText centred above
     * it.
     */
    public boolean mDrawDemoLine = false;
    public String mDemoText = "";

    /**
     * mX/mY hold the last accepted point after the brush offset, with Float.MIN_VALUE meaning no
     * gesture, which hides the crosshair; mStartX/mStartY hold the gesture origin used by LINE,
     * SQUARE and CIRCLE.
     */
    private float mX, mY, mStartX, mStartY;

    BonePainterPresenter mPresenter;

    /**
     * Pale onion image drawn beneath the commands on each replay; it is kept out of the frame's
     * queue, so command lookups and the vector export don't see it.
     */
    private BitmapCommand mOnionCommand;

    private GestureDetector mGestureDetector;

    private Paint mLayerAlphaPaint = new Paint();
    /**
     * Scratch rectangle reused by onDraw to avoid allocating per frame; its contents are
     * meaningful only right after each computeBounds call.
     */
    private static RectF mOpsRectF = new RectF();

    /**
     * attrs is not passed on, the superclass gets only the context; mX/mY start at the no-gesture
     * marker.
     */
    public FingerDrawView(Context c, AttributeSet attrs) {
        super(c);
        mX = Float.MIN_VALUE;
        mY = Float.MIN_VALUE;
        init();
    }

    public FingerDrawView(Context context) {
        super(context);
        mX = Float.MIN_VALUE;
        mY = Float.MIN_VALUE;
        init();
    }

    /**
     * Sets up the paints and the checkers shader, then wires the transform listener and the
     * double-tap detector; super.init runs first.
     */
    @Override
    public void init() {
        super.init();

        mBitmapPaint = new Paint(Paint.DITHER_FLAG);
        mPaint.setAntiAlias(true);
        mPaint.setDither(true);
        mPaint.setColor(0xFFFF0000);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeJoin(Paint.Join.ROUND);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        // Starts as a red 12 px round stroke; onDraw overwrites colour and alpha every frame,
        // while the stroke width is not changed elsewhere in this class.
        mPaint.setStrokeWidth(12);

        mDimPaint.setColor(DIM);
        mDimPaint.setStyle(Paint.Style.FILL);

        Bitmap bt = BitmapFactory.decodeResource(getResources(), R.drawable.checkers);
        mCheckersShader = new BitmapShader(bt, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);

        mTextPaint.setTextSize(EnvUtils.isTablet() ? 50 : 30);
        mTextPaint.setColor(getContext().getResources().getColor(R.color.medium_grey));
        mTextPaint.setAntiAlias(true);
        mTextPaint.setTypeface(Typeface.DEFAULT_BOLD);

        mEdgePaint.setAntiAlias(true);

        mWorkingBitmapCanvas = new Canvas();

        // Transform deltas from PictureMoverView are applied to every command of the current
        // frame; onFinish records one throttled undo state per gesture.
        setOnTransformListener(new OnTransformListener() {
            @Override
            public void onStart() {
                // nothing
            }

            @Override
            public void onMoveDif(float[] result) {
                // result holds the move delta as dx, dy.
                moveEverything(result[0], result[1]);
            }

            @Override
            public void onRotate(float rotate2) {
                // not necessary
            }

            @Override
            public void onScale(float scale2) {
                // not necessary
            }

            @Override
            public void onScaleDif(float scaleDif) {
                scaleEverything(scaleDif);
            }

            @Override
            public void onRotateDif(float rotateDif) {
                rotateEverything(rotateDif);
            }

            @Override
            public void onFinish(Movement last) {
                mPresenter.commitThrottledUndoState();
            }
        });

        // In FILL mode a double tap recolours the topmost path under the finger: fill colour for
        // closed curves, stroke colour for open ones.
        mGestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (mMode == FingerPaint.DRAW_MODE.FILL) {
                    PointF lineStart = calcEdgeLineStart();
                    // Converts the tap to frame-local coordinates, the same origin onTouchUp
                    // subtracts when storing commands.
                    ICommand c = findCommandAtPoint(e.getX() - lineStart.x, e.getY() - lineStart.y);
                    // The exact class check leaves out any subclass of PathCommand.
                    if (c != null && c.getClass() == PathCommand.class) {
                        PathCommand ct = (PathCommand)c;
                        if (ct.mBezierCurve.isClosed()) {
                            ct.mBezierCurve.mFillColor = mPaint.getColor();
                        } else {
                            ct.mBezierCurve.mStrokeColor = mPaint.getColor();
                        }
                        onCommandsUpdated();
                    }
                }
                // Returning true makes onTouchEvent consume the event that completes a double tap
                // in every mode, so that second ACTION_DOWN never reaches onTouchDown.
                return true;
            }

        });
    }

    /**
     * Walks the queue from newest to oldest, so the path drawn on top wins; erase commands are
     * passed over rather than hiding paths beneath them; null when nothing is hit.
     */
    private ICommand findCommandAtPoint(float x, float y) {
        for (Iterator<ICommand> it = getCommandsOfCurrentFrame().mList.descendingIterator(); it.hasNext();) {
            ICommand c = it.next();
            if (c instanceof EraseCommand) {
                // skip this command
            } else if (c instanceof PathCommand) {
                PathCommand ct = (PathCommand)c;
                if (ct.mBezierCurve.containsExact(x, y)) {
                    return ct;
                }
            }
        }
        return null;
    }

    /**
     * Scales the onion bitmap and its pads by SCALE and places it relative to the edge line start;
     * with SCALE 2, xpad 10, lineStart.x 300 and mBmX 0 it lands at x = 0 + (300 - 20) = 280. The
     * cache is then replayed so the onion appears beneath the commands.
     */
    public void onOnionSet(@Nonnull Onion onion) {
        int w2 = (int) (onion.bm.getWidth() * SCALE);
        int h2 = (int) (onion.bm.getHeight() * SCALE);
        float xpad = onion.xpad * SCALE;
        float ypad = onion.ypad  * SCALE;
        Bitmap scaled = Bitmap.createScaledBitmap(onion.bm, w2, h2, true);
        PointF lineStart = calcEdgeLineStart();
        float xExtra = lineStart.x - xpad;
        float yExtra = lineStart.y - ypad;
        mOnionCommand = new BitmapCommand(scaled, mBmX + xExtra, mBmY + yExtra, GraphicUtils.sPaleFilter);
        clearWorkingBitmap();
        drawCurrentCommands(mWorkingBitmapCanvas, false);
        this.invalidate();
    }

    /**
     * Wipes the cache to transparent and binds the canvas to it; every full replay starts here so
     * removed strokes don't linger.
     */
    void clearWorkingBitmap() {
        mWorkingBitmap.eraseColor(Color.TRANSPARENT);
        mWorkingBitmapCanvas.setBitmap(mWorkingBitmap);
    }

    /**
     * Call only after mPresenter is assigned: the layout reads mPresenter.mBackgroundMode, and the
     * initial undo state is recorded here.
     */
    public void onPresenterSet() {
        setupWorkingAreas();
        mPresenter.commitUndoState(); // initial setup state
    }

    /**
     * Lays out the drawing area, its origin, the dim margins and the demo stroke from the screen
     * size rather than the view size. In background mode pad is 0; in the other branch mAreaHeight
     * equals the screen height, so mBmY is 0. Both branches therefore give a full-screen area at
     * 0,0 and dim rectangles of zero width or height.
     */
    public void setupWorkingAreas() {

        mDimArea.reset();
        if (mPresenter.mBackgroundMode) {
            float pad = 0 / ((float) ScrProps.screenWidth / ScrProps.screenHeight);
            mAreaWidth = ScrProps.screenWidth - 0;
            mAreaHeight = (int) (ScrProps.screenHeight - pad*2);

            mDimArea.addRect(0, 0, ScrProps.screenWidth, pad, Path.Direction.CCW);
            mDimArea.addRect(0, 0, 0, ScrProps.screenHeight, Path.Direction.CCW);
            mDimArea.addRect(0, mAreaHeight+pad, ScrProps.screenWidth, ScrProps.screenHeight, Path.Direction.CCW);
            mDimArea.addRect(mAreaWidth+0, 0, ScrProps.screenWidth, ScrProps.screenHeight, Path.Direction.CCW);

            mBmX = (int) 0;
            mBmY = (int) pad;
        } else {
            mAreaWidth = ScrProps.screenWidth - 0 - 0;
            mAreaHeight = ScrProps.screenHeight  - 0 - 0;

            mBmX = 0;
            mBmY = (ScrProps.screenHeight - mAreaHeight)/2;

            mDimArea.addRect(0, 0, ScrProps.screenWidth, mBmY, Path.Direction.CCW);
            mDimArea.addRect(0, 0, mBmX, ScrProps.screenHeight, Path.Direction.CCW);
            mDimArea.addRect(0, mBmY+mAreaHeight, ScrProps.screenWidth, ScrProps.screenHeight, Path.Direction.CCW);
            mDimArea.addRect(mBmX+mAreaWidth, 0, ScrProps.screenWidth, ScrProps.screenHeight, Path.Direction.CCW);
        }

        mBrushDemo.reset();
        float x = 0;
        float y = 0;
        float dx = EnvUtils.isTablet() ? 150 : 75;
        float dy = dx;
        // One cubic from the origin to (3dx, 0) with one control point above and one below, an S
        // shape 3dx wide; the translation centres it on the screen, e.g. dx 75 gives 225 px
        // starting at screenWidth/2 - 112.5.
        mBrushDemo.cubicTo(x+dx, y-dy, x+2*dx, y+dy, x+3*dx, y);
        Matrix m = GeneralMatrixUtils.auxMatrix();
        m.setTranslate(ScrProps.screenWidth/2f-3*dx/2, ScrProps.screenHeight/2f);
        mBrushDemo.transform(m);

        // brush demo line background is aligned with path bounds
        RectF bounds = new  RectF();
        mBrushDemo.computeBounds(bounds, false);
        int pad = 50;
        bounds.left -= pad;
        bounds.top -= pad;
        bounds.right += pad;
        bounds.bottom += pad;
        mBrushDemoDim.reset();
        mBrushDemoDim.addRect(bounds, Path.Direction.CCW);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Layout depends on ScrProps screen size, not on w and h, so this only refreshes the same
        // geometry.
        setupWorkingAreas();
    }

    /**
     * Layers are drawn bottom to top: background, cached commands, live curve, dim margins, edge
     * line, demo stroke, crosshair.
     */
    @Override
    public void onDraw(Canvas canvas) {
        if (isInEditMode())
            return;

        // Outside background mode a fixed light grey is used instead of mBgColor.
        canvas.drawColor(mPresenter.mBackgroundMode ? mBgColor : Color.parseColor("#e0e0e0"));
        canvas.drawBitmap(mWorkingBitmap, 0, 0, mBitmapPaint);

        // ERASE previews with the opaque background colour, so erasing looks like painting
        // background. onTouchUp reads its colour from mPaint, so the committed colour is whatever
        // the last frame set here.
        if (mMode == FingerPaint.DRAW_MODE.ERASE) {
            mPaint.setColor(mBgColor);
            mPaint.setAlpha(255);
        } else {
            mPaint.setColor(mBrushColor);
            mPaint.setAlpha(mBrushOpacity);
        }
        Path p = null;
        if (mCurrentCurve != null) {
            // Rebuilds the path from the curve's points every frame, since points change between
            // moves.
            mCurrentCurve.updatePath(false);
            p = mCurrentCurve.getPath();
            switch (mMode) {
                case FILL:
                case SQUARE: {
                    // Filling and stroking the same path at partial alpha would darken where they
                    // overlap. Both are drawn opaque into a layer, and the layer is composited at
                    // mBrushOpacity for an even tint. The layer bounds grow by the stroke width so
                    // a stroke outside the path isn't clipped.
                    if (mBrushOpacity != 255) {
                        mPaint.setAlpha(255);
                        mLayerAlphaPaint.set(mPaint);
                        mLayerAlphaPaint.setAlpha(mBrushOpacity);
                        p.computeBounds(mOpsRectF, false);
                        mOpsRectF.inset(-mPaint.getStrokeWidth(), -mPaint.getStrokeWidth());
                        canvas.saveLayer(mOpsRectF, mLayerAlphaPaint, Canvas.ALL_SAVE_FLAG);

                        mPaint.setStyle(Paint.Style.FILL);
                        canvas.drawPath(p, mPaint);
                        if (mMode == FingerPaint.DRAW_MODE.SQUARE) {
                            mPaint.setStyle(Paint.Style.STROKE);
                            canvas.drawPath(p, mPaint);
                        }
                        canvas.restore();
                        // Put the brush alpha back, because the demo stroke later in this frame
                        // uses mPaint.
                        mPaint.setAlpha(mBrushOpacity);
                    } else {
                        mPaint.setStyle(Paint.Style.FILL);
                        canvas.drawPath(p, mPaint);
                        if (mMode == FingerPaint.DRAW_MODE.SQUARE) {
                            mPaint.setStyle(Paint.Style.STROKE);
                            canvas.drawPath(p, mPaint);
                        }
                    }
                    break;
                }
                case LINE:
                case BRUSH:
                case ERASE: {
                    mPaint.setStyle(Paint.Style.STROKE);
                    canvas.drawPath(p, mPaint);
                    break;
                }
                // CIRCLE is filled without an outline, matching wantFill and wantStroke in
                // onTouchUp.
                case CIRCLE: {
                    mPaint.setStyle(Paint.Style.FILL);
                    canvas.drawPath(p, mPaint);
                    break;
                }
            }
        }

        if (!mFullScreen) {
            canvas.drawPath(mDimArea, mDimPaint);
        }

        // Horizontal edge line of the scaled edge length starting at calcEdgeLineStart; shown only
        // outside background mode and when the length is non-zero.
        if (!mPresenter.mBackgroundMode && mPresenter.getScaledEdgeLength() != 0) {
            mEdgePaint.setColor(EditView.COLOR_NODE_COMMON);
            mEdgePaint.setAlpha(255);
            mEdgePaint.setStyle(Paint.Style.STROKE);
            mEdgePaint.setStrokeWidth(10);

            PointF lineStart = calcEdgeLineStart();
            canvas.drawLine(lineStart.x, lineStart.y, lineStart.x + mPresenter.getScaledEdgeLength(), lineStart.y,
                    mEdgePaint);
            mEdgePaint.setStyle(Paint.Style.FILL);
        }

        if (mDrawDemoLine) {
            mDimPaint.setColor(Color.WHITE);
            canvas.drawPath(mBrushDemoDim, mDimPaint);
            mDimPaint.setColor(DIM);

            if (mMode == FingerPaint.DRAW_MODE.ERASE) {
                mPaint.setShader(mCheckersShader);
            }
            mPaint.setStyle(Paint.Style.STROKE);
            canvas.drawPath(mBrushDemo, mPaint);
            mPaint.setShader(null);
            mBrushDemo.computeBounds(mOpsRectF, true);
            // Centres the text horizontally over the demo stroke bounds, baseline 10 px below
            // their top.
            canvas.drawText(mDemoText, mOpsRectF.left + (mOpsRectF.width() - mTextPaint.measureText(mDemoText))/2, mOpsRectF.top +10, mTextPaint);
        }

        // Crosshair at the last accepted point that fades as the stroke grows: alpha = 255 -
        // 2*length, floored at 0, so 60 px gives 135 and 128 px or more hides it. Each arm reaches
        // 10 px from the centre.
        if (mX != Float.MIN_VALUE && mY != Float.MIN_VALUE && p != null) {
            mPathMeasure.setPath(p, false);
            int alpha = (int) (255 - mPathMeasure.getLength()*2);
            alpha = alpha >= 0 ? alpha : 0;
            mEdgePaint.setStrokeWidth(3);
            mEdgePaint.setAlpha(alpha);
            mEdgePaint.setStyle(Paint.Style.STROKE);
            canvas.drawLine(mX - 50/5f, mY, mX + 50/5f, mY, mEdgePaint);
            canvas.drawLine(mX, mY - 50/5f, mX, mY + 50/5f , mEdgePaint);
        }
    }

    private PathMeasure mPathMeasure = new PathMeasure();

    /**
     * Origin linking frame-local command coordinates to the screen. In background mode it is the
     * area's top-left; otherwise it is where the centred edge line starts, e.g. mBmX 0, width 1080
     * and edge length 200 give x 440, with y at the vertical middle. Commands are stored relative
     * to it, so changing the edge length or area shifts everything drawn.
     */
    public PointF calcEdgeLineStart() {
        if (mPresenter.mBackgroundMode) {
            return new PointF(mBmX, mBmY);
        } else {
            float xStart = mBmX + mAreaWidth/2f - mPresenter.getScaledEdgeLength()/2 ;
            float yMiddle = mBmY + mAreaHeight/2f;
            return new PointF(xStart, yMiddle);
        }
    }

    private void onTouchDown(float x, float y) {

        y = y - mBrushOffset;

        mX = x;
        mY = y;

        mStartX = x;
        mStartY = y;
        // Non-drawing modes get no curve; this null gates onTouchMove and the commit branch of
        // onTouchUp.
        if (mMode == FingerPaint.DRAW_MODE.MOVE || mMode == FingerPaint.DRAW_MODE.CPICKER || mMode == FingerPaint.DRAW_MODE.TEMP_EDITOR) {
            mCurrentCurve = null;
        } else {
            mCurrentCurve = new BezierCurve();
        }
    }

    /**
     * Movement smaller than TOUCH_TOLERANCE on both axes is dropped and mX/mY stay put, so small
     * moves add up: from (100,100), a move to (101,102) is ignored, then one to (101,103) is
     * accepted since dy is 3.
     */
    private void onTouchMove(float x, float y) {

        y = y - mBrushOffset;

        float dx = x - mX;
        float dy = y - mY;

        if (mCurrentCurve != null && (Math.abs(dx) >= TOUCH_TOLERANCE || Math.abs(dy) >= TOUCH_TOLERANCE)) {
            switch (mMode) {
                case FILL:
                case BRUSH:
                case ERASE: {
                    // Freehand modes append each accepted point.
                    mCurrentCurve.addPoints(new BezierPoint(x, y));
                    break;
                }
                case LINE: {
                    // Shape modes rebuild the curve from the start point and the current point on
                    // each move, so the shape follows the finger.
                    mCurrentCurve.clear();
                    mCurrentCurve.addPoints(new BezierPoint(mStartX, mStartY));
                    mCurrentCurve.addPoints(new BezierPoint(x, y));
                    break;
                }
                case SQUARE: {
                    mCurrentCurve.clear();
                    mCurrentCurve.addPoints(new BezierPoint(mStartX, mStartY));
                    mCurrentCurve.addPoints(new BezierPoint(x, mStartY));
                    mCurrentCurve.addPoints(new BezierPoint(x, y));
                    mCurrentCurve.addPoints(new BezierPoint(mStartX, y));
                    mCurrentCurve.setClosed(true);
                    break;
                }
                case CIRCLE: {
                    mCurrentCurve.clear();
                    // The radius comes from horizontal distance only, so vertical movement doesn't
                    // change the circle. 0.5522847 is the usual handle factor for a quarter circle
                    // drawn as a cubic Bézier, so r 100 gives 55.2 px tangent handles at the
                    // right, top, left and bottom points.
                    float r = Math.abs(mStartX-x);
                    float hd = 0.5522847f * r;
                    BezierPoint b1 = new BezierPoint(mStartX + r, mStartY);
                    b1.mControl1 = new BezierControl(b1, b1.x, b1.y+hd);
                    b1.mControl2 = new BezierControl(b1, b1.x, b1.y-hd);

                    BezierPoint b2 = new BezierPoint(mStartX, mStartY - r);
                    b2.mControl1 = new BezierControl(b2, b2.x + hd, b2.y);
                    b2.mControl2 = new BezierControl(b2, b2.x - hd, b2.y);

                    BezierPoint b3 = new BezierPoint(mStartX - r, mStartY);
                    b3.mControl1 = new BezierControl(b3, b3.x, b3.y-hd);
                    b3.mControl2 = new BezierControl(b3, b3.x, b3.y+hd);

                    BezierPoint b4 = new BezierPoint(mStartX, mStartY + r);
                    b4.mControl1 = new BezierControl(b4, b4.x-hd, b4.y);
                    b4.mControl2 = new BezierControl(b4, b4.x+hd, b4.y);

                    mCurrentCurve.addPoints(b1);
                    mCurrentCurve.addPoints(b2);
                    mCurrentCurve.addPoints(b3);
                    mCurrentCurve.addPoints(b4);
                    mCurrentCurve.setClosed(true);

                    break;
                }
                case MOVE: {
                    moveEverything(dx, dy);
                    break;
                }
            }

            mX = x;
            mY = y;
        }
    }

    private void onTouchUp(float x, float y) {
        // Commits only a non-trivial curve whose end lies more than 0.1 px from its start;
        // otherwise the tool-specific branches below run.
        if (mCurrentCurve != null && !mCurrentCurve.isTrivial() && MathUtils.getLength(mStartX, mStartY, x, y) > 0.1) {
            if (mMode == FingerPaint.DRAW_MODE.BRUSH) {
                mCurrentCurve.smooth();
            }

            // end point
            mCurrentCurve.getLastPoint().mProp = BezierPoint.PROP.END;

            // FILL closes the freehand outline into a region.
            mCurrentCurve.setClosed(mMode == FingerPaint.DRAW_MODE.SQUARE ||
                    mMode == FingerPaint.DRAW_MODE.FILL ||
                    mMode == FingerPaint.DRAW_MODE.CIRCLE);

            boolean wantStroke = (mMode == FingerPaint.DRAW_MODE.BRUSH ||
                    mMode == FingerPaint.DRAW_MODE.LINE ||
                    mMode == FingerPaint.DRAW_MODE.SQUARE ||
                    mMode == FingerPaint.DRAW_MODE.ERASE);
            boolean wantFill = (mMode == FingerPaint.DRAW_MODE.CIRCLE ||
                    mMode == FingerPaint.DRAW_MODE.FILL ||
                    mMode == FingerPaint.DRAW_MODE.SQUARE);

            // Channels the tool doesn't use get width or colour 0; the colour is brush colour with
            // opacity, or the opaque background in ERASE, as set by the last onDraw.
            mCurrentCurve.mStrokeWidth = wantStroke ? mPaint.getStrokeWidth(): 0;
            mCurrentCurve.mStrokeColor = wantStroke ? mPaint.getColor() : 0;
            mCurrentCurve.mFillColor = wantFill ? mPaint.getColor() : 0;

            ICommand command;
            if (mMode == FingerPaint.DRAW_MODE.ERASE) {
                command = new EraseCommand(mCurrentCurve);
            } else {
                command = new PathCommand(mCurrentCurve, mMode);
            }

            // draw onto working bitmap
            command.draw(mWorkingBitmapCanvas, null);
            float[] pos = new float[] {calcEdgeLineStart().x, calcEdgeLineStart().y};
            command.offset(-pos[0], -pos[1]);

            mPresenter.commitThrottledUndoState();
            getCommandsOfCurrentFrame().add(command);
            onCommandsUpdated();
        } else if (mMode == FingerPaint.DRAW_MODE.TEMP_EDITOR) {
            float localX = x - calcEdgeLineStart().x;
            float localY = y - calcEdgeLineStart().y;
            PathCommand c = findBezierCommandInPoint(localX, localY);
            if (c != null) {
                CommandsQueue commands = new CommandsQueue();
                // A copy is serialized so the queue's command stays untouched.
                commands.add(c.copy());
                String svgContent = null;
                try {
                    svgContent = SVGSerializer.serialize(commands);
                    Intent intent = new Intent(getContext(), KurwaActivity.class);
                    intent.putExtra("svg", svgContent);
                    intent.putExtra("srcX", localX);
                    intent.putExtra("srcY", localY);
                    ((FingerPaint)getContext()).startActivityForResult(intent, FingerPaint.REQUEST_KURWA);
                } catch (IOException e) {
                    e.printStackTrace();
                    return;
                }
            } else {
                Log.e("!!!", "null ");
            }
        } else if (mMode == FingerPaint.DRAW_MODE.CPICKER) {
            // Samples the cache at the raw touch point; out-of-range points and transparent
            // pixels, where nothing is painted, post no event.
            int color = x >= 0 && y >= 0 && x < mWorkingBitmap.getWidth() && y < mWorkingBitmap.getHeight()
                    ? mWorkingBitmap.getPixel((int)x, (int)y) : Color.TRANSPARENT;
            if (color != Color.TRANSPARENT) {
                EventBus.getDefault().post(new NewColorEvent(color));
            }
        }
        // Every release ends the gesture and hides the crosshair, whichever branch ran.
        mCurrentCurve = null;

        mX = Float.MIN_VALUE;
        mY = Float.MIN_VALUE;
    }

    /**
     * lastX/lastY must be frame-local, as in findBezierCommandInPoint. The found command gets a
     * copy of the edited curve with its path rebuilt, then the cache is replayed; if nothing is
     * found the edit is dropped.
     */
    public void onCurveEdited(float lastX, float lastY, BezierCurve bc) {
        PathCommand itemToCenterOn = findBezierCommandInPoint(lastX, lastY);
        if (itemToCenterOn == null) {
            return;
        }

        // replace the curve of the found command
        itemToCenterOn.mBezierCurve = bc.copy();
        itemToCenterOn.mBezierCurve.updatePath(true);

        onCommandsUpdated();
    }

    /**
     * Keeps every PathCommand in the queue, subclasses included, and tests them newest first using
     * the command's own containsExact; returns null when none matches.
     */
    public PathCommand findBezierCommandInPoint(float lastX, float lastY) {
        PathCommand itemToCenterOn = null;
        CommandsQueue commands = getCommandsOfCurrentFrame();

        FluentIterable<PathCommand> withPaths = FluentIterable.from(Iterables.filter(commands.mList, PathCommand.class));

        Iterator<PathCommand> reversed = withPaths.toList().reverse().iterator();
        while (reversed.hasNext()) {
            PathCommand next = reversed.next();
            if (next.containsExact(new PointF(lastX, lastY))) {
                itemToCenterOn = next;
                break;
            }
        }
        return itemToCenterOn;
    }

    /**
     * Commands are shifted in local coordinates, and each call replays the whole cache.
     */
    private void moveEverything(float dx, float dy) {
        getCommandsOfCurrentFrame().moveCommands(dx, dy);
        onCommandsUpdated();
    }

    private void rotateEverything(float dRotate) {
        // The pivot {0,0} in local coordinates is the edge line start on screen, so rotation and
        // scaling turn around that point.
        getCommandsOfCurrentFrame().rotateCommands(dRotate, new float[]{0, 0});
        onCommandsUpdated();
    }

    private void scaleEverything(float dScale) {
        getCommandsOfCurrentFrame().scaleCommands(dScale, new float[]{0, 0});
        onCommandsUpdated();
    }

    @Override
    public void commit() {
        // nothing
    }

    void updateBgColor(int color) {
        mBgColor = color;
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The gesture detector sees every event first; MOVE mode is then handed to
        // PictureMoverView. Other modes handle only DOWN, MOVE and UP, and other actions such as
        // ACTION_CANCEL are consumed without effect.
        if (mGestureDetector.onTouchEvent(event)) {
            return true;
        }

        if (mMode == FingerPaint.DRAW_MODE.MOVE) {
            return super.onTouchEvent(event);
        }

        float x = event.getX();
        float y = event.getY();

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                onTouchDown(x, y);
                invalidate();
                break;
            case MotionEvent.ACTION_MOVE:
                onTouchMove(x, y);
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
                onTouchUp(x, y);
                invalidate();
                break;
        }
        return true;
    }

    public Bitmap getBitmapResult() {
        // Outside background mode an empty queue yields null; otherwise the full-screen composite
        // is cropped to the drawing area.
        boolean empty = getCommandsOfCurrentFrame() == null
                || getCommandsOfCurrentFrame().size() == 0;
        if (!mPresenter.mBackgroundMode && empty) {
            return null;
        }
        return Bitmap.createBitmap(fullScreenResult(Bitmap.Config.ARGB_8888), mBmX, mBmY, mAreaWidth,
                mAreaHeight);
    }

    private Bitmap fullScreenResult(Bitmap.Config config) {
        Bitmap result = Bitmap.createBitmap(mWorkingBitmap.getWidth(), mWorkingBitmap.getHeight(), config);
        // Clamps the origin that getBitmapResult then uses as crop origin, because
        // Bitmap.createBitmap rejects a negative x or y.
        mBmX = Math.max(mBmX, 0);
        mBmY = Math.max(mBmY, 0);
        Canvas c = new Canvas(result);
        // Only background mode gets a solid background; otherwise the unpainted areas stay
        // transparent.
        if (mPresenter.mBackgroundMode) {
            c.drawColor(mBgColor);
        }
        c.drawBitmap(mWorkingBitmap, calcEdgeLineStart().x, calcEdgeLineStart().y, mBitmapPaint);
        return result;
    }

    public SaveTools.Bg getBgResult(boolean forceBitmap, boolean fullVector) {
        SaveTools.Bg result = new SaveTools.Bg();
        // The cropped bitmap is built only on request; the thumbnail always is, and the vector
        // copy only with fullVector.
        if (forceBitmap) {
            result.mBitmap = getBitmapResult();
        }

        // Replays first so the cache the thumbnail reads from is current.
        onCommandsUpdated();

        // thumbnail
        float thumbFactor = (float) SaveTools.Bg.THUMB_SIZE[0] / Math.min(mWorkingBitmap.getWidth(), mWorkingBitmap.getHeight());
        Matrix m = GeneralMatrixUtils.auxMatrix();
        m.setScale(thumbFactor, thumbFactor);
        result.mThumb = Bitmap.createBitmap(SaveTools.Bg.THUMB_SIZE[0], SaveTools.Bg.THUMB_SIZE[1], Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(result.mThumb);
        c.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.FILTER_BITMAP_FLAG));
        // Fills the thumbnail with the background colour so transparent cache pixels show it.
        result.mThumb.eraseColor(mBgColor);
        c.drawBitmap(mWorkingBitmap, m, null);

        //vector
        if (fullVector) {
            result.mCommands = getCommandsOfCurrentFrame().copy();
            // Moves the copy from local back to screen coordinates by adding the edge line start.
            result.mCommands.moveCommands(calcEdgeLineStart().x, calcEdgeLineStart().y);
            // paint background as first command
            BezierCurve bc = new BezierCurve();
            int w = mWorkingBitmap.getWidth();
            int h = mWorkingBitmap.getHeight();

            // Full-cache rectangle in the background colour, inserted at index 0 so it paints
            // beneath everything.
            bc.addPoints(new BezierPoint(0, 0));
            bc.addPoints(new BezierPoint(w, 0));
            bc.addPoints(new BezierPoint(w, h));
            bc.addPoints(new BezierPoint(0, h));
            bc.setClosed(true);
            bc.mFillColor = mBgColor;
            bc.mStrokeColor = mBgColor;

            PathCommand pc = new PathCommand(bc, FingerPaint.DRAW_MODE.FILL);
            result.mCommands.mList.add(0, pc);
        }

        return result;
    }

    /**
     * The onion goes first so it sits underneath; commands get the edge line start as offset, the
     * inverse of the shift applied in onTouchUp.
     */
    private void drawCurrentCommands(Canvas cnv, boolean noOnion) {
        if (!noOnion && mOnionCommand != null) {
            mOnionCommand.draw(cnv, null);
        }
        PointF pos = calcEdgeLineStart();
        mPresenter.drawer().drawCommands(cnv, new float[]{pos.x, pos.y}, getCommandsOfCurrentFrame());
    }

    /**
     * The position is stored unchanged, in the same space as the queue's other commands.
     */
    public void addBitmapCommand(Bitmap bitmap, float x, float y) {
        BitmapCommand bc = new BitmapCommand(bitmap, x, y);
        getCommandsOfCurrentFrame().add(bc);
        onCommandsUpdated();
    }

    /**
     * The single redraw path: clear the cache, replay onion and commands, then request a frame.
     */
    public void onCommandsUpdated() {
        clearWorkingBitmap();
        drawCurrentCommands(mWorkingBitmapCanvas, false);
        invalidate();
    }

    public void eraseAllCommand() {
        getCommandsOfCurrentFrame().eraseCommands();
        onCommandsUpdated();
    }

    /**
     * Reading through getCommands also seeds an empty frame with its bitmap.
     */
    public CommandsQueue getCommandsOfCurrentFrame() {
        return getCommands(mPresenter.currentFrame());
    }

    /**
     * Convert bitmap to bitmapCommand if isn't converted yet
     */
    private CommandsQueue getCommands(@Nonnull PictureFrame frame) {
        // An empty queue gets the frame's bitmap, scaled by SCALE, as its first command at the
        // negated pads; later calls find the list non-empty and return it as is. frame.mBitmap
        // must be present when the list is empty.
        if (frame.mCommands.mList.isEmpty()) {
            Bitmap scaled = Bitmap.createScaledBitmap(frame.mBitmap,
                    (int) (frame.mBitmap.getWidth() * SCALE),
                    (int) (frame.mBitmap.getHeight() * SCALE), true);
            BitmapCommand edge = bitmapToCommand(scaled, -frame.mXPad, -frame.mYPad);
            frame.mCommands.add(edge);
        }
        return frame.mCommands;
    }

    private BitmapCommand bitmapToCommand(@Nonnull Bitmap bitmap, float xpad, float ypad) {
        // Pads are scaled here to match the already scaled bitmap, e.g. pads 10,5 with SCALE 2
        // give (-20,-10).
        BitmapCommand bc = new BitmapCommand(bitmap, xpad*SCALE, ypad*SCALE);
        bc.mName = "edge_initial";

        return bc;
    }

    public void fullRedraw() {
        onCommandsUpdated();
    }
}
