/*
 * A single shared manager works on whichever command stack State currently exposes, so every call
 * acts on the background, the active bone frame or the plain stack. It adds, finds, reorders,
 * copies and deletes commands, hit-tests points, and computes the joint bounding box of the
 * curves; rendering goes through CommandDrawer. Stack order is paint order: index 0 is painted
 * first, so moving a command up means moving it toward the end. init must run before drawing or
 * calculateJoinedBB, since both read the drawer's bitmaps.
 */
package ru.prinoto.stickman.editor2.vector;

import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.RectF;

import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;

import ru.prinoto.stickman.editor2.commands.BaseCommand;
import ru.prinoto.stickman.editor2.commands.BezierCommand;
import ru.prinoto.stickman.editor2.commands.UndoRedoManager;
import ru.prinoto.stickman.editor2.tools.ToolsManager;
import ru.prinoto.stickman.editor2.tools.shapes.BezierCurve;

/**
 * Class managing current mCommands on the drawing, their drawing and joining.
 */
public class CommandsManager {

    public static final CommandsManager sInstance = new CommandsManager();

    private float mScale = 1;
    public boolean mNoClip = false;
    public CommandDrawer mCommandDrawer;

    /**
     * Looked up on each call, so it follows State whenever the background or the bone changes.
     */
    CommandStack stack() {
        return getState().getStack();
    }

    private CommandsManager() {
        mCommandDrawer = new CommandDrawer();
    }

    public State getState() {
        return State.sInstance;
    }

    public void init() {
        mCommandDrawer.initialiseNewBitmaps();
    }

    int[] getCanvasSize() {
        return new int[] { mCommandDrawer.mPrimaryBitmap.getWidth(), mCommandDrawer.mPrimaryBitmap.getHeight() };
    }

    public BaseCommand getCommand(int index) {
        synchronized (this) {
            // An index past the end yields null rather than an exception; a negative index still
            // throws from LinkedList.get.
            if (index >= stack().size()) {
                return null;
            }
            return stack().get(index);
        }
    }

    public boolean commitCommand(BaseCommand cmd) {
        return stack().add(cmd);
    }

    public void commitCommands(BaseCommand... cmds) {
        for (BaseCommand cmd : cmds) {
            commitCommand(cmd);
        }
    }

    /**
     * Linear scan that returns indexOf of the first command with a matching id, or -1 when none
     * matches.
     */
    public int findCommandIndexById(int id) {
        for (BaseCommand cmd : stack()) {
            if (cmd.id == id) {
                return stack().indexOf(cmd);
            }
        }
        return -1;
    }

    public void drawCommandsOnly(Canvas targetCanvas) {
        mCommandDrawer.drawCommandsOnly(this, targetCanvas);
    }

    public void draw(Canvas targetCanvas) {
        mCommandDrawer.draw(this, targetCanvas);
    }

    boolean hasOpacity() {
        for (BaseCommand cmd : stack()) {
            if (cmd.hasOpacity()) {
                return true;
            }
        }
        return false;
    }

    public BaseCommand findCommandInPoint(PointF p, BaseCommand exclude) {
    	LinkedList<BaseCommand> found = new LinkedList<BaseCommand>();
    	
    	// Walks from the last command, the one painted topmost, so the first hit collected is the
    	// command a user sees at p.
    	Iterator<BaseCommand> iter = stack().descendingIterator();
    	if (!iter.hasNext()) {
    		return null;
    	}
    	
    	while (iter.hasNext()) {
    		BaseCommand cmd = iter.next();
            if (cmd.containsExact(p) && cmd != exclude) {
            	found.add(cmd);
            }
        }
        if (found.size() == 0) {
        	return null;
        }
        
        return found.getFirst();
    }

    public void preToolChange() {
        if (ToolsManager.getCurrentTool().getType() == ToolsManager.TOOL.BEZIER && ToolsManager.getCurrentTool().mCommand != null) {
            // leave the initial drawing mode of the current curve
            ToolsManager.getCurrentTool().mCommand.mInitialDrawingMode = false;
        }
        // Trivial commands are removed before the bitmaps are cleared, so they are gone from the
        // next repaint.
        deleteTrivialCommands();
        redraw();
    }
    
    public void deleteTrivialCommands() {
    	Iterator<BaseCommand> iter = stack().iterator();
    	while (iter.hasNext()) {
    		BaseCommand cmd = iter.next();
    		if (cmd.isTrivial()) {
    			iter.remove();
    		}
    	}
    }

