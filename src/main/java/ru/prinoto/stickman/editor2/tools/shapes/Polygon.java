/*
 * Bezier-based polygon that starts as a rectangle mirrored about a centre point and grows by
 * inserting points on its sides. locateNewPoint projects a touch onto each side, treating the last
 * side as running back to the first point. It picks the nearest side whose projection falls within
 * the side and lies within ADD_POINT_THRESHOLD, and returns that side's ends with the projected
 * point between them. tryAddPoint then inserts that point after the side's start and rebuilds the
 * path.
 */
package ru.prinoto.stickman.editor2.tools.shapes;

import android.graphics.PointF;
import android.util.Log;

import ru.prinoto.stickman.editor2.tools.points.BezierPoint;
import ru.prinoto.stickman.editor2.utils.MathUtils;

/**************************************
 * Bezier polygon with n number of sides
 * 
 **************************************/

public class Polygon extends BezierCurve
{
	/**
	 * This is the largest perpendicular distance from a side at which a touch still adds a point.
	 */
	private static final int	ADD_POINT_THRESHOLD	= 50;

	/**
	 * center of polygon
	 */
	private PointF				mCenterPoint		= new PointF();

	@Override
	public void scale(float x, float y)
	{
		float scX = x;
		float scY = y;
		// if it is shrinking and it is too small, clamp values to 1
		if ((scX < 1) && (mBb.getWidth() - 40 < 25))
		{
			scX = 1;
		}
		if ((scY < 1) && (mBb.getHeight() - 40 < 25))
		{
			scY = 1;
		}

		mOpsMatrix.reset();
		mOpsMatrix.postScale(scX, scY, mBb.getCentre().x, mBb.getCentre().y);
		// The points are transformed by the scale matrix before the path is rebuilt from them.
		mapPoints();
		updatePath(false);
	}

	public BezierPoint[] locateNewPoint(PointF location) {
		// find the insertion index for newly added point
		int indexForInsertion = -1;
		int correctSegmentIndex=-1;
		float minD = Float.MAX_VALUE;
		float spliceCoord = 0;

		for (int i = 0; i < mPoints.size(); i++) {
			boolean lastPoint = i == mPoints.size() - 1;
			PointF p1 = mPoints.get(i);
			PointF p2 = mPoints.get(lastPoint ? 0 : i + 1);

			// alpha is the angle between the side direction and the direction to the touch. The
			// touch distance times sin(alpha) gives the signed perpendicular distance, and times
			// cos(alpha) gives the projection along the side.
			double alpha = MathUtils.getAngle(p1.x, p1.y, p2.x, p2.y)
					- MathUtils.getAngle(p1.x, p1.y, location.x, location.y);

			double sine = Math.sin(alpha);
			float distance = (float) (MathUtils.getLength(p1.x, p1.y, location.x,
					location.y) * sine);

			double cos = Math.cos(alpha); // correct means we are inside
			float spliceCoord_ = (float) (MathUtils.getLength(p1.x, p1.y, location.x,
					location.y) * cos);

			// cos_correct is true when the projection lands past p2, and sin_correct is true when
			// it lands before p1. A side qualifies only when both are false.
			boolean cos_correct = MathUtils.getLength(p1.x, p1.y, p2.x, p2.y)
					< Math.cos(alpha) * MathUtils.getLength(p1.x, p1.y, location.x,
					location.y);
			boolean sin_correct = Math.cos(alpha) < 0;

			// For example, a side 100 long with a touch projecting to 40 at a perpendicular
			// distance of 10 qualifies with minD 10, unless a closer side qualifies too.
			if (!cos_correct && !sin_correct && Math.abs(distance) < ADD_POINT_THRESHOLD
					&& Math.abs(distance) < minD) {
				indexForInsertion = lastPoint ? 0 : i + 1;
				correctSegmentIndex = i;
				minD = Math.abs(distance);
				spliceCoord = spliceCoord_;
			}
			Log.e("!>>>!!!!", cos_correct + " " + sin_correct + " " + Math.abs(distance));
		}
		
		// No qualifying side means nothing is inserted, and callers receive null.
		if (indexForInsertion == -1 || correctSegmentIndex == -1)
			return null;
		
		BezierPoint startSegmentPoint = mPoints.get(correctSegmentIndex);
		BezierPoint endSegmentPoint = mPoints.get(indexForInsertion);
		
		double alpha = MathUtils.getAngle(startSegmentPoint.x, startSegmentPoint.y,
				endSegmentPoint.x, endSegmentPoint.y);
		
		// The new point sits spliceCoord along the side from its start, at the foot of the
		// perpendicular: alpha 0 and spliceCoord 40 give an offset of (40, 0).
		float offsetX = (float) (spliceCoord * Math.cos(alpha));
		float offsetY = (float) (spliceCoord * Math.sin(alpha));
		
		BezierPoint added = new BezierPoint(startSegmentPoint.x, startSegmentPoint.y);
		added.offset(offsetX, offsetY);
		
		// Returns start, new point and end; the new point is not yet in mPoints.
		BezierPoint[] points = new BezierPoint[3];
		points[0] = startSegmentPoint;
		points[1] = added;
		points[2] = endSegmentPoint;
		
		return points;
	}

	public void tryAddPoint(PointF location) {
		
		BezierPoint[] result = locateNewPoint(location);
		if (result == null) {
			return;
		}
		
		BezierPoint startSegmentPoint = result[0];
		BezierPoint added = result[1];
		
		
		// Inserts right after the side's start. For the wrap-around side this appends at the end,
		// which still lies between the last point and the first.
		int insertAt = mPoints.indexOf(startSegmentPoint);
		mPoints.add(insertAt + 1, added);
		updatePath(false);
	}
	
	/**
	 * Sets the centre point of polygon
	 * 
	 * @param startPoint Centre point of polygon
	 */
	public void setStart(PointF startPoint)
	{
		// The given object is kept rather than copied, so later changes to it move the centre.
		mCenterPoint = startPoint;
	}

	/**
	 * Set the rectangle points using the drag point
	 * 
	 * @param dragPoint The point used to modify the polygon
	 */
	public void setRectangle(PointF dragPoint)
	{
		//primary quad
		float deltaX = dragPoint.x - mCenterPoint.x;
		float deltaY = dragPoint.y - mCenterPoint.y;
		// The drag point becomes one corner and is mirrored about the centre. Centre (100, 100)
		// with drag (130, 120) gives (70, 80), (130, 80), (130, 120) and (70, 120) in order around
		// the rectangle.
		mPoints.clear();
		mPoints.add(new BezierPoint(mCenterPoint.x - deltaX,mCenterPoint.y - deltaY));
		mPoints.add(new BezierPoint(mCenterPoint.x + deltaX,mCenterPoint.y - deltaY));
		mPoints.add(new BezierPoint(mCenterPoint.x + deltaX,mCenterPoint.y + deltaY));
		mPoints.add(new BezierPoint(mCenterPoint.x - deltaX,mCenterPoint.y + deltaY));
		updatePath(false);
	}
}
