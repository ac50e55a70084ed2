/*
 * Handles touch input and editing commands for a single Bezier curve in the editor scene. Each
 * touch is converted from view to scene coordinates through the inverse of the navigation matrix.
 * If a hold button is pressed, the touch drives a scale, rotate or move use case; otherwise it
 * goes to the current Bezier tool or pans the scene. A down must come before move and up, because
 * the down stores the tool's capture result and the pan anchor that the later calls read. Commands
 * that change the curve (break, delete, smooth, simplify, transforms) first save a copy of it
 * through the undo manager.
 */
package ru.prinoto.stickman.editor2.vector.kurwa;

import android.graphics.Matrix;
import android.graphics.PointF;
import android.util.Pair;

import androidx.lifecycle.MutableLiveData;

import com.google.common.base.Optional;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.lansatro.commons.utils.UIMatrices;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

import javax.annotation.Nonnull;

import ru.prinoto.stickman.editor2.commands.BezierCommand;
import ru.prinoto.stickman.editor2.fingerpaint.SVGSerializer;
import ru.prinoto.stickman.editor2.tools.BezierTool;
import ru.prinoto.stickman.editor2.tools.BezierTouchDownResult;
import ru.prinoto.stickman.editor2.tools.ToolsManager;
import ru.prinoto.stickman.editor2.tools.points.BezierPoint;
import ru.prinoto.stickman.editor2.tools.shapes.BezierCurve;
import ru.prinoto.stickman.editor2.vector.CommandStack;
import ru.prinoto.stickman.editor2.vector.kurwa.usecase.RotateUseCase;
import ru.prinoto.stickman.editor2.vector.kurwa.usecase.ScaleUseCase;
import ru.prinoto.stickman.editor2.vector.kurwa.usecase.TranslateUseCase;

public class KurwaPresenter {

    /**
     * Holds copies of the BEZIER tool's curve; the constructor also sends the tool's own commits
     * here through its mUndoWriter.
     */
    private final KurwaUndoManager mUndoManager;

    IKurwaView mView;
    /**
     * Result of the last handleDown. onTouchMove reads its consumed flag to choose between the
     * tool and panning; onTouchUp resets it to empty.
     */
    private BezierTouchDownResult mToolCaptureState;
    final VectorSceneSize mSceneSize;
    NavigablePresenter mNavigablePresenter;
    KurwaDrawer mKurwaDrawer;
    CutoutPresenter mCutoutPresenter;

    /**
     * Subtracted from a copy of the curve in curveToSVG; the default {0, 0} means no shift.
     */
    float[] mCurveOffset = new float[] {0, 0};

    /**
     * Id of the selected BezierPoint; -1 means no point is selected, and hasSelectedPoint tests
     * for that value.
     */
    public int mSelectedPointId = -1;

    /**
     * Tells onColorChanged whether a new color goes to the fill or the stroke; NONE and POINTS
     * change neither.
     */
    public ACTIVE_BOX mToolsState = ACTIVE_BOX.NONE;

    /**
     * In SEGMENT mode, touch downs reach the tool only while points are shown.
     */
    MODE mMode;

    /**
     * Starts as false, so the unboxing getValue() in onTouchDown is never null. onPointsClicked
     * uses postValue, so a new value is only seen after the main thread runs the posted update.
     */
    MutableLiveData<Boolean> mShowPointsLiveData = new MutableLiveData<>(false);
    MutableLiveData<String> mTipLiveData = new MutableLiveData<>();

    /**
     * Set to true once a freehand figure has been closed and handed to the Bezier tool in
     * onTouchUp.
     */
    MutableLiveData<Boolean> mFreehandResultLivedata = new MutableLiveData<>(false);

    public enum ACTIVE_BOX {
        FILL,
        STROKE,
        POINTS,
        NONE
    }

    /**
     * While an option is held, its what string is published to mTipLiveData as the tip text.
     */
    public enum HOLD_OPTION {
        SCALE("scale"),
        ROTATE("rotate"),
        MOVE("move");

        public String what;

        HOLD_OPTION(String what) {
            this.what = what;
        }
    }

    public enum MODE {
        CURVE,
        SEGMENT,
        FREECUT
    }

    /**
     * Returns the scene-to-view matrix as first and its inverse as second. Both are rebuilt on
     * every call, so they always match the current pan and zoom.
     */
    private Pair<Matrix, Matrix> matrices() {
        Matrix m = UIMatrices.matrix();
        Matrix invertM = UIMatrices.matrixToInvert();
        mNavigablePresenter.getMatrix(m, invertM);
        return new Pair<>(m, invertM);
    }

