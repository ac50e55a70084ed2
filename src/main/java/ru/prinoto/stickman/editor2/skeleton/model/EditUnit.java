/*
 * Holds one editable skeleton: a list of points forming a tree under one base point, and a list of
 * edges joining each point to its parent. Points store their parent as an id;
 * setParentsAndDescendants turns those ids into references and refills every descendant list with
 * all transitive descendants, and linkEdges rebuilds one fresh edge per non-base point. Structural
 * edits such as adding a tail, deleting a subtree, attaching a free edge or copying another unit
 * end with that rebuild. Edge list order is kept in step with edge weights by reassignEdgeWeights
 * and ensureSortingByWeight.
 */
package ru.prinoto.stickman.editor2.skeleton.model;

import android.util.Log;

import com.google.common.collect.FluentIterable;

import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import javax.annotation.Nonnull;

public class EditUnit implements Cloneable {

    private static final String TAG = "EditUnit";

    /**
     * tryAttach snaps within twice this radius, that is 70 units.
     */
    public static final int ATTACH_RADIUS = 35;

    public String mName;
    public List<EditPoint> mPoints = new LinkedList<>();
    public List<EditEdge> mEdges = new LinkedList<>();

    public List<EditEdge> mFreeEdges = new LinkedList<>();

    public String mPack = "@";
    public UnitMeta mMeta = new UnitMeta();

    public EditEdge mActiveEdge;

    private EditUnit() {}

    /**
     * dx and dy are the target position, not a delta; the point and everything in its descendant
     * list shift alike, e.g. a point at (10,10) moved to (15,10) shifts each descendant by (5,0).
     */
    public void move(EditPoint movingPoint, float dx, float dy) {
        if (movingPoint.isBase()) {
            return;
        }

        float deltaX = dx - movingPoint.x;
        float deltaY = dy - movingPoint.y;

        movingPoint.x += deltaX;
        movingPoint.y += deltaY;

        for (EditPoint child : movingPoint.mDescendants) {
            child.x += deltaX;
            child.y += deltaY;
        }
    }

    public void move(
            @Nonnull Collection<EditPoint> movingPoints,
            @Nonnull EditPoint pivotPoint,
            float x,
            float y) {

        // If the base is in the set, nothing moves at all.
        if (movingPoints.contains(getBasePoint())) {
            return;
        }

        // Each point keeps its offset from the pivot, e.g. pivot (0,0), point (5,5), target (10,0)
        // puts the point at (15,5); the pivot moves last because the offsets are read from its old
        // position.
        for (EditPoint point : movingPoints) {
            if (point == pivotPoint) continue;

            float dx = pivotPoint.x - point.x;
            float dy = pivotPoint.y - point.y;

            point.x = x - dx;
            point.y = y - dy;
        }

        pivotPoint.x = x;
        pivotPoint.y = y;

    }

    /**
     * Unlike move, this shifts every point including the base.
     */
    public void moveWhole(float dx, float dy) {
        for (EditPoint p : mPoints) {
            p.x += dx;
            p.y += dy;
        }
    }

    public void updateAssets() {
        for (EditEdge e : mEdges) {
            e.setBonePictureId(e.getBonePictureId());
        }
    }

    /**
     * Add tail to {@code parent} point: a new point connected to it by a new edge.
     */
    public EditPoint addPointWithEdge(EditPoint parent) {
        float xOffset, yOffset;

        // With an upper edge, the tail points along that edge's angle plus a random multiple of 30
        // degrees, one of 12 directions; otherwise it goes 150 units along x.
        EditEdge upperEdge = getUpperEdgeOf(parent);
        if (upperEdge != null) {
            int bonesQ = 12;
            double angle = upperEdge.getAngle() + (int) (Math.random() * bonesQ) * (360 / bonesQ);
            angle = Math.toRadians(angle);
            xOffset = (float) (Math.sin(angle) * EditEdge.DEFAULT_LENGTH);
            yOffset = (float) (Math.cos(angle) * EditEdge.DEFAULT_LENGTH);
        } else {
            xOffset = EditEdge.DEFAULT_LENGTH * 3;
            yOffset = 0;
        }

        // create new
        EditPoint ed = new EditPoint(parent.x + xOffset, parent.y + yOffset);
        // One more than the largest id in use, so it never collides.
        ed.mId = getNewId();
        ed.setOwnUnit(this);
        ed.setParent(parent);
        EditEdge e = new EditEdge();
        e.setPoints(parent, ed);
        mPoints.add(ed);
        mEdges.add(e);

        // TODO do it in a smart way
        setParentsAndDescendants();

        return ed;
    }

    /**
     * Flags the point, the edge above it and, recursively, every point in its descendant list.
     */
    private void markDescendantsAsDeleted(EditPoint ip) {
        ip.mDeleted = true;
        EditEdge parentEdge = getUpperEdgeOf(ip);
        if (parentEdge != null) {
            parentEdge.mDeleted = true;
        }
        for (EditPoint child : ip.mDescendants) {
            markDescendantsAsDeleted(child);
        }
    }

