/*
 * Narrows the generic undo manager to curves and changes only commit, which passes curve.copy() on
 * in place of the caller's curve.
 */
package ru.prinoto.stickman.editor2.vector.kurwa;

import javax.annotation.Nonnull;

import ru.prinoto.stickman.editor2.tools.shapes.BezierCurve;
import ru.prinoto.stickman.editor2.utils.SimpleUndoManager;

/**
 * Undo stack of curve snapshots; each commit stores a copy, so later edits leave it unchanged.
 */
public class CurveUndoManager extends SimpleUndoManager<BezierCurve> {

    @Override
    public void commit(@Nonnull BezierCurve curve) {
        super.commit(curve.copy());
    }
}
