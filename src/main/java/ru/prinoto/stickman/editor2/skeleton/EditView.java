/*
 * Renders a skeleton unit on a pannable, zoomable canvas and turns touches into edits of that
 * unit. onTouchEvent routes two-finger input to a pinch zoom, and single touches to one of three
 * handlers: shifting the active bone's picture, dragging free edges until they attach, or
 * grabbing, selecting and moving skeleton points with panning as the fallback. The handlers share
 * the grabbed point, the selection, the active edges, a pan anchor and a touch offset. Undo
 * snapshots go to the scene singleton before each edit. A picture shift builds up in a modifier
 * that is committed on a background thread. mModel must be set before any selection or point move.
 */
package ru.prinoto.stickman.editor2.skeleton;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import com.google.common.primitives.Longs;
import com.lansatro.commons.utils.GeneralMatrixUtils;
import com.lansatro.commons.utils.ScrProps;
import com.lansatro.commons.utils.UIUtils;
import com.lansatro.fingerpaint.R;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import javax.annotation.Nonnull;

import ru.prinoto.stickman.editor2.fingerpaint.model.PictureFrame;
import ru.prinoto.stickman.editor2.skeleton.model.BoneModifier;
import ru.prinoto.stickman.editor2.skeleton.model.EditEdge;
import ru.prinoto.stickman.editor2.skeleton.model.EditPoint;
import ru.prinoto.stickman.editor2.skeleton.model.EditUnit;
import ru.prinoto.stickman.editor2.skeleton.model.FreeEdge;
import ru.prinoto.stickman.editor2.skeleton.model.UnitDrawingScene;
import ru.prinoto.stickman.editor2.utils.MathUtils;
import ru.prinoto.stickman.editor2.widget2.core.NavigableView;

public class EditView extends NavigableView {

    /**
     * Point radii here and in drawing are screen pixels; each is divided by the canvas scale
     * before drawing, so on-screen size stays the same at every zoom.
     */
    private static final int NODE_RADIUS_ACTIVE = 12;

    private static final int NODE_RADIUS = 8;

    /**
     * Compared against distances between inverse-transformed touches and point coordinates, so it
     * is measured in the unit's coordinates, not screen pixels.
     */
    public static final int CAPTURE_RAD = 60;

    private static final int COLOR_NODE_SLAVE = Color.parseColor("#ff2600");

    private static final int COLOR_NODE_MASTER = Color.parseColor("#88e20d");
    public static final int COLOR_NODE_COMMON = Color.parseColor("#00b2ff");
    private static final int COLOR_NODE_INVISIBLE = Color.parseColor("#999999");

    private static final int COLOR_NODE_ACTIVE = Color.parseColor("#ffaf3b");

    private static final int COLOR_UNEDITABLE_SKEL = Color.parseColor("#909090");
    private static final int COLOR_HEAD_SKEL = Color.parseColor("#ef00a0");

    // радиус подсветки свободных точек
    private static final int EXPOSE_RADIUS = 30;

    /**
     * Far corner of the checkerboard background, worked out once in init from the screen size and
     * the default multiplier.
     */
    private float[] mBorderBottomRight;

    /**
     * The point held by the current drag, if any. It is cleared on ACTION_UP, while mSelectedPoint
     * stays set after the finger lifts.
     */
    private EditPoint mCaptured;

    private EditPoint mSelectedPoint;
    /**
     * Bone edge whose picture is shifted in shift mode and drawn with mCurrentBoneMod applied.
     * setActiveEdge mirrors it into the unit.
     */
    private EditEdge mActiveUnitEdge;

    public void setOnSelectedCallback(SelectedCallback onSelectedCallback) {
        mSelectedCallback = onSelectedCallback;
    }

    public static interface SelectedCallback {
        void onSelected(EditPoint point);
        void onUnselected();
    }

    private SelectedCallback mSelectedCallback;

    private PaintFlagsDrawFilter mPaintFilter;
    /**
     * Set when a pinch ends and cleared on the next ACTION_UP, so the finger left on screen after
     * a pinch cannot drag or pan.
     */
    private boolean mStopMoving;
    public SkeletonViewModel mModel;
    private boolean mExposeVacantPoints = false;
    private EditEdge mActiveFreeEdge;
    private Shader mBG;
    private ScaleGestureDetector mScaleGestureDetector;
    private boolean mPreviewMode = false;
    public boolean mEditBitmapsOnly = false;
    private boolean mClickAttachMode = false;

