/*
 * EditView is the touch-driven editor canvas for one EditUnit, a skeleton of points and edges with
 * a bitmap per edge. Each touch first goes through a double-tap detector, then either to the
 * pinch-zoom listener or to one of three handlers: point editing, brush drawing, or panning. The
 * handlers change a shared selection set and the active edge, and call writeUndo on the unit's
 * undo manager before each change. onDraw draws the edge bitmaps dimmed or at full opacity, then
 * the skeleton and the selection marquee or brush path, all through the inherited mMatrix.
 */
package ru.prinoto.stickman.editor.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.util.FloatMath;
import android.view.ContextMenu;
import android.view.GestureDetector;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import com.google.inject.internal.Preconditions;
import com.lansatro.animation.R;

import java.util.HashSet;
import java.util.Set;

import ru.prinoto.stickman.StickmanApp;
import ru.prinoto.stickman.editor.Colors;
import ru.prinoto.stickman.editor.EditEdge;
import ru.prinoto.stickman.editor.EditPoint;
import ru.prinoto.stickman.editor.EditUnit;
import ru.prinoto.stickman.editor.StickmanEditor;
import ru.prinoto.stickman.editor.brushes.Brush;
import ru.prinoto.stickman.units.SceneSize;
import ru.prinoto.stickman.utils.MathUtils;
import ru.prinoto.stickman.utils.ScrProps;
import ru.prinoto.stickman.widgets.NavigableView;

/**
 * Inherits from NavigableView the view transform (mMatrix, shift, simpleScale, inverseTransform),
 * the zoom factor mScaleKoeff and its limits, so touch points here are first mapped into scene
 * coordinates.
 */
public class EditView extends NavigableView {
    /**
     * A touch-down within this scene distance of the nearest point captures it; anything farther
     * starts an edge hit-test and possibly a marquee.
     */
    public static final int CAPTURE_RAD = ScrProps.scale(40);
    public static final int EXTENDED_CAPTURE_RAD = ScrProps.scale(60);

    /**
     * Notified whenever the point selection is replaced, either by single selection or by the
     * marquee.
     */
    public interface SelectedCallback {
        void onSelected(Set<EditPoint> pts);
        void onUnselected();
    }

    /**
     * Installed on the hosting StickmanEditor by editSelected so that the activity's context menu
     * is filled and dispatched by this view.
     */
    public interface IContextMenuCallback {
        void addMenuItems(ContextMenu menu);
        void onContextItemSelected(MenuItem item);
    }

    /**
     * Public and replaced wholesale by setUnit and undo, so other objects must not keep a
     * reference across those calls.
     */
    public EditUnit mEditUnit;

    /**
     * Always kept equal to mEditUnit.mActiveEdge by setActiveEdge; undo reads the value back from
     * the restored unit.
     */
    private EditEdge mActiveEdge;

    private SelectedCallback mSelectedCallback;

    private PaintFlagsDrawFilter mPaintFilter;

    // режим редактирования рисунков
    public boolean mDrawingMode = false;
    /**
     * When set, setEraseMode has swapped in the erase brush and the checkerboard shader.
     */
    public boolean mErase = false;
    /**
     * True only between a point-editing touch-down on empty space (with navigation off) and the
     * following ACTION_UP; onDraw draws the marquee while it holds.
     */
    public boolean mMultipleSelecting = false;
    public boolean mNavigateMode = true;

    private boolean mPreviewMode = false;

    /**
     * Set at the end of a pinch so stray single-finger MOVE events left over from that gesture do
     * not drag points or pan; cleared on the next ACTION_UP.
     */
    private boolean mStopMoving;

    private GestureDetector mGestureDetector;
    private ScaleGestureDetector mScaleGestureDetector;

    /**
     * A point counts as selected only while it is in this set; the callback receives this same
     * set, not a copy.
     */
    private Set<EditPoint> mSelectedPoints = new HashSet<EditPoint>();

    // Navigation vars
    private float mLastX = -1;
    /**
     * -1 in both coordinates marks that no pan or marquee anchor is set, for example while a point
     * is captured.
     */
    private float mLastY = -1;
    private EditPoint mCaptured;
    /**
     * Scene offset from the captured point to the finger, so the point keeps its distance from the
     * finger instead of jumping under it.
     */
    private EditPoint mTouchOffset = new EditPoint(0, 0);

    /**
     * Both marquee corners are null outside a marquee gesture; the end corner follows the finger
     * and the start corner stays fixed.
     */
    private float[] mMultiselectorStart;
    private float[] mMultiselectorEnd;

    /**
     * Lower-right corner of the frame drawn around the visible scene; the upper-left is fixed at
     * (-5, -5).
     */
    private float[] mBorderBottomRight;


    private Paint mCommonPaint = new Paint();
    public Paint mDrawingPaint = new Paint();

    // current editor brush
    private Brush mBrush = Brush.getInstance("common");

    /**
     * Scratch Canvas handed to the brush when a stroke is committed into the active edge's bitmap.
     */
    private Canvas mCanvas = new Canvas();

