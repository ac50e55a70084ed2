/*
 * Represents a skeleton joint: a mutable coordinate, tree links and editor flags. The tree is
 * walked upward through getParent until a point flagged as base, and getProximity and
 * isDescendantOf rely on that walk ending there. Equality and hash use only mId, so two distinct
 * points with the same id count as equal in collections.
 */
package ru.prinoto.stickman.editor2.skeleton.model;

import java.util.LinkedList;
import java.util.List;

import ru.prinoto.stickman.editor2.utils.MathUtils;

public class EditPoint {

    public float x, y;
    public boolean mFixed = false;

    public static final int NON_ATTACHABLE = 0;
    public static final int ATTACHABLE_MASTER = 1;
    public static final int ATTACHABLE_SLAVE = 2;

    public int mAttachable = NON_ATTACHABLE;
    public boolean mKinematicStop = false;

    /**
     * Kept alongside mParent because copy carries only this id, and EditUnit later turns it back
     * into a reference.
     */
    public int mParentId = -1;
    /**
     * setParent appends direct children here, and EditUnit rebuilds the list with every transitive
     * descendant.
     */
    protected List<EditPoint> mDescendants = new LinkedList<>();

    private boolean mIsBase = false;

    private boolean mSelected = false;
    private EditUnit mOwnUnit;
    public int mId = -1;
    private EditPoint mParent;

    public boolean mDeleted = false;

    public String mSemanticName;

    public EditPoint(float x, float y) {
        this.x = x;
        this.y = y;
    }

    /**
     * Copies only the coordinates and the parent link, and adds the new point to that parent's
     * descendants; the id stays -1.
     */
    EditPoint(EditPoint other) {
        this.x = other.x;
        this.y = other.y;
        setParent(other.getParent());
    }

    /**
     * Does not link parent or descendants and drops selection, own unit, semantic name and deleted
     * flag; the owning unit relinks the copy from mParentId.
     */
    protected EditPoint copy() {
        EditPoint p = new EditPoint(x, y);
        p.mParentId = this.mParentId;
        p.setId(this.mId);
        p.setBase(this.isBase());
        p.mFixed = this.mFixed;
        p.mAttachable = this.mAttachable;
        p.mKinematicStop = this.mKinematicStop;
        return p;
    }

    public void copyCoordFrom(EditPoint other) {
        x = other.x;
        y = other.y;
    }

    /**
     * Appends without checking, so repeated calls add this point to the parent's list again, and
     * the old parent's list still holds it.
     */
    public void setParent(EditPoint ip) {
        mParent = ip;
        mParentId = ip.mId;
        mParent.mDescendants.add(this);
    }

    public EditPoint getParent() {
        return mParent;
    }

    public void setFixed(boolean fixed) {
        mFixed = fixed;
    }

    public void setId(int id) {
        mId = id;
    }

    public int getId() {
        return mId;
    }

    public void setBase(boolean base) {
        mIsBase = base;
    }

    public boolean isBase() {
        return mIsBase;
    }

    public void setSelected(boolean selected) {
        mSelected = selected;
    }

    public boolean isSelected() {
        return mSelected;
    }

    public void setOwnUnit(EditUnit unit) {
        mOwnUnit = unit;
    }

    public EditUnit getOwnUnit() {
        return mOwnUnit;
    }

    /**
     * Counts steps up to the base: 0 for the base, 1 for its child, 2 for a grandchild.
     */
    public int getProximity() {
        EditPoint temp = this;
        int prox = 0;

        while (!temp.isBase()) {
            temp = temp.getParent();
            prox++;
        }
        return prox;
    }

    /**
     * Walks up from this point, so the answer covers any ancestor, not just the direct parent; a
     * point is never its own descendant.
     */
    public boolean isDescendantOf(EditPoint ip) {

        if (ip == this) {
            return false;
        }
        EditPoint temp = this;
        while (!temp.isBase()) {
            temp = temp.getParent();
            if (temp == ip) {
                return true;
            }
        }
        return false;
    }

    /**
     * Straight-line distance to the parent; the base has none and reports 0.
     */
    public float getDistanceFromParent() {
        if (isBase()) {
            return 0;
        } else {
            float xx = getParent().x - x;
            float yy = getParent().y - y;

            return (float) Math.sqrt(xx * xx + yy * yy);
        }
    }

    /**
     * In-place vector sum; minus below is its inverse.
     */
    public void add(EditPoint other) {
        x += other.x;
        y += other.y;
    }

    public void minus(EditPoint other) {
        x -= other.x;
        y -= other.y;
    }

    public void reset() {
        x = 0;
        y = 0;
    }

    public float distance(EditPoint other) {
        return MathUtils.getLength(x, y, other.x, other.y);
    }

    public float distance(float otherX, float otherY) {
        return MathUtils.getLength(x, y, otherX, otherY);
    }


    @Override
    public boolean equals(Object o) {
        EditPoint other = (EditPoint) o;
        return this.mId == other.mId;
    }

    @Override
    public int hashCode() {
        return mId;
    }
}