    /**
     * -1 in both coordinates is the sentinel for "no pan anchor". A grab sets it, so ACTION_MOVE
     * then moves the grabbed item instead of the scene.
     */
    private float mLastX = -1;
    private float mLastY = -1;
    /**
     * Gap between the touch and the grabbed item's reference point, so the item keeps its place
     * under the finger instead of jumping to it.
     */
    private final float[] mTouchOffset = new float[]{0, 0};

    private final Paint mPaint = new Paint();
    private final Paint mBgPaint = new Paint();
    private final Paint mGrayscalePaint = new Paint();

    /**
     * Set whenever a point is grabbed, and never cleared in this class.
     */
    public boolean mTweaked = false;

    /**
     * Offset built up by the current picture-shift drag. It is applied to the active bone's bitmap
     * while drawing and reset once the async commit ends.
     */
    private final BoneModifier mCurrentBoneMod = new BoneModifier();

    public EditView(Context context) {
        super(context);
        init();
    }

    public EditView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    @Override
    protected float getMultiplier() {
        // Takes the square root of the parent's multiplier, so a parent value of 4 gives 2.
        return (float)Math.sqrt(super.getMultiplier()) * 1;
    }

    protected void init() {
        super.init();
        // Captured once, and used for the background border and the screen centre.
        mDefaultMultiplier = getMultiplier();
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(3);
        mPaint.setColor(Color.RED);

        mGrayscalePaint.setAntiAlias(true);
        mGrayscalePaint.setStyle(Paint.Style.STROKE);
        mGrayscalePaint.setStrokeWidth(3);
        mGrayscalePaint.setColor(Color.RED);

        // Zero saturation makes anything drawn through this paint grey.
        ColorMatrix cm = new ColorMatrix();
        cm.setSaturation(0);
        ColorMatrixColorFilter filter = new ColorMatrixColorFilter(cm);
        mGrayscalePaint.setColorFilter(filter);


        mScaleGestureDetector = new ScaleGestureDetector(getContext(), new SceneScaleGestureListener());

        // Screen size divided by the default multiplier, plus 5, covers the screen at default zoom
        // with a small margin. For example, 1080×1920 with multiplier 2 gives (545, 965).
        float border = ScrProps.screenHeight;
        border /= mDefaultMultiplier;
        border += 5;

        float border2 = ScrProps.screenWidth;
        border2 /= mDefaultMultiplier;
        border2 += 5;

        mBorderBottomRight = new float[]{border2, border};

        // Clears no paint flags and turns on bitmap filtering for every draw on the canvas.
        mPaintFilter = new PaintFlagsDrawFilter(0, Paint.FILTER_BITMAP_FLAG);

        updateSettings();

        // The checkers bitmap is tiled in both directions to fill the background rectangle.
        Bitmap newBG = BitmapFactory.decodeResource(getResources(), R.drawable.checkers_weak);
        mBgPaint.setShader(new BitmapShader(newBG, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT));
    }

    public EditUnit unit() {
        return UnitDrawingScene.getInstance().unit();
    }

    /**
     * Создание нового свободного ребра в точке (x, y)
     */
    public FreeEdge addFreeEdge(int x, int y) {
        // New free edges are horizontal and 100 units long, starting at the given point.
        FreeEdge edge = new FreeEdge();
        edge.setPoints(new EditPoint(x, y), new EditPoint(x + 100, y));
        unit().mFreeEdges.add(edge);
        invalidate();
        return edge;
    }

    public boolean isAttachingMode() {
        // Any free edge present switches touch handling to processFreeEdgeTouch, until every free
        // edge has been attached.
        return unit().mFreeEdges.size() != 0;
    }

    public void moveUnitToCenter() {
        float[] c = screenCenter();
        // The first move puts the base point at the origin and the second moves it to the screen
        // centre. updateAssets then runs against the final positions.
        unit().moveWhole(-unit().getBasePoint().x, -unit().getBasePoint().y);
        unit().moveWhole(c[0], c[1]);
        unit().updateAssets();
        invalidate();
    }

