/*
 * Drags a Bezier command's curve with the pointer, shifting it by the pointer's movement since the
 * last onMove; onStart must set the first reference point.
 */
package ru.prinoto.stickman.editor2.vector.kurwa.usecase;

import android.graphics.PointF;

import ru.prinoto.stickman.editor2.commands.BezierCommand;

public class TranslateUseCase {

    private BezierCommand mCommand;
    private PointF mLastPoint;

    public void onStart(BezierCommand command, PointF startPoint) {
        mCommand = command;
        mLastPoint = new PointF(startPoint.x, startPoint.y);
    }

    public void onMove(PointF newPoint) {
        // Deltas are incremental, so a move from (10,10) to (15,12) shifts the curve by (5,2).
        mCommand.mCurve.shiftBy(newPoint.x - mLastPoint.x, newPoint.y - mLastPoint.y);
        mLastPoint = newPoint;
    }

    public void onFinish() {
        mCommand = null;
    }
}
