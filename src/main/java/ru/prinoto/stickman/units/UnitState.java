/*
 * Holds one unit's pose and appearance: points, derived edges, scale, alpha, flip, asset state,
 * face id and arrange value. doLinkage links each point to its parent by id, then rebuilds mEdges
 * with one edge per non-base point, sorted by layer. Geometry methods move the points in place.
 * set and copy duplicate all values, while setReusingPoints writes coordinates into existing
 * points with matching ids.
 */
package ru.prinoto.stickman.units;

import android.graphics.Matrix;
import android.util.Log;

import com.google.common.base.Optional;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Iterables;
import com.google.inject.internal.Preconditions;
import com.lansatro.commons.utils.GeneralMatrixUtils;

import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

import javax.annotation.Nullable;

public class UnitState {

    public AbstractMeta mMeta;

    public List<UPoint> mPoints = new LinkedList<>();
    // this list must be *always* ordered according to the weight values from XML
    public List<UEdge> mEdges = ImmutableList.of();

    /**
     * Total factor applied through scaleBy; scaleAt divides by it to undo earlier scaling.
     */
    public float mScale = 1f;
    public float mAlpha = 1f;

    public int mAssetsState = 0;
    public boolean mFlipped = false;
    public int mFaceId = -1;

    public int mArrange = 0;

    /**
     * With copyPoints false, the copy has no points and no edges.
     */
    public UnitState copy(boolean copyPoints) {
        UnitState copy = new UnitState();
        copy.set(this, copyPoints);
        return copy;
    }

    private void reset() {
        mFlipped = false;
        mScale = 1;
        mAlpha = 1;
        mFaceId = -1;
        mAssetsState = 0;
        mArrange = 0;


        mMeta = null;
        mPoints.clear(); // TODO all old points should be properly disposed
        mEdges = ImmutableList.of();
    }

    // when we already have it
    public void setReusingPoints(UnitState toBeCopied) {
        mFlipped = toBeCopied.mFlipped;
        mScale = toBeCopied.mScale;
        mAlpha = toBeCopied.mAlpha;
        mFaceId = toBeCopied.mFaceId;
        mAssetsState = toBeCopied.mAssetsState;
        mArrange = toBeCopied.mArrange;

        if (toBeCopied.mMeta != null) {
            mMeta = toBeCopied.mMeta.copy();
        }

        // Both states must hold the same point ids. Counts are checked here and throw
        // IllegalStateException on a mismatch; ids are looked up per point.
        Preconditions.checkState(toBeCopied.mPoints.size() == mPoints.size());

        for (UPoint p : toBeCopied.mPoints) {
            UPoint mine = findPointById(p.id);
            p.copyTo(mine);
        }
    }

    public void set(UnitState toBeCopied, boolean copyPoints) {
        // reset comes first so nothing from the previous contents survives. Edges stay empty until
        // doLinkage runs.
        reset();

        mFlipped = toBeCopied.mFlipped;
        mScale = toBeCopied.mScale;
        mAlpha = toBeCopied.mAlpha;
        mFaceId = toBeCopied.mFaceId;
        mAssetsState = toBeCopied.mAssetsState;
        mArrange = toBeCopied.mArrange;
        if (toBeCopied.mMeta != null) {
            mMeta = toBeCopied.mMeta.copy();
        }
        if (copyPoints) {
            for (UPoint p : toBeCopied.mPoints) {
                // Points are copied, not shared, and parents are not relinked here.
                insertPoint(p.copy());
            }
        }
    }

    public void setOwnUnit(@Nullable Unit unit) {
        for (UPoint p : mPoints) {
            p.setOwnUnit(unit);
        }
    }

    /**
     * Scales each point's distance from the pivot. Pivot (0,0), point (2,4), scale 0.5 gives dx
     * -2, dy -4, so the point moves to (1,2).
     */
    public void scaleBy(float mPx, float mPy, float scale) {
        for (UPoint p : mPoints) {
            float dx = mPx - p.x;
            float dy = mPy - p.y;
            p.x = mPx - dx * scale;
            p.y = mPy - dy * scale;
        }
        mScale *= scale;
    }

    // pivot, factor
    public void scaleAt(float mPx, float mPy, float scale) {
        // Undoes the accumulated scale around this pivot, then applies the absolute target. With
        // mScale 2 and target 3, points shrink by 0.5 and then grow by 3, leaving mScale 3.
        scaleBy(mPx, mPy, 1f / mScale); // reset scale
        mScale = scale;
        for (UPoint p : mPoints) {
            float dx = mPx - p.x;
            float dy = mPy - p.y;
            p.x = mPx - dx * mScale;
            p.y = mPy - dy * mScale;
        }
    }

    public void rotate(float angle, float px, float py) {
        // The matrix comes from GeneralMatrixUtils and is reset before use. Rotation always passes
        // on to slave units.
        Matrix mt = GeneralMatrixUtils.matrix();
        mt.reset();
        mt.setRotate(angle, px, py);
        applyMatrix(mt, true);
    }