    /**
     * Turns drags into an offset of the active bone's picture, split into a part along the bone
     * and a part across it. Nothing happens without an active edge.
     */
    private void processShiftTouch(MotionEvent event) {
        EditEdge activeEdge = getActiveEdge();

        if (activeEdge == null) {
            return;
        }

        float[] touchPoint = new float[]{event.getX(), event.getY()};
        inverseTransform(touchPoint);
        int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_UP: {
                long id = activeEdge.getBonePictureId();
                UnitDrawingScene.getInstance().addPictureState(id);
                applyModifierTo(id);

                break;
            }
            case MotionEvent.ACTION_DOWN: {
                // Seeds the anchor so the first ACTION_MOVE measures travel from the touch-down
                // point.
                mLastX = touchPoint[0];
                mLastY = touchPoint[1];

                break;
            }
            case MotionEvent.ACTION_MOVE: {
                // Perpendicular to the bone: rotating the edge vector (dx, dy) gives (dy, -dx).
                // For an edge from (0,0) to (10,0) it is (0,-10).
                float[] ort = new float[]{getActiveEdge().mEnd.y - getActiveEdge().mStart
                        .y, -(getActiveEdge().mEnd.x - getActiveEdge().mStart.x)};

                float[] travel = new float[]{touchPoint[0] - mLastX, touchPoint[1] - mLastY};

                // The finger's travel is split into a part across the bone (proj) and a part along
                // it (dir).
                float[] proj = MathUtils.projectVec(travel[0], travel[1], ort[0], ort[1]);
                float[] dir = MathUtils.projectVec(travel[0], travel[1],
                        getActiveEdge().mEnd.x - getActiveEdge().mStart.x,
                        getActiveEdge().mEnd.y - getActiveEdge().mStart.y);

                // The along-bone amount takes its sign from the x component, and the across amount
                // from the y component.
                float diff = MathUtils.vecLen(dir) * Math.signum(dir[0]);
                float diff2 = MathUtils.vecLen(proj) * Math.signum(proj[1]);

                // повернуто на 180
                if (getActiveEdge().mEnd.x - getActiveEdge().mStart.x < 0) {
                    // For a bone pointing left, positive travel along the bone means negative x,
                    // so both signs flip to keep the offset in the bone's own frame.
                    diff *= -1;
                    diff2 *= -1;
                }

                // These add up in the bone's local frame. picMatrix applies them before rotating,
                // so they follow the bone's direction.
                mCurrentBoneMod.dx += diff;
                mCurrentBoneMod.dy += diff2;

                mLastX = touchPoint[0];
                mLastY = touchPoint[1];

                break;
            }
        }