    public void redraw() {
    	mCommandDrawer.resetBitmaps();
    }

    public void deleteCommand(BaseCommand cmd) {
        if (cmd == null) {
            return;
        }
        // The snapshot is taken before removal, so undo restores the deleted command.
        commitToUndoManager();
        stack().remove(cmd);
    }

    public boolean canGoUp(BaseCommand cmd) {
        if (cmd == null) {
            return false;
        }
        int index = stack().indexOf(cmd);
        // Up means toward the end of the stack, which is painted later; the last command cannot go
        // up.
        return index != stack().size()-1;
    }

    public boolean canGoDown(BaseCommand cmd) {
        if (cmd == null) {
            return false;
        }
        int index = stack().indexOf(cmd);
        return index != 0;
    }

    public boolean goDown(BaseCommand cmd) {
        if (cmd == null) {
            return false;
        }
        if (!canGoDown(cmd)) {
            return false;
        }
        int index = stack().indexOf(cmd);
        Collections.swap(stack(), index, index-1);
        return true;
    }

    public boolean goUp(BaseCommand cmd) {
        if (cmd == null) {
            return false;
        }
        if (!canGoUp(cmd)) {
            return false;
        }
        int index = stack().indexOf(cmd);
        Collections.swap(stack(), index, index+1);
        return true;
    }

    public BaseCommand below(BaseCommand cmd) {
        int index = stack().indexOf(cmd);
        // cmd must sit above index 0; for the first command, get(-1) throws.
        return stack().get(index-1);
    }
    
    public BezierCommand copyCurrent(BezierCommand src) {
        if (src == null) {
            return null;
        }
        BezierCommand cmd = src.copy();
        // A fresh id keeps the copy distinct from its source in findCommandIndexById. The copy is
        // shifted 30 px right and down and then appended, so it is painted on top.
        cmd.genNewId();
        cmd.mCurve.shiftBy(30, 30);
        commitCommand(cmd);
        return cmd;
    }
    
    public RectF calculateJoinedBB() {
    	float top = Float.MAX_VALUE;
    	float bottom = -Float.MAX_VALUE;
    	float left = Float.MAX_VALUE;
    	float right = -Float.MAX_VALUE;
    	
    	// Every non-trivial command is cast to BezierCommand, so any other command type here
    	// throws ClassCastException.
    	for (BaseCommand cmd : stack()) {
            if (cmd.isTrivial()) {
                continue;
            }
            BezierCurve curve = ((BezierCommand)cmd).mCurve;
            RectF r = curve.getBoundingBox().update();
            if (r.top < top) {
                top = r.top;
            }
            if (r.bottom > bottom) {
                bottom = r.bottom;
            }
            if (r.left < left) {
                left = r.left;
            }
            if (r.right > right) {
                right = r.right;
            }
        }
    	
    	int maxWidth = mCommandDrawer.mPrimaryBitmap.getWidth();
    	int maxHeight = mCommandDrawer.mPrimaryBitmap.getHeight();
    	
    	// This check also covers a stack with no non-trivial commands, where left and top stay at
    	// Float.MAX_VALUE.
    	if (left >= maxWidth || top >= maxHeight) {
    		return null;
    	}

        // The box is clamped to the canvas: on 720x1280, a curve spanning x -10..50 and y 20..2000
        // gives (0, 20, 50, 1280).
        if (right > maxWidth) {
            right = maxWidth;
        }
        if (bottom > maxHeight) {
            bottom = maxHeight;
        }
        if (left < 0) {
            left = 0;
        }
        if (top < 0) {
            top = 0;
        }
    	
    	return new RectF(left, top, right, bottom);
    }

    public void setScaleFactor(float scale) {
        mScale = scale;
    }

    public float getScaleFactor() {
        return mScale;
    }

    public void clear() {
        stack().clear();
        // Clearing the stack also discards all undo snapshots.
        UndoRedoManager.sInstance.clear();
    }

    public void commitToUndoManager() {
        UndoRedoManager.sInstance.commit(stack());
    }

    public void undo() {
        if (UndoRedoManager.sInstance.hasSnapshots()) {
            // The snapshot replaces the contents of the current stack object in place, so whoever
            // holds that stack sees the restored commands.
            stack().clear();
            stack().addAll(UndoRedoManager.sInstance.undo());
        }
    }

    public void setNewStack(CommandStack st) {
        // Goes through clear(), so loading a new stack also wipes the undo history.
        clear();
        stack().addAll(st);
    }

}
