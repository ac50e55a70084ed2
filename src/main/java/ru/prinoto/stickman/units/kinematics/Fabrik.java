/*
 * Solves inverse kinematics for the chain of points that runs from a dragged point up to its first
 * kinematic stop, which is a base, a marked stop or a fixed point. It uses FABRIK forward and
 * backward passes with per-joint rotation limits. solve builds one bone per link, pins the root,
 * and repeats passes until a pass brings the end less than 0.05 closer. It then moves each bone's
 * off-chain descendants by the bone's rotation and end displacement. Bone directions are cached in
 * the points' orientation fields, which the constraint checks read, so they are refreshed before
 * each check. One static Matrix is reused for the descendant step.
 */
package ru.prinoto.stickman.units.kinematics;

import android.graphics.Matrix;
import android.graphics.PointF;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Set;

import ru.prinoto.stickman.units.UPoint;
import ru.prinoto.stickman.units.Unit;
import ru.prinoto.stickman.utils.MathUtils;

/**
 * FABRIK IK solver implementation with orientation constraint system.
 * <p>
 * Each joint of a bone has its min and max rotation, and these are the constraints to be met.
 *
 */
public class Fabrik {

    /**
     * The per-axis tolerance for the dragged point to count as being at the target.
     */
    public static final float EPSILON = (float) 1;
    /**
     * A pass must bring the end at least this much closer, or iteration stops.
     */
    public static final float ITERATION_IMPROVE_LIMIT = 0.05f;

