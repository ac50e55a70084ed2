/*
 * Models a bone as a pair of skeleton points, with a drawing weight and an optional picture id.
 * Geometry methods such as length, angle, bounding box, moves and end rotation read and write the
 * point objects themselves, so every edge or unit holding those points sees each change. Equality
 * and hashing use the points' current ids, so an edge's hash changes if those ids are reassigned
 * while it sits in a hash set.
 */
package ru.prinoto.stickman.editor2.skeleton.model;

import android.graphics.Matrix;
import android.graphics.RectF;

import com.lansatro.commons.utils.GeneralMatrixUtils;

import ru.prinoto.stickman.editor2.utils.MathUtils;

public class EditEdge implements Cloneable {

    public EditPoint mStart;
    public EditPoint mEnd;

    /**
     * EditUnit uses this as the length of a new tail, and as a third of the sideways offset when
     * the parent has no upper edge.
     */
    static final int DEFAULT_LENGTH = 50;

    public static final int NO_PICTURE = -1;

    /**
     * Set only by setPoints when the two ids differ, and read only by toString.
     */
    private int mStartId = -1;
    private int mEndId = -1;

    /**
     * EditUnit keeps its edge list sorted by this value and renumbers it 0..n-1 after a reorder.
     */
    public int mWeight = 0;

    private long mBonePictureId = NO_PICTURE;

    /**
     * EditUnit sets this while marking a subtree for deletion and then drops every flagged edge.
     */
    boolean mDeleted = false;

    EditEdge() {
    }

    public boolean hasNoPicture() {
        return mBonePictureId == NO_PICTURE;
    }

    /**
     * When both points share an id they are renumbered 0 and 1 and the stored ids stay -1, so
     * toString keeps the defaults.
     */
    public void setPoints(EditPoint start, EditPoint end) {
        mStart = start;
        mEnd = end;
        if (mStart.mId == mEnd.mId) {
            mStart.mId = 0;
            mEnd.mId = 1;
        } else {
            mStartId = mStart.mId;
            mEndId = mEnd.mId;
        }
    }

    public void setBonePictureId(long id) {
        mBonePictureId = id;
    }

    public long getBonePictureId() {
        return mBonePictureId;
    }

    public void setWeight(int weight) {
        mWeight = weight;
    }

    public int getWeight() {
        return mWeight;
    }

    public float getLength() {
        return (float) Math.hypot(mStart.x - mEnd.x, mStart.y - mEnd.y);
    }

    public void setLength(float len) {
        // Scales the start-to-end vector so its length becomes len, keeping the start and the
        // direction; for example, start (0,0), end (3,4), len 10 gives mult 2 and end (6,8).
        float xx = mEnd.x - mStart.x;
        float yy = mEnd.y - mStart.y;

        float length = getLength();
        float mult = len / length;
        mEnd.x = mStart.x + xx * mult;
        mEnd.y = mStart.y + yy * mult;
    }

    public boolean doesPointBelong(EditPoint p) {
        return mStart == p || mEnd == p;
    }

    /**
     * When the end lies left of or above the start, set leaves the box inverted; the two unions
     * stretch it back, e.g. start x 10 and end x 0 end up as left 0, right 10.
     */
    public RectF getBoundingBox() {
        RectF rectF = new RectF();
        rectF.set(mStart.x, mStart.y, mEnd.x, mEnd.y);
        rectF.union(mStart.x, mStart.y);
        rectF.union(mEnd.x, mEnd.y);
        return rectF;
    }

    /**
     * Depth of the start point below the base, so bones hanging from the base report 0.
     */
    public int getProximity() {
        return mStart.getProximity();
    }

    public float getAngle() {
        return (float) Math.toDegrees(getAngleRadians());
    }

    private float getAngleRadians() {
        return (float) (MathUtils.getAngle(mStart.x, mStart.y, mEnd.x, mEnd.y));
    }

    @Override
    public boolean equals(Object o) {
        // Equality and hashCode both use the live point ids.
        EditEdge e = (EditEdge) o;
        return mStart.mId == e.mStart.mId && mEnd.mId == e.mEnd.mId;
    }

    @Override
    public int hashCode() {
        return mStart.mId + 537 * mEnd.mId;
    }

    @Override
    public String toString() {
        return "Edge: [" + mStartId + ", " + mEndId + "]" + "  weight " + mWeight;
    }

    public void moveBy(float dx, float dy) {
        mStart.x += dx;
        mStart.y += dy;
        mEnd.x += dx;
        mEnd.y += dy;
    }

    /**
     * Places the start at the given point and shifts the end by the same delta, keeping the bone's
     * length and angle.
     */
    public void move(float screenX, float screenY) {
        float dx = screenX - mStart.x;
        float dy = screenY - mStart.y;

        mStart.x += dx;
        mStart.y += dy;

        mEnd.x += dx;
        mEnd.y += dy;
    }

    public void moveEndPoint(float x, float y) {
        EditPoint ep2 = mEnd;
        EditPoint point1 = mStart;
        // Returns unchanged when the target is under 1 unit from the start on either axis, which
        // includes any target in the start's row or column.
        if (Math.abs(point1.x - x) < 1 || Math.abs(point1.y - y) < 1) {
            return;
        }

        // angle of the target position relative to the start point
        float newAngle = (float) Math.toDegrees(MathUtils.getAngle(point1.x, point1.y, x, y));
        // angle between start and end
        float upToDownAngle = (float) Math.toDegrees(MathUtils.getAngle(point1.x, point1.y, ep2.x, ep2.y));
        // calculate rotation angle
        float angle = (float) (newAngle - upToDownAngle);

        float oldDistance=(float)Math.hypot(ep2.x-point1.x, ep2.y-point1.y);
        float newDistance=(float)Math.hypot(x-point1.x, y-point1.y);

        // Rotates the end about the start by the angle difference, so only its direction follows
        // the target; its distance from the start stays the same.
        Matrix matrix = GeneralMatrixUtils.auxMatrix();
        matrix.reset();
        matrix.setRotate(angle, point1.x, point1.y);
        float[] p = new float[] {ep2.x, ep2.y};
        matrix.mapPoints(p);
        ep2.x = p[0];
        ep2.y = p[1];
    }

    /**
     * A bone is free when its start is neither the base nor linked to a parent.
     */
    public boolean isFree() {
        return !mStart.isBase() && mStart.getParent() == null;
    }


    @Override
    protected EditEdge clone() throws CloneNotSupportedException {
        super.clone();
        // Only edges whose points belong to no unit can be cloned; the copy gets fresh point
        // copies plus this edge's picture id and weight.
        if (this.mStart.getOwnUnit() != null || this.mEnd.getOwnUnit() != null) throw new CloneNotSupportedException();

        EditEdge e = new EditEdge();
        EditPoint p1 = mStart.copy();
        EditPoint p2 = mEnd.copy();
        e.setBonePictureId(this.getBonePictureId());
        e.mWeight = mWeight;

        // The copied points keep their ids, so setPoints renumbers them 0 and 1 only if the two
        // ids were equal.
        e.setPoints(p1, p2);

        return e;
    }
}
