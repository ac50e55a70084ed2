package ru.prinoto.stickman.editor2.tools.shapes;

import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;

public class Oval extends Shape
{

	/**
	 * center of oval
	 */
	private PointF mCenterPoint = new PointF();

	@Override
	public Path updatePath(boolean forceUpdateTransMatrix)
	{
		mBb.update();
		return mPath;
	}

	@Override
	public boolean containsQuick(float x, float y)
	{
		// Tests the bounding box only, so points near the corners outside the oval still match.
		return mBb.contains(x, y);
	}

	@Override
	public void shiftBy(float x, float y)
	{
		final float shiftOvalByX = x;
		final float shiftOvalByY = y;

		// The centre and the path are moved by the same matrix so they stay in step before the box
		// is recomputed.
		mOpsMatrix.setTranslate(shiftOvalByX, shiftOvalByY);
		mapPoints();
		mPath.transform(mOpsMatrix);
		updatePath(false);
	}

	@Override
	public void rotate(float degrees)
	{
		mOpsMatrix.setRotate(degrees, mBb.getCentre().x, mBb.getCentre().y);
		mapPoints();
		mPath.transform(mOpsMatrix);
		updatePath(false);
	}

	@Override
	public void scale(float x, float y)
	{
		float scX = x;
		float scY = y;
		// if it is shrinking and it is too small, clamp values to 1
		if ((scX < 1) && ((mBb.getWidth() - 40) < 25))
		{
			scX = 1;
		}
		if ((scY < 1) && ((mBb.getHeight() - 40) < 25))
		{
			scY = 1;
		}

		mOpsMatrix.reset();
		mOpsMatrix.postScale(scX, scY, mBb.getCentre().x, mBb.getCentre().y);
		mapPoints();
		mPath.transform(mOpsMatrix);
		updatePath(false);
	}

	/**
	 * Sets the centre point of oval
	 * 
	 * @param startPoint
	 *            Centre point of oval
	 */
	public void setStart(PointF startPoint)
	{
		// Keeps the caller's PointF itself, so later changes to it or mapPoints move both.
		mCenterPoint = startPoint;
	}

	/**
	 * Set the ends of bounding box using the drag point
	 * 
	 * @param dragPoint
	 *            The point used to modify the oval bounding box
	 */
	public void setRadius(PointF dragPoint)
	{
		mPath.reset();

		// Dragging in any direction gives a positive radius; a drag point equal to the centre
		// gives an empty oval.
		float radiusX = Math.abs(dragPoint.x - mCenterPoint.x);
		float radiusY = Math.abs(dragPoint.y - mCenterPoint.y);

		RectF bb = new RectF();
		bb.bottom = mCenterPoint.y + radiusY;
		bb.top = mCenterPoint.y - radiusY;
		bb.right = mCenterPoint.x + radiusX;
		bb.left = mCenterPoint.x - radiusX;
		mPath.addOval(bb, Path.Direction.CW);
	}

	@Override
	protected void mapPoints()
	{
		float[] points =
		{ mCenterPoint.x, mCenterPoint.y };
		mOpsMatrix.mapPoints(points);
		mCenterPoint.x = points[0];
		mCenterPoint.y = points[1];
	}

	/**
	 * Copies the centre point and path into a new oval
	 * 
	 * @return Copy of the shape
	 */
	public Oval copy()
	{
		Oval copy = new Oval();
		// A fresh centre and path so the copy doesn't share them with this oval.
		copy.mCenterPoint = new PointF();
		copy.mCenterPoint.set(mCenterPoint);
		copy.mPath = new Path(mPath);
		return copy;
	}

}
