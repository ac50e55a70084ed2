/*
 * Coordinates the stickman editor's view, its current frame and three sub-presenters for
 * navigation, transforming handlers and selection. The frame is asked for from the fetcher on
 * every use, and the view is held only between onViewAttached and onViewDetach, so each view
 * callback is skipped while none is attached. Touches come in view coordinates: navigation gets
 * them as they are, while the touch use case gets them mapped to scene space through the
 * navigation matrices. Across one gesture the order is onTouchDown, any onTouchMove calls,
 * onTouchUp, then pointsToExpose before onClearSelectionRequested, because exposing points reads
 * the selection that clearing resets.
 */
package ru.prinoto.stickman.features.editor.widgets.presenters;

import android.graphics.Matrix;
import android.util.Pair;

import com.google.common.base.Optional;
import com.lansatro.commons.utils.UIMatrices;

import javax.annotation.Nonnull;

import org.greenrobot.eventbus.EventBus;

import ru.prinoto.stickman.editor2.widget2.core.IView;
import ru.prinoto.stickman.features.editor.tutorials.MainTutorial;
import ru.prinoto.stickman.features.editor.widgets.usecases.ExposedPointsUseCase;
import ru.prinoto.stickman.features.editor.widgets.usecases.TouchPointUseCase;
import ru.prinoto.stickman.units.Frame;
import ru.prinoto.stickman.units.Scene;
import ru.prinoto.stickman.units.UPoint;
import ru.prinoto.stickman.units.Unit;

public class SVPresenter {

    /**
     * Read through frame() on every call, so all work uses whatever frame the fetcher returns at
     * that moment.
     */
    private @Nonnull IFrameFetcher mFrameFetcher;
    /**
     * Null until onViewAttached and again after onViewDetach; every use below checks for null
     * first.
     */
    private IStickmanView mView;

    //todo single usecase
    private TouchPointUseCase mTouchPointUseCase = new TouchPointUseCase();
    private ExposedPointsUseCase mExposedPointsUseCase = new ExposedPointsUseCase();

    private SelectionPresenter mSelectionPresenter;
    private NavigablePresenter mNavigablePresenter;
    private TransformingHandlersPresenter mTransformingHandlersPresenter;

    private DrawingConfig mDrawingConfig = new DrawingConfig();

    public DrawingConfig getDrawingConfig() {
        return mDrawingConfig;
    }
    //==================================init==================================

    private SVPresenter() {}

    /**
     * Constructs presenter for view.
     * When props constructed, call to onViewAttached is needed.
     */
    public static SVPresenter fromFrameFetcher(@Nonnull IFrameFetcher fetcher) {
        SVPresenter p = new SVPresenter();
        p.mFrameFetcher = fetcher;
        // Without screen props the handlers presenter is given a density fixed at 1.
        p.initEnclosedPresenters(() -> 1f);

        return p;
    }

    /**
     * Creates presenter working on the current frame of the scene
     * @param scene model Scene
     */
    public static SVPresenter fromScene(@Nonnull Scene scene) {
        // A method reference, so each frame() call asks the scene for the frame that is current
        // then, not the one current at construction.
        return fromFrameFetcher(scene::currentFrame);
    }

    public static SVPresenter fromScene(@Nonnull Scene scene, @Nonnull IScreenProps screenProps) {
        SVPresenter p = new SVPresenter();
        p.mFrameFetcher = scene::currentFrame;
        p.initEnclosedPresenters(screenProps);

        return p;
    }

    private void initEnclosedPresenters(@Nonnull IScreenProps screenProps) {
        // The lambda reads mView when it is called, so the navigable presenter sees a view
        // attached later, or null after detach.
        mNavigablePresenter = new NavigablePresenter(() -> mView);
        // Scale is fetched from the navigable presenter on each request, so handlers follow the
        // current zoom instead of a copied value.
        mTransformingHandlersPresenter = new TransformingHandlersPresenter(() -> mNavigablePresenter.scale(), screenProps);
        // The selection presenter shares this handlers instance, so selection changes it makes
        // show up in handlersPresenter().
        mSelectionPresenter = new SelectionPresenter(mTransformingHandlersPresenter);
    }

    /**
     * Dont forget call this
     */
    public void onViewAttached(@Nonnull IStickmanView view) {
        mView = view;
    }

    public void onViewDetach() {
        mView = null;
    }

    public void setFrameFetcher(@Nonnull IFrameFetcher mFrameFetcher) {
        this.mFrameFetcher = mFrameFetcher;
    }

    //==================================content related==================================

    public Frame frame() {
        return mFrameFetcher.get();
    }

    public Scene scene() {
        return frame().getScene();
    }

    /**
     * Should be called when frame has been changed
     */
    public void onFrameChanged() {
        // Checks the stored selection against the new frame; it is cleared if the active unit is
        // gone or the frame reports it is unselected.
        mSelectionPresenter.onSelectionUpdate(frame());
        if (mView != null) {
            mView.redraw();
        }
    }

