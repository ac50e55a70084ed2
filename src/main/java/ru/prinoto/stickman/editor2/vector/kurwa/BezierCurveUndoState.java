/*
 * Holds one curve snapshot in a package-private field and has no behaviour of its own.
 */
package ru.prinoto.stickman.editor2.vector.kurwa;

import ru.prinoto.stickman.editor2.tools.shapes.BezierCurve;

/**
 * Undo snapshot of the edited curve.
 */
class BezierCurveUndoState implements KurwaUndoState {

    BezierCurve mCurve;
}
