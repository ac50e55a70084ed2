/*
 * Specialises the Bezier command for freehand strokes held as a FreehandLine2. It reports the same
 * BEZIER tool type and treats any stroke with fewer than three points as trivial.
 */
package ru.prinoto.stickman.editor2.commands;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import ru.prinoto.stickman.editor2.tools.ToolsManager;
import ru.prinoto.stickman.editor2.tools.shapes.FreehandLine2;

public class FreeHandCommand extends BezierCommand {

    public FreeHandCommand(FreehandLine2 line) {
        super(line);
    }

    public FreehandLine2 getLine() {
        // The cast holds because the only constructor stores a FreehandLine2 in the final mCurve
        // field.
        return (FreehandLine2) mCurve;
    }

    @Override
    public void run(Canvas c, Bitmap collectorBm) {
        mCurve.draw(c);
    }

    @Override
    public ToolsManager.TOOL getType() {
        return ToolsManager.TOOL.BEZIER;
    }

    @Override
    public FreeHandCommand clone() throws CloneNotSupportedException {
        // Wraps a cloned line in a new command. Unlike the inherited copy(), it does not carry
        // over visibility, id or name.
        return new FreeHandCommand(getLine().clone());
    }

    @Override
    public boolean isTrivial() {
        return mCurve.getPoints().size() < 3;
    }
}
