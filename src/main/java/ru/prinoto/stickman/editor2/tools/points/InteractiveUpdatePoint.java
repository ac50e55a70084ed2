package ru.prinoto.stickman.editor2.tools.points;

import android.graphics.PointF;

import ru.prinoto.stickman.editor2.tools.shapes.CubicSegment;

/**
 * Point held on a curve segment, used when points are dragged along the curve
 */
public class InteractiveUpdatePoint extends DraggablePoint {

    public final CubicSegment segment;
    public final float holdPoint;

    public InteractiveUpdatePoint(PointF coordinate, CubicSegment segment, float holdPoint) {
        // Takes a new id from the shared counter.
        super(coordinate);
        this.segment = segment;
        this.holdPoint = holdPoint;
    }

    @Override
    public TYPE getType() {
        return TYPE.INTERACTIVE;
    }
}
