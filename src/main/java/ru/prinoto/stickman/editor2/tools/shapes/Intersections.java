/*
 * Finds where cubic Bezier segments and curves cross, and whether a point lies inside a closed
 * curve. Segment-to-segment crossings come from a breadth-first subdivision: pairs of sub-segments
 * whose pessimistic boxes overlap are halved until both boxes fit within the precision.
 * Neighbouring hits are then grouped by distance and averaged into one Cross per group. The
 * curve-level methods loop over segment pairs and gather these results, and the self-intersection
 * check ignores hits at the end point that adjacent segments share. Point containment counts the
 * crossings of a rightward horizontal ray, solving one cubic per segment; an odd count means
 * inside.
 */
package ru.prinoto.stickman.editor2.tools.shapes;

import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.Pair;

import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Queue;

import ru.prinoto.stickman.editor2.utils.MathUtils;

public final class Intersections {


    /**
     *
     * @param in array of crosses lined to two segments of base curve
     * @param base to get order from
     */
    public static void sortBy(List<Cross> in, BezierCurve base) {
        // Crosses are ordered first by the position of their slice segment's start point in the
        // base curve's point list, then by slice parameter within the same segment, so the result
        // follows the curve's direction.
        Collections.sort(in, aSegmentComparator(base));
    }

    private static Comparator<Cross> aSegmentComparator(final BezierCurve base) {
        return (lhs, rhs) -> {
            // indexOf returns -1 for a start point that is not in the base curve, and the checks
            // below then throw IllegalArgumentException.
            int lhsIndex = base.mPoints.indexOf(lhs.sliceSegment.start);
            int rhsIndex = base.mPoints.indexOf(rhs.sliceSegment.start);
            Preconditions.checkArgument(lhsIndex >= 0);
            Preconditions.checkArgument(rhsIndex >= 0);
            int diff = lhsIndex - rhsIndex;
            if (diff == 0) {
                // signum keeps small parameter gaps from truncating to zero: 0.30 - 0.25 = 0.05
                // would cast straight to 0, but signum gives 1.
                return (int) Math.signum(lhs.sliceParam - rhs.sliceParam);
            }
            return diff;
        };
    }

    /**
     * Checks whether curve can't cross itself (like perfect half sphere)
     *
     * @return true if curve definitely can't cross itself
     */
    public static boolean quickRejectSelfIntersection(CubicSubSegment s) {
        // |--------| angle 1
        //          |--------| angle 2
        //                   |----------| angle 3
        //    |---------------------|
        PointF v1 = new PointF(s.startControl.x - s.start.x, s.startControl.y
                - s.start.y);

        // v1, v2 and v3 are the three legs of the control polygon: start to startControl,
        // startControl to endControl, and endControl to end.
        PointF v2 = new PointF(s.endControl.x - s.startControl.x, s.endControl.y
                - s.startControl.y);

        PointF v3 = new PointF(s.end.x - s.endControl.x, s.end.y - s.endControl.y);

        double a1 = BezierMath.smallestAngle(v1, v2);
        double a2 = BezierMath.smallestAngle(v2, v3);

        // The two angles between consecutive legs must total less than π: 60° + 60° = 120° passes,
        // while 100° + 100° = 200° does not.
        return (a1 + a2 < Math.PI);
    }

    public static boolean quickRejectSelfIntersection(CubicSegment s) {
        // Wraps the whole segment as a sub-segment bounded by 0 and 1.
        return quickRejectSelfIntersection(new CubicSubSegment(s, 0, 1));
    }


    // A single segment is never reported as self-intersecting
    public static boolean selfIntersect(CubicSegment s, float accuracy) {
        quickRejectSelfIntersection(s);
        return false;
    }