    public KurwaPresenter(IKurwaView viewPort, IScreenProps screenProps) {
        mUndoManager = new KurwaUndoManager(this);
        mView = viewPort;
        mSceneSize = VectorSceneSize.defaultFrom(screenProps);
        mNavigablePresenter = new NavigablePresenter(viewPort);
        mKurwaDrawer = new KurwaDrawer(this);

        mCutoutPresenter = new CutoutPresenter(mKurwaDrawer);

        // Edits started by the Bezier tool are saved through commit(curve), which stores a copy of
        // the curve.
        ToolsManager.bezierTool().mUndoWriter = c -> mUndoManager.commit(c);
    }

    /**
     * Non-null while an op button is pressed. In onTouchDown and onTouchMove it takes priority
     * over both the tool and panning.
     */
    public HOLD_OPTION mOpIsHeld = null;

    public PointF scenePointLast = new PointF();

    /**
     * view point to scene points
     */
    public PointF viewToScene(@Nonnull float[] touch) {
        // Works on a copy because mapPoints overwrites the array in place, which leaves the
        // caller's touch unchanged.
        float[] touchCp = new float[] {touch[0], touch[1]};
        mNavigablePresenter.translateWithMatrix(touchCp, matrices().second);
        return new PointF(touchCp[0], touchCp[1]);
    }

    /**
     * scene point to view point
     */
    public float[] sceneToView(@Nonnull float[] point) {
        float[] touchCp = new float[] {point[0], point[1]};
        mNavigablePresenter.translateWithMatrix(touchCp, matrices().first);
        return touchCp;
    }

    ScaleUseCase mScaleUseCase = new ScaleUseCase();
    TranslateUseCase mTranslateUseCase = new TranslateUseCase();
    RotateUseCase mRotateUseCase = new RotateUseCase();

    public void onTouchDown(float[] touch) {
        PointF scenePoint = viewToScene(touch);

        scenePointLast = scenePoint;

        // A held op with an existing command starts its use case and returns early, so no pan
        // anchor is set and the tool never sees the down.
        BezierCommand c = currentBezierTool().mCommand;
        if (c != null && mOpIsHeld != null) {
            switch (mOpIsHeld) {
                case SCALE:
                    mScaleUseCase.onStart(c, scenePoint);
                    break;
                case ROTATE:
                    mRotateUseCase.onStart(c, scenePoint);
                    break;
                case MOVE:
                    mTranslateUseCase.onStart(c, scenePoint);
                    break;
                default:
            }
            return;
        }

        // The pan anchor is stored before the SEGMENT check, so the scene can still be dragged
        // while the tool is skipped.
        mNavigablePresenter.onTouchDown(touch);

        if ((mMode == MODE.SEGMENT && !mShowPointsLiveData.getValue())) {
            return;
        }

        // The cast assumes handleDown on a BezierTool returns a BezierTouchDownResult.
        mToolCaptureState = (BezierTouchDownResult) currentBezierTool().handleDown(scenePoint);

        // A hit on a BEZIER or CONTROL point selects it, while INTERACTIVE and ENTIRE_SHAPE clear
        // the selection. Any other type leaves the selection as it was.
        switch (mToolCaptureState.getType()) {
            case BEZIER:
            case CONTROL:
                onPointSelected(mToolCaptureState.selectedPoint());
                break;
            case INTERACTIVE:
            case ENTIRE_SHAPE:
                onNoPointSelected();
                break;
            default:
        }
    }

    private void onPointSelected(int id) {
        mSelectedPointId = id;
        if (mView != null){
            mView.updateWidgets();
        }
    }

    private void onNoPointSelected() {
        mSelectedPointId = -1;
        if (mView != null){
            mView.updateWidgets();
        }
    }

    /**
     * @return true if can handle and block further handling
     */
    public boolean onTouchMove(@Nonnull float[] touch) {
        // Moves are routed in priority order: held op, then the tool if it consumed the down,
        // otherwise scene panning. Returning true makes KurwaView skip its own redraw, because
        // this method already redraws.
        PointF scenePoint = viewToScene(touch);

        BezierCommand c = currentBezierTool().mCommand;
        if (c != null && mOpIsHeld != null) {
            switch (mOpIsHeld) {
                case SCALE:
                    mScaleUseCase.onMove(scenePoint);
                    break;
                case ROTATE:
                    mRotateUseCase.onMove(scenePoint);
                    break;
                case MOVE:
                    mTranslateUseCase.onMove(scenePoint);
                    break;
                default:
            }
        } else if (mToolCaptureState != null && mToolCaptureState.consumed) {
            currentBezierTool().handleMove(scenePoint);
        } else {
            mNavigablePresenter.onTouchMove(touch);
        }

        if (mView != null) {
            mView.redraw();
        }

        return true;
    }

