/*
 * Finds which transform handler, if any, lies under a touch. Unless all handlers are bound to a
 * unit, every touch is fruitless. Otherwise the handlers are tested in rotate, scale, move order
 * and the first whose area contains the point is captured, so overlapping handlers resolve to the
 * earlier one.
 */
package ru.prinoto.stickman.features.editor.widgets.usecases;

import javax.annotation.Nonnull;

import ru.prinoto.stickman.features.editor.widgets.state.TouchDownResult;
import ru.prinoto.stickman.features.editor.widgets.state.TransformingHandlersState;
import ru.prinoto.stickman.units.handlers.AbstractHandler;

public class TransformingHandlersUseCase {

    public TouchDownResult doTouchDown(@Nonnull TransformingHandlersState state,
                                       float[] xy) {
        if (!state.areActivated()) {
            return TouchDownResult.fruitless(xy[0], xy[1]);
        }

        for (AbstractHandler h : state.all()) {
            if (h.isPointInside(xy)) {
                return TouchDownResult.capturedHandler(h);
            }
        }
        return TouchDownResult.fruitless(xy[0], xy[1]);
    }
}