    /**
     * Refreshes the cached orientations along the chain, then returns true only if every bone's
     * start joint is within both its minimum and maximum rotation.
     */
    public static boolean constraintsMet(UPoint linkedPoint) {
        List<Bone> path = pathToRoot(linkedPoint);
        // The dragged point takes its own bone's direction, because that bone is first in the
        // path.
        linkedPoint.orientation = path.get(0).orientation();
        for (Bone bone : path) {
            // cache orientations
            bone.start.orientation = bone.orientation();
        }

        for (Bone bone : path) {
            if (!bone.start.minConstraintMet() || !bone.start.maxConstraintMet()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Performs the same orientation refresh as constraintsMet, but returns true as soon as any
     * start joint reports a minimum or maximum hit.
     */
    public static boolean constraintHit(UPoint linkedPoint) {
        List<Bone> path = pathToRoot(linkedPoint);
        linkedPoint.orientation = path.get(0).orientation();
        for (Bone bone : path) {
            // cache orientations
            bone.start.orientation = bone.orientation();
        }

        for (Bone bone : path) {
            if (bone.start.minConstraintHit() || bone.start.maxConstraintHit()) {
                return true;
            }
        }
        return false;
    }

    public static boolean solve(UPoint linkedPoint, float x, float y) {
        PointF desired = new PointF(x, y);

        // If the point is already within EPSILON of the target, nothing moves and success is
        // reported.
        if (close(linkedPoint, desired)) {
            return true;
        }

        List<Bone> iks = pathToRoot(linkedPoint);
        if (iks.isEmpty()) {
            // a stop is never moved by the solver
            return false;
        }

        // root always stays
        PointF targetBase = root(linkedPoint).coordinates();

        // Example: distances 10 → 4 → 3.97 stop after the second pass, which gains only 0.03. A
        // pass that increases the distance also stops the loop, because its gain is negative.
        float initialDistance = linkedPoint.distance(desired);
        while (true) {
            fabricIteration(iks, targetBase, desired);
            float newDistance = linkedPoint.distance(desired);
            if (initialDistance - newDistance < ITERATION_IMPROVE_LIMIT) {
                // no improvement
                break;
            }
            initialDistance = newDistance;
        }

        // Success is judged after iterating; the chain keeps its best-effort pose even when the
        // result is false.
        boolean result = close(linkedPoint, desired);

        // This runs even when the target is not reached, so descendants follow wherever the chain
        // ended up.
        updateStaticDescendants(iks);

        return result;
    }

    /**
     * Runs one FABRIK round. The forward pass puts the end on the target and pulls each bone's
     * start toward it. The backward pass pins the root and pushes each end back out. Both passes
     * restore each bone's original length and hold it at a rotation limit when the joint would
     * exceed one.
     */
    private static void fabricIteration(List<Bone> iks, PointF rootCoordinates, PointF targetCoordinates) {
        // The bone list runs from the dragged point's bone at index 0 to the bone leaving the
        // root, which is last.
        UPoint effector = iks.get(0).end;
        UPoint root = iks.get(iks.size() - 1).start;

        float rx, ry, l, lambda;

        // initial position of end link
        effector.x = targetCoordinates.x;
        effector.y = targetCoordinates.y;
        // The end's orientation is cached now, because the end's constraint checks below read it.
        effector.orientation = iks.get(0).orientation();

        // start by adjusting rotation of end links, and positions of all links but the root link
        for (Bone bone : iks) {
            bone.start.orientation = bone.orientation();
            if (bone.end.minConstraintMet() && bone.end.maxConstraintMet()) {
                // finding new joint positions
                rx = bone.start.x;
                ry = bone.start.y;
                l = bone.start.distance(bone.end);
                // lambda rescales the start-to-end distance back to the original length. Example:
                // with length 5 and current distance 10, lambda is 0.5, so start lands halfway
                // between end and its old position, exactly 5 from end.
                lambda = bone.originalLength / l;

                bone.start.x = (1 - lambda) * bone.end.x + (lambda * rx);
                bone.start.y = (1 - lambda) * bone.end.y + (lambda * ry);
            } else {
                // track distance and find new point without violating the constraints
                PointF dir;
                // When the end's rotation is past a limit, start is placed at the original length
                // along the limit angle reversed, hence the negated cosine and sine, so the bone
                // sits exactly on the limit.
                if (!bone.end.maxConstraintMet()) {
                    float angle = MathUtils.normalizeAngle(bone.end.orientation - bone.end.getMaxRotation(), 0);
                    dir = new PointF(-(float)Math.cos(angle), -(float)Math.sin(angle));
                } else if (!bone.end.minConstraintMet()) {
                    double angle = MathUtils.normalizeAngle(bone.end.orientation - bone.end.getMinRotation(), 0);
                    dir = new PointF(-(float) Math.cos(angle), -(float) Math.sin(angle));
                } else {
                    throw new AssertionError("Unexpected rotation state: " + bone.end);
                }

                bone.start.x = bone.end.x + dir.x * bone.originalLength;
                bone.start.y = bone.end.y + dir.y * bone.originalLength;
                bone.start.orientation = bone.orientation();
                if (!bone.end.maxConstraintMet() || !bone.end.minConstraintMet()) {
                    throw new AssertionError("Constraint still violated after forward adjustment rotation=" + bone.end.rotation() + ", updated bone=" + bone);
                }
            }

            // The cache is refreshed after start has moved so that the check below sees the bone's
            // new direction.
            bone.start.orientation = bone.orientation();

            if (!bone.end.maxConstraintMet() || !bone.end.minConstraintMet()) {
                throw new AssertionError("Constraint still violated after forward adjustment rotation=" + bone.end.rotation() + ", updated bone=" + bone);
            }
        }


        // set our base point to the proper position
        root.x = rootCoordinates.x;
        // The backward pass restarts from the fixed root, which undoes the forward pass's drift at
        // the root.
        root.y = rootCoordinates.y;

        // start by adjusting rotation of start links, and positions of all links but the end link
        for (ListIterator<Bone> it = iks.listIterator(iks.size()); it.hasPrevious(); ) {
            // The backward pass walks from the root bone toward the end bone, so each bone's start
            // has already been placed by the previous step.
            Bone bone = it.previous();

            bone.start.orientation = bone.orientation();

            if (bone.start.minConstraintMet() && bone.start.maxConstraintMet()) {
                // finding new joint positions
                rx = bone.end.x;
                ry = bone.end.y;
                l = bone.start.distance(bone.end);
                lambda = bone.originalLength / l;

                // This mirrors the forward pass: end is put at the original length from start,
                // along the line toward end's previous position.
                bone.end.x = (1 - lambda) * bone.start.x + (lambda * rx);
                bone.end.y = (1 - lambda) * bone.start.y + (lambda * ry);
            } else {
                // track distance and find new point without violating the constraints
                if (bone.start == root && root.getParent() == null) {
                    throw new AssertionError("Orientation constraint triggered on the root node");
                }

                PointF dir;

                // The start joint's limits are relative to the parent's cached orientation, so end
                // goes along the parent direction plus the limit angle.
                if (!bone.start.maxConstraintMet()) {
                    double angle = MathUtils.normalizeAngle(bone.start.getParent().orientation + bone.start.getMaxRotation(), 0);
                    dir = new PointF((float) Math.cos(angle), (float) Math.sin(angle));
                } else if (!bone.start.minConstraintMet()) {
                    double angle = MathUtils.normalizeAngle(bone.start.getParent().orientation + bone.start.getMinRotation(), 0);
                    dir = new PointF((float) Math.cos(angle), (float) Math.sin(angle));
                } else {
                    throw new AssertionError("Unexpected rotation state: " + bone.end);
                }

                bone.end.x = bone.start.x + dir.x * bone.originalLength;
                bone.end.y = bone.start.y + dir.y * bone.originalLength;
            }

            bone.start.orientation = bone.orientation();

            if (!bone.start.maxConstraintMet() || !bone.start.minConstraintMet()) {
                throw new AssertionError("Constraint still violated after backward adjustment rotation=" + bone.start.rotation() + ", updated bone=" + bone);
            }
        }
    }

    /**
     * Points hanging off a bone but outside the chain are rotated about the bone's original end by
     * the bone's change of direction, then translated by the end's displacement, so they keep
     * their offset from the moved end.
     */
    private static void updateStaticDescendants(List<Bone> iks) {
        for (Bone bone : iks) {
            if (bone.staticDescendants.isEmpty()) {
                continue;
            }
            // The shared matrix post-concatenates, so it must be cleared before each bone.
            OPS.reset();

            // build matrix
            float radAngle = bone.orientation() - bone.originalOrientation;
            // Example: a bone that turned from 0 to 0.5 radians rotates its descendants about
            // 28.6° around the old end, then shifts them by the end's movement.
            float angle = (float) Math.toDegrees(radAngle);
            OPS.postRotate(angle, bone.originalEnd.x, bone.originalEnd.y);
            float dx = bone.end.x - bone.originalEnd.x;
            float dy = bone.end.y - bone.originalEnd.y;
            OPS.postTranslate(dx, dy);

            // transform points
            float[] points = new float[bone.staticDescendants.size() * 2];
            for (int i = 0; i < bone.staticDescendants.size(); ++i) {
                UPoint p = bone.staticDescendants.get(i);
                points[i * 2 + 0] = p.x;
                points[i * 2 + 1] = p.y;
            }
            OPS.mapPoints(points);

            // apply transformed points
            for (int i = 0; i < bone.staticDescendants.size(); ++i) {
                UPoint p = bone.staticDescendants.get(i);
                p.x = points[i * 2 + 0];
                p.y = points[i * 2 + 1];
            }
        }
    }

    /**
     * Collects the dragged point and its parents up to the first kinematic stop, then builds one
     * bone per link, ordered from the dragged point's bone to the root bone. A point that is
     * itself a stop gives an empty list. A parent chain that ends without a stop throws.
     */
    private static List<Bone> pathToRoot(UPoint linkedPoint) {
        List<UPoint> path = new ArrayList<>();

        path.add(linkedPoint);
        UPoint parent = linkedPoint;
        while (!kinStop(parent)) {
            if (parent.getParent() == null) {
                throw new AssertionError("No root");
            }
            path.add(parent.getParent());
            parent = parent.getParent();
        }

        List<Bone> iks = new ArrayList<>(path.size() - 1);
        Unit o = linkedPoint.getHostUnit();

        /**
         * Build a list of static descendants for each bone
         */
        // Initially, all the static descendants of the last bone
        Set<UPoint> staticDescendants = new HashSet<>(o.mDescendants.get(path.get(path.size() - 1).getId()));
        List<List<UPoint>> subsets = new LinkedList<>();

        // for all remaining points in the path (excluding the root point)
        for (int i = path.size() - 2; i >= 0; --i) {
            UPoint point = path.get(i);
            // for every path point, its own static descendants and those of the bone it links from are not considered to be own descendants for the cur bone
            staticDescendants.remove(point);
            // Removing the next chain point and its descendants leaves only points that branch off
            // elsewhere, so points further along the chain are not assigned to this bone too.
            staticDescendants.removeAll(o.mDescendants.get(point.getId()));
            // save ordered
            subsets.add(0, new ArrayList<>(staticDescendants));
            staticDescendants = new HashSet<>(o.mDescendants.get(point.getId()));
        }
        // subsets[i] now holds the descendants of path[i] that do not lie under path[i−1]. Bone i,
        // which ends at path[i], therefore carries its end's off-chain subtree, and the final root
        // entry is not given to any bone.
        subsets.add(0, new ArrayList<>(staticDescendants));

        for (int i = 0; i < path.size() - 1; ++i) {
            UPoint p1 = path.get(i);
            iks.add(new Bone(p1.getParent(), p1, subsets.get(i)));
        }

        return iks;
    }

    /**
     * Follows parents exactly as pathToRoot does and returns the stop where the chain is anchored.
     */
    private static UPoint root(UPoint linkedPoint) {
        UPoint parent = linkedPoint;
        while (!kinStop(parent)) {
            if (parent.getParent() == null) {
                throw new AssertionError("No root");
            }
            parent = parent.getParent();
        }

        return parent;
    }

    private static Matrix OPS = new Matrix();

    public static boolean close(UPoint linkedPoint, PointF target) {
        return Math.abs(linkedPoint.x - target.x) < EPSILON && Math.abs(linkedPoint.y - target.y) < EPSILON;
    }

    /**
     * A chain ends at a base point, at a point marked as a kinematic stop, or at a fixed point.
     */
    private static boolean kinStop(UPoint p) {
        return p.isBase() || p.mKinematicStop || p.isFixed();
    }

    /**
     * Supports per-bone static descendants
     */
    private static class Bone {
        public final UPoint start;
        public final UPoint end;
        public final List<UPoint> staticDescendants;

        public final PointF originalStart;
        public final PointF originalEnd;
        public final float originalLength;
        public final float originalOrientation;

        public Bone(UPoint start, UPoint end, List<UPoint> staticDescendants) {
            this.start = start;
            this.end = end;
            this.staticDescendants = staticDescendants;

            this.originalStart = start.coordinates();
            this.originalEnd = end.coordinates();
            this.originalLength = start.distance(end);
            // The angle is in radians from atan2, in the range −π to π, the same convention as
            // orientation(), so the two can be subtracted directly.
            this.originalOrientation = (float) Math.atan2(originalEnd.y - originalStart.y, originalEnd.x - originalStart.x);
        }

        public float orientation() {
            return (float) Math.atan2(end.y - start.y, end.x - start.x);
        }

        @Override
        public String toString() {
            return "Bone{" +
                    "start=" + start +
                    ", end=" + end +
                    ", originalLength=" + originalLength +
                    '}';
        }
    }

    /**
     * The class has only static members and is never instantiated.
     */
    private Fabrik() {
    }
}