    //==================================navigation related==================================

    private Pair<Matrix, Matrix> matrices() {
        Matrix m = UIMatrices.matrix();
        Matrix invm = UIMatrices.matrixToInvert();
        // Fills both matrices from the navigation state; the first maps scene to view and the
        // second view to scene, as the two methods below use them.
        mNavigablePresenter.getMatrix(m, invm);
        return new Pair<>(m, invm);
    }

    public float[] viewToScene(@Nonnull float[] point) {
        // Only the first two entries are copied, so the caller's array is left unchanged, must
        // hold at least two values, and any extra values are dropped.
        float[] coords = new float[] {point[0], point[1]};
        mNavigablePresenter.translateWithMatrix(coords, matrices().second);
        return coords;
    }

    public float[] sceneToView(@Nonnull float[] point) {
        float[] coords = new float[] {point[0], point[1]};
        mNavigablePresenter.translateWithMatrix(coords, matrices().first);
        return coords;
    }

    //==================================touch==================================

    public void onTouchDown(float[] viewSpacePoint) {
        mNavigablePresenter.onTouchDown(viewSpacePoint);

        // The use case receives the point in scene space, after navigation has already taken the
        // raw view point.
        mTouchPointUseCase.down(frame(), mSelectionPresenter, viewToScene(viewSpacePoint));

        if (mView != null) {
            // The view gets the active unit, or null when the touch left nothing selected.
            mView.onUnitSelected(mSelectionPresenter.getActiveUnit(frame()).orNull());
        }
    }

    /**
     * Called when the screen touch is moved
     * @param viewSpacePoint in view space
     * @return true if a point has been moved, false if navigation has been done instead
     */
    public boolean onTouchMove(@Nonnull float[] viewSpacePoint) {
        // Navigation runs only when no point was moved; the view is redrawn in both cases.
        boolean moved = mTouchPointUseCase.move(frame(), mSelectionPresenter, viewToScene(viewSpacePoint));
        if (!moved) {
            mNavigablePresenter.onTouchMove(viewSpacePoint);
        }

        if (mView != null) {
            mView.redraw();
        }

        return moved;
    }

    public void onTouchUp() {
        // Navigation and handler drags end before the use case settles the touch, since the use
        // case may report a finished bone move.
        mNavigablePresenter.onTouchUp();
        mTransformingHandlersPresenter.onTouchUp();

        if (mTouchPointUseCase.up(frame(), mSelectionPresenter)) {
            // When up reports true, a BoneMovedEvent is posted on the default EventBus.
            EventBus.getDefault().post(new MainTutorial.BoneMovedEvent());
        }

        if (mView != null) {
            mView.onUnitSelected(mSelectionPresenter.getActiveUnit(frame()).orNull());
        }
    }

    /**
     * Should be called after {@link #onTouchUp()}, and before {@link #onClearSelectionRequested()}
     * @return points
     */
    public ExposedPointsUseCase.ExposedPoints pointsToExpose() {
        // With no captured point in the current frame the result is empty rather than null.
        Optional<UPoint> capPoint = mSelectionPresenter.capturedPoint(frame());
        if (capPoint.isPresent()) {
            return mExposedPointsUseCase.findPointsToExpose(frame(), mSelectionPresenter, capPoint.get());
        } else {
            return ExposedPointsUseCase.ExposedPoints.empty();
        }
    }

    /**
     * Should be called after {@link #pointsToExpose()},
     * because pointsToExpose relies on selection presenter
     */
    public void onClearSelectionRequested() {
        // Drops the active unit name and the captured point id; the view is then told that nothing
        // is selected.
        mSelectionPresenter.clearSelection();

        if (mView != null) {
            mView.onUnitSelected(null);
        }
    }

    public void onSelectByNameRequested(String name) {
        // Null comes back when no unit has that name; then the handlers are cleared, otherwise
        // they attach to the selected unit's root master.
        Unit selected = mSelectionPresenter.selectByName(frame(), name);
        if (selected != null) {
            mTransformingHandlersPresenter.onSelection(selected.getRootMaster());
        } else {
            mTransformingHandlersPresenter.onSelectionCleared();
        }

        if (mView != null) {
            mView.onUnitSelected(mSelectionPresenter.getActiveUnit(frame()).orNull());
        }
    }

    //==================================enclosed presenters==================================

    public TransformingHandlersPresenter handlersPresenter() {
        return mTransformingHandlersPresenter;
    }

    public SelectionPresenter selectionPresenter() {
        return mSelectionPresenter;
    }

    public NavigablePresenter navigablePresenter() {
        return mNavigablePresenter;
    }

    //========================================================================

    public interface IViewFetcher {
        IView get();
    }

    public interface IFrameFetcher {
        Frame get();
    }

    /**
     * Its density is handed to the handlers presenter when the enclosed presenters are built.
     */
    public interface IScreenProps {
        /**
         * @return density of screen
         */
        public float getDensity();
    }

}
