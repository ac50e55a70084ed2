/*
 * Rotates a unit while a handler is dragged around its base point, keeping the angle between the
 * unit's first edge and the base-to-handler direction constant. start records that angle offset.
 * Each rotate call measures how far the current offset has drifted from the recorded one and
 * applies the correcting rotation to the selected range, about each unit's own base point.
 */
package ru.prinoto.stickman.units.handlers.manipulators;

import ru.prinoto.stickman.units.UEdge;
import ru.prinoto.stickman.units.UPoint;
import ru.prinoto.stickman.units.Unit;
import ru.prinoto.stickman.utils.MathUtils;

public class RotateManipulator {
	
	/**
	 * The offset in radians between the first edge and the base-to-handler direction, recorded at
	 * start and read by rotate.
	 */
	private float mConstAngleDiff;
	
	public void start(UPoint handlerCenter, Unit controlled) {
		float handlerAngle = (float) MathUtils.getAngle(
				controlled.getBasePoint().x, controlled.getBasePoint().y, 
				handlerCenter.x, handlerCenter.y);

		UEdge edge = (UEdge) controlled.getEdges().iterator().next();
		float edgeAngle = (float) MathUtils.getAngle(
				edge.mStart.x, edge.mStart.y,
				edge.mEnd.x, edge.mEnd.y);

		mConstAngleDiff = edgeAngle - handlerAngle;
	}
	
	public void rotate(UPoint handlerCenter, Unit controlled) {
		UPoint basePoint = controlled.getBasePoint();
		float handlerAngle = (float) MathUtils.getAngle(
				basePoint.x, basePoint.y, 
				handlerCenter.x, handlerCenter.y);

		UEdge edge = (UEdge) controlled.getEdges().iterator().next();
		double edgeAngle = MathUtils.getAngle(
				edge.mStart.x, edge.mStart.y,
				edge.mEnd.x, edge.mEnd.y);

		// Example: with a recorded offset of 0.5, an edge angle of 0.5 and a handler angle of 0.2
		// give diff = 0.5 − 0.3 = 0.2 radians, about 11.5°.
		double diffAngle = mConstAngleDiff - (edgeAngle - handlerAngle);
		final float degrees = (float) Math.toDegrees(diffAngle);
		controlled.getScene().selectedRange().apply(controlled.getName(), (unit) -> {
			unit.mState.rotate(degrees, unit.getBasePoint().x, unit.getBasePoint().y);
		});
	}
	
	protected void stop() {
		mConstAngleDiff = 0;
	}
}
