/*
 * Manages the transform handles that appear around a selected unit. Selection, update and touch-up
 * events are forwarded to a TransformingHandlersState, and every refresh passes the current scene
 * scale. Touch-down handling is delegated to a use case that works on that same state. Handler
 * lookups go to the state by point id.
 */
package ru.prinoto.stickman.features.editor.widgets.presenters;

import javax.annotation.Nonnull;

import ru.prinoto.stickman.features.editor.widgets.IGetScale;
import ru.prinoto.stickman.features.editor.widgets.state.TouchDownResult;
import ru.prinoto.stickman.features.editor.widgets.state.TransformingHandlersState;
import ru.prinoto.stickman.features.editor.widgets.usecases.TransformingHandlersUseCase;
import ru.prinoto.stickman.units.UPoint;
import ru.prinoto.stickman.units.Unit;
import ru.prinoto.stickman.units.handlers.AbstractHandler;

public class TransformingHandlersPresenter {

    private final IGetScale mSceneScaleProvider;
    private final TransformingHandlersState mHandlersState;
    private final TransformingHandlersUseCase mUseCase = new TransformingHandlersUseCase();

    TransformingHandlersPresenter(@Nonnull IGetScale sceneScaleProvider, @Nonnull SVPresenter.IScreenProps screenProps) {
        mSceneScaleProvider = sceneScaleProvider;
        mHandlersState = new TransformingHandlersState(screenProps);
    }

    /**
     * After turnOff() this always returns false, because no method here clears the flag.
     */
    public boolean areActivated() {
        return !mHandlersState.mTurnedOff && mHandlersState.areActivated();
    }

    public AbstractHandler[] all() {
        return mHandlersState.all();
    }

    public AbstractHandler getHandlerById(int capturedPointId) {
        return mHandlersState.getHandlerById(capturedPointId);
    }

    public void onSelectionCleared() {
        mHandlersState.deactivate();
    }

    public void onUpdate() {
        mHandlersState.update(mSceneScaleProvider.get());
    }

    /**
     * Activation is followed right away by an update, so handler positions match the current scale
     * before the first draw.
     */
    public void onSelection(@Nonnull Unit newSelUnit) {
        mHandlersState.activate(newSelUnit);
        onUpdate();
    }

    public UPoint getHandlerPoint(int capturedPointId) {
        // The id must match an existing handler, because the lookup result is dereferenced
        // directly.
        return mHandlersState.getHandlerById(capturedPointId).center();
    }

    public TouchDownResult onTouchDown(float[] sceneTouch) {
        return mUseCase.doTouchDown(mHandlersState, sceneTouch);
    }

    public void onTouchUp() {
        mHandlersState.update(mSceneScaleProvider.get());
    }

    public void turnOff() {
        mHandlersState.mTurnedOff = true;
    }

    /**
     * Matches exactly three fixed negative ids, with no reference to any handler instance.
     */
    public static boolean isHandlerPoint(int pointId) {
        return  pointId == -1000 ||
                pointId == -1002 ||
                pointId == -1001;
    }
}
