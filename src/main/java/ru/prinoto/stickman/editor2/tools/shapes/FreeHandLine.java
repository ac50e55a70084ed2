/*
 * Draws free-hand strokes whose points are split into separate strokes by points marked END.
 * updatePath turns each stroke into cubic segments plus a straight-line tail, and updateRoughPath
 * joins the points with lines only. scale limits shrinking, transforms the points about the box
 * centre and rebuilds the path, leaving the box refresh to the caller.
 */
package ru.prinoto.stickman.editor2.tools.shapes;

import android.graphics.Path;

import java.util.LinkedList;
import java.util.List;

import ru.prinoto.stickman.editor2.tools.points.BezierPoint;

public class FreeHandLine extends Shape {

    public void add(BezierPoint pt) {
    }

    public Path updateRoughPath(boolean updateBB) {
        mPath.reset();
        if (mPoints.size() != 0) {
            mPath.moveTo(mPoints.get(0).x, mPoints.get(0).y);
            // An END point that is not the last starts a new subpath at the following point
            // instead of drawing a line to itself.
            for (int i = 1; i < mPoints.size(); i++) {
                // new trajectory from the last point
                if (mPoints.get(i).mProp == BezierPoint.PROP.END && i != mPoints.size() - 1) {
                    mPath.moveTo(mPoints.get(i + 1).x, mPoints.get(i + 1).y);
                } else {
                    mPath.lineTo(mPoints.get(i).x, mPoints.get(i).y);
                }
            }
        }

        if (updateBB) {
            mBb.update();
        }

        return mPath;
    }

    @Override
    public Path updatePath(boolean updateBB) {
        mPath.reset();
        mPath.incReserve(mPoints.size());
        if (mPoints.size() != 0) {
            // groups can be of any size
            List<List<BezierPoint>> bb = new LinkedList<>();
            List<BezierPoint> last = new LinkedList<>();
            // Points after the last END point never join a group, so they are left out of the
            // path.
            for (int i = 0; i < mPoints.size(); i++) {
                BezierPoint pt = mPoints.get(i);
                if (pt.mProp == BezierPoint.PROP.END) {
                    last.add(pt);
                    bb.add(last);
                    last = new LinkedList<>();
                } else {
                    last.add(pt);
                }
            }

            for (List<BezierPoint> subBb : bb) {
                mPath.moveTo(subBb.get(0).x, subBb.get(0).y);

                // Cubics take points three at a time while more than four remain from i; a 7-point
                // stroke gets one cubic ending at point 3, then lines to points 4, 5 and 6.
                for (int i = 0; i < subBb.size() - 4; i += 3) {
                    BezierPoint v1 = subBb.get(i);
                    BezierPoint v2 = subBb.get(i + 1);
                    BezierPoint v3 = subBb.get(i + 2);
                    BezierPoint v4 = subBb.get(i + 3);
                    mPath.cubicTo(v2.x, v2.y, v3.x, v3.y, v4.x, v4.y);
                }

                // the last three points are joined with straight lines
                BezierPoint third = subBb.get(Math.max(0, subBb.size() - 3));
                BezierPoint second = subBb.get(Math.max(0, subBb.size() - 2));
                BezierPoint last1 = subBb.get(subBb.size() - 1);
                // Math.max keeps the indexes valid for strokes under three points; a single point
                // gives three zero-length lines.
                mPath.lineTo(third.x, third.y);
                mPath.lineTo(second.x, second.y);
                mPath.lineTo(last1.x, last1.y);

            }
        }

        if (updateBB) {
            mBb.update();
        }

        return mPath;
    }

    @Override
    public void rotate(float deg) {
    }

    @Override
    public boolean containsQuick(float x, float y) {
        return mBb.contains(x, y);
    }

    @Override
    public void scale(float xScale, float yScale) {
        // Shrinking an axis is refused once the box minus twice PADDING is under 25; a width of 60
        // gives 20, so xScale becomes 1. Growing is always allowed.
        if (xScale < 1) {
            if (mBb.getWidth() - BoundingBox.PADDING * 2 < 25) {
                xScale = 1;
            }
        }

        if (yScale < 1) {
            if (mBb.getHeight() - BoundingBox.PADDING * 2 < 25) {
                yScale = 1;
            }
        }

        mOpsMatrix.reset();
        // Scales about the current box centre, so the box must be up to date before this call.
        mOpsMatrix.postScale(xScale, yScale, mBb.getCentre().x, mBb.getCentre().y);

        // apply modifications
        mapPoints();
        updatePath(false);
    }

    @Override
    public void shiftBy(float x, float y) {
    }

    @Override
    public FreeHandLine clone() throws CloneNotSupportedException {
        FreeHandLine ret = new FreeHandLine();
        for (int i = 0; i < mPoints.size(); i++) {
            ret.mPoints.add(new BezierPoint(mPoints.get(i)));
        }

        ret.mStrokeColor = mStrokeColor;
        ret.mFillColor = mFillColor;

        ret.updatePath(true);
        ret.updateHandlers();

        return ret;
    }

    /** Rebuilds the path as cubic curves through the points */
    public void optimize() {
        mPath.reset();
        mPath.incReserve(mPoints.size());
        if (mPoints.size() == 0) {
            return;
        }

        // Chains cubics over all points, ignoring END markers, and leaves the box unchanged. With
        // 10 points the cubics end at points 3 and 6, and points 7 to 9 are not drawn.
        mPath.moveTo(mPoints.get(0).x, mPoints.get(0).y);
        for (int i = 0; i < mPoints.size() - 4; i += 3) {
            BezierPoint v1 = mPoints.get(i);
            BezierPoint v2 = mPoints.get(i + 1);
            BezierPoint v3 = mPoints.get(i + 2);
            BezierPoint v4 = mPoints.get(i + 3);
            mPath.cubicTo(v2.x, v2.y, v3.x, v3.y, v4.x, v4.y);
        }
    }

}
