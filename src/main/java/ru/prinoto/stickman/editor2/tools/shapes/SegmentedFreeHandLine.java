package ru.prinoto.stickman.editor2.tools.shapes;

import android.graphics.Color;
import android.graphics.Path;
import android.graphics.PointF;

import java.util.LinkedList;
import java.util.List;
import java.util.Random;

import ru.prinoto.stickman.editor2.tools.points.BezierPoint;
import ru.prinoto.stickman.editor2.tools.points.PointHandler;

/**
 * Class representing freehand drawings, composed of 1 or more segments
 */
public class SegmentedFreeHandLine extends Shape
{
	/**
	 * Stores all the segments
	 */
	public List<Segment>	mSegments			= new LinkedList<Segment>();

	/***
	 * Stores the selected point
	 */
	public BezierPoint		mSelectedPoint;

	/**
	 * Used for drawing the current segment
	 */
	private Segment			mCurrentSegment;

	public Path updateRoughPath(boolean forceUpdateTransMatrix)
	{
		if (mCurrentSegment != null)
		{
			mCurrentSegment.rough();
		}
		return mPath;
	}

	@Override
	public Path updatePath(boolean forceUpdateTransMatrix)
	{
		for (Segment s : mSegments)
		{
			// Rebuilds every segment's path from its points; smooth needs at least one point in
			// each segment.
			s.smooth(0);
		}
		return mPath;
	}

	@Override
	public void shiftBy(float x, float y)
	{}

	@Override
	public void rotate(float degrees)
	{}

	/**
	 * Rebuilds the path from the points as cubic curves
	 */
	public void optimize()
	{
		mPath.reset();
		mPath.incReserve(mPoints.size());
		if (mPoints.size() == 0)
		{
			return;
		}
		mPath.moveTo(mPoints.get(0).x, mPoints.get(0).y);
		// Consumes points three at a time; q1 is not drawn, it only marks the curve's start
		// already reached. Points left once fewer than five remain are not drawn.
		for (int i = 0; i < (mPoints.size() - 4);)
		{
			// cubicTo through q1,q2,q3,q4; q4 starts the next curve
			BezierPoint q1 = mPoints.get(i), q2 = mPoints.get(i + 1), q3 = mPoints.get(i + 2);
			i += 3;
			BezierPoint q4 = mPoints.get(i);
			mPath.cubicTo(q2.x, q2.y, q3.x, q3.y, q4.x, q4.y);
		}
	}

	@Override
	public boolean containsQuick(float x, float y)
	{
		return mBb.contains(x, y);
	}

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
		mapPoints();
		for (Segment s : mSegments)
		{
			for (BezierPoint p : s.mSegmPoints)
			{
				p.map(mOpsMatrix);
			}
		}
		updatePath(false);
	}

	@Override
	public SegmentedFreeHandLine clone() throws CloneNotSupportedException
	{
		SegmentedFreeHandLine newLine = new SegmentedFreeHandLine();
		for (int i = 0; i < mSegments.size(); i++)
		{
			Segment segment = new Segment();
			segment.mStrokeColor = mSegments.get(i).mStrokeColor;
			segment.mStrokeWidth = mSegments.get(i).mStrokeWidth;
			for (BezierPoint point : mSegments.get(i).mSegmPoints)
			{
				segment.mSegmPoints.add(new BezierPoint(point));
			}
			newLine.mSegments.add(segment);
		}
		newLine.updatePath(true);
		newLine.updateHandlers();

		return newLine;
	}

	/**
	 * Add a point to the curve. Takes account of whether it starts, ends or is the main drawing point
	 * 
	 * @param point
	 *            The point to add
	 */
	public void add(BezierPoint point)
	{
		if (point.mProp == BezierPoint.PROP.START)
		{
			Segment newSegment = new Segment();
			// Each new stroke gets a random colour, including random alpha.
			newSegment.mStrokeColor = new Random().nextInt();
			newSegment.mSegmPoints.add(point);
			mSegments.add(newSegment);

			// necessary for rough()
			mCurrentSegment = newSegment;
		}
		else
			if (point.mProp == BezierPoint.PROP.END)
			{
				// An END or middle point needs a START first, or mCurrentSegment is null.
				mCurrentSegment.mSegmPoints.add(point);
				mCurrentSegment.smooth(0);
				mCurrentSegment = null;
			}
			else
			{
				mCurrentSegment.mSegmPoints.add(point);
				mCurrentSegment.rough();
			}
	}

	@Override
	public PointHandler findHandlerAtPoint(PointF point)
	{
		for (Segment s : mSegments)
		{
			for (BezierPoint p : s.getBasePoints())
			{
				if (p.mHandler.mBb.contains(point.x, point.y))
				{
					return p.mHandler;
				}
			}
		}

		return null;
	}

	/**
	 * Class for a segment
	 */
	public static class Segment
	{
		/**
		 * Object's color
		 */
		public int				mStrokeColor	= Color.GREEN;

		/**
		 * Object's stroke width
		 */
		public int				mStrokeWidth	= 10;

		/**
		 * Path for this segment
		 */
		public Path				mSegmPath		= new Path();

		/**
		 * Points for this segment
		 */
		public List<BezierPoint>	mSegmPoints		= new LinkedList<BezierPoint>();

		/**
		 * Base points of this segment
		 */
		private List<BezierPoint>	mBasePoints		= new LinkedList<BezierPoint>();

		/**
		 * Draw a smooth freehand curve
		 * 
		 * @param srate
		 *            unused
		 */
		void smooth(int srate)
		{
			mBasePoints.clear();

			mSegmPath.reset();
			// Fails on an empty segment; a segment always has its START point.
			mSegmPath.moveTo(mSegmPoints.get(0).x, mSegmPoints.get(0).y);
			int p0 = 0;

			// draws each segment; the last point of a curve starts the next one
			for (p0 = 0; p0 < (mSegmPoints.size() - 4);)
			{
				BezierPoint q1 = mSegmPoints.get(p0), q2 = mSegmPoints.get(p0 + 1), q3 = mSegmPoints.get(p0 + 2);
				p0 += 3;
				BezierPoint q4 = mSegmPoints.get(p0);
				mSegmPath.cubicTo(q2.x, q2.y, q3.x, q3.y, q4.x, q4.y);
				mBasePoints.add(q1);
			}

			// draws final points
			mBasePoints.add(mSegmPoints.get(p0));
			for (int p1 = mSegmPoints.size() - p0 - 1; p1 > 0; p1--)
			{
				BezierPoint remPoint = mSegmPoints.get(mSegmPoints.size() - p1);
				mSegmPath.lineTo(remPoint.x, remPoint.y);
				mBasePoints.add(remPoint);
			}
		}

		/**
		 * Used to draw a rough freehand curve
		 */
		void rough()
		{

			mSegmPath.reset();

			// draw path
			mSegmPath.moveTo(mSegmPoints.get(0).x, mSegmPoints.get(0).y);
			for (int i = 1; i < mSegmPoints.size(); i++)
			{
				mSegmPath.lineTo(mSegmPoints.get(i).x, mSegmPoints.get(i).y);
			}
		}

		/**
		 * Gets the base points for this segment
		 * 
		 * @return List of base points
		 */
		public List<BezierPoint> getBasePoints()
		{
			return mBasePoints;
		}

	}

}
