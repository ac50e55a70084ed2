/*
 * Keeps one Bezier command in a holder and hands it to the global Bezier tool, either a default
 * rectangle or a command passed in.
 */
package ru.prinoto.stickman.editor2.vector.kurwa;

import android.graphics.Color;

import ru.prinoto.stickman.editor2.commands.BezierCommand;
import ru.prinoto.stickman.editor2.tools.BezierTool;
import ru.prinoto.stickman.editor2.tools.ToolsManager;
import ru.prinoto.stickman.editor2.tools.shapes.BezierCurve;

public class CommandsPresenter {

    private BezierHolder mSingleCommand = new BezierHolder();

    public CommandsPresenter() {
        resetVectorCommand();
    }

    public void resetVectorCommand() {
        // The result of setTool is cast to BezierTool, so it must return that type for BEZIER.
        BezierTool tool = (BezierTool) ToolsManager.setTool(ToolsManager.TOOL.BEZIER);
        BezierCurve bezierCurve = BezierCurve.makeRectangle(10, 45, 300, 250);
        bezierCurve.mFillColor = Color.TRANSPARENT;
        bezierCurve.mStrokeColor = Color.MAGENTA;
        bezierCurve.mStrokeWidth = 10;
        mSingleCommand.mCommand = new BezierCommand(bezierCurve);
        mSingleCommand.mCommand.mInitialDrawingMode = false;
        tool.setCommand(mSingleCommand.mCommand);
    }

    public void setCommand(BezierCommand c) {
        mSingleCommand.mCommand = c;
        // This clears the flag on the caller's own command object.
        mSingleCommand.mCommand.mInitialDrawingMode = false;
        ((BezierTool)ToolsManager.setTool(ToolsManager.TOOL.BEZIER)).setCommand(mSingleCommand.mCommand);
    }
}
