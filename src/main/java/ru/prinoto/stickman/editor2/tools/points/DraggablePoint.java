/*
 * A PointF with an integer id and a PointHandler whose square bounding box is used for lookups.
 * The box must be refreshed through updateHandlers after the coordinates change; map does this
 * itself after applying a Matrix. Equality and hashing use only mId, so two points with the same
 * id compare equal whatever their positions.
 */
package ru.prinoto.stickman.editor2.tools.points;

import android.graphics.Matrix;
import android.graphics.PointF;

import java.util.Objects;

import javax.annotation.Nonnull;

import ru.prinoto.stickman.editor2.utils.MathUtils;

public class DraggablePoint extends PointF {
    
    public boolean mXPinned = false, mYPinned = false;
    @Deprecated
    private static int ID_COUNT = 0;
    
    /**
     * This is read by PointHandler.getSize as the side length of the bounding box.
     */
    public float DEFAULT_POINT_BB_SIZE = 100f;

    private float[] mOps = new float[2];

    public final int mId;

    /**
     * Bounding box tracking this point.
     */
    public PointHandler mHandler;

    public DraggablePoint(int mId, float x, float y) {
        super(x, y);
        this.mId = mId;

        // The handler must exist before updateHandlers runs. At this point a subclass's own size
        // has not been set yet.
        mHandler = new PointHandler(DraggablePoint.this);
        updateHandlers();
    }

    public DraggablePoint(float x, float y) {
        // Ids come from a shared static counter that starts at 0 and increases by one for each
        // point built this way.
        this(DraggablePoint.ID_COUNT++, x, y);
    }

    public DraggablePoint(PointF coordinate) {
        this(DraggablePoint.ID_COUNT++, coordinate.x, coordinate.y);
    }

    public void updateHandlers() {
        mHandler.updateBB();
    }

    public void map(Matrix m) {
        // mOps is a reused two-element buffer, so map does not allocate an array on each call.
        mOps[0] = x;
        mOps[1] = y;
        m.mapPoints(mOps);
        set(mOps[0], mOps[1]);
        updateHandlers();
    }

    public float distanceTo(PointF p) {
        return MathUtils.getLength(x, y, p.x, p.y);
    }

    public TYPE getType() {
        return TYPE.DRAGGABLE;
    }

    @Override
    public boolean equals(Object o) {
        return (o instanceof DraggablePoint) && mId == ((DraggablePoint) o).mId;
    }

    @Override
    public int hashCode() {
        return Objects.hash(mId);
    }

    public boolean isControl() {
        return false;
    }

    public enum TYPE {
        DRAGGABLE, BEZIER, CONTROL, INTERACTIVE;

        public boolean is(@Nonnull DraggablePoint p) {
            // Compares the point's getType result, so a subclass's override decides which constant
            // matches.
            return compareTo(p.getType()) == 0;
        }
    }
}
