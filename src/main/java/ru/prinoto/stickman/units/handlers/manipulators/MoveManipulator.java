/*
 * Sends a shift by (dx, dy) to the scene's selected range, which applies it to units named like
 * the controlled one.
 */
package ru.prinoto.stickman.units.handlers.manipulators;

import ru.prinoto.stickman.units.Unit;

public class MoveManipulator {

    public void moveBy(Unit controlled, float dx, float dy) {
        controlled.getScene().selectedRange().apply(controlled.getName(), unit -> unit.mState.shiftBy(dx, dy, true));
    }
}