        invalidate();

    }

    /**
     * Loading, applying the modifier and writing every frame back run on the io scheduler. Cleanup
     * runs on the main thread, and until then the active bone is still drawn with the pending
     * offset.
     */
    private void applyModifierTo(long id) {
        UnitDrawingScene.getInstance().bonePictureRepository().loadBonePicture(id)
                .subscribeOn(Schedulers.io())
                .map(bp -> {
                    bp.applyModifier(mCurrentBoneMod);

                    for (PictureFrame pf: bp.mFrames.values()) {
                        UnitDrawingScene.getInstance().bonePictureRepository().updateFrame(id, pf);
                    }

                    return bp;
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(bp -> {
                    // After success the modifier is cleared and the cached thumbnail evicted, so
                    // the next draw loads the updated picture with no extra offset. The error path
                    // also clears the modifier, so the shift is dropped.
                    mCurrentBoneMod.reset();
                    UnitDrawingScene.getInstance().getPictureCache().evict(id);
                    redraw();
                }, err -> {
                    mCurrentBoneMod.reset();
                    redraw();
                    UIUtils.unknownError(err);
                });
    }

    private void processPointEditingTouch(MotionEvent event) {
        float[] touchPoint = new float[]{event.getX(), event.getY()};
        inverseTransform(touchPoint);
        int action = event.getAction();

        switch (action) {
            case MotionEvent.ACTION_UP: {
                // Ending a touch clears the post-pinch lock, the grabbed point and the offset. The
                // selection stays.
                mStopMoving = false;
                mCaptured = null;
                mTouchOffset[0] = 0;
                mTouchOffset[1] = 0;
                break;
            }
            case MotionEvent.ACTION_DOWN: {
                tryGrabPoint(touchPoint);
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                // Returns before invalidate, so nothing is redrawn while the lock is on.
                if (mStopMoving) {
                    return;
                }

                // In bitmaps-only mode a grabbed point is still selected, but the drag pans the
                // scene instead of moving it.
                if (mCaptured != null && !mEditBitmapsOnly) {
                    moveSelected(touchPoint[0] - mTouchOffset[0],
                            touchPoint[1] - mTouchOffset[1]);
                } else {
                    // Pans only when an anchor exists. After a successful grab both values are -1,
                    // which blocks panning.
                    if (mLastX != -1 || mLastY != -1) {
                        shift(touchPoint[0] - mLastX, touchPoint[1] - mLastY);
                    }
                }
                break;
            }
        }

        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A touch with two or more fingers goes only to the pinch detector and is always consumed,
        // so no editing handler sees it. IllegalArgumentException from the detector is ignored.
        if (event.getPointerCount() >= 2) {
            try {
                mScaleGestureDetector.onTouchEvent(event);
            } catch (IllegalArgumentException e) {

            }
            return true;
        } else if (event.getPointerCount() > 2) {
            return true;
        }

        // Priority order: shift mode, then attaching free edges, then ordinary point editing.
        if (TempSkeletonShift.sShift) {
            processShiftTouch(event);
        } else if (isAttachingMode()) {
            processFreeEdgeTouch(event);
        } else {
            processPointEditingTouch(event);
        }
        return true;
    }

    private void processFreeEdgeTouch(MotionEvent event) {
        float[] touchPoint = new float[]{event.getX(), event.getY()};
        inverseTransform(touchPoint);
        int action = event.getAction();

        switch (action) {
            case MotionEvent.ACTION_UP: {
                mStopMoving = false;
                mExposeVacantPoints = false;
                if (mCaptured != null) {
                    mCaptured = null;
                }
                mTouchOffset[0] = 0;
                mTouchOffset[1] = 0;
                if (mActiveFreeEdge != null) {
                    // пробуем соединить с выделенным объектом
                    int i = unit().mFreeEdges.indexOf(mActiveFreeEdge);
                    // tryAttach decides whether the dropped edge joins the unit. On success it is
                    // removed from the free list at the index taken before the call.
                    if (unit().tryAttach(mActiveFreeEdge)) {
                        unit().mFreeEdges.remove(i);
                    }
                    mActiveFreeEdge = null;
                }
                break;
            }

            case MotionEvent.ACTION_DOWN: {
                handleFreeEdgeTouchDown(touchPoint);
                break;
            }

            case MotionEvent.ACTION_MOVE: {
                if (mStopMoving) {
                    return;
                }

                // Touch minus offset puts the edge's start point where it was relative to the
                // finger at touch-down.
                float newX = touchPoint[0] - mTouchOffset[0];
                float newY = touchPoint[1] - mTouchOffset[1];

                if (mActiveFreeEdge != null) {
                    // When an end point was grabbed only that end follows the finger, with no
                    // offset. Otherwise the whole edge is moved.
                    if (mCaptured != null) {
                        mActiveFreeEdge.moveEndPoint(touchPoint[0], touchPoint[1]);
                    } else {
                        mActiveFreeEdge.move(newX, newY);
                    }
                } else {
                    if (mLastX != -1 || mLastY != -1) {
                        shift(touchPoint[0] - mLastX, touchPoint[1] - mLastY);
                    }
                }
                break;
            }
        }
        invalidate();
    }

    private void handleFreeEdgeTouchDown(float[] touchPoint) {
        // Попали в точку
        for (EditEdge e : unit().mFreeEdges) {
            // Hits are checked in this order: end points, then an edge's box, then start points.
            // Each success writes undo, clears the pan anchor and takes the offset from the start
            // point.
            if (e.mEnd.distance(touchPoint[0], touchPoint[1]) < CAPTURE_RAD) {
                // активное ребро
                writeUndo();
                mActiveFreeEdge = e;
                mCaptured = e.mEnd;
                mLastX = -1;
                mLastY = -1;
                // The offset is taken from the start point even for an end grab, but the end-point
                // move path does not use it.
                mTouchOffset[0] = touchPoint[0] - mActiveFreeEdge.mStart.x;
                mTouchOffset[1] = touchPoint[1] - mActiveFreeEdge.mStart.y;
                return;
            }
        }

        // попали в ребро
        EditEdge e = findFreeEdgeInPoint(touchPoint);
        // The first free edge whose enlarged box holds the touch is grabbed whole. While it is
        // dragged, the unit's points are highlighted as attach targets.
        if (e != null) {
            grabFreeEdge((FreeEdge) e);
            mTouchOffset[0] = touchPoint[0] - mActiveFreeEdge.mStart.x;
            mTouchOffset[1] = touchPoint[1] - mActiveFreeEdge.mStart.y;

            mExposeVacantPoints = true;
            return;
        }

        // Попали в точку
        for (EditEdge e2 : unit().mFreeEdges) {
            // A start-point hit marks the edge active without setting mCaptured, so later moves
            // translate the whole edge.
            if (e2.mStart.distance(touchPoint[0], touchPoint[1]) < CAPTURE_RAD) {
                // активное ребро
                writeUndo();
                mActiveFreeEdge = e2;
                mLastX = -1;
                mLastY = -1;
                mTouchOffset[0] = touchPoint[0] - mActiveFreeEdge.mStart.x;
                mTouchOffset[1] = touchPoint[1] - mActiveFreeEdge.mStart.y;
                return;
            }
        }

        // сдвигаем сцену
        mActiveFreeEdge = null;
        // Nothing was hit, so the touch becomes the pan anchor.
        mLastX = touchPoint[0];
        mLastY = touchPoint[1];

    }

    public void grabFreeEdge(FreeEdge edge) {
        // Undo is written before the edge changes, and the pan anchor is cleared so moves drag the
        // edge.
        writeUndo();
        mActiveFreeEdge = edge;
        mLastX = -1;
        mLastY = -1;
    }

    private void tryGrabPoint(float[] touchPoint) {
        // Picks the point closest to the touch and grabs it only if it lies within CAPTURE_RAD.
        // For example, a touch at (100,100) with the nearest point at (130,140) is 50 away, so the
        // point is grabbed with offset (-30,-40).
        EditPoint near = findNearestPoint(touchPoint[0], touchPoint[1]);

        if (near == null) {
            return;
        }

        float rad = MathUtils.getLength(touchPoint[0], touchPoint[1], near.x, near.y);
        if (rad < CAPTURE_RAD) {
            mTweaked = true;
            mLastX = -1;
            mLastY = -1;
            mTouchOffset[0] = touchPoint[0] - near.x;
            mTouchOffset[1] = touchPoint[1] - near.y;
            mCaptured = near;
            // Bitmaps-only mode never moves points, so no undo state is written for the grab.
            if (!mEditBitmapsOnly) {
                writeUndo();
            }
            selectPoint(mCaptured);
        } else {
            // A miss clears the grabbed point, selection and active edge, and starts a pan from
            // this touch.
            setActiveEdge(null);
            mCaptured = null;
            selectPoint(null);
            mLastX = touchPoint[0];
            mLastY = touchPoint[1];
        }
    }

    /**
     * Hands the absolute target position to the owning unit's move and tells the model the point
     * changed. Nothing moves without a selection.
     */
    public void moveSelected(float dx, float dy) {
        if (mSelectedPoint != null) {
            mCaptured.getOwnUnit().move(mCaptured, dx, dy);
            mModel.onPointUpdated(mCaptured.mId);
        }
    }

    private EditPoint findNearestPoint(float x, float y) {
        // Linear scan that starts with the first point. The earlier point wins a tie, and an empty
        // unit returns null.
        EditPoint near = null;
        for (EditPoint e : unit().mPoints) {
            if (near == null) {
                near = e;
                continue;
            }

            double r = Math.hypot(e.x - x, e.y - y);
            double cr = Math.hypot(near.x - x, near.y - y);
            if (r < cr) {
                near = e;
            }
        }
        return near;
    }

    private EditEdge findFreeEdgeInPoint(float[] p) {
        for (EditEdge e : unit().mFreeEdges) {
            // Uses the edge's bounding box, not the distance to the segment. A diagonal edge
            // therefore accepts touches far from the line but inside its box.
            RectF r = new RectF(e.mStart.x, e.mStart.y, e.mEnd.x, e.mEnd.y);
            // sort() orders the corners, so edges drawn right-to-left or bottom-to-top still give
            // a valid box.
            r.sort();
            // A negative inset grows the box by CAPTURE_RAD on each side. Edge (0,0)-(100,0)
            // becomes (-60,-60)-(160,60), so a touch at (50,50) hits it.
            r.inset(-CAPTURE_RAD, -CAPTURE_RAD);
            if (r.contains(p[0], p[1])) {
                return e;
            }
        }
        return null;
    }


    @Override
    protected void onDraw(Canvas canvas) {
        if (isInEditMode()) {
            return;
        }
        canvas.setDrawFilter(mPaintFilter);
        // After this, all drawing uses unit coordinates. Sizes meant to look constant on screen
        // are divided by the scale read from this matrix.
        canvas.setMatrix(mMatrix);


        if (!mPreviewMode) {
            canvas.drawColor(Color.parseColor("#f2f2f2"));
            // Preview mode skips the background, skeleton and highlights and draws only the bone
            // bitmaps, as screenshot needs.
            canvas.drawRect(0, 0, mBorderBottomRight[0], mBorderBottomRight[1], mBgPaint);
        }

        // Bitmaps go first, so skeleton lines, nodes and attach highlights are drawn over them.
        drawUnit(canvas);
        if (!mPreviewMode) {
            drawUnitSkeleton(canvas);
            if (mExposeVacantPoints) {
                drawVacantPoints(canvas);
            }
        }
    }

    public void toggleVacantPoints(boolean focus) {
        mExposeVacantPoints = focus;
        invalidate();
    }

    public void setOnClickAttachMode(boolean b) {
        // invalidate and change view state
        mClickAttachMode = b;
        toggleVacantPoints(b);
    }

    private void drawVacantPoints(Canvas canvas) {
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(Color.parseColor("#51be00"));
        mPaint.setAlpha(196);
        for (EditPoint e : unit().mPoints) {
            // Every unit point gets the highlight, with the radius kept at a constant screen size.
            canvas.drawCircle(e.x, e.y, EXPOSE_RADIUS / (getMatrixMultiplier(mMatrix)), mPaint);
        }
    }

    void drawUnit(Canvas canvas) {
        drawUnit(canvas, new long[]{});
    }

    void drawUnit(Canvas canvas, long... exclude) {
        mPaint.setAlpha(255);
        for (EditEdge e : unit().mEdges) {
            // Edges with no picture, and pictures whose id is in exclude, are skipped. An empty
            // array excludes nothing.
            if (!e.hasNoPicture() && !Longs.contains(exclude, e.getBonePictureId())) {
                boolean active = e == getActiveEdge();
                // The bitmap drawn is the cached front frame of the bone picture.
                DisplayThumb t = UnitDrawingScene.getInstance().getPictureCache().getFrontFrame(e.getBonePictureId());
                Matrix m = picMatrix(e, t, active);
                canvas.drawBitmap(t.bitmap, m, mPaint);
            }
        }
    }

    private Matrix picMatrix(@Nonnull EditEdge e, @Nonnull DisplayThumb t, boolean isActive) {
        Matrix m = GeneralMatrixUtils.auxMatrix();
        m.reset();

        // Only the active edge's bitmap carries the pending shift offset, added before rotation,
        // so dx runs along the bone and dy across it.
        if (isActive) {
            m.postTranslate(-t.xpad + mCurrentBoneMod.dx, -t.ypad + mCurrentBoneMod.dy);
        } else {
            m.postTranslate(-t.xpad, -t.ypad);
        }
        // The steps run in order: move the bitmap's padding corner to the origin, rotate by the
        // bone angle around that origin, then place it at the start point.
        m.postRotate(e.getAngle());
        m.postTranslate(e.mStart.x, e.mStart.y);

        return m;
    }

    public void drawUnitSkeleton(Canvas canvas) {
        // ребра
        for (EditEdge e : unit().mEdges) {
            // Bitmaps-only mode greys out every edge. Otherwise an edge whose end is named "head"
            // gets its own colour.
            mPaint.setColor(mEditBitmapsOnly ? COLOR_UNEDITABLE_SKEL :
                            "head".equals(e.mEnd.mSemanticName) ? COLOR_HEAD_SKEL : COLOR_NODE_COMMON);
            // Dividing by the canvas scale keeps the stroke 6 pixels wide on screen. At scale 2
            // that is a 3-unit stroke.
            mPaint.setStrokeWidth(6 / getMatrixMultiplier(mMatrix));
            mPaint.setStyle(Paint.Style.STROKE);
            canvas.drawLine(e.mStart.x, e.mStart.y, e.mEnd.x, e.mEnd.y, mPaint);
        }

        // точки
        for (EditPoint e : unit().mPoints) {
            boolean active = e == mSelectedPoint;
            if (mEditBitmapsOnly) {
                mPaint.setColor(COLOR_UNEDITABLE_SKEL);
            } else {
                if (active) {
                    mPaint.setColor(COLOR_NODE_ACTIVE);
                } else if (e.mFixed) {
                    mPaint.setColor(COLOR_NODE_INVISIBLE);
                } else {
                    // The selected colour comes first, then fixed points. Other points are
                    // coloured by mAttachable, and a value other than 0, 1 or 2 keeps the colour
                    // left by the previous draw.
                    switch (e.mAttachable) {
                        case 0:
                            mPaint.setColor(COLOR_NODE_COMMON);
                            break;
                        case 1:
                            mPaint.setColor(COLOR_NODE_MASTER);
                            break;
                        case 2:
                            mPaint.setColor(COLOR_NODE_SLAVE);
                    }
                }
            }

            mPaint.setStyle(Paint.Style.FILL);
            // The selected point is drawn larger, and the base point also gets a ring of radius 17
            // drawn on top.
            canvas.drawCircle(e.x, e.y, (active ? NODE_RADIUS_ACTIVE : NODE_RADIUS)
                    / (getMatrixMultiplier(mMatrix)), mPaint);

            // базовая точка обводится кольцом
            if (e.isBase()) {
                mPaint.setStyle(Paint.Style.STROKE);
                mPaint.setStrokeWidth(4 / (getMatrixMultiplier(mMatrix)));
                canvas.drawCircle(e.x, e.y, 17 / (getMatrixMultiplier(mMatrix)), mPaint);
            }
        }
    }

    /**
     * Only the x scale entry is read, and it serves as the zoom factor for all constant-size
     * drawing.
     */
    private static float getMatrixMultiplier(Matrix mMatrix2) {
        float[] values = new float[9];
        mMatrix2.getValues(values);
        return values[Matrix.MSCALE_X];
    }


    /*
     *
     * Управление
     */
    public void deleteSelected() {
        // Null selections and the base point cannot be deleted. Undo is written only when
        // something will really be removed.
        if (!isPointDeletable(mSelectedPoint)) {
            return;
        }
        writeUndo();
        unit().deletePoint(mSelectedPoint);
        resetSelection();
    }

    private boolean isPointDeletable(EditPoint e) {
        return e != null && !e.isBase();
    }

    public EditPoint getSelectedPoint() {
        return mSelectedPoint;
    }

    public void selectPoint(EditPoint point) {
        mSelectedPoint = point;
        if (mSelectedPoint == null) {
            mModel.onPointUnselected();
        } else {
            mModel.onPointUpdated(mSelectedPoint.mId);
        }

        if (mSelectedCallback != null) {
            // The callback treats a base point as unselected even though the view keeps it
            // selected and highlighted.
            if (point == null || point.isBase()) {
                mSelectedCallback.onUnselected();
            } else {
                mSelectedCallback.onSelected(mSelectedPoint);
            }
        }
        // Selecting a point also makes its upper edge the active edge. That edge is the one shift
        // mode moves and the one drawn with the pending offset.
        final EditEdge edge = unit().getUpperEdgeOf(point);
        setActiveEdge(edge);
    }

    public EditEdge getActiveEdge() {
        return mActiveUnitEdge;
    }

    public void setActiveEdge(EditEdge active) {
        mActiveUnitEdge = active;
        // Kept in the unit as well, so the unit and the view agree on the active edge.
        unit().mActiveEdge = active;
    }

    private float[] screenCenter() {
        // Screen centre in unit coordinates at default zoom. For example, 1080×1920 with
        // multiplier 2 gives (270, 480).
        return new float[]{ScrProps.screenWidth / (2 * mDefaultMultiplier),
                        ScrProps.screenHeight / (2 * mDefaultMultiplier)};
    }

    public Bitmap screenshot() {
        // Screen-sized canvas on a white background, drawn in preview mode so it holds only the
        // bone bitmaps.
        Bitmap bmp = Bitmap.createBitmap(ScrProps.screenWidth, ScrProps.screenHeight,
                Bitmap.Config.ARGB_8888);
        bmp.eraseColor(Color.WHITE);
        Canvas c = new Canvas(bmp);
        c.setDrawFilter(mPaintFilter);

        // Both toggles call resetViewport, so a screenshot also resets the current pan and zoom.
        setPreviewMode(true);
        onDraw(c);
        setPreviewMode(false);

        return bmp;
    }

    private void setPreviewMode(boolean b) {
        mPreviewMode = b;
        resetViewport();
    }

    public boolean hasSelected() {
        // Also true when only an edge is active and no point is selected.
        return mSelectedPoint != null || mActiveUnitEdge != null;
    }

    public void editSelectedPoint() {
        if (mSelectedPoint != null) {
            EditPointDialog.show(getContext(), mSelectedPoint, this::invalidate);
        }
    }

    public void writeUndo() {
        // Stores a skeleton snapshot in the scene. Callers do this before changing anything so the
        // old state can be restored.
        UnitDrawingScene.getInstance().addSkeletonState();
    }

    public void reset() {
        // Clears the scene, then the selection and pan anchor, so no stale point or edge from the
        // old unit stays referenced.
        UnitDrawingScene.getInstance().reset();

        resetSelection();
        mLastX = -1;
        mLastY = -1;

        invalidate();

    }

    public void resetSelection() {
        mCaptured = null;
        mSelectedPoint = null;
        mModel.onPointUnselected();
        mActiveUnitEdge = null;
        mActiveFreeEdge = null;
        if (mSelectedCallback != null) {
            mSelectedCallback.onUnselected();
        }
        invalidate();


    }

    public void updateSettings() {
    }

    public void redraw() {
        invalidate();
    }

    /**
     * Handles the pinch, keeping the matrix and focus from the start of the gesture until it ends.
     */
    class SceneScaleGestureListener implements ScaleGestureDetector.OnScaleGestureListener {

        private Matrix mStartScaleMatrix;
        float[] mCenter;

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            // The square root damps the gesture, so a raw factor of 1.21 applies 1.1.
            float factor = (float) Math.sqrt(detector.getScaleFactor());
            // Inside the limits zoom is free. Past a limit, only movement back toward the allowed
            // range is applied.
            boolean canZoom = mScaleKoeff < MAX_ZOOM && mScaleKoeff > MIN_ZOOM;
            boolean lockIn = mScaleKoeff < MIN_ZOOM && factor > 1;
            boolean lockOut = mScaleKoeff > MAX_ZOOM && factor < 1;

            if (canZoom || lockIn || lockOut) {

                // The focus from onScaleBegin is kept for the whole gesture, so the zoom centre
                // does not drift as the fingers move.
                if (mCenter == null) {
                    mCenter = new float[]{detector
                            .getFocusX(), detector.getFocusY()};
                }

                // In shift mode a pinch does not zoom; the view is only redrawn.
                if (TempSkeletonShift.sShift) {
                    invalidate();
                } else {
                    simpleScale(mScaleKoeff * factor, mCenter, mStartScaleMatrix);
                }

            }
            return true;
        }

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            mStartScaleMatrix = new Matrix(mMatrix);
            mCenter = new float[]{detector.getFocusX(), detector
                    .getFocusY()};
            return true;
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
            // Locks single-finger moves until the remaining finger lifts, which stops a pinch from
            // ending as a drag or pan.
            mStopMoving = true;
            mCenter = null;
            mStartScaleMatrix = null;
        }
    }
}
