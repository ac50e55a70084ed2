/*
 * An anchor point of a Bezier curve that owns two control handles. The handles start on the anchor
 * itself, which gives a sharp corner. map and updateHandlers pass every transform and bounding-box
 * refresh on to both handles. The copy constructors take the position, mProp and handle positions
 * from the source but create new handle objects. mProp marks a point as START, NO or END.
 */
package ru.prinoto.stickman.editor2.tools.points;

import android.graphics.Matrix;
import android.graphics.PointF;

public class BezierPoint extends DraggablePoint {

    public BezierControl mControl1;
    public BezierControl mControl2;

    public PROP mProp = PROP.NO;

    public BezierPoint(float x, float y) {
        super(x, y);
        // As with the handles, the 45 unit box size replaces the default only after the next
        // updateHandlers call.
        DEFAULT_POINT_BB_SIZE = 45;

        ensureControlPoints();
    }

    public BezierPoint(int id, float x, float y) {
        super(id, x, y);

        DEFAULT_POINT_BB_SIZE = 45;

        ensureControlPoints();
    }

    /**
     * When b is false, both handles stay null. isSharp and the copy constructors read both
     * handles, so call ensureControlPoints before using them on such a point.
     */
    public BezierPoint(int id, PointF coordinate, boolean b) {
        super(id, coordinate.x, coordinate.y);
        DEFAULT_POINT_BB_SIZE = 45;

        if (b) {
            ensureControlPoints();
        }
    }


    public BezierPoint(int id, BezierPoint another) {
        super(id, another.x, another.y);
        DEFAULT_POINT_BB_SIZE = 45;

        mProp = another.mProp;

        ensureControlPoints();

        // ensureControlPoints puts the new handles on the anchor, so the source's handle positions
        // are copied afterwards and their boxes are refreshed.
        mControl1.set(another.mControl1.x, another.mControl1.y);
        mControl2.set(another.mControl2.x, another.mControl2.y);
        mControl1.updateHandlers();
        mControl2.updateHandlers();
    }

    public BezierPoint(PointF coordinate) {
        super(coordinate.x, coordinate.y);
        DEFAULT_POINT_BB_SIZE = 45;

        ensureControlPoints();
    }

    public BezierPoint(PointF coordinate, boolean b) {
        super(coordinate.x, coordinate.y);
        DEFAULT_POINT_BB_SIZE = 45;

        if (b) {
            ensureControlPoints();
        }
    }

    public BezierPoint(BezierPoint another) {
        super(another.x, another.y);
        DEFAULT_POINT_BB_SIZE = 45;

        mProp = another.mProp;

        ensureControlPoints();

        mControl1.set(another.mControl1.x, another.mControl1.y);
        mControl2.set(another.mControl2.x, another.mControl2.y);
        mControl1.updateHandlers();
        mControl2.updateHandlers();
    }

    /**
     * Only missing handles are created. Existing handles keep their positions.
     */
    public void ensureControlPoints() {
        if (mControl1 == null) {
            mControl1 = new BezierControl(this, x, y);
        }

        if (mControl2 == null) {
            mControl2 = new BezierControl(this, x, y);
        }
    }

    /**
     * The copy keeps the same mId, so it is equal to this point under DraggablePoint.equals.
     */
    public BezierPoint copy() {
        return new BezierPoint(mId, this);
    }

    @Override
    public void updateHandlers() {
        super.updateHandlers();
        if (mControl1 != null) mControl1.updateHandlers();
        if (mControl2 != null) mControl2.updateHandlers();
    }

    @Override
    public void map(Matrix m) {
        super.map(m);
        if (mControl1 != null) mControl1.map(m);
        if (mControl2 != null) mControl2.map(m);
    }

    @Override
    public String toString() {
        return "BezierPoint " + mId + "(" + x + ", " + y + ")";
    }

    @Override
    public TYPE getType() {
        return TYPE.BEZIER;
    }

    /**
     * A handle counts as collapsed within 1 unit of the anchor, so a handle 0.5 away still leaves
     * the point sharp.
     */
    public boolean isSharp() {
        return distanceTo(mControl1) < 1f && distanceTo(mControl2) < 1f;
    }

    public enum PROP {
        START, NO, END
    }
}
