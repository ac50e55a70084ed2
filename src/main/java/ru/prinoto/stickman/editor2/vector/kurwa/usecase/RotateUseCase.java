/*
 * Turns a Bezier command's curve to follow a dragged pointer, measuring the pointer's angle about
 * the curve's bounding-box centre. onStart must run before onMove, and onFinish drops the command.
 */
package ru.prinoto.stickman.editor2.vector.kurwa.usecase;

import android.graphics.PointF;

import ru.prinoto.stickman.editor2.commands.BezierCommand;
import ru.prinoto.stickman.editor2.utils.MathUtils;

public class RotateUseCase {

    private BezierCommand mCommand;
    private double mLastAngle;
    private PointF mStartCentre;

    public void onStart(BezierCommand command, PointF starPoint) {
        mCommand = command;
        mLastAngle = MathUtils.getAngle(starPoint.x, starPoint.y, mCommand.getBB().getCentre().x, mCommand.getBB().getCentre().y);
        mStartCentre = new PointF();
        // The centre is captured once, so every move measures angles about where the box was at
        // the start.
        mStartCentre.set(mCommand.getBB().getCentre());
    }

    public void onMove(PointF viewPoint) {
        double newAngle = MathUtils.getAngle(viewPoint.x, viewPoint.y, mStartCentre.x, mStartCentre.y);
        // Only the change since the previous move is applied, converted to degrees.
        float dAngle = (float)Math.toDegrees(newAngle - mLastAngle);
        mCommand.mCurve.rotate(dAngle);
        mLastAngle = newAngle;
    }

    public void onFinish() {
        mCommand = null;
    }
}
