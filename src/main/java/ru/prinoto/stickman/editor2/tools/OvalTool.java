/*
 * Draws circles. Each touch-down creates a new command, commits it to CommandsManager right away
 * and records the centre. While the command is in initial drawing mode, each move rebuilds the
 * curve as four points around that centre. The lift leaves drawing mode, deletes the command if
 * its curve is too small and resets the current tool. Other gestures go to BezierTool.
 */
package ru.prinoto.stickman.editor2.tools;

import android.graphics.PointF;

import ru.prinoto.stickman.editor2.tools.points.BezierPoint;
import ru.prinoto.stickman.editor2.tools.shapes.BezierCurve;
import ru.prinoto.stickman.editor2.vector.CommandsManager;

public class OvalTool extends BezierTool {

    private PointF mCenter;

    @Override
    public BaseTool.TouchDownResult handleDown(PointF coordinate) {
        createNewCommand();
        commitNewCommand();
        if (mCommand != null) {
            if (mCommand.mInitialDrawingMode) {
                commitUndo();
                mCenter = coordinate;
                return TouchDownResult.consumed();
            }
        }

        return super.handleDown(coordinate);
    }

    @Override
    public boolean handleMove(PointF coordinate) {
        if (mCommand != null) {
            if (mCommand.mInitialDrawingMode && mCenter != null) {
                makeOval(curve(), mCenter, coordinate);
                curve().updatePath(true);
                return true;
            }
        }

        return super.handleMove(coordinate);
    }

    @Override
    public boolean handleUp(PointF coordinate) {
        if (mCommand != null) {
            if (mCommand.mInitialDrawingMode) {
                mCenter = null;
                mCommand.mInitialDrawingMode = false;
                if (mCommand.mCurve.tooSmall()) {
                    CommandsManager.sInstance.deleteCommand(mCommand);
                }
                // If this tool is the current one, BezierTool.resetState also clears mCommand, so
                // the finished oval is no longer being edited.
                ToolsManager.getCurrentTool().resetState();
                return true;
            }
        }

        return super.handleUp(coordinate);
    }

    @Override
    public ToolsManager.TOOL getType() {
        return ToolsManager.TOOL.OVAL;
    }

    @Override
    public void onDoubleTap(PointF pointF) {
        super.onDoubleTap(pointF);
    }

    private void makeOval(BezierCurve curve, PointF p1, PointF p2) {
        // Only the horizontal finger offset sets the radius. Centre (200,200) and finger (300,250)
        // give l = 100, points at (200,100), (300,200), (200,300) and (100,200), and each control
        // arm about 55.19 long.
        float l = p2.x - p1.x;
        float ctL = l * 0.551915024494f;
        BezierPoint top = new BezierPoint(p1.x, p1.y - l);
        // In top, right, bottom, left order, mControl1 points toward the previous point and
        // mControl2 toward the next. A negative l mirrors every point through the centre.
        top.mControl1.set(top.x - ctL, top.y);
        top.mControl2.set(top.x + ctL, top.y);
        BezierPoint right = new BezierPoint(p1.x + l, p1.y);
        right.mControl1.set(right.x, right.y - ctL);
        right.mControl2.set(right.x, right.y + ctL);
        BezierPoint bottom = new BezierPoint(p1.x, p1.y + l);
        bottom.mControl1.set(bottom.x + ctL, bottom.y);
        bottom.mControl2.set(bottom.x - ctL, bottom.y);
        BezierPoint left = new BezierPoint(p1.x - l, p1.y);
        left.mControl1.set(left.x, left.y + ctL);
        left.mControl2.set(left.x, left.y - ctL);

        // The four points replace any earlier ones on each move, and the curve is marked closed.
        curve.mPoints.clear();
        curve.addPoints(top);
        curve.addPoints(right);
        curve.addPoints(bottom);
        curve.addPoints(left);
        curve.setClosed(true);
    }
}