    /**
     * Tiled checkerboard shader, installed on the drawing paint only while erase mode is on.
     */
    private Shader mBG;

    public EditView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Sets the common paint to half opacity outside drawing mode and full opacity inside it, then
     * redraws.
     */
    public void setDrawMode(boolean draw) {
        mDrawingMode = draw;
        if (!draw) {
            mCommonPaint.setAlpha(128);
        } else {
            mCommonPaint.setAlpha(255);
        }
        invalidate();
    }

    public void updateSettings() {
        setBackgroundColor(StickmanApp.getSettings().mEditorBgColor);
    }

    /**
     * Square root of the parent multiplier, so zoom follows screen size less steeply; a parent
     * value of 4 gives 2.
     */
    @Override
    protected float getMultiplier() {
        return FloatMath.sqrt(super.getMultiplier());
    }

    @Override
    protected void init() {
        super.init();

        // Cached because the border size and screenCenter divide by it; it must be set before the
        // border is computed below.
        mDefaultMultiplier = getMultiplier();

        mPaintFilter = new PaintFlagsDrawFilter(0, Paint.FILTER_BITMAP_FLAG);

        mCommonPaint.setAntiAlias(true);
        mCommonPaint.setStyle(Paint.Style.STROKE);
        mCommonPaint.setStrokeWidth(2);

        mDrawingPaint.setAntiAlias(true);
        mDrawingPaint.setStyle(Paint.Style.STROKE);
        mDrawingPaint.setStrokeJoin(Paint.Join.ROUND);
        mDrawingPaint.setStrokeCap(Paint.Cap.ROUND);
        mDrawingPaint.setStrokeWidth(12);
        mDrawingPaint.setColor(0xffff0000);

        // A 2x2 image, black and grey on the diagonals, scaled 6x below so each cell is 6 scene
        // units and the pattern repeats every 12.
        Bitmap bm = Bitmap.createBitmap(new int[]{0xff000000, 0xffcccccc, 0xffcccccc, 0xff000000 }, 2, 2, Bitmap.Config.RGB_565);
        mBG = new BitmapShader(bm, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        Matrix m2 = new Matrix();
        m2.setScale(6, 6);
        mBG.setLocalMatrix(m2);

        mScaleGestureDetector = new ScaleGestureDetector(getContext(), new SceneScaleGestureListener());

        // Visible scene extent plus a 5-unit margin; a screen 800 wide with multiplier 2 gives
        // 405, so the frame spans -5 to 405.
        final float height = (ScrProps.screenHeight / mDefaultMultiplier) + 5.0f;
        final float width = (ScrProps.screenWidth / mDefaultMultiplier) + 5.0f;
        mBorderBottomRight = new float[]{width, height};

        // Double taps are recognised here before any other touch processing in onTouchEvent.
        mGestureDetector = new GestureDetector(new EditorGestureListener());

        updateSettings();
    }

    /**
     * Throws on a null unit, clears the active edge and selection without notifying the callback,
     * and backs up edge bitmaps after unoptimize.
     */
    public void setUnit(EditUnit unit) {
        Preconditions.checkNotNull(unit);
        mEditUnit = unit;
        mEditUnit.updateAssets();
        mActiveEdge = null;
        mSelectedPoints.clear();
        unit.unoptimize();
        // Edges whose bitmap is flagged transparent are skipped, so they get no backup.
        backupAll();
        invalidate();
    }

    /**
     * Calls backupBitmap on each edge of the current unit that has visible drawing.
     */
    private void backupAll() {
        for (EditEdge ed : mEditUnit.mEdges) {
            if (!ed.isBmTransparent) {
                ed.backupBitmap();
            }
        }
    }

    /**
     * Shifts the whole unit by minus its base point and then by the screen centre, so the base
     * point moves to the centre; it does not change the view transform.
     */
    public void moveUnitToCenter(EditUnit unit) {
        float[] center = screenCenter();

        // With the base point at (30, 40) and centre (200, 150), this shift is (-30, -40) followed
        // by (200, 150).
        unit.moveWhole(-unit.getBasePoint().x, -unit.getBasePoint().y);
        unit.moveWhole(center[0], center[1]);
        unit.updateAssets();
        invalidate();
    }

    /**
     * Point-editing gestures: DOWN may capture a point, select an edge or start a marquee; MOVE
     * drags, resizes the marquee or pans; UP finishes whichever one is in progress.
     */
    private void processPointEditingTouch(MotionEvent event) {

        // сохраним координаты нажатия на экран
        final float[] sceneTouch = new float[] { event.getX(), event.getY() };
        // сохраним координаты нажатия в нашей "сцене"
        inverseTransform(sceneTouch);

        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:

            handleCommonTouchDown(sceneTouch);

            onDownAction();

            break;
        case MotionEvent.ACTION_UP:

            // Re-enables dragging after a pinch; it is cleared on UP so the next gesture starts
            // normally.
            mStopMoving = false;

            onUpAction();

            // The drag is finished, so the capture and offset are dropped only after onUpAction
            // has used mCaptured to rescale the edge bitmaps.
            mCaptured = null;
            mTouchOffset.reset();
            if (mMultipleSelecting) {
                endMultiselector();
            }

            break;
        case MotionEvent.ACTION_MOVE:

            // Ignores MOVE events left over after a pinch until the finger lifts.
            if (mStopMoving)
                break;

            // A captured point moves to the finger position minus the offset taken on DOWN, so a
            // grab 5 units to the right keeps the point 5 units to the left of the finger.
            if (mCaptured != null) {
                moveSelected(sceneTouch[0] - mTouchOffset.x, sceneTouch[1] - mTouchOffset.y);

                // в этот момент важно пересчитать все ребра, которые
                // связаны с этой точкой
                updateRelativeEdges(mCaptured, false);
            } else if (!(mLastX == -1 && mLastY == -1)) {
                // A marquee is resized only when navigation mode is off; otherwise a drag from
                // empty space pans the view.
                if (!mNavigateMode && mMultipleSelecting) {
                    resizeMultiselector(sceneTouch[0], sceneTouch[1]);
                } else {
                    shift(sceneTouch[0] - mLastX, sceneTouch[1] - mLastY);
                }
            }
        }

    }

