/*
 * Joins two points of a unit's skeleton, caching their ids at construction; equality and hashing
 * use only those ids, not the point objects or the name. Length and angle come from the points'
 * current coordinates. Two orderings are offered: by how many parent links separate the start
 * point from the base, and by a weight the end point's scene gives for the edge.
 */
package ru.prinoto.stickman.units;

import java.util.Comparator;

import ru.prinoto.stickman.utils.MathUtils;

public class UEdge {
    public UPoint mStart, mEnd;
    public String mName = "";
    public int mStartId, mEndId;

    public static class ProximityComparator implements Comparator<UEdge> {
        @Override
        public int compare(UEdge e1, UEdge e2) {
            // Subtraction is safe here because proximities are small non-negative counts.
            return e1.getProximity() - e2.getProximity();
        }
    }

    public static class LinkedLayerComparator implements Comparator<UEdge> {
        @Override
        public int compare(UEdge e1, UEdge e2) {
            return Integer.compare(e1.getWeight(), e2.getWeight());
        }
    }

    public UEdge(UPoint start, UPoint end) {
        mStart = start;
        mEnd = end;
        // Ids are copied once, so later setId calls on the points do not change equality or
        // hashing.
        mStartId = mStart.getId();
        mEndId = mEnd.getId();
    }

    public double getLength() {
        return Math.hypot(mStart.x - mEnd.x, mStart.y - mEnd.y);
    }

    @Override
    public String toString() {
        return "Edge[" + mName + "], start:" + mStart + ", end:" + mEnd;
    }

    public void setName(String name) {
        mName = name;
    }

    public boolean doesPointBelong(UPoint p) {
        // Compares by reference, not by id.
        return mStart == p || mEnd == p;
    }

    public boolean isRootEdge() {
        return mStart.isBase();
    }

    /**
     * Number of parent links from the start point to the base.
     */
    private int getProximity() {
        return mStart.getProximity();
    }

    public float getAngle() {
        final float absAngle = (float) Math.toDegrees(MathUtils.getAngle(
                mStart.x, mStart.y, mEnd.x, mEnd.y
        ));

        return absAngle;
    }

    public int getWeight() {
        Unit unit = mEnd.getHostUnit();
        // The scene weight is keyed by the host name passed through SceneHelper.removeNumber, the
        // cached ids, the unit's assets state and its flip flag.
        String slotName = SceneHelper.removeNumber(unit.getName());
        return unit.getScene().getEdgeWeight(slotName,
                mStartId,
                mEndId,
                unit.getAssetsState(),
                unit.isFlipped()
        );
    }

    @Override
    public boolean equals(Object o) {
        if (! (o instanceof UEdge)) {
            return false;
        }
        UEdge u2 = (UEdge) o;
        return u2.mStartId == mStartId && u2.mEndId == mEndId;
    }

    @Override
    public int hashCode() {
        // Start id 2 and end id 5 give 2 × 1337 + 5 = 2679.
        return mStartId * 1337 + mEndId;
    }
}
