package ru.prinoto.stickman.editor2.tools.shapes;

import android.graphics.PointF;
import android.graphics.RectF;

import com.google.common.base.Preconditions;

/**
 * Represents a part of a cubic segment between two parameter values.
 */
class CubicSubSegment {
  final CubicSegment segment;
  final float lower;
  final float upper;
  final PointF start;
  final PointF end;
  final PointF startControl;
  final PointF endControl;

  /**
   * Creates subsegment and computes its control points.
   *
   * @param segment cubic segment
   * @param lower lower parameter, must be in [0, 1]
   * @param upper upper parameter, must be in [0, 1], lower
   *     less than upper
   */
  CubicSubSegment(CubicSegment segment, float lower, float upper) {
    BezierMath.checkCurveParameter(lower);
    BezierMath.checkCurveParameter(upper);
    // Strict ordering, so a zero-length subsegment is rejected.
    Preconditions.checkArgument(lower < upper);
    this.segment = segment;
    this.lower = lower;
    this.upper = upper;
    // The end points are taken exactly from the parent curve. The controls below come from de
    // Casteljau splits: first at lower, then at upper rescaled into the remaining part.
    start = segment.pointAt(lower);
    end = segment.pointAt(upper);

    // These locals shadow the fields. This start is the segment's first control point, not its
    // start point.
    PointF start = segment.start.mControl2;
    PointF controlStart = segment.end.mControl1;
    PointF controlEnd = segment.end;

    PointF v11 = BezierMath.between(start, controlStart, lower);
    PointF v12 = BezierMath.between(controlStart, controlEnd, lower);
    PointF v2 = BezierMath.between(v11, v12, lower);

    // Maps upper into the parameter range that remains after cutting at lower, for example lower
    // 0.5 and upper 0.75 gives 0.5.
    float ss = BezierMath.paramCutStart(upper, lower);

    PointF vs11 = BezierMath.between(this.start, v2, ss);
    PointF vs12 = BezierMath.between(v2, v12, ss);

    this.startControl = BezierMath.between(this.start, v2, ss);
    this.endControl = BezierMath.between(vs11, vs12, ss);
  }

  CubicSubSegment(CubicSegment segment) {
    this(segment, 0, 1);
  }

  /**
   * Calculates "pessimistic" bounding box of subsegment, ie. the axis-aligned
   * bounding box of its end and control points.
   *
   * @return bounding box
   */
  RectF pessimisticBB() {
    // The box of the four control points always contains the curve (convex hull property), so it
    // may be loose but never misses any part of the curve.
    RectF ret = new RectF(start.x, start.y, start.x, start.y);
    ret.union(end.x, end.y);
    ret.union(startControl.x, startControl.y);
    ret.union(endControl.x, endControl.y);
    return ret;
  }

  /**
   * @return parameter in the middle of the subsegment
   */
  float middleParam() {
    return (lower + upper) / 2;
  }

  /**
   * The halves split at the parameter midpoint, not at half the arc length.
   */
  CubicSubSegment lowerHalf() {
    return new CubicSubSegment(segment, lower, middleParam());
  }

  CubicSubSegment upperHalf() {
    return new CubicSubSegment(segment, middleParam(), upper);
  }

  @Override
  public String toString() {
    return "CubicSubSegment{" +
            "start=" + start +
            ", startControl=" + startControl +
            ", endControl=" + endControl +
            ", end=" + end +
            '}';
  }
}