    public static boolean selfIntersect(BezierCurve bc, float accuracy) {
        // The iterator is copied into a list so that pairCombinations can index it.
        List<CubicSegment> segments = Lists.newArrayList(bc.segmentIterator());
        for (CubicSegment s : segments) {
            if (selfIntersect(s, accuracy)) {
                return true;
            }
        }

        // check every pair of distinct segments

        for (Pair<CubicSegment, CubicSegment> p: pairCombinations(segments)) {
            List<Cross> lx = Intersections.intersections(p.first, p.second, accuracy);
            for (Cross c : lx) {
                // Adjacent segments touch at their shared end point, so a hit near that point is
                // expected and does not count as a self-crossing.
                if (!atSharedEnd(c, p.first, p.second, accuracy)) {
                    return true;
                }
            }
        }

        return false;
    }

    public static List<Cross> intersections(BezierCurve aCurve, BezierCurve bCurve, float accuracy) {
        List<Cross> result = new ArrayList<Cross>();
        // Every segment of aCurve is tested against every segment of bCurve. Cleaning runs inside
        // each segment-pair call, so hits are never merged across different segment pairs.
        for (CubicSegment p : aCurve.segments()) {
            for (CubicSegment o : bCurve.segments()) {
                result.addAll(intersections(p, o, accuracy));
            }
        }

        return result;
    }

    public static List<Cross> intersections(CubicSegment aSub, CubicSegment bSub, final float precision) {
        List<Cross> result = new ArrayList<Cross>(1);

        Queue<Pair<CubicSubSegment, CubicSubSegment>> processing
                = new ArrayDeque<>();
        // The queue starts with both full segments and is processed first-in, first-out, so the
        // subdivision runs level by level.
        processing.add(new Pair<CubicSubSegment, CubicSubSegment>(
                new CubicSubSegment(aSub),
                new CubicSubSegment(bSub)));

        while (!processing.isEmpty()) {
            Pair<CubicSubSegment, CubicSubSegment> item = processing.poll();
            CubicSubSegment aSeg = item.first;
            CubicSubSegment bSeg = item.second;
            // A pair whose boxes do not overlap is dropped, together with every piece it would
            // have split into.
            if (RectF.intersects(aSeg.pessimisticBB(), bSeg.pessimisticBB())) {

                // Subdivision stops only when both boxes are within the precision. The hit is
                // placed at the centre of the boxes' overlap, and its parameters are the midpoints
                // of each sub-range.
                if (smallEnough(aSeg.pessimisticBB(), precision)
                        && smallEnough(bSeg.pessimisticBB(), precision)) {

                    RectF rect = aSeg.pessimisticBB();
                    // intersect narrows rect to the overlap of the two boxes. Its boolean result
                    // is not needed because the overlap was already confirmed above.
                    rect.intersect(bSeg.pessimisticBB());

                    PointF inters = new PointF(rect.centerX(), rect.centerY());
                    result.add(new Cross(inters, aSeg.segment, aSeg.middleParam(),
                            bSeg.segment, bSeg.middleParam()));

                } else {
                    // Each side is split into halves, giving four candidate pairs. assertShrink
                    // stops the loop from running forever if a half's box fails to get smaller.
                    CubicSubSegment aSegU = aSeg.upperHalf();
                    assertShrink(aSeg, aSegU);
                    CubicSubSegment aSegL = aSeg.lowerHalf();
                    assertShrink(aSeg, aSegL);
                    CubicSubSegment bSegU = bSeg.upperHalf();
                    assertShrink(bSeg, bSegU);
                    CubicSubSegment bSegL = bSeg.lowerHalf();
                    assertShrink(bSeg, bSegL);

                    processing.add(new Pair<>(aSegU, bSegU));
                    processing.add(new Pair<>(aSegU, bSegL));
                    processing.add(new Pair<>(aSegL, bSegU));
                    processing.add(new Pair<>(aSegL, bSegL));
                }
            }
        }

        // Near one true crossing, many adjacent tiny box pairs report a hit, so these are merged
        // into one Cross each.
        return clean(result, precision);
    }

