/*
 * Keeps undo snapshots as copies of the BEZIER tool's curve. A copy is taken on commit, so later
 * edits cannot change a stored snapshot. restore takes the latest snapshot and installs a further
 * copy, so editing the restored curve leaves the stored one untouched.
 */
package ru.prinoto.stickman.editor2.vector.kurwa;

import ru.prinoto.stickman.editor2.tools.shapes.BezierCurve;
import ru.prinoto.stickman.editor2.utils.SimpleUndoManager;

public class KurwaUndoManager extends SimpleUndoManager<KurwaUndoState> {
    KurwaPresenter mPresenter;


    public KurwaUndoManager(KurwaPresenter presenter) {
        mPresenter = presenter;
    }

    public void commit() {
        BezierCurveUndoState s = new BezierCurveUndoState();
        s.mCurve = mPresenter.getSingleCurve().copy();
        commit(s);
    }

    public void commit(BezierCurve curve) {
        BezierCurveUndoState s = new BezierCurveUndoState();
        s.mCurve = curve.copy();
        commit(s);
    }

    public void restore() {
        KurwaUndoState state = super.undo();
        // undo() gives null when nothing is stored, and the curve then stays as it is.
        if (state == null) return;

        mPresenter.setSingleCurve(((BezierCurveUndoState) state).mCurve.copy());
    }

}
