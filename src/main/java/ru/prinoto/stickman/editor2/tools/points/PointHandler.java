/*
 * Keeps a square bounding box centred on its point, with a side length equal to the point's
 * DEFAULT_POINT_BB_SIZE. The box is rebuilt from the point's current coordinates on each updateBB
 * call.
 */
package ru.prinoto.stickman.editor2.tools.points;

import android.graphics.RectF;

import javax.annotation.Nonnull;

/** Representation of a Bezier point or control on paper.
 * Used for quick lookups
 */
public class PointHandler {

    /**
     * Bounding box
     */
    public RectF mBb;

    public DraggablePoint mPoint;
    public boolean mExtraSize = false;

    public PointHandler(@Nonnull DraggablePoint p, float size) {
        mBb = new RectF();
    }

    public PointHandler(@Nonnull DraggablePoint p) {
        mPoint = p;

        mBb = new RectF();
        updateBB();
    }

    public void updateBB() {
        mBb.set(mPoint.x, mPoint.y, mPoint.x, mPoint.y);

        // A negative inset grows the zero-size rect by half the size on each side: a point at (10,
        // 20) with size 45 gives (-12.5, -2.5, 32.5, 42.5).
        float magnitude = -(getSize() / 2f);
        mBb.inset(magnitude, magnitude);
    }

    public float getSize() {
        return mPoint.DEFAULT_POINT_BB_SIZE;
    }

    public DraggablePoint getPoint() {
        return mPoint;
    }
}
