/*
 * Computes on-screen bounding boxes for units from the bitmaps attached to their edges.
 * getAssetsBoundingPoints looks up each edge's asset in the shared UnitAssets. It builds a matrix
 * that scales, offsets and rotates that bitmap about the edge's start point, and returns the four
 * mapped corners. updateBoundingBoxFor sends speech bubbles to a routine sized by the bubble's own
 * width and height. Other units get a box around their asset corners, joint points and all slaves'
 * asset corners, widened to at least 60 per axis. Each result is stored as a min point and a max
 * point in the unit's mBoundingBox.
 */
package ru.prinoto.stickman.units.assets;

import android.graphics.Matrix;

import java.util.Collection;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import javax.annotation.Nonnull;

import ru.prinoto.stickman.units.SceneHelper;
import ru.prinoto.stickman.units.SpeechBubble;
import ru.prinoto.stickman.units.UEdge;
import ru.prinoto.stickman.units.UPoint;
import ru.prinoto.stickman.units.Unit;
import ru.prinoto.stickman.units.UnitAssets;
import ru.prinoto.stickman.units.UnitAssets.EdgeAsset;
import ru.prinoto.stickman.units.UnitAssets.EdgeKey;
import ru.prinoto.stickman.units.UnitState;

public class AssetsOpsImpl implements IAssetsOperator {

    /**
     * Stored by reference, so assets loaded into this repository later are seen by every lookup
     * here.
     */
    private UnitAssets mAssets;

    public AssetsOpsImpl(UnitAssets assetsRepository) {
        mAssets = assetsRepository;
    }

    @Override
    public List<UPoint> getAssetsBoundingPoints(@Nonnull Unit u) {
        List<UPoint> res = new LinkedList<>();
        Matrix tempMatrix = new Matrix();
        EdgeKey key = new EdgeKey();
        UnitState state = u.mState;

        // The key object is reused across edges. The head branch therefore resets it, and the
        // other branch sets every field it uses, faceId included as -1.
        for (UEdge edge : u.getEdges()) {
            if ("head".equals(edge.mEnd.mSemanticName) && state.mFaceId != -1) {
                key.reset();
                key.faceId = state.mFaceId;
            } else {
                key.unitName = SceneHelper.removeNumber(u.getName());
                key.start = edge.mStart.getId();
                key.end = edge.mEnd.getId();
                key.faceId = -1;
            }
            EdgeAsset drawable = mAssets.getDrawable(key, state.mAssetsState);
            // Edges with no asset contribute no points to the result.
            if (drawable == null) continue;

            float x_off = drawable.x_offset * state.mScale;
            float y_off = drawable.y_offset * state.mScale;
            float angle = edge.getAngle();
            // A flipped unit mirrors the bitmap with a negative y scale and subtracts the y offset
            // instead of adding it. Assets marked nativeFlipped skip this.
            if (u.isFlipped() && !drawable.nativeFlipped) {
                tempMatrix.setScale(state.mScale, -state.mScale);
                tempMatrix.postTranslate((edge.mStart.x + x_off), edge.mStart.y - y_off);
            } else {
                tempMatrix.setScale(state.mScale, state.mScale);
                tempMatrix.postTranslate((edge.mStart.x + x_off), edge.mStart.y + y_off);
            }
            // Rotation comes last and pivots on the edge start, so the scaled and offset bitmap
            // turns with the edge. For example, with scale 2, offset (5,3), start (100,50) and
            // angle 0, corner (0,0) maps to (110,56).
            tempMatrix.postRotate(angle, edge.mStart.x, edge.mStart.y);
            float right = drawable.bitmap.getHeight();
            float bottom = drawable.bitmap.getWidth();

            // The bitmap's corners in its own pixels, x spanning its width and y its height,
            // before the matrix maps them into scene space.
            float[] pts = {
                    0f, 0f,
                    bottom, 0f,
                    bottom, right,
                    0f, right
            };

            tempMatrix.mapPoints(pts);
            for (int i = 0; i < pts.length; i += 2) {
                res.add(new UPoint(pts[i], pts[i + 1]));
            }
        }

        return res;
    }

    @Override
    public void updateBoundingBoxFor(@Nonnull Unit unit) {
        // Speech bubbles take their box from their own dimensions; every other unit goes through
        // the asset and joint-point routine.
        if (unit instanceof SpeechBubble) {
            doUpdateBoundingBoxFor((SpeechBubble) unit);
        } else {
            doUpdateBoundingBoxFor(unit);
        }
    }

