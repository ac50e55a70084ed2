/*
 * Owns one rotate, one scale and one move handler and applies each bulk operation to all three, in
 * that order, through handlersOp. The constructor copies the screen density into every handler.
 * activate binds all three to one unit and deactivate unbinds them, so areActivated holds only
 * between those calls. update forwards a frame delta only while activated, and getHandlerById maps
 * three negative ids to the handlers.
 */
package ru.prinoto.stickman.features.editor.widgets.state;

import javax.annotation.Nonnull;

import ru.prinoto.stickman.features.editor.widgets.presenters.SVPresenter;
import ru.prinoto.stickman.units.Unit;
import ru.prinoto.stickman.units.handlers.AbstractHandler;
import ru.prinoto.stickman.units.handlers.MoveHandler;
import ru.prinoto.stickman.units.handlers.RotateHandler;
import ru.prinoto.stickman.units.handlers.ScaleHandler;

public class TransformingHandlersState {
    public boolean mTurnedOff = false;

    private final RotateHandler mRotateHandler = new RotateHandler();
    private final ScaleHandler mScaleHandler = new ScaleHandler();
    private final MoveHandler mMoveHandler = new MoveHandler();

    public TransformingHandlersState(SVPresenter.IScreenProps screenProps) {
        float density = screenProps.getDensity();
        handlersOp(handler -> handler.mScrDensity = density);
    }

    /**
     * Builds a new array on each call, so changing its slots does not replace the handlers held in
     * the fields. The order is rotate, scale, move.
     */
    public AbstractHandler[] all() {
        return new AbstractHandler[]{mRotateHandler, mScaleHandler, mMoveHandler};
    }

    public boolean areActivated() {
        return mScaleHandler.getControlled() != null
                && mRotateHandler.getControlled() != null
                && mMoveHandler.getControlled() != null;
    }

    public AbstractHandler getHandlerById(int id) {
        switch (id) {
            case -1001:
                return mMoveHandler;
            case -1002:
                return mRotateHandler;
            case -1000:
                return mScaleHandler;
        }
        // Any other id throws, including the non-negative ids of unit points. Callers must know an
        // id belongs to a handler before asking.
        throw new IllegalStateException("Wrong handler id " + id);
    }

    public void update(float delta) {
        if (areActivated()) {
            // Without a controlled unit on every handler the delta is dropped, so update before
            // activate does nothing.
            handlersOp(handler -> handler.onFinishMove(delta));
        }
    }

    public void deactivate() {
        handlersOp(handler -> {
            handler.setControlled(null);
        });
    }

    public void activate(@Nonnull final Unit unit) {
        handlersOp(handler -> {
            handler.setControlled(unit);
        });
    }

    /**
     * Runs op once on each handler, in the order given by all().
     */
    private void handlersOp(Function<AbstractHandler> op) {
        for (AbstractHandler h : all()) {
            op.apply(h);
        }
    }

    private interface Function<T> {
        void apply(@Nonnull final T t);
    }
}
