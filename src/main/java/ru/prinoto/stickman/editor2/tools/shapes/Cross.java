package ru.prinoto.stickman.editor2.tools.shapes;

import android.graphics.PointF;

/**
 * Crossing point
 *
 */
public class Cross {

    /**
     * A crossing between a slicing path and a target path, recorded on both segments. The target
     * fields are not final, so they can be remapped after the target is split.
     */
    public Cross(PointF point, CubicSegment sliceSegment, float sliceParam, CubicSegment targetSegment, float targetParam) {
        this.point = point;
        this.sliceSegment = sliceSegment;
        this.sliceParam = sliceParam;
        this.targetSegment = targetSegment;
        this.targetParam = targetParam;
    }

    public final PointF point;

    /**
     * Segment of the slicing path the crossing lies on
     */
    public final CubicSegment sliceSegment;

    /**
     * Parameter on the slicing segment
     */
    public final float sliceParam;

    /**
     * Segment of the target path the crossing lies on
     */
    public CubicSegment targetSegment;

    /**
     * Parameter on the target segment
     */
    public float targetParam;
}
