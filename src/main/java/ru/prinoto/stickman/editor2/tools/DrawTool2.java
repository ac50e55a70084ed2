/*
 * Builds a freehand curve from touch events while the current FreeHandCommand is in initial
 * drawing mode, and hands every event to BezierTool once that mode is off. Down stores a START
 * point. Moves store points only when they are far enough from the last stored one. Up stores an
 * END point, may close and smooth the curve, turns the mode off, and then creates and commits a
 * command. setCommand keeps mCommand, mFreeLine and mCurve pointing at one curve, so the freehand
 * code and the inherited Bezier code edit the same shape.
 */
package ru.prinoto.stickman.editor2.tools;

import android.graphics.PointF;

import com.lansatro.commons.utils.ScrProps;

import ru.prinoto.stickman.editor2.commands.BaseCommand;
import ru.prinoto.stickman.editor2.commands.CommandManagerImplementation;
import ru.prinoto.stickman.editor2.commands.FreeHandCommand;
import ru.prinoto.stickman.editor2.skeleton.MathUtils;
import ru.prinoto.stickman.editor2.tools.points.BezierPoint;
import ru.prinoto.stickman.editor2.tools.shapes.FreehandLine2;

public class DrawTool2 extends BezierTool {
	
	/**
	 * Minimum distance a move must travel from the last stored point before a new point is kept,
	 * which thins out dense move events.
	 */
	static final float THRESHOLD = ScrProps.scale(10);

    FreehandLine2 mFreeLine;
	
	@Override
	public BaseTool.TouchDownResult handleDown(PointF coordinate) {		
		
		if (mCommand.mInitialDrawingMode) {
			
			BezierPoint point = new BezierPoint(coordinate, false);
			point.mProp = BezierPoint.PROP.START;
			
			mFreeLine.addPoint(point);
			
		} else {
			return super.handleDown(coordinate);
		}
		
		return BaseTool.TouchDownResult.consumed();
	}

	@Override
	public boolean handleMove(PointF coordinate) {
		
		if (mCommand.mInitialDrawingMode) {
			// our gesture
			BezierPoint point = new BezierPoint(coordinate, false);
			
			// An empty list always accepts the point. Otherwise the test is strict: with THRESHOLD
			// 10, a move from (0,0) to (6,8) has length 10 and is dropped.
			if (mFreeLine.mPoints.size() == 0  || MathUtils.getLength(coordinate, mFreeLine.mPoints.get(mFreeLine.mPoints.size() - 1)) > THRESHOLD) {
				mFreeLine.addPoint(point);
				// The path is rebuilt after each kept point so the preview follows the finger.
				mFreeLine.updatePath(false);
			}
			
		} else {
			return super.handleMove(coordinate);
		}
		
		return true;
	}
	
	@Override
	public boolean handleUp(PointF coordinate) {
		
		if (mCommand.mInitialDrawingMode) {
		
			BezierPoint point = new BezierPoint(coordinate, false);
			point.mProp = BezierPoint.PROP.END;
			
			mFreeLine.addPoint(point);
			
			maybeClose(point);
	    	
			// Short strokes are not smoothed. A plain tap stores only START and END (2 points) and
			// is skipped.
			if (mFreeLine.mPoints.size() > 4) {
				mFreeLine.smooth();
			}
			mFreeLine.updatePath(false);
			
			// Clearing the flag on the finished command sends later events on it through
			// BezierTool.
			mCommand.mInitialDrawingMode = false;
			
			CommandManagerImplementation.sInstance.deleteTrivialCommands();

			createNewCommand();
			commitNewCommand();
		} else {
			return super.handleUp(coordinate);
		}
	    
	    return true;
	}
	
	@Override
	public ToolsManager.TOOL getType() {
		return ToolsManager.TOOL.BEZIER;
	}
	
	@Override
	public BaseCommand createNewCommand() {
		
		FreeHandCommand fcomm = new FreeHandCommand(new FreehandLine2());
		setCommand(fcomm);
		
		return fcomm;
	}
	
	/**
	 * The cast requires the command's curve to be a FreehandLine2, or it throws
	 * ClassCastException.
	 */
	public void setCommand(FreeHandCommand comm) {
		mCommand = comm;
		mFreeLine = (FreehandLine2) comm.mCurve;
		mCurve = comm.mCurve;
	}
	
	@Override
	public void startEditCommand(BaseCommand command) {
		// Only FreeHandCommand instances can be edited here; any other command type fails the
		// cast.
		setCommand((FreeHandCommand) command);
	}
	
	@Override
	public void onDoubleTap(PointF pointF) {
		super.onDoubleTap(pointF);
	}
}