    public void onTouchUp(@Nonnull float[] touch) {
        // All three use cases are finished whichever one was started; the same is true when none
        // was started.
        mScaleUseCase.onFinish();
        mRotateUseCase.onFinish();
        mTranslateUseCase.onFinish();
        mNavigablePresenter.onTouchUp();

        PointF scenePoint = viewToScene(touch);
        // handleUp is called even at the end of a held-op gesture.
        boolean figureCreated = currentBezierTool().handleUp(scenePoint);

        // A finished freehand figure is closed and its fill set to 0. The command is then handed
        // to the tool that setBezierTool returns, and the LiveData reports the result.
        if (figureCreated && ToolsManager.is(ToolsManager.TOOL.FREEHAND)) {
            BezierCommand c = ToolsManager.getTool(ToolsManager.TOOL.FREEHAND).mCommand;
            c.mCurve.setClosed(true);
            c.mCurve.mFillColor = 0;
            ToolsManager.setBezierTool().setCommand(c);

            mFreehandResultLivedata.setValue(true);
        }

        // Without this reset, a move after the up could still be routed to the tool.
        mToolCaptureState = BezierTouchDownResult.empty();
    }

    public void onDoubleTap(@Nonnull float[] touch) {
        PointF scenePoint = viewToScene(touch);
        currentBezierTool().onDoubleTap(scenePoint);
    }

    BezierTool currentBezierTool() {
        return (BezierTool) ToolsManager.getCurrentTool();
    }

    public NavigablePresenter navigablePresenter() {
        return mNavigablePresenter;
    }

    /**
     * The curve is saved before the op starts, so the whole scale, rotate or move gesture undoes
     * in one step.
     */
    public void onOpButtonPressed(KurwaPresenter.HOLD_OPTION option) {
        commitUndo();
        mTipLiveData.setValue(option.what);
        mOpIsHeld = option;
    }

    public void onOpButtonReleased() {
        mTipLiveData.setValue(null);
        mOpIsHeld = null;
    }

    void onColorChanged(int newColor) {
        BezierCurve c = getCurrentCurve();
        // The setter is only called when the color actually differs; the view is redrawn in every
        // case.
        if (mToolsState == ACTIVE_BOX.FILL && c.mFillColor != newColor) {
            c.setFillColor(newColor, true);
        } else if (mToolsState == ACTIVE_BOX.STROKE && c.mStrokeColor != newColor) {
            c.setStrokeColor(newColor, true);
        }
        if (mView != null) {
            mView.redraw();
        }
    }

    public BezierCurve getCurrentCurve() {
        return currentBezierTool().mCommand.mCurve;
    }

    /**
     * Writes the fields directly, with no undo snapshot and no setter call.
     */
    public void onCurvePropsChanged(float strokeWidth, int fillColor, int strokeColor) {
        BezierCurve c = getCurrentCurve();
        c.mStrokeWidth = strokeWidth;
        c.mFillColor = fillColor;
        c.mStrokeColor = strokeColor;
        if (mView != null) {
            mView.redraw();
        }
    }

    void commitUndo() {
        mUndoManager.commit();
    }

    /**
     * Returns false when there is no snapshot, so the caller can handle the request in some other
     * way.
     */
    public boolean onUndoRequested() {
        if (!mUndoManager.hasSnapshots()) {
            return false;
        }
        mUndoManager.restore();
        if (mView != null) {
            mView.redraw();
        }
        return true;
    }

    public boolean hasSelectedPoint() {
        return -1 != mSelectedPointId;
    }

    /**
     * Clears the selection if its id is no longer on the curve. The search loops in
     * selectNextPoint and selectPrevPoint rely on this, since an id that is not on the curve would
     * never match.
     */
    private void verifySelectedPoint() {
        if (!Iterables.tryFind(getCurrentCurve().mPoints,
                p -> p.mId == mSelectedPointId).isPresent()) {
            mSelectedPointId = -1;
        }
    }

