/*
 * Scales a Bezier command's curve as the pointer moves vertically; onStart records the starting y
 * and onFinish drops the command.
 */
package ru.prinoto.stickman.editor2.vector.kurwa.usecase;

import android.graphics.PointF;

import ru.prinoto.stickman.editor2.commands.BezierCommand;

public class ScaleUseCase {
    private BezierCommand mCommand;
    private float mLastY;

    public void onStart(BezierCommand command, PointF starPoint) {
        mCommand = command;
        mLastY = starPoint.y;
    }

    public void onMove(PointF pointer) {
        // Each 300 px of upward motion adds one to the factor: 30 px up gives (30+300)/300 = 1.1,
        // and 30 px down gives 0.9.
        float scale = (mLastY - pointer.y + 300)/300;
        mCommand.mCurve.scale(scale);
        mLastY = pointer.y;
    }

    public void onFinish() {
        mCommand = null;
    }
}