    /**
     * Removes flagged points, including each one from its parent's descendant list, and then
     * flagged edges.
     */
    private void deleteMarkedDescendants() {
        Iterator<EditPoint> it0 = mPoints.iterator();
        while (it0.hasNext()) {
            EditPoint ip = it0.next();
            if (ip.mDeleted) {
                ip.getParent().mDescendants.remove(ip);
                it0.remove();
            }
        }
        Iterator<EditEdge> it1 = mEdges.iterator();
        while (it1.hasNext()) {
            EditEdge e = it1.next();
            if (e.mDeleted) {
                it1.remove();
            }
        }
    }

    /**
     * Removes the point itself along with its whole subtree.
     */
    public void deletePoint(EditPoint p) {
        markDescendantsAsDeleted(p);
        deleteMarkedDescendants();
        setParentsAndDescendants();
    }

    /**
     * The edge ending at p; null for the base, which is never an end.
     */
    public EditEdge getUpperEdgeOf(EditPoint p) {
        for (EditEdge e : mEdges) {
            if (e.mEnd == p) return e;
        }
        return null;
    }

    public Set<EditEdge> getImmediateBottomEdgesOf(EditPoint rp) {
        Set<EditEdge> res = new HashSet<>();
        for (EditEdge e : mEdges) {
            if (e.mStart == rp) {
                res.add(e);
            }
        }
        return res;
    }

    /**
     * For each point in rp's descendant list, which after a rebuild holds all levels, adds the
     * edge to that point's parent, giving every bone below rp.
     */
    public Set<EditEdge> getAllBottomEdgesOf(EditPoint rp) {
        Set<EditEdge> res = new HashSet<>();
        if (rp.mDescendants != null) {
            for (EditPoint ip : rp.mDescendants) {
                res.add(findEdgeByPointsId(ip.mParentId, ip.mId));
            }
        }
        return res;
    }

    /**
     * Largest id plus one; 0 for an empty unit, and ids 0, 1, 3 give 4, so a freed id is reused
     * only if it was the largest.
     */
    private int getNewId() {
        int max = -1;
        for (EditPoint point : mPoints) {
            if (point.mId > max) {
                max = point.mId;
            }
        }
        max++;
        return max;
    }

    public EditPoint getBasePoint() {
        for (EditPoint point : mPoints) {
            if (point.isBase()) {
                return point;
            }
        }
        return null;
    }

    /**
     * A base point with id 0, plus one tail when requested.
     */
    static EditUnit makeInitUnit(boolean tail) {
        EditUnit ed = new EditUnit();
        EditPoint init1 = new EditPoint(0, 0);
        init1.setBase(true);
        init1.setOwnUnit(ed);
        init1.mId = 0;
        ed.mPoints.add(init1);

        if (tail) {
            ed.addPointWithEdge(init1);
        }
        return ed;
    }

    /**
     * Create a unit with no points
     */
    public static EditUnit makeEmpty() {
        return new EditUnit();
    }

    public void reset() {
        clear();
        EditPoint init1 = new EditPoint(0, 0);
        init1.setBase(true);
        init1.setOwnUnit(this);
        init1.mId = 0; // base point always has id 0
        mPoints.add(init1);
    }

    public void clear() {
        mName = "";
        mPoints.clear();
        mEdges.clear();
        mFreeEdges.clear();
    }

    protected EditUnit copy() {
        EditUnit eu = new EditUnit();
        eu.set(this);
        return eu;
    }

    /**
     * Replaces this unit's contents with copies of the other's points, then rebuilds links and
     * edges from the copied parent ids.
     */
    public void set(EditUnit other) {
        clear();

        mName = other.mName;
        mPack = other.mPack;
        mMeta.set(other.mMeta);

        for (EditPoint p : other.mPoints) {
            EditPoint pc = p.copy();
            pc.setOwnUnit(this);
            mPoints.add(pc);
        }

        setParentsAndDescendants();
        linkEdges();

        // TODO doing this multiple times is STUPID!
        for (EditPoint p : other.mPoints) {
            if (p.isBase()) {
                continue;
            }
            EditEdge otherEdge = other.findEdgeByPointsId(p.mId, p.getParent().mId);
            EditEdge mEdge = findEdgeByPointsId(p.mId, p.getParent().mId);
            if (mEdge != null) {
                mEdge.mWeight = otherEdge.mWeight;
                mEdge.setBonePictureId(otherEdge.getBonePictureId());
            }
        }

        // linkEdges lists edges in point order, so they are sorted by the copied weights
        // afterwards.
        ensureSortingByWeight();
    }

    /**
     * linkEdges replaces every edge, so weights and picture ids of the current edges are not kept.
     */
    public void updateInternalState() {
        setParentsAndDescendants();
        linkEdges();
    }