    private void processDrawingTouch(MotionEvent event) {

        final float[] sceneTouch = new float[] { event.getX(), event.getY() };
        inverseTransform(sceneTouch);

        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:

            onDrawTouchStart(sceneTouch[0], sceneTouch[1]);

            break;
        case MotionEvent.ACTION_UP:

            onDrawTouchUp();
            break;
        case MotionEvent.ACTION_MOVE:

            onDrawTouchMove(sceneTouch[0], sceneTouch[1]);

            break;
        }
    }

    /**
     * Used in drawing mode with navigation on: it pans by the scene distance from the DOWN
     * position, and UP clears that anchor with -1.
     */
    private void processNavigateTouch(MotionEvent event) {
        // сохраним координаты нажатия на экран
        final float[] sceneTouch = new float[] { event.getX(), event.getY() };
        // сохраним координаты нажатия в нашей "сцене"
        inverseTransform(sceneTouch);

        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            mLastX = sceneTouch[0];
            mLastY = sceneTouch[1];
            break;

        case MotionEvent.ACTION_UP:
            mLastX = -1;
            mLastY = -1;
            break;

        case MotionEvent.ACTION_MOVE:
            // The displacement is measured from the DOWN anchor, because mLastX and mLastY are not
            // updated on MOVE.
            shift(sceneTouch[0] - mLastX, sceneTouch[1] - mLastY);
            break;
        }

    }

    /**
     * Returns true for every event so the view keeps receiving the rest of each gesture after
     * ACTION_DOWN.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A double tap handled by EditorGestureListener consumes the event, and no other
        // processing or redraw happens for it.
        if (mGestureDetector.onTouchEvent(event)) {
            // the event was captured and handled
        } else {
            // Two-finger events go only to pinch zoom; an IllegalArgumentException from the
            // detector is swallowed so the event is still consumed.
            if (event.getPointerCount() == 2) {
                try {
                    mScaleGestureDetector.onTouchEvent(event);
                } catch (IllegalArgumentException e) {
                }
            } else {
                if (mDrawingMode) {
                    if (mNavigateMode) {
                        processNavigateTouch(event);
                    } else {
                        processDrawingTouch(event);
                    }
                } else {
                    processPointEditingTouch(event);
                }

                // The view is redrawn after every single-pointer event, whichever handler ran.
                invalidate();
            }
        }
        return true;
    }

    private void onDrawTouchStart(float x, float y) {
        mBrush.onDrawTouchStart(x, y, mDrawingPaint);
    }

    private void onDrawTouchMove(float x, float y) {
        mBrush.onDrawTouchMove(x, y);
    }

    /**
     * Ends a brush stroke and writes it into the active edge's bitmap.
     */
    private void onDrawTouchUp() {
        // The undo frame is taken before the brush commits, so undo brings back the bitmap as it
        // was before this stroke.
        writeUndo();
        mBrush.onDrawTouchUp();

        // добавляем к активному ребру
        mBrush.commitDrawing(mActiveEdge, mCanvas, mCommonPaint);

        // The brush is called even without an active edge; only the backup needs the null check.
        if (mActiveEdge != null) {
            mActiveEdge.backupBitmap();
        }
    }

    /**
     * On release after a drag, the neighbouring edges are updated with bitmap rescaling turned on,
     * then the active edge is optimized again.
     */
    private void onUpAction() {
        if (mCaptured != null) {
            updateRelativeEdges(mCaptured, true);
            if (getActiveEdge() != null) {
                getActiveEdge().optimize();
            }
        }
    }

    /**
     * Runs after handleCommonTouchDown, so mCaptured is the point just grabbed; the active edge is
     * unoptimized for the duration of the drag.
     */
    private void onDownAction() {
        if (mCaptured != null && getActiveEdge() != null) {
            getActiveEdge().unoptimize();
        }
    }

    /**
     * Recomputes the bounding boxes of every edge below the point without rescaling its bitmap,
     * and of the single edge above it with rescaling as requested.
     */
    private void updateRelativeEdges(EditPoint point, boolean rescaleBms) {
        Set<EditEdge> rels = mEditUnit.getAllBottomEdgesOf(point);
        for (EditEdge e : rels) {
            e.updateBb(false);
        }

        // During MOVE rescaleBms is false and on UP it is true, so the heavier rescale happens
        // once per drag.
        EditEdge upper = mEditUnit.getUpperEdgeOf(point);
        if (upper != null) {
            upper.updateBb(rescaleBms);
        }
    }

    /**
     * Decides what a touch-down means: a grab if the nearest point is within CAPTURE_RAD,
     * otherwise an edge hit-test plus a pan or marquee anchor. An empty point list returns at
     * once.
     */
    private void handleCommonTouchDown(float[] sceneTouch) {

        EditPoint sel = findNearestPoint(sceneTouch[0], sceneTouch[1]);
        if (sel == null) {
            return;
        }

        // если мы решили захватить точку
        if (MathUtils.getLength(sceneTouch[0], sceneTouch[1], sel.x, sel.y) < CAPTURE_RAD) {

            // The anchor is cleared so the MOVE branch of processPointEditingTouch cannot pan
            // while a point is held.
            mLastX = -1;
            mLastY = -1;
            // A touch at (105, 100) on a point at (100, 100) gives offset (5, 0).
            mTouchOffset = new EditPoint(sceneTouch[0] - sel.x, sceneTouch[1] - sel.y);
            mCaptured = sel;
            if (!mSelectedPoints.contains(mCaptured)) {
                selectSinglePoint(mCaptured);
            }

            // The frame is written on grab, so one undo reverts the whole drag.
            writeUndo();

        } else {

            // точки не захвачены
            // ищем ребро, в которое тыкнулись
            setActiveEdge(null);
            // The first edge in list order whose bounding box contains the touch becomes active;
            // if none does, the active edge stays null.
            for (EditEdge e : mEditUnit.mEdges) {
                if (e.isPointInsideBb(sceneTouch)) {
                    setActiveEdge(e);
                    break;
                }
            }

            // сохраним последние координаты
            mCaptured = null;
            selectSinglePoint(null);

            // Anchor for panning or for the marquee start, in scene coordinates.
            mLastX = sceneTouch[0];
            mLastY = sceneTouch[1];
            // A marquee starts only when navigation mode is off.
            if (!mNavigateMode) {
                startMultiselector(mLastX, mLastY);
            }
        }
    }

    private void startMultiselector(float x, float y) {
        mMultipleSelecting = true;
        mMultiselectorStart = new float[]{x, y};
        mMultiselectorEnd = new float[]{x, y};
    }

    /**
     * The arguments are absolute scene coordinates of the finger and become the moving corner.
     */
    private void resizeMultiselector(float dx, float dy) {
        mMultiselectorEnd[0] = dx;
        mMultiselectorEnd[1] = dy;
    }

    private void endMultiselector() {
        // выбираем все точки, которые здесь находятся
        selectPointsWithMultiselector();
        mMultiselectorStart = null;
        mMultiselectorEnd = null;
        mMultipleSelecting = false;
    }

    /**
     * Adds every point strictly inside the rectangle spanned by the two corners, whichever way it
     * was dragged; points on the edge of the rectangle are left out.
     */
    private void selectPointsWithMultiselector() {
        float top = Math.min(mMultiselectorStart[1], mMultiselectorEnd[1]);
        float bottom = Math.max(mMultiselectorStart[1], mMultiselectorEnd[1]);

        float left = Math.min(mMultiselectorStart[0], mMultiselectorEnd[0]);
        float right = Math.max(mMultiselectorStart[0], mMultiselectorEnd[0]);

        for (EditPoint ep: mEditUnit.mPoints) {
            // The set is not cleared here; the touch-down on empty space already cleared it
            // through selectSinglePoint(null).
            if (ep.x > left && ep.x < right && ep.y > top && ep.y < bottom) {
                mSelectedPoints.add(ep);
            }
        }

        // An empty result is reported as onUnselected rather than onSelected with an empty set.
        if (mSelectedCallback != null) {
            if (mSelectedPoints.size() == 0) {
                mSelectedCallback.onUnselected();
            } else {
                mSelectedCallback.onSelected(mSelectedPoints);
            }
        }
    }

    /**
     * With one selected point only the captured point is moved; with more, the whole set is moved
     * relative to the captured one. mCaptured must be non-null whenever the set is not empty.
     */
    public void moveSelected(float x, float y) {
        if (mSelectedPoints.size() == 1) {
            // двигаем точку со всеми привязками
            mCaptured.getOwnUnit().move(mCaptured, x, y);
        } else if (mSelectedPoints.size() > 1) {
            // двигаем точки со всеми привязками
            mCaptured.getOwnUnit().move(mSelectedPoints, mCaptured, x, y);
        }
    }

    /**
     * Returns null for a unit without points; on equal distances the earlier point in mPoints
     * wins, because the comparison is strict.
     */
    public EditPoint findNearestPoint(float x, float y) {
        EditPoint ret = null;
        for (EditPoint p : mEditUnit.mPoints) {
            if (ret == null) {
                ret = p;
                continue;
            }

            // Distances are recomputed for the current best on every step rather than cached.
            if (Math.hypot(p.x - x, p.y - y) < Math.hypot(ret.x - x, ret.y - y)) {
                ret = p;
            }
        }
        return ret;
    }

    @Override
    protected void onDraw(Canvas canvas) {

        if (isInEditMode()) {
            return;
        }

        // Bitmap filtering is turned off for drawing, and the view transform places everything in
        // scene coordinates.
        canvas.setDrawFilter(mPaintFilter);
        canvas.setMatrix(mMatrix);

        mCommonPaint.setStyle(Paint.Style.STROKE);
        mCommonPaint.setColor(Colors.BORDER);
        // Frame around the visible scene, matching the border computed in init.
        canvas.drawRect(-5, -5, mBorderBottomRight[0], mBorderBottomRight[1], mCommonPaint);

        drawBitmaps(canvas, mCommonPaint);

        // Preview mode, used only by makeThumb, leaves out the skeleton, brush path, marquee and
        // active-edge outline.
        if (!mPreviewMode) {

            drawSkeleton(canvas, mCommonPaint);

            if (mDrawingMode) {
                mBrush.drawPath(canvas);
            } else if (mMultipleSelecting) {
                mCommonPaint.setStyle(Paint.Style.FILL);
                mCommonPaint.setColor(Colors.SELECTOR_COLOR);
                canvas.drawRect(mMultiselectorStart[0], mMultiselectorStart[1],
                        mMultiselectorEnd[0], mMultiselectorEnd[1],
                        mCommonPaint);
            }
        }

        // In drawing mode the active edge's bitmap area is outlined in red so the drawing target
        // is visible.
        if (mActiveEdge != null && mDrawingMode && !mPreviewMode) {
            mCommonPaint.setColor(0xffff0000);
            canvas.drawPath(mActiveEdge.mBitmapArea, mCommonPaint);
        }

    }


    /**
     * The paint passed in is mCommonPaint, so the alpha set on it here applies to the drawBitmap
     * calls made with mCommonPaint.
     */
    private void drawBitmaps(Canvas canvas, Paint paint) {

        final int dimAlpha = 100;

        // In preview every edge bitmap is drawn at full opacity, including the ones flagged
        // transparent.
        if (mPreviewMode) {
            // отрисовка всех рисунков без затенения
            paint.setAlpha(255);
            for (EditEdge edge : mEditUnit.mEdges) {
                canvas.drawBitmap(edge.getBitmapForDrawing(), edge.mBitmapMatrix, mCommonPaint);
            }
        } else {
            // рисунки неактивных ребер затеняются
            paint.setAlpha(dimAlpha);
            for (EditEdge edge : mEditUnit.mEdges) {

                // прозрачные рисунки не рисуем
                if (mActiveEdge != edge && !edge.isBmTransparent) {
                    canvas.drawBitmap(edge.getBitmapForDrawing(), edge.mBitmapMatrix,
                            mCommonPaint);
                }
            }

            // The active edge's bitmap is drawn last, so it lies on top; it is at full opacity
            // only in drawing mode.
            paint.setAlpha(mDrawingMode ? 255 : dimAlpha);

            // в режиме рисования рисунок под активным ребром рисуется без затенения
            if (mActiveEdge != null && !mActiveEdge.isBmTransparent) {
                // Reached only when the active edge has visible drawing.
                canvas.drawBitmap(mActiveEdge.getBitmapForDrawing(), mActiveEdge.mBitmapMatrix,
                        mCommonPaint);
            }
            paint.setAlpha(255);
        }

        // The base point is drawn in every mode, including preview, as a dot with a cross 16 units
        // wide.
        EditPoint base = mEditUnit.getBasePoint();

        drawPoint(canvas, paint, base, false);

        paint.setStyle(Paint.Style.STROKE);
        // Alpha was reset to 255 in both branches above, so the cross is opaque.
        canvas.drawLine(base.x - 8, base.y - 8, base.x + 8, base.y + 8, paint);
        canvas.drawLine(base.x - 8, base.y + 8, base.x + 8, base.y - 8, paint);
    }

    /**
     * Установка нового выделения (перемещение либо вперед, либо назад)
     */
    public void moveSelection(int forward) {
        // With no edges there is nothing to cycle through, and the modulo below would divide by
        // zero.
        if (mEditUnit.mEdges.size() == 0) {
            return;
        }

        // Without an active edge counting starts from 0, so forward = 1 selects index 1.
        int currentIndex = 0;
        if (mActiveEdge != null) {
            currentIndex = mEditUnit.mEdges.indexOf(mActiveEdge);
        }
        currentIndex += forward;
        // Negative indices wrap to the last edge: with 3 edges, index 0 and forward -1 gives 2;
        // index 2 and forward 1 gives 3 % 3 = 0.
        if (currentIndex < 0) {
            currentIndex = mEditUnit.mEdges.size() - 1;
        }
        // Only wraps past the end; a step of more than one below zero is not wrapped beyond the
        // last index.
        currentIndex = currentIndex % (mEditUnit.mEdges.size());

        setActiveEdge(mEditUnit.mEdges.get(currentIndex));
        mActiveEdge.updateBb(false);
        invalidate();
    }

    /**
     * Draws every edge as a 2-unit line with its two end dots; the active edge is black on dimmed
     * lines in drawing mode and red on black otherwise.
     */
    public void drawSkeleton(Canvas canvas, Paint paint) {
        for (EditEdge sk_edge : mEditUnit.mEdges) {
            paint.setStrokeWidth(2);
            final boolean isActive = sk_edge == mActiveEdge;
            if (mDrawingMode) {
                paint.setColor(isActive ? 0xff000000 : Colors.DEFAULT_COLOR_DIM);
            } else {
                paint.setColor(isActive ? 0xffff0000 : 0xff000000);
            }
            canvas.drawLine(sk_edge.mStart.x, sk_edge.mStart.y, sk_edge.mEnd.x, sk_edge.mEnd.y, paint);

            drawPoint(canvas, paint, sk_edge.mStart, isActive);
            drawPoint(canvas, paint, sk_edge.mEnd, isActive);
        }

        paint.setStyle(Paint.Style.STROKE);
    }

    /**
     * Dot colour depends on the mode: drawing mode uses black or the dim colour, editing mode uses
     * the point's mAttachable value, where 1 and 2 get their own colours.
     */
    private void drawPoint(Canvas canvas, Paint paint, EditPoint point, boolean isEdgeActive) {

        if (mDrawingMode) {
            paint.setColor(isEdgeActive ? 0xff000000 : Colors.DEFAULT_COLOR_DIM);
            paint.setStyle(Paint.Style.FILL_AND_STROKE);
            canvas.drawCircle(point.x, point.y, point.isBase() ? 5 : 3, paint);
        } else {

            // Only the values 1 and 2 have a colour of their own; any other value draws black.
            if (point.mAttachable == 1) {
                paint.setColor(0xff00ff00);
            } else if (point.mAttachable == 2) {
                paint.setColor(0xffffff00);
            } else {
                paint.setColor(0xff000000);
            }
            paint.setStyle(Paint.Style.FILL_AND_STROKE);
            // Fixed points get no filled dot; they are only visible through the selection ring.
            if (!point.isFixed()) {
                canvas.drawCircle(point.x, point.y, point.isBase() ? 5 : 3, paint);
            }
            // The selection ring has radius 7 around fixed points and 9 around the others.
            if (mSelectedPoints.contains(point)) {
                paint.setStyle(Paint.Style.STROKE);
                canvas.drawCircle(point.x, point.y, point.isFixed() ? 7 : 9, paint);
            }

        }
    }

    /**
     * Works only with exactly one point selected; the unit adds a new point joined by an edge to
     * it, and the new point becomes the selection.
     */
    public void addPoint() {
        if (mSelectedPoints.size() != 1) {
            return;
        }

        EditPoint eSel = mSelectedPoints.iterator().next();
        writeUndo();
        EditPoint newPoint = mEditUnit.addPointWithEdge(eSel);
        selectSinglePoint(newPoint);
        invalidate();
    }


    /**
     * Does nothing unless every selected point may be deleted, so the undo frame is written only
     * for a delete that actually happens.
     */
    public void deleteSelected() {

        if (!arePointsDeletable(mSelectedPoints)) {
            return;
        }

        // One frame covers the whole multi-point delete.
        writeUndo();

        // Each point's mDeleted flag is checked when the loop reaches it, so points already
        // flagged are not deleted again.
        for (EditPoint point : mSelectedPoints) {
            if (point.mDeleted) {
                // point is already deleted
                continue;
            }
            mEditUnit.deletePoint(point);
        }

        selectSinglePoint(null);
        setActiveEdge(null);
        invalidate();
    }

    /**
     * Null and base points are refused; every other point can be deleted.
     */
    private boolean isPointDeletable(EditPoint p) {
        if (p == null) {
            return false;
        }
        return !p.isBase();
    }

    /**
     * An empty set counts as not deletable, so deleteSelected does nothing without a selection.
     */
    public boolean arePointsDeletable(Set<EditPoint> pts) {
        if (pts.size() == 0) {
            return false;
        }
        for (EditPoint ep : pts) {
            if (!isPointDeletable(ep)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Returns null unless exactly one point is selected.
     */
    public EditPoint getSingleSelectedPoint() {
        if (mSelectedPoints.size() != 1) {
            return null;
        }
        return mSelectedPoints.iterator().next();
    }

    /**
     * Replaces the selection with p or with nothing, notifies the callback, and makes the point's
     * related edge active. Passing null leaves the active edge unchanged.
     */
    public void selectSinglePoint(EditPoint p) {
        mSelectedPoints.clear();
        if (p != null) {
            mSelectedPoints.add(p);
        }
        if (mSelectedCallback != null) {
            if (p == null) {
                mSelectedCallback.onUnselected();
            } else {
                mSelectedCallback.onSelected(mSelectedPoints);
            }
        }
        // A base point activates whichever of its immediate lower edges the set's iterator returns
        // first; any other point activates its upper edge, which may be null.
        if (p != null) {
            if (p.isBase()) {
                Set<EditEdge> bot = mEditUnit.getImmediateBottomEdgesOf(p);
                if (bot.size() != 0) {
                    setActiveEdge(bot.iterator().next());
                }
            } else {
                setActiveEdge(mEditUnit.getUpperEdgeOf(p));
            }
        }
    }

    /**
     * Clears the active edge's bitmap to transparent and marks it so; mActiveEdge must be
     * non-null.
     */
    public void resetCurrentEdge() {
        writeUndo();
        mActiveEdge.getBitmapForDrawing().eraseColor(Color.TRANSPARENT);
        mActiveEdge.isBmTransparent = true;
        mActiveEdge.backupBitmap();
        invalidate();
    }

    /**
     * Replaces the edited unit with the one returned by its undo manager, re-centres it, and
     * restores the active edge stored in that unit.
     */
    public void undo() {
        EditUnit eu = mEditUnit.mUndoManager.undo();
        if (eu != null) {
            mEditUnit = eu;
            moveUnitToCenter(mEditUnit);

            // Assigned directly, without optimize or unoptimize, because the edge comes from the
            // restored unit's own record.
            mActiveEdge = mEditUnit.mActiveEdge;
            if (mActiveEdge != null) {
                selectSinglePoint(mActiveEdge.mEnd);
            }
            invalidate();
        }
    }

    /**
     * Erase mode paints with the checkerboard shader through the erase brush; leaving it restores
     * the plain paint and the common brush.
     */
    public void setEraseMode(boolean erase) {
        mErase = erase;
        if (mErase) {
            mDrawingPaint.setShader(mBG);
            mBrush = Brush.getInstance("erase");
        } else {
            mDrawingPaint.setShader(null);
            mBrush = Brush.getInstance("common");
        }
    }

    public EditEdge getActiveEdge() {
        return mActiveEdge;
    }

    /**
     * Keeps the view and the unit in agreement about the active edge, which undo depends on, then
     * calls unoptimize on the new edge and optimize on every edge of the unit.
     */
    public void setActiveEdge(EditEdge edge) {
        mActiveEdge = edge;
        mEditUnit.mActiveEdge = edge;
        if (edge != null) {
            edge.unoptimize();
        }
        for (EditEdge e : mEditUnit.mEdges) {
            e.optimize();
        }
    }

    /**
     * Half of the visible scene extent; an 800x480 screen with multiplier 2 gives (200, 120).
     */
    private float[] screenCenter() {
        return new float[]{(ScrProps.screenWidth / (mDefaultMultiplier * 2)),
                ScrProps.screenHeight / (mDefaultMultiplier * 2)};
    }

    public void setOnSelectedCallback(SelectedCallback cb) {
        mSelectedCallback = cb;
    }

    /**
     * Renders the unit into a square RGB_565 bitmap in preview mode, with the base point shifted
     * to the origin; mMatrix is translated back and preview mode is left afterwards.
     */
    public Bitmap makeThumb(int size) {

        final Bitmap bmp = Bitmap.createBitmap(size, size, Bitmap.Config.RGB_565);
        final Canvas canvas = new Canvas(bmp);
        canvas.setDrawFilter(mPaintFilter);

        // setPreviewMode calls resetViewport, so the translations below start from that state.
        setPreviewMode(true);

        // The constant offsets and the base point are subtracted here and added back below in the
        // same amounts.
        mMatrix.postTranslate(-mConstantXOffset, -mConstantYOffset);
        mMatrix.postTranslate(-mEditUnit.getBasePoint().x, -mEditUnit.getBasePoint().y);

        canvas.setMatrix(mMatrix);
        onDraw(canvas);

        // Restores mMatrix before preview mode is left, which calls resetViewport again.
        mMatrix.postTranslate(mConstantXOffset, mConstantYOffset);
        mMatrix.postTranslate(mEditUnit.getBasePoint().x, mEditUnit.getBasePoint().y);

        setPreviewMode(false);

        return bmp;
    }

    /**
     * Every change of preview mode also calls resetViewport.
     */
    private void setPreviewMode(boolean include) {
        mPreviewMode = include;
        resetViewport();
    }

    public void setNavMode(boolean isChecked) {
        mNavigateMode = isChecked;
    }

    /**
     * Есть ли в данный момент что-то выбранное
     */
    public boolean hasSelected() {
        // A single selected point or an active edge is enough to open the edit menu.
        return mSelectedPoints.size() == 1 || mActiveEdge != null;
    }

    public void editSelectedPoint() {
        EditPoint p = getSingleSelectedPoint();
        if (p != null) {
            new EditPointDialog(getContext(), p).show();
        }
    }

    /**
     * Opens the activity's context menu for the current selection; the host context must be a
     * StickmanEditor.
     */
    public void editSelected() {

        if (!hasSelected()) {
            return;
        }

        final StickmanEditor act = (StickmanEditor) getContext();
        // The menu item ids used in addMenuItems and onContextItemSelected must match.
        act.setContextMenuCallback(new IContextMenuCallback() {

            @Override
            public void onContextItemSelected(MenuItem item) {
                // 14 adds a point, 13 deletes points, 15 opens the point dialog, 16 clears the
                // edge bitmap, 17 deletes the edge.
                switch (item.getItemId()) {
                case 14:
                    addPoint();
                    break;
                case 13:
                    deleteSelected();
                    break;
                case 16:
                    resetCurrentEdge();
                    break;
                case 15:
                    editSelectedPoint();
                    break;
                case 17:
                    // An edge is deleted by selecting its end point and deleting that point.
                    selectSinglePoint(mActiveEdge.mEnd);
                    deleteSelected();
                    break;
                }
                invalidate();
            }

            @Override
            public void addMenuItems(ContextMenu menu) {
                // One selected point gives the point menu; otherwise the menu acts on the active
                // edge.
                final boolean selected = mSelectedPoints.size() == 1;
                menu.setHeaderTitle(selected ? getContext().getString(R.string.editing_point)
                        : getContext().getString(R.string.editing_edge));

                if (selected) {
                    menu.add(0, 14, 0, R.string.add_point);
                    MenuItem delItem = menu.add(0, 13, 0, R.string.del_point);
                    // The base point's delete entry is shown but disabled, matching
                    // isPointDeletable.
                    if (getSingleSelectedPoint().isBase()) {
                        delItem.setEnabled(false);
                    }
                    menu.add(0, 15, 0, R.string.edit_point);
                } else {
                    menu.add(0, 17, 0, R.string.del_edge);
                    menu.add(0, 16, 0, R.string.reset_edge);
                }

            }
        });
        // Opening the menu makes the activity call addMenuItems and then onContextItemSelected on
        // the callback just installed.
        act.openContextMenu(this);
    }

    @Override
    protected SceneSize getSceneSize() {
        return SceneSize.getFullScreen();
    }

    /**
     * Pinch zoom: every step scales from the matrix saved at gesture start, around a focus point
     * that stays fixed for the whole gesture.
     */
    class SceneScaleGestureListener implements ScaleGestureDetector.OnScaleGestureListener {

        /**
         * Copy of mMatrix taken at gesture start; null between gestures.
         */
        private Matrix mStartScaleMatrix;
        float mCenter[];

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            // The square root damps the pinch: a raw factor of 1.21 becomes 1.1.
            final float scale = FloatMath.sqrt(detector.getScaleFactor());

            // Zoom within the limits is always applied, and outside a limit only a step back
            // toward the range is applied; for example, above MAX_ZOOM a factor of 0.9 is accepted
            // and 1.1 is ignored.
            boolean inside = mScaleKoeff < MAX_ZOOM && mScaleKoeff > MIN_ZOOM;
            boolean outside_min = mScaleKoeff < MIN_ZOOM && scale > 1;
            boolean outside_max = mScaleKoeff > MAX_ZOOM && scale < 1;

            // The new zoom is the current mScaleKoeff times this step, measured from
            // mStartScaleMatrix rather than from the last frame.
            if (inside || outside_min || outside_max) {
                // onScaleBegin normally sets the centre already; this check covers a scale
                // callback arriving without it.
                if (mCenter == null) {
                    // центр масштабирования фиксируется на весь жест
                    mCenter = new float[]{detector.getFocusX(), detector.getFocusY()};
                }
                simpleScale(mScaleKoeff * scale, mCenter, mStartScaleMatrix);
            }

            return true;
        }

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            // сохраняем стартовую матрицу, относительно нее масштабируем
            mStartScaleMatrix = new Matrix(mMatrix);
            mCenter = new float[]{detector.getFocusX(), detector.getFocusY()};
            return true;
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
            // Blocks point dragging and panning by the remaining finger until it lifts.
            mStopMoving = true;
            mCenter = null;
            mStartScaleMatrix = null;
        }

    }

    public void setBrush(String str) {
        mBrush = Brush.getInstance(str);
    }

    public String getBrush() {
        return mBrush.toString();
    }

    /**
     * Pushes the current unit onto its own undo stack; callers do this before they change the
     * unit.
     */
    public void writeUndo() {
        mEditUnit.mUndoManager.addUndoFrame(mEditUnit);
    }

    /**
     * Gesture listener that only reacts to double taps; long presses are received and ignored.
     */
    class EditorGestureListener extends GestureDetector.SimpleOnGestureListener {

        /**
         * The returned true makes onTouchEvent skip normal processing for that event.
         */
        @Override
        public boolean onDoubleTap(MotionEvent e) {
            // The edit menu is not offered in drawing mode.
            if (hasSelected() && !mDrawingMode) {
                editSelected();
            }
            return true;
        }

        @Override
        public void onLongPress(MotionEvent e) {
        }
    }
}