    private static boolean smallEnough(RectF bbox, float accuracy) {
        // For example, with precision 0.5 a box of 0.4 × 0.6 is not small enough, because its
        // larger side is 0.6.
        return Math.max(bbox.width(), bbox.height()) <= accuracy;
    }

    private static List<Cross> clean(List<Cross> crosses, float precision) {
        return joinWithAverage(group(crosses, precision));
    }

    /**
     * Groups consecutive crosses in list order. A cross joins the current group when it lies
     * within precision of that group's last member, so one group can chain over a span longer than
     * precision. Empty input gives no groups.
     */
    private static List<List<Cross>> group(List<Cross> crosses, float precision) {
        List<List<Cross>> result = new ArrayList<>();

        Iterator<Cross> iter = crosses.iterator();
        List<Cross> current = new ArrayList<>();
        while (iter.hasNext()) {
            Cross cross = iter.next();
            if (current.isEmpty()) {
                current.add(cross);
                // continue
            } else if (MathUtils.getLength(current.get(current.size()-1).point, cross.point) <= precision) {
                current.add(cross);
                // continue
            } else {
                result.add(current);
                current = new ArrayList<>();
                current.add(cross);
            }
        }
        // Flushes the final group, which the loop never adds on its own.
        if (!current.isEmpty()) {
            result.add(current);
        }

        return result;
    }

    private static List<Cross> joinWithAverage(List<List<Cross>> groupedCrosses) {
        ArrayList<Cross> result = new ArrayList<>();

        for (List<Cross> lc : groupedCrosses) {
            if (lc.isEmpty()) {
                continue;
            }

            float aParam = 0;
            float bParam = 0;
            CubicSegment aPtr = null;
            CubicSegment bPtr = null;

            for (Cross cr : lc) {
                // Every cross in a group must refer to the same pair of segments; a mismatch
                // throws IllegalArgumentException.
                Preconditions.checkArgument(aPtr == null || (cr.sliceSegment == aPtr));
                Preconditions.checkArgument(bPtr == null || (cr.targetSegment == bPtr));

                aParam += cr.sliceParam;
                bParam += cr.targetParam;

                aPtr = cr.sliceSegment;
                bPtr = cr.targetSegment;
            }

            // The parameters are averaged: slice params 0.24 and 0.26 give 0.25.
            aParam = aParam / lc.size();
            bParam = bParam / lc.size();

            // Each segment is evaluated at its averaged parameter, using start, start.mControl2,
            // end.mControl1 and end as the four cubic control points. The reported point is
            // halfway between the two results.
            PointF on1 = BezierMath.bezier(aPtr.start,
                    aPtr.start.mControl2,
                    aPtr.end.mControl1,
                    aPtr.end, aParam);
            PointF on2 = BezierMath.bezier(bPtr.start,
                    bPtr.start.mControl2,
                    bPtr.end.mControl1,
                    bPtr.end, bParam);

            PointF middle = BezierMath.between(on1, on2, 0.5f);

            result.add(new Cross(middle, aPtr, aParam, bPtr, bParam));
        }

        return result;
    }

    /**
     * Bezier must be closed curve. Produces properly only if line doesn't match any on B3 creation points
     * @param curve must be closed
     */
    public static boolean inside(BezierCurve curve, PointF point) {
        // An open curve throws IllegalArgumentException.
        Preconditions.checkArgument(curve.isClosed());

        // Uses the even-odd rule on a ray running right from the point: 1 crossing means inside, 0
        // or 2 mean outside.
        int n = countLineIntersections(curve, point.y, point.x);

        return n % 2 == 1;
    }

    /**
     * Counts number of intersections total by all segments of curve with infinite horizontal line
     * @param curve curve to check
     * @param lineY y of horizontal line
     * @param lineStart x from which segment is defined
     * @return number of intersections
     */
    public static int countLineIntersections(BezierCurve curve, float lineY, final float lineStart) {
        int result = 0;

        // Sums the crossings of each segment.
        for (CubicSegment segment : curve.segments()) {
            result += countLineIntersections(segment, lineY, lineStart);
        }

        return result;
    }

