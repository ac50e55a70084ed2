/*
 * Base for the editor's touch tools. A subclass receives down, move and up events through
 * handleDown, handleMove and handleUp, draws itself in draw, and records undo snapshots through
 * commitUndo. The fields hold shared drag state: the held handler, whether the whole shape is
 * being dragged, and the last touch position. resetState returns that state to its sentinel
 * starting values. Hooks such as createNewCommand, containsExact and getType return null, false or
 * nothing here until a subclass overrides them.
 */
package ru.prinoto.stickman.editor2.tools;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;

import ru.prinoto.stickman.editor2.commands.BaseCommand;
import ru.prinoto.stickman.editor2.commands.BezierCommand;
import ru.prinoto.stickman.editor2.tools.points.PointHandler;

public abstract class BaseTool {
    
    public interface OnSelectionChanged {
        void onSelected(BaseCommand curve);
    }

    public PointHandler mDraggingHandler;
    public OnSelectionChanged mListener;

    /**
     * The command currently being edited.
     */
    public BezierCommand mCommand = null;
    
    /**
     * Whether the controls are shown.
     */
    public boolean mShowBBs = true;

    public boolean mDrawShape = true;
    public boolean mDrawControls = true;
    
    protected Paint mControlsPaint = new Paint(),
            mDarkenPaint = new Paint();

    /**
     * Sentinels meaning no touch has been recorded yet. resetState restores exactly these values,
     * and BezierTool.handleMove compares against them so that its first move only sets a baseline.
     */
    public double mLastAngle = -Double.MIN_VALUE;
    protected float mLastX = Float.MIN_VALUE, mLastY = Float.MIN_VALUE;
    public boolean mDraggingShape = false;


    public BaseTool() {
        mControlsPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        mControlsPaint.setColor(Color.parseColor("#33b5e5"));
        mControlsPaint.setAntiAlias(true);
        
        mDarkenPaint.setColor(Color.parseColor("#44111111"));
    }

    public ToolsManager.TOOL getType() {
        return null;
    }

    public void startEditCommand(BaseCommand comm) {

    }

    public void stopEditCommand() {
        
    }

    public abstract BaseTool.TouchDownResult handleDown(PointF coordinate);
    public abstract boolean handleMove(PointF coordinate);
    public abstract boolean handleUp(PointF coordinate);

    /**
     * Pull the trigger, it should be possible to undo after calling this method
     */
    public abstract boolean commitUndo();
    
    /**
     * Controls shouldn't be visible during transforming
     */
    public void setBBVisible(boolean vis) {
        mShowBBs = vis;
    }

    public void resetState() {
        mLastAngle = -Double.MIN_VALUE;
        mDraggingHandler = null;
        mDraggingShape = false;
        mLastX = mLastY = Float.MIN_VALUE;
    }
    
    /**
     * Drops the edited command and reports an empty selection to the listener, if one is set.
     */
    public void clear() {
        mCommand = null;
        if (mListener != null) {
            mListener.onSelected(null);
        }
    }

    public abstract void draw(Canvas canvas);


    public boolean containsExact(float x, float y) {
        return false;
    }

    public void commitNewCommand() {

    }

    public BaseCommand createNewCommand() {
        return null;
    }

    public void resetInternalState() {

    }

    public abstract void onDoubleTap(PointF pointF);

    public static class TouchDownResult {
        /**
         * True when the tool took the down event; empty() gives false and consumed() gives true.
         */
        public boolean consumed;

        public TouchDownResult(boolean consumed) {
            this.consumed = consumed;
        }

        static TouchDownResult empty() {
            return new TouchDownResult(false);
        }

        public static TouchDownResult consumed() {
            return new TouchDownResult(true);
        }
    }

}