    private void doUpdateBoundingBoxFor(@Nonnull Unit unit) {
        List<UPoint> allBoxPoints = getAssetsBoundingPoints(unit);
        // Joint points are added too, so a unit whose edges have no assets still gets a box from
        // its skeleton.
        allBoxPoints.addAll(unit.getPoints());

        List<Unit> allSlaves = unit.getAllSlaves();
        for (Unit s: allSlaves) {
            List<UPoint> pp = getAssetsBoundingPoints(s);
            allBoxPoints.addAll(pp);
        }

        UPoint min_x = null, min_y = null;
        UPoint max_x = null, max_y = null;

        // Extremes are copied rather than referenced, so the widening below never moves the unit's
        // own points.
        for (UPoint p: allBoxPoints) {
            if (min_x == null || p.x < min_x.x) {
                min_x = new UPoint(p);
            }
            if (max_x == null || p.x > max_x.x) {
                max_x = new UPoint(p);
            }
            if (min_y == null || p.y < min_y.y) {
                min_y = new UPoint(p);
            }
            if (max_y == null || p.y > max_y.y) {
                max_y = new UPoint(p);
            }
        }

        // An axis narrower than 60 grows by 30 on each side. For example, x from 100 to 120
        // becomes 70 to 150, and a zero-width axis becomes exactly 60 wide.
        if (max_x.x - min_x.x < 60) {
            max_x.x += 30;
            min_x.x -= 30;
        }
        if (max_y.y - min_y.y < 60) {
            max_y.y += 30;
            min_y.y -= 30;
        }

        unit.mBoundingBox = new UPoint[] {
                new UPoint(min_x.x, min_y.y),
                new UPoint(max_x.x, max_y.y)
        };

    }

    /**
     * Uses only the first edge and never widens the box. A bubble with no edges returns early and
     * keeps its previous box.
     */
    private void doUpdateBoundingBoxFor(@Nonnull SpeechBubble sb) {
        Matrix tempMatrix = new Matrix();
        Collection<UPoint> points = new LinkedList<>();
        if (sb.getEdges().isEmpty()) { // invalid initial state?
            return;
        }
        UnitState state = sb.mState;
        UEdge edge = sb.getEdges().iterator().next();
        EdgeKey key = new EdgeKey();
        key.start = edge.mStart.getId();
        key.end = edge.mEnd.getId();
        key.unitName = SceneHelper.removeNumber(sb.getName());
        EdgeAsset drawable = mAssets.getDrawable(key, state.mAssetsState);

        // Without an asset the offsets are zero, and the box falls back to the edge's two end
        // points.
        float x_off = drawable == null ? 0 : drawable.x_offset * state.mScale;
        float y_off = drawable == null ? 0 : drawable.y_offset * state.mScale;
        float angle = edge.getAngle();
        tempMatrix.setScale(state.mScale, state.mScale);
        tempMatrix.postTranslate((edge.mStart.x + x_off), edge.mStart.y + y_off);
        tempMatrix.postRotate(angle, edge.mStart.x, edge.mStart.y);

        if (drawable != null) {
            // Corners come from the bubble's mWidth and mHeight, not from a bitmap. The asset only
            // supplies the offsets and selects this branch.
            float right = sb.mHeight;
            float bottom = sb.mWidth;

            float[] pts = {
                    0f, 0f,
                    bottom, 0f,
                    bottom, right,
                    0f, right
            };

            tempMatrix.mapPoints(pts);
            for (int i = 0; i < pts.length; i += 2) {
                points.add(new UPoint(pts[i], pts[i + 1]));
            }
        } else {
            points.add(edge.mStart);
            points.add(edge.mEnd);
        }

        UPoint min_x = null, min_y = null;
        UPoint max_x = null, max_y = null;

        for (UPoint p: points) {
            if (min_x == null || p.x < min_x.x) {
                min_x = p;
            }
            if (max_x == null || p.x > max_x.x) {
                max_x = p;
            }
            if (min_y == null || p.y < min_y.y) {
                min_y = p;
            }
            if (max_y == null || p.y > max_y.y) {
                max_y = p;
            }
        }

        sb.mBoundingBox = new UPoint[] {
                new UPoint(min_x.x, min_y.y),
                new UPoint(max_x.x, max_y.y)
        };
    }
}
