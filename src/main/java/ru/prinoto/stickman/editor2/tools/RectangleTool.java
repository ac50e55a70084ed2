/*
 * Draws a closed four-point curve as a rectangle centred on the touch-down point and sized by the
 * finger's current offset. While the command's initial drawing mode is on, down stores the centre,
 * each move rebuilds the corners and refreshes the path, and up ends drawing mode; any other
 * gesture goes to BezierTool.
 */
package ru.prinoto.stickman.editor2.tools;

import android.graphics.PointF;

import ru.prinoto.stickman.editor2.tools.points.BezierPoint;
import ru.prinoto.stickman.editor2.vector.CommandsManager;

public class RectangleTool extends BezierTool {
    private PointF mCenter;

    @Override
    public TouchDownResult handleDown(PointF coord) {
        // A command is created and committed on every press; only its drawing-mode flag decides
        // whether this press anchors a rectangle.
        createNewCommand();
        commitNewCommand();
        if (mCommand != null && mCommand.mInitialDrawingMode) {
            // finger down - remember the centre of the rectangle
            commitUndo();
            mCenter = coord;
            return new TouchDownResult(true);
        } else {
            // not in drawing mode - BezierTool logic
            return super.handleDown(coord);
        }
    }

    // ----------------- drawing logic -------------------------

    @Override
    public boolean handleMove(PointF point) {
        if (mCommand != null && mCommand.mInitialDrawingMode && mCenter != null) {
            makeCenteredRectangle(mCenter, point);
            curve().updatePath(true);
            return true;
        } else {
            return super.handleMove(point);
        }
    }

    @Override
    public boolean handleUp(PointF point) {
        if (mCommand != null && mCommand.mInitialDrawingMode) {
            mCenter = null;
            // With drawing mode off, every later gesture on this command goes to BezierTool, and a
            // curve reported too small is deleted at once.
            mCommand.mInitialDrawingMode = false;

            if (curve().tooSmall()) {
                CommandsManager.sInstance.deleteCommand(mCommand);
            }

            ToolsManager.getCurrentTool().resetState();
            return true;
        } else {
            return super.handleUp(point);
        }
    }

    @Override
    public ToolsManager.TOOL getType() {
        return ToolsManager.TOOL.BEZIER;
    }

    @Override
    public void onDoubleTap(PointF coord) {
        super.onDoubleTap(coord);
    }

    private void makeCenteredRectangle(PointF centre, PointF point) {
        // Corners mirror the finger around the centre: centre (10,10) and finger (13,14) give
        // dx=3, dy=4 and corners (7,6), (13,6), (13,14), (7,14). When only one of dx or dy is
        // negative, the winding order reverses.
        curve().mPoints.clear();
        float dx = point.x - centre.x;
        float dy = point.y - centre.y;
        // clockwize
        curve().mPoints.add(new BezierPoint(centre.x - dx, centre.y - dy));
        curve().mPoints.add(new BezierPoint(centre.x + dx, centre.y - dy));
        curve().mPoints.add(new BezierPoint(centre.x + dx, centre.y + dy));
        curve().mPoints.add(new BezierPoint(centre.x - dx, centre.y + dy));
        curve().setClosed(true);
    }
}