    /**
     * @param lineStart x from which segment is defined
     * @return number of intersections
     */
    protected static int countLineIntersections(final CubicSegment segment, float lineY, final float lineStart) {
        // 1. transform curve to new line
        Matrix matrix = new Matrix();
        // Shifting by -lineY moves the line onto y = 0, so crossings become roots of the curve's y
        // polynomial.
        matrix.postTranslate(0, -lineY);

        float[] intPoints = new float[] {segment.start.x, segment.start.y,
                                        segment.start.mControl2.x, segment.start.mControl2.y,
                                        segment.end.mControl1.x, segment.end.mControl1.y,
                                        segment.end.x, segment.end.y};

        matrix.mapPoints(intPoints);

        // 2. solve the cubic for the reversed parameter (1 - t)
        double A = intPoints[1] * 1.0 - intPoints[3] * 3.0 + intPoints[5] * 3.0 - intPoints[7] * 1.0;
        double B = intPoints[3] * 3.0 - intPoints[5] * 6.0 + intPoints[7] * 3.0;
        double C = intPoints[5] * 3.0 - intPoints[7] * 3.0;
        double D = intPoints[7] * 1.0;

        double[] ts = BezierMath.solveCubic(A, B, C, D);

        // 3. calculate value of X in roots
        int result = 0;
        for (double root : ts) {
            float t_ = (float) (1d - root);
            // The half-open range [0, 1) counts a crossing exactly at a joint once: it is dropped
            // as t = 1 on one segment and kept as t = 0 on the next.
            if (t_ >= 0 && t_ < 1) {
                // The translation leaves x unchanged, so the evaluated x can be compared with
                // lineStart directly.
                PointF p = BezierMath.bezier(
                        new PointF(intPoints[0], intPoints[1]),
                        new PointF(intPoints[2], intPoints[3]),
                        new PointF(intPoints[4], intPoints[5]),
                        new PointF(intPoints[6], intPoints[7]),
                        t_
                );
                if (p.x >= lineStart) {
                    result += 1;
                }
            }
        }

        return result;
    }

    private static void assertShrink(CubicSubSegment parent, CubicSubSegment child) {
        RectF pbb = parent.pessimisticBB();
        RectF pc = child.pessimisticBB();

        // The check fails only when the child is at least as wide and at least as tall as its
        // parent; shrinking in either dimension passes.
        if (pc.width() >= pbb.width() && pc.height() >= pbb.height()) {
            throw new AssertionError("BBox didn't shrink bigger="+pbb+", smaller="+pc);
        }
    }


    /**
     * True if the cross is the end point that neighbouring segments share, found within two box
     * widths of that point.
     */
    private static boolean atSharedEnd(Cross c, CubicSegment a, CubicSegment b, float accuracy) {
        // The shared end is detected by reference equality of the point objects, not by
        // coordinates.
        return (a.end == b.start && MathUtils.getLength(c.point, a.end) <= 2 * accuracy)
                || (a.start == b.end && MathUtils.getLength(c.point, a.start) <= 2 * accuracy);
    }

    private static <T> Iterable<Pair<T, T>> pairCombinations(List<T> in) {
        List<Pair<T, T>> result = new ArrayList<>();
        // Starting n at i + 1 yields each unordered pair once and never pairs an element with
        // itself: 4 segments give 6 pairs.
        for (int i=0; i<in.size(); i=i+1) {
            for (int n=i+1; n<in.size(); n=n+1) {
                result.add(new Pair<T, T>(in.get(i), in.get(n)));
            }
        }

        return result;
    }

    /**
     * Only static methods are offered, so instances are not created.
     */
    private Intersections() {

    }
}
