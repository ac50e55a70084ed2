/*
 * A joint of a unit's skeleton holding coordinates, orientation, a parent link toward the base
 * point, optional rotation limits and the fields SlavesRegistry uses to attach units to each
 * other. getProximity and isDescendantOf follow parent links until they reach a point flagged as
 * base, so every non-base point must lead to one. rotation and the constraint checks compare a
 * point's orientation against its parent's. copyTo duplicates values but not the parent reference,
 * orientation or host unit, so copies need those set again.
 */
package ru.prinoto.stickman.units;

import android.graphics.Matrix;
import android.graphics.PointF;

import ru.prinoto.stickman.utils.MathUtils;

public class UPoint {

    /**
     * Tolerance for the rotation constraint comparisons below.
     */
    static final float ROTATION_PRECISION = 0.0001f;
    /**
     * Value of mAttachedId for a slave base that is not attached.
     */
    public static final int UNATTACHED_STATE = -1;

    public float x, y;

    public boolean mFixed = false;
    public float orientation;

    private boolean mIsBase = false;

    /**
     * Parent id, carried by copyTo, alongside the mParent reference, which copyTo does not carry.
     */
    public int mParentId = -1;
    private UPoint mParent;

    /*
     * Semantics, like relaxed rotation, grouping, etc
     * based on the names of the point
     */
    public String mSemanticName;

    // attach-related fields
    public SlavesRegistry.ATTACH mAttachable = SlavesRegistry.ATTACH.NON_ATTACHABLE;
    public int mAttachedId = -1;
    public String mAttachedUnitName;

    protected int id = -1;

    private Unit mHostUnit;

    public boolean mKinematicStop;
    private boolean mConstrained;
    private float mMinRotation;
    private float mMaxRotation;

    /**
     * Used by copy, which then fills every field through copyTo.
     */
    private UPoint() {
        // no direct instantiation
    }

    public UPoint(float _x, float _y) {
        x = _x;
        y = _y;
    }

    /**
     * Copies only the coordinates and the parent reference; id, base flag and attachment fields
     * keep their defaults.
     */
    public UPoint(UPoint obj) {
        x = obj.x;
        y = obj.y;
        setParent(obj.getParent());
    }

    public UPoint copy() {
        UPoint up = new UPoint();
        copyTo(up);
        return up;
    }

    public void copyTo(UPoint up) {
        up.x = x;
        up.y = y;
        up.mParentId = mParentId;
        up.setId(this.id);
        up.setBase(this.isBase());
        up.setConstrained(mConstrained);
        up.setMinRotation(mMinRotation);
        up.setMaxRotation(mMaxRotation);
        up.mKinematicStop = mKinematicStop;

        up.mFixed = this.mFixed;
        up.mSemanticName = mSemanticName;

        up.mAttachable = this.mAttachable;
        up.mAttachedId = this.mAttachedId;
        up.mAttachedUnitName = this.mAttachedUnitName;
    }

    @Override
    public String toString() {
        return "UPoint{" +
                stringAddress() +
                ", x=" + x +
                ", y=" + y +
                ", mFixed=" + mFixed +
                ", mIsBase=" + mIsBase +
                ", orientation=" + orientation +
                '}';
    }

    public void setParent(UPoint parent) {
        mParent = parent;
    }

    public UPoint getParent() {
        return mParent;
    }

    public void setFixed(boolean f) {
        mFixed = f;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    public void setBase(boolean isBase) {
        mIsBase = isBase;
    }

    public boolean isBase() {
        return mIsBase;
    }

    public void setOwnUnit(Unit unit) {
        mHostUnit = unit;
    }

    public Unit getHostUnit() {
        return mHostUnit;
    }

    /**
     * Base points give 0; with base, A, B chained as parents, B gives 2.
     */
    int getProximity() {
        UPoint p = this;
        int counter = 0;
        while (!p.isBase()) {
            p = p.getParent();
            counter++;
        }
        return counter;
    }

    /**
     * Checks each ancestor after stepping up, so the point itself never counts, while the base can
     * match.
     */
    boolean isDescendantOf(UPoint point) {
        UPoint p = this;
        while (!p.isBase()) {
            p = p.getParent();
            if (p == point) {
                return true;
            }
        }
        return false;
    }

    public void translate(float dx, float dy) {
        x += dx;
        y += dy;
    }

    public boolean isFixed() {
        return mFixed;
    }

    public void reset() {
        x = 0; y = 0;
    }

    // =============================================================

    @Deprecated
    public boolean hasSlave() {
        return getHostUnit().getOwnFrame().mSlavesStr.hasSlave(this);
    }

    @Deprecated
    public boolean isVacant() {
        return getHostUnit().getOwnFrame().mSlavesStr.isVacant(this);
    }

    @Deprecated
    public Unit getSlave() {
        return getHostUnit().getOwnFrame().mSlavesStr.getSlave(this);
    }

    @Deprecated
    public UPoint getAttached() {
        return getHostUnit().getOwnFrame().mSlavesStr.masterPointOf(getHostUnit());
    }

    // ===============================================================

    public float distance(UPoint up) {
        return MathUtils.getLength(x, y, up.x, up.y);
    }

    public float distance(PointF pt) {
        return MathUtils.getLength(x, y, pt.x, pt.y);
    }

    public PointF coordinates() {
        return new PointF(x, y);
    }

    /**
     * Transforms the point in place through the matrix.
     */
    public void map(Matrix m) {
        float[] pts = new float[2];
        pts[0] = x;
        pts[1] = y;
        m.mapPoints(pts);
        x = pts[0];
        y = pts[1];
    }

    /**
     * Orientation relative to the parent's, after MathUtils.normalizeAngle adjusts it against the
     * parent's orientation; base points report 0.
     */
    public float rotation() {
        if (isBase())
            return 0;
        else {
            return MathUtils.normalizeAngle(orientation, getParent().orientation) - getParent().orientation;
        }
    }

    public float getMinRotation() {
        return mMinRotation;
    }

    public void setMinRotation(float minRotation) {
        this.mMinRotation = minRotation;
    }

    public float getMaxRotation() {
        return mMaxRotation;
    }

    public void setMaxRotation(float maxRotation) {
        this.mMaxRotation = maxRotation;
    }

    public boolean isConstrained() {
        return mConstrained;
    }

    public void setConstrained(boolean mConstrained) {
        this.mConstrained = mConstrained;
    }

    /**
     * Unconstrained points always pass; otherwise rotation may fall below the minimum by at most
     * ROTATION_PRECISION.
     */
    public boolean minConstraintMet() {
        if (!isConstrained())
            return true;
        return rotation() - getMinRotation() >= -ROTATION_PRECISION;
    }

    public boolean maxConstraintMet() {
        if (!isConstrained())
            return true;
        return rotation() - getMaxRotation() <= ROTATION_PRECISION;
    }

    /**
     * Also true for unconstrained points; otherwise true only when rotation is within
     * ROTATION_PRECISION of the limit.
     */
    public boolean minConstraintHit() {
        if (!isConstrained())
            return true;
        return Math.abs(rotation() - getMinRotation()) < ROTATION_PRECISION;
    }

    public boolean maxConstraintHit() {
        if (!isConstrained())
            return true;
        return Math.abs(rotation() - getMaxRotation()) < ROTATION_PRECISION;
    }

    /**
     * A point without a host unit reads as "free&" followed by its id.
     */
    public String stringAddress() {
        return (getHostUnit() == null ? "free" : getHostUnit().getName()) + "&" + getId();
    }

}