    private void setParentsAndDescendants() {
        for (EditPoint p : mPoints) {
            if (p.isBase()) {
                continue;
            }
            p.setParent(findPointById(p.mParentId));
        }

        // Refills each list from scratch by testing every point against every other.
        for (EditPoint p : mPoints) {
            p.mDescendants.clear();
            for (EditPoint pp : mPoints) {
                if (pp.isDescendantOf(p)) {
                    p.mDescendants.add(pp);
                }
            }
        }
    }

    /**
     * Assigns a new list rather than clearing, so a reference to the old list keeps the old edges.
     */
    private void linkEdges() {
        mEdges = new LinkedList<>();
        for (EditPoint p : mPoints) {
            if (p.isBase()) {
                continue;
            }
            EditEdge e = new EditEdge();
            e.setPoints(p.getParent(), p);
            mEdges.add(e);
        }
    }

    public EditPoint findPointById(int id) {
        for (EditPoint p : mPoints) {
            if (p.getId() == id) {
                return p;
            }
        }
        return null;
    }

    /**
     * Matches either direction; null when no edge joins the two points.
     */
    public EditEdge findEdgeByPointsId(int id1, int id2) {
        EditPoint p1 = findPointById(id1);
        EditPoint p2 = findPointById(id2);
        for (EditEdge e : mEdges) {
            if (e.mStart == p1 && e.mEnd == p2 || e.mStart == p2 && e.mEnd == p1) {
                return e;
            }
        }
        return null;
    }

    /**
     * Snaps the edge's start onto the last point, in list order, lying within 70 units, not
     * necessarily the nearest one.
     */
    public boolean tryAttach(final EditEdge fe) {
        EditPoint ip = fe.mStart;

        float delta[] = {0, 0};
        EditPoint target = null;
        for (EditPoint ip2 : mPoints) {
            float distance = ip.distance(ip2);
            if (distance < ATTACH_RADIUS * 2 && distance < Float.MAX_VALUE) {
                delta[0] = ip2.x - ip.x;
                delta[1] = ip2.y - ip.y;
                target = ip2;
            }
        }

        if (target == null) {
            return false;
        }

        fe.moveBy(delta[0], delta[1]);
        fe.mStart = target;
        // The end gets its id before it joins mPoints, so getNewId yields max plus one.
        fe.mEnd.setId(getNewId());
        fe.mEnd.setParent(target);
        fe.mEnd.setOwnUnit(this);
        mPoints.add(fe.mEnd);

        mEdges.add(fe);
        setParentsAndDescendants();

        return true;
    }

    /**
     * up means toward the end of the list; fails at either boundary or when the edge is absent.
     */
    public boolean canMoveOrder(@Nonnull EditEdge e, boolean up) {
        int index = mEdges.indexOf(e);
        if (index == -1) return false;
        else if (up && index == mEdges.size() - 1) return false;
        else if (!up && index == 0) return false;
        return true;
    }

    public void doMoveOrder(@Nonnull EditEdge e, boolean up) {
        if (!canMoveOrder(e, up)) return;
        // Records the current skeleton state on the scene before swapping.
        UnitDrawingScene.getInstance().addSkeletonState();
        int index = mEdges.indexOf(e);
        Collections.swap(mEdges, index, up ? index + 1 : index - 1);
        // Renumbers weights 0..n-1 in list order so they match the swapped positions.
        reassignEdgeWeights();
    }

    public void reassignEdgeWeights() {
        int weight = 0;
        for (EditEdge e : mEdges) {
            e.setWeight(weight);
            weight++;
        }
    }

    /**
     * Clears the name on all points, so at most one point is tagged head; a base point returns
     * before clearing.
     */
    public void setFaceable(EditPoint point, boolean faceable) {
        if (point.isBase()) return;
        for (EditPoint p : mPoints) {
            p.mSemanticName = null;
        }

        if (faceable) {
            point.mSemanticName = "head";
        }
    }


    /**
     * Concatenates the sorted parent ids of non-base points, e.g. parents 1, 0, 0 give the string
     * 001, so the hash ignores coordinates and which child hangs where.
     */
    public long quickHash() {
        StringBuilder sb = new StringBuilder();
        List<Integer> ids = FluentIterable
                .from(mPoints)
                .filter(ip -> !ip.isBase())
                .transform(ip -> ip.mParentId)
                .toSortedList((i0, i1) -> Integer.compare(i0, i1));
        for (int id : ids) {
            sb.append(id);
        }
        String res = sb.toString();
        Log.d("QHASH - edit", res);
        return res.hashCode();
    }

    /**
     * Collections.sort is stable, so edges with equal weights keep their relative order.
     */
    public void ensureSortingByWeight() {
        Comparator<EditEdge> c = (e0, e1) -> Integer.compare(e0.mWeight, e1.mWeight);
        Collections.sort(mEdges, c);
    }
}
