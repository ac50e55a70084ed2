package ru.prinoto.stickman.editor2.tools.shapes;

import android.graphics.PointF;

import com.google.common.base.Preconditions;

import ru.prinoto.stickman.editor2.tools.points.BezierPoint;

/**
 * Represents cubic segment
 */
public class CubicSegment {
    /**
     * Start point; its second control point is the first control of the segment.
     */
    public final BezierPoint start;

    /**
     * End point; its first control point is the second control of the segment.
     */
    public final BezierPoint end;

    /**
     * Both the outgoing control of start and the incoming control of end must exist, because
     * pointAt passes them to bezier.
     */
    public CubicSegment(BezierPoint start, BezierPoint end) {
        Preconditions.checkArgument(start.mControl2 != null);
        Preconditions.checkArgument(end.mControl1 != null);
        this.start = start;
        this.end = end;
    }

    /**
     * t must lie in [0, 1], or an IllegalArgumentException is thrown.
     */
    public PointF pointAt(float t) {
        BezierMath.checkCurveParameter(t);
        return BezierMath.bezier(start, start.mControl2, end.mControl1, end, t);
    }


    @Override
    public String toString() {
        return "CubicSegment{" +
                "start=" + start +
                ", end=" + end +
                '}';
    }
}