    /**
     * The cycle skips past the selected point and takes the one after it, wrapping at the end.
     * With points a, b, c and c selected, the result is a; with nothing selected, a is chosen
     * first and then stepped past, so the result is b.
     */
    public void selectNextPoint() {
        verifySelectedPoint();

        List<BezierPoint> pts = getCurrentCurve().getPoints();
        if (!hasSelectedPoint()) {
            // The curve must have at least one point, or next() throws NoSuchElementException.
            mSelectedPointId = pts.iterator().next().mId;
        }

        Iterator itor = Iterables.cycle(pts).iterator();
        while (((BezierPoint) itor.next()).mId != mSelectedPointId);
        mSelectedPointId = ((BezierPoint) itor.next()).mId;
        if (mView != null) {
            mView.updateWidgets();
        }
    }

    public void selectPrevPoint() {
        verifySelectedPoint();

        // Runs the same cycle over a reversed view of the list. With a, b, c and a selected, the
        // list reads c, b, a and the result is c; with nothing selected, the result is b.
        List<BezierPoint> pts = Lists.reverse(getCurrentCurve().getPoints());
        if (!hasSelectedPoint()) {
            mSelectedPointId = pts.iterator().next().mId;
        }

        Iterator itor = Iterables.cycle(pts).iterator();
        while (((BezierPoint) itor.next()).mId != mSelectedPointId);

        mSelectedPointId = ((BezierPoint) itor.next()).mId;
        if (mView != null) {
            mView.updateWidgets();
        }
    }

    public void breakPoint() {
        commitUndo();
        getCurrentCurve().breakPointById(mSelectedPointId);
        if (mView != null) {
            mView.updateWidgets();
        }
    }

    /**
     * After a deletion the selection is cleared, so selectNextPoint picks the second point of the
     * remaining list.
     */
    public void deletePoint() {
        commitUndo();
        getCurrentCurve().deletePointById(mSelectedPointId);
        mSelectedPointId = -1;
        selectNextPoint();
        if (mView != null) {
            mView.updateWidgets();
        }
    }

    public void smoothPoint() {
        // The snapshot is saved even when no point with the selected id exists.
        commitUndo();

        Optional<BezierPoint> opt = getCurrentCurve().getPointById(mSelectedPointId);
        if (opt.isPresent()) {
            BezierTool.smoothSharpPoint(getCurrentCurve(), opt.get());
        }
        if (mView != null) {
            mView.redraw();
        }
    }

    public void onFillClicked() {
        if (mToolsState == ACTIVE_BOX.FILL){
            mToolsState = ACTIVE_BOX.NONE;
        } else {
            mToolsState = ACTIVE_BOX.FILL;
        }
    }

    public void onStrokeClicked() {
        if (mToolsState == ACTIVE_BOX.STROKE){
            mToolsState = ACTIVE_BOX.NONE;
        } else {
            mToolsState = ACTIVE_BOX.STROKE;
        }
    }

    public void onSimplifyClicked() {
        // Curves with fewer than 4 points are left alone, and no snapshot is saved.
        if (getCurrentCurve().pointsCount() < 4) {
            return;
        }
        commitUndo();
        getCurrentCurve().smooth();
        getCurrentCurve().updatePath(true);
        if (mView != null) {
            mView.redraw();
        }
    }

    public void onPointsClicked() {
        if (mToolsState == ACTIVE_BOX.POINTS){
            mToolsState = ACTIVE_BOX.NONE;
            mShowPointsLiveData.postValue(false);
        } else {
            mToolsState = ACTIVE_BOX.POINTS;
            mShowPointsLiveData.postValue(true);
        }
    }

    /**
     * Returns true when the back action only closed an open panel.
     */
    public boolean onNavigateBack() {
        if (mToolsState == ACTIVE_BOX.NONE) {
            return false;
        }
        mToolsState = ACTIVE_BOX.NONE;
        return true;
    }

    /**
     * Serializes a copy of c shifted by -mCurveOffset; c itself is left where it is.
     */
    public String curveToSVG(BezierCurve c) {
        BezierCurve copy = c.copy();
        float[] offset = this.mCurveOffset;
        copy.shiftBy(-offset[0], -offset[1]);
        try {
            return SVGSerializer.serialize(CommandStack.single(new BezierCommand(copy)));
        } catch (IOException e) {
            // The IOException from serialization is rethrown as an unchecked exception.
            throw new RuntimeException(e);
        }
    }

    public BezierCurve getSingleCurve() {
        // Always reads the BEZIER tool, whichever tool is current. It throws NullPointerException
        // when that tool has no command.
        return Objects.requireNonNull(ToolsManager.getTool(ToolsManager.TOOL.BEZIER).mCommand).mCurve;
    }

    public void setSingleCurve(BezierCurve curve) {
        // Replaces the tool's command with a new one that wraps the given curve.
        ToolsManager.bezierTool().setCommand(new BezierCommand(curve));
    }
}
