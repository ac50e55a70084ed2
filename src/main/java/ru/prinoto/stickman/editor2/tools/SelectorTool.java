/*
 * Selects, moves, scales and rotates an existing Bezier command. Touch down picks the gesture: a
 * scaling handle on the selected command's bounding box is checked first, then a rotating handle,
 * then a hit test that deselects, keeps the selection for moving, or switches to another command.
 * Moves apply the change since the last event to the chosen handle or to the whole curve, and
 * touch up clears the handles and position markers. A double tap hands the command under the
 * finger to the Bezier tool for point editing.
 */
package ru.prinoto.stickman.editor2.tools;

import android.graphics.Canvas;
import android.graphics.PointF;
import android.util.Log;

import ru.prinoto.stickman.editor2.commands.BaseCommand;
import ru.prinoto.stickman.editor2.commands.BezierCommand;
import ru.prinoto.stickman.editor2.tools.points.PointHandler;
import ru.prinoto.stickman.editor2.tools.shapes.BezierCurve;
import ru.prinoto.stickman.editor2.tools.shapes.BoundingBox;
import ru.prinoto.stickman.editor2.utils.MathUtils;
import ru.prinoto.stickman.editor2.vector.CommandsManager;
import ru.prinoto.stickman.editor2.vector.kurwa.ISingleUndoWriter;

public class SelectorTool extends BaseTool {

    /**
     * Any call to write throws IllegalStateException.
     */
    public ISingleUndoWriter<BezierCurve> mUndoWriter = new ISingleUndoWriter<BezierCurve>() {
        @Override
        public void write(BezierCurve component) {
            throw new IllegalStateException();
        }
    };

    /**
     * handleMove checks the rotating handle first, then the scaling handle, and moves the whole
     * curve when neither is set; handleUp and stopEditCommand clear both.
     */
    private PointHandler mRotatingHandler;
    private PointHandler mScalingHandler;

    @Override
    public TouchDownResult handleDown(PointF coord) {
        BezierCommand comm;

        mLastX = coord.x;
        mLastY = coord.y;

        if (mCommand != null) {
            // The assignments inside these conditions set an unmatched handle to null, so a press
            // that reaches the hit test leaves both null and handleMove moves the whole curve.
            if ((mScalingHandler = mCommand.getBB().checkScalingHandler(coord)) != null) {
                // scaling
                commitUndo();
                mLastX = coord.x;
                mLastY = coord.y;
                return SelectorTouchDownResult.from((BezierCommand)mCommand);
            } else if ((mRotatingHandler = mCommand.getBB().checkRotatingHandler(coord)) != null) {
                // rotating
                commitUndo();
                // Starting angle of the finger around the box centre; handleMove turns later
                // changes of this angle into degrees.
                mLastAngle = MathUtils.getAngle(coord.x, coord.y, mCommand.getBB().getCentre().x, mCommand.getBB().getCentre().y);
                return SelectorTouchDownResult.from((BezierCommand)mCommand);
            } else {
                // not on bb handler => moving OR selecting new command

                comm = (BezierCommand) CommandsManager.sInstance.findCommandInPoint(coord, null);
                if (comm == null) {
                    // deselect
                    mCommand = null;
                    if (mListener != null) {
                        mListener.onSelected(null);
                    }
                    return TouchDownResult.empty();
                } else if (comm == mCommand) {
                    // moving
                    commitUndo();
                    return SelectorTouchDownResult.from((BezierCommand)mCommand);
                } else {
                    // selecting another command
                    commitUndo();
                    mCommand = comm;
                    if (mListener != null) {
                        mListener.onSelected(mCommand);
                    }
                    return SelectorTouchDownResult.from((BezierCommand)mCommand);
                }
            }
        } else {
            // new selection
            comm = (BezierCommand) CommandsManager.sInstance.findCommandInPoint(coord, null);
            if (comm != null) {
                commitUndo();
                mCommand = comm;
                if (mListener != null) {
                    mListener.onSelected(mCommand);
                }
                return SelectorTouchDownResult.from((BezierCommand)mCommand);
            } else {
                TouchDownResult.empty();
            }
        }

        return SelectorTouchDownResult.empty();
    }

