/*
 * A freehand tool that reports itself as SLICE and turns down every closing point.
 */
package ru.prinoto.stickman.editor2.tools;

import ru.prinoto.stickman.editor2.tools.points.BezierPoint;

/**
 * Draws the freehand line that slices a closed shape; a slice must stay open, so its ends are
 * never joined.
 */
public class SliceTool extends FreeHandTool {

    @Override
    public ToolsManager.TOOL getType() {
        return ToolsManager.TOOL.SLICE;
    }

    /**
     * Returning false for every point keeps the stroke open, whatever FreeHandTool would otherwise
     * do.
     */
    @Override
    public boolean maybeClose(BezierPoint p) {
        return false;
    }
}
