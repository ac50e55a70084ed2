/*
 * Draws freehand strokes into a FreehandLine2 curve, and every touch-down starts a new
 * FreeHandCommand. While that command is in initial drawing mode: down adds a START point, and
 * moves add points spaced more than THRESHOLD apart. Up adds an END point, may close and smooth
 * the line, then either deletes a trivial command or leaves drawing mode. Outside drawing mode,
 * events go to BezierTool's point editing.
 */
package ru.prinoto.stickman.editor2.tools;

import android.graphics.PointF;

import com.lansatro.commons.utils.ScrProps;

import ru.prinoto.stickman.editor2.commands.BaseCommand;
import ru.prinoto.stickman.editor2.commands.FreeHandCommand;
import ru.prinoto.stickman.editor2.tools.points.BezierPoint;
import ru.prinoto.stickman.editor2.tools.shapes.FreehandLine2;
import ru.prinoto.stickman.editor2.utils.MathUtils;
import ru.prinoto.stickman.editor2.vector.CommandsManager;

public class FreeHandTool extends BezierTool {

    private static final float THRESHOLD = ScrProps.scale(8);

    private FreehandLine2 mFreeLine;

    public FreeHandTool() {
        // Undo snapshots are discarded here, so commitUndo never reaches the throwing default
        // writer.
        mUndoWriter = curve -> {};
    }

    @Override
    public BaseTool.TouchDownResult handleDown(PointF coordinate) {
        createNewCommand();
        if (mCommand != null) {
            if (mCommand.mInitialDrawingMode) {
                commitUndo();
                BezierPoint p = new BezierPoint(coordinate, false);
                p.mProp = BezierPoint.PROP.START;
                mFreeLine.addPoints(p);
                // Marked consumed but typed EMPTY, since no existing point was grabbed.
                BezierTouchDownResult res = BezierTouchDownResult.empty();
                res.consumed = true;
                return res;
            }
        }

        return super.handleDown(coordinate);
    }

    @Override
    public boolean handleMove(PointF coordinate) {
        if (mCommand != null) {
            if (mCommand.mInitialDrawingMode) {
                BezierPoint p = new BezierPoint(coordinate, false);
                // Points closer than THRESHOLD to the last one are skipped, but the move is still
                // reported as handled.
                if (mFreeLine.mPoints.size() == 0
                        || MathUtils.getLength(coordinate, mFreeLine.mPoints.get(mFreeLine.mPoints.size() - 1)) > THRESHOLD) {
                    mFreeLine.addPoints(p);
                    mFreeLine.updatePath(false);
                }
                return true;
            }
        }

        return super.handleMove(coordinate);
    }

    @Override
    public boolean handleUp(PointF coordinate) {
        if (mCommand != null) {
            if (mCommand.mInitialDrawingMode) {
                BezierPoint p = new BezierPoint(coordinate, false);
                p.mProp = BezierPoint.PROP.END;
                mFreeLine.addPoints(p);

                // The END point is now the last point, so the stroke closes when it ends near its
                // start.
                maybeClose(p);

                if (mFreeLine.mPoints.size() > 8) {
                    mFreeLine.smooth();
                }
                mFreeLine.updatePath(false);

                if (mCommand.isTrivial()) {
                    CommandsManager.sInstance.deleteCommand(mCommand);
                } else {
                    mCommand.mInitialDrawingMode = false;
                }

                return true;
            }
        }

        return super.handleUp(coordinate);
    }

    @Override
    public ToolsManager.TOOL getType() {
        return ToolsManager.TOOL.BEZIER;
    }

    @Override
    public BaseCommand createNewCommand() {
        FreeHandCommand comm = new FreeHandCommand(new FreehandLine2());
        setCommand(comm);
        return comm;
    }

    /**
     * This overload is picked by createNewCommand's static type and by the cast in
     * startEditCommand, which keeps mFreeLine the same curve as mCommand. Unlike
     * BezierTool.setCommand, it leaves the selected point as it is.
     */
    public void setCommand(FreeHandCommand comm) {
        mCommand = comm;
        mFreeLine = (FreehandLine2) comm.mCurve;
    }

    public void startEditCommand(BaseCommand comm) {
        setCommand((FreeHandCommand) comm);
    }

    @Override
    public void onDoubleTap(PointF pointF) {
        super.onDoubleTap(pointF);
    }

}
