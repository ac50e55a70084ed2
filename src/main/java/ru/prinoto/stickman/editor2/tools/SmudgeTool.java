/*
 * Lets the user drag single Bezier-type points of the selected command's curve while leaving other
 * point types alone. Down hides the bounding box and grabs a BEZIER point under the finger, moves
 * push that point by the finger's offset with pinned axes held at zero, and up restores the box
 * and rebuilds the curve's handlers and path.
 */
package ru.prinoto.stickman.editor2.tools;

import android.graphics.Canvas;
import android.graphics.PointF;

import ru.prinoto.stickman.editor2.commands.BaseCommand;
import ru.prinoto.stickman.editor2.commands.BezierCommand;
import ru.prinoto.stickman.editor2.tools.drawers.BezierCurveDrawer;
import ru.prinoto.stickman.editor2.tools.points.DraggablePoint;
import ru.prinoto.stickman.editor2.tools.points.PointHandler;
import ru.prinoto.stickman.editor2.tools.shapes.BezierCurve;

public class SmudgeTool extends BaseTool{

	protected BezierCurve mCurve;
	
	@Override
	public void draw(Canvas canvas) {
		// Relies on mCurve being set whenever mCommand is; startEditCommand keeps this by dropping
		// a command whose curve is null.
		if (mCommand != null && !mCurve.isEmpty()) {
			if (mDrawShape) {
                mCurve.draw(canvas);
            }
	        if (mDrawControls) {
                BezierCurveDrawer.drawPoints(mCurve, canvas, false, -1, false, null);
            }
		}
	}

	@Override
	public BezierTouchDownResult handleDown(PointF coord) {
		if (mCommand == null) {
			return BezierTouchDownResult.empty();
		}
		
		setBBVisible(false);
		mLastX = coord.x;
		mLastY = coord.y;
		
		PointHandler handler = mCurve.findHandlerAtPoint(coord);
		// Only points of type BEZIER can be grabbed; a press anywhere else returns an empty result
		// and starts no drag.
		if (handler != null && handler.getPoint().getType() == DraggablePoint.TYPE.BEZIER) {
			mDraggingHandler = handler;
			mDraggingShape = false;
			commitUndo();
			return BezierTouchDownResult.from(BezierTouchDownResult.TYPE.BEZIER);
		} else {
			return BezierTouchDownResult.empty();
		}
	}

	@Override
	public boolean handleMove(PointF coord) {
		if (mCommand == null) {
			return false;
		}
		
		if (mLastX == Float.MIN_VALUE && mLastY == Float.MIN_VALUE) {
			// no previous position yet - just remember this one
			mLastX = coord.x;
			mLastY = coord.y;
			return true;
		}
		
		if (mDraggingHandler != null) {
            float dx = coord.x - mLastX;
            float dy = coord.y - mLastY;
			// Example: a finger move of dx=5, dy=3 on a point with mXPinned set moves it by (0,
			// 3).
			mCurve.fingerMoveHandler(mDraggingHandler, mDraggingHandler.getPoint().mXPinned ? 0 : dx, mDraggingHandler.getPoint().mYPinned ? 0 : dy);
		}

		mLastX = coord.x;
		mLastY = coord.y;
		return true;
	}  

	@Override
	public boolean handleUp(PointF coord) {
		if (mCommand == null) {
			return false;
		}

		setBBVisible(true);
		mDraggingShape = false;
		mDraggingHandler = null;
		mLastX = Float.MIN_VALUE;
		mLastY = Float.MIN_VALUE;
		mLastAngle = -Double.MIN_VALUE;
		// Handlers and path are rebuilt here, once the drag has ended.
		mCurve.updateHandlers();
		mCurve.updatePath(true);
		
		return true;
	}
	
	@Override
	public boolean commitUndo() {
		return false;
	}

	@Override
	public void onDoubleTap(PointF coord) {
		
	}

	@Override
	public void startEditCommand(BaseCommand command) {
		if (command instanceof BezierCommand) {
			mCommand = (BezierCommand) command;
			mCurve = mCommand.mCurve;
			if (mCurve == null) {
				mCommand = null;
			}
		}
	}

	@Override
	public void stopEditCommand() {
		mCommand = null;
	}
}