    @Override
    public boolean handleMove(PointF coord) {
        if (mCommand == null) {
            return false;
        }

        float dx = coord.x - mLastX;
        float dy = coord.y - mLastY;

        if (mRotatingHandler != null) {
            // -Double.MIN_VALUE means no angle yet, as set by handleUp; rotation is skipped until
            // handleDown stores a real angle.
            if (mLastAngle != -Double.MIN_VALUE) {
                double newAngle = MathUtils.getAngle(coord.x, coord.y, mCommand.getBB().getCentre().x, mCommand.getBB().getCentre().y);
                // Example: a last angle of 0.50 and a new angle of 0.60 give diffRad 0.10, passed
                // to the rotate handle as about 5.73 degrees.
                double diffRad = newAngle - mLastAngle;
                float diff = (float) Math.toDegrees(diffRad);
                mCommand.mCurve.moveRotateHandler(mRotatingHandler, diff);
                mLastAngle = newAngle;
            }
        } else if (mScalingHandler != null) {
            // Scaling gets the raw finger offset since the previous event, not the distance from
            // the press.
            mCommand.mCurve.moveScaleHandler(mScalingHandler, dx, dy);
        } else {
            mCommand.mCurve.shiftBy(dx, dy);
        }

        // Storing the current position keeps every dx, dy incremental, so no offset is applied
        // twice.
        mLastX = coord.x;
        mLastY = coord.y;
        return true;
    }

    @Override
    public boolean handleUp(PointF coord) {
        mRotatingHandler = null;
        mScalingHandler = null;
        // Float.MIN_VALUE and -Double.MIN_VALUE serve as "no previous position or angle" markers
        // for the next gesture.
        mLastX = Float.MIN_VALUE;
        mLastY = Float.MIN_VALUE;
        mLastAngle = -Double.MIN_VALUE;
        return true;
    }

    @Override
    public void onDoubleTap(PointF coord) {
        BaseCommand bc = CommandsManager.sInstance.findCommandInPoint(coord, null);
        editBezier((BezierCommand) bc);
    }

    /**
     * Switches the current tool to BEZIER through ToolsManager, which notifies its own listener,
     * then starts editing bc there and reports the selection; a null bc changes nothing.
     */
    public void editBezier(BezierCommand bc) {
        if (bc != null) {
            BaseTool t = ToolsManager.setTool(ToolsManager.TOOL.BEZIER);
            t.startEditCommand(bc);
            if (mListener != null) {
                mListener.onSelected(bc);
            }
        }
    }

    @Override
    public void resetInternalState() {
    }


    @Override
    public ToolsManager.TOOL getType() {
        return ToolsManager.TOOL.SELECTOR;
    }

    @Override
    public void stopEditCommand() {
        mCommand = null;
        mRotatingHandler = null;
        mScalingHandler = null;
    }

    @Override
    public void startEditCommand(BaseCommand command) {
        // Non-Bezier commands are ignored and the current selection stays as it is.
        if (command instanceof BezierCommand) {
            mCommand = (BezierCommand) command;
            mCommand.mCurve.updatePath(true);
        }
    }

    @Override
    public boolean commitUndo() {
        return false;
    }

    //-----------------------------------------------------------------------

    public static class SelectorTouchDownResult extends TouchDownResult {
        /**
         * Null for the empty result; the flag passed to TouchDownResult is false then and true
         * when a command is attached.
         */
        BezierCommand mSelectedCommand;
        public SelectorTouchDownResult() {
            super(false);
        }
        public SelectorTouchDownResult(BezierCommand selected) {
            super(true);
            mSelectedCommand = selected;
        }

        static SelectorTouchDownResult empty() {
            return new SelectorTouchDownResult();
        }

        static SelectorTouchDownResult from(BezierCommand c) {
            return new SelectorTouchDownResult(c);
        }

    }

    //---------------------------------------------------------------------------------
    @Override
    public void draw(Canvas canvas) {
        if (mCommand != null) {
            Log.i("draw", "SelectorTool.draw mDrawShape=" + mDrawShape + ", mDrawControls=" + mDrawControls);
            if (mDrawShape) {
                mCommand.run(canvas, null);
            }
            // The bounding box is hidden while a rotate or scale gesture is running and shown
            // otherwise, including during a plain move.
            if (mRotatingHandler == null && mScalingHandler == null) {
                BoundingBox bb = mCommand.getBB();
                if (bb != null) {
                    bb.draw(canvas);
                }
            }
        }
    }
    //---------------------------------------------------------------------------------
}