    public void shiftBy(float dx, float dy, boolean disconnectedAsWell) {
        Matrix mt = GeneralMatrixUtils.matrix();
        mt.reset();
        mt.setTranslate(dx, dy);
        applyMatrix(mt, disconnectedAsWell);
    }

    /**
     * Maps every point; when asked, it applies the same matrix recursively to the state of each
     * point's slave unit.
     */
    public void applyMatrix(Matrix mt, boolean disconnectedAsWell) {
        for (UPoint p : mPoints) {
            p.map(mt);
            if (disconnectedAsWell && p.hasSlave()) {
                p.getSlave().mState.applyMatrix(mt, disconnectedAsWell);
            }
        }
    }

    public void insertPoint(UPoint point) {
        mPoints.add(point);
    }

    /**
     * The base point has no parent; every other point finds its parent through mParentId. The
     * edges built by sortEdges read those parents, so linking must come first.
     */
    public void doLinkage() {
        for (UPoint p : mPoints) {
            if (p.isBase()) {
                continue;
            }
            p.setParent(findPointById(p.mParentId));
        }
        sortEdges();
    }

    /**
     * Same linking, but edges are ordered by the scene's asset weights for this item.
     */
    public void doLinkage(Scene scene, String sceneItem) {
        for (UPoint p : mPoints) {
            if (p.isBase()) {
                continue;
            }
            p.setParent(findPointById(p.mParentId));
        }
        sortEdges(scene, sceneItem);
    }

    public UPoint findPointById(final int id) {
        return Iterables.tryFind(mPoints, input -> input.getId() == id).orNull();
    }

    public UPoint findPointBySemanticName(final String sname) {
        return Iterables.tryFind(mPoints, input -> sname.equals(input.mSemanticName)).orNull();
    }

    public UPoint getBase() {
        // Throws NoSuchElementException when there is no base point; tryGetBase returns absent
        // instead.
        return Iterables.find(mPoints, UPoint::isBase);
    }

    public Optional<UPoint> tryGetBase() {
        return Iterables.tryFind(mPoints, UPoint::isBase);
    }

    /**
     * Matches in either direction and throws if no edge joins the two ids.
     */
    public UEdge findEdgeByPointsId(final int id1, final int id2) {
        return Iterables.find(mEdges, input -> (input.mStart.getId() == id1 && input.mEnd.getId() == id2)
                || (input.mStart.getId() == id2 && input.mEnd.getId() == id1));
    }

    public void sortEdges() {
        mEdges = FluentIterable.from(FluentIterable.from(mPoints)
                        .filter(input -> !input.isBase())
                        .transform(input -> new UEdge(input.getParent(), input))
        )
        .toSortedList(new UEdge.LinkedLayerComparator());
    }

    private void sortEdges(Scene scene, String sceneItem) {
        mEdges = FluentIterable.from(
                FluentIterable.from(mPoints)
                        .filter(input -> !input.isBase())
                        .transform(input -> new UEdge(input.getParent(), input))
        )
                .toSortedList(new UnlinkedLayerComparator(scene, sceneItem, this));
    }

    /**
     * Orders edges by asset weight for the current asset state and flip. Weights are looked up on
     * every comparison through the scene, with the number stripped from the unit name.
     */
    private static class UnlinkedLayerComparator implements Comparator<UEdge> {
        Scene mScene;
        String mUnitName;
        UnitState mUnitState;

        UnlinkedLayerComparator(Scene scene, String unitName, UnitState unitState) {
            mScene = scene;
            mUnitName = unitName;
            mUnitState = unitState;
        }

        int getWeight(UEdge e) {
            return mScene.getEdgeWeight(SceneHelper.removeNumber(mUnitName),
                    e.mStartId, e.mEndId, mUnitState.mAssetsState, mUnitState.mFlipped);
        }

        @Override
        public int compare(UEdge lhs, UEdge rhs) {
            int lhsW = getWeight(lhs);
            int rhsW = getWeight(rhs);
            return Integer.compare(lhsW, rhsW);
        }
    }

    /**
     * Topology fingerprint: the parent ids of the non-base points, sorted and concatenated, then
     * hashed. Parents 3, 1, 1 give "113". Coordinates and which point has which parent are
     * ignored.
     */
    public long quickHash() {
        StringBuilder sb = new StringBuilder();
        FluentIterable<Integer> edges = FluentIterable.from(mPoints)
                .filter((point) -> !point.isBase())
                .transform((point) -> point.mParentId);
        List<Integer> sortedAdjacency =
                edges.toSortedList((o1, o2) -> o1.compareTo(o2));
        for (int pId : sortedAdjacency) {
            sb.append(pId);
        }
        String complexID = sb.toString();
        Log.d("QHASH", complexID);
        return complexID.hashCode();
    }

    public boolean isomorphicTo(UnitState state) {
        return false;
    }
}
