/*
 * Cuts a closed BezierCurve with an open slicing curve into closed pieces. slice sorts the
 * crossings along the slice and takes them in pairs, each pair being where the slice enters and
 * leaves the shape, and for each pair it pulls out the current piece holding the entry and
 * replaces it with two closed curves. Each new curve is made by copyFromTarget, which copies the
 * target's run between the two crossings with its end segments trimmed, then copyFromSlice, which
 * appends the slice's run back between them. One TargetCrossIndex, shared across the loop, rebinds
 * crossings still pending onto the trimmed pieces' new endpoints.
 */
package ru.prinoto.stickman.editor2.tools.shapes;

import android.graphics.PointF;

import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

import ru.prinoto.stickman.editor2.tools.points.BezierControl;
import ru.prinoto.stickman.editor2.tools.points.BezierPoint;
import ru.prinoto.stickman.editor2.tools.points.DraggablePoint;

public final class Slices {

    /**
     * While false, an ambiguous ordering of slice crossings falls back to no control swapping
     * instead of failing.
     */
    private static final boolean DEEP_ASSERTS = false;

    private Slices() {
    }

    /**
     * Requires an open slice, a closed curve and an even number of crosses; crosses is sorted in
     * place. Example: four crosses give pairs (0,1) and (2,3); the first splits the curve into
     * two, the second splits whichever of those holds its entry, so three curves come back. With
     * no crosses the list holds only the original curve.
     */
    public static List<BezierCurve> slice(BezierCurve slice, BezierCurve curve, List<Cross> crosses) {
        Preconditions.checkArgument(!slice.isClosed());
        Preconditions.checkArgument(curve.isClosed());
        Preconditions.checkArgument(crosses.size() % 2 == 0);

        Intersections.sortBy(crosses, slice);
        TargetCrossIndex targetCrossIndex = new TargetCrossIndex(crosses);
        List<BezierCurve> result = Lists.newArrayList(curve);
        for (int i = 0; i < crosses.size(); i += 2) {
            Cross enter = crosses.get(i);
            Cross exit = crosses.get(i + 1);
            BezierCurve t = pullTarget(result, enter, exit);
            result.addAll(splitBySlice(slice, t, enter, exit, targetCrossIndex));
        }
        return result;
    }

    /**
     * The two halves use the same crossings in opposite roles: one follows the target from c1 to
     * c2 and returns along the slice, the other follows the target from c2 to c1.
     */
    private static Collection<BezierCurve> splitBySlice(BezierCurve slice, BezierCurve curve, Cross c1, Cross c2, TargetCrossIndex targetCrossIndex) {
        return Lists.newArrayList(
                cutBySlice(slice, curve, c1, c2, targetCrossIndex),
                cutBySlice(slice, curve, c2, c1, targetCrossIndex)
        );
    }

    private static BezierCurve cutBySlice(BezierCurve slice,
                                          BezierCurve curve,
                                          Cross c1,
                                          Cross c2,
                                          TargetCrossIndex targetCrossIndex) {
        Preconditions.checkArgument(curve.isClosed());
        Preconditions.checkArgument(curve.pointsCount() > 1);

        BezierCurve res = new BezierCurve();
        res.setFillColor(curve.getFillPureColor(), false);
        res.setStrokeColor(curve.getStrokePureColor(), false);

        // Order matters: copyFromTarget requires an empty result and copyFromSlice requires at
        // least one segment already present. The slice part runs from c2 back to c1 so it joins
        // the target run's end to its start.
        copyFromTarget(curve, c1, c2, targetCrossIndex, res);
        copyFromSlice(slice, c2, c1, res);

        Preconditions.checkArgument(res.isClosed());

        return res;
    }

    /**
     * Copies the target's points from the segment holding c1 through the segment holding c2,
     * walking forward around the closed curve, then trims the first segment to begin at c1 and the
     * last to end at c2.
     */
    private static void copyFromTarget(BezierCurve curve,
                                       Cross c1,
                                       Cross c2,
                                       TargetCrossIndex targetCrossIndex,
                                       BezierCurve res) {
        Preconditions.checkArgument(curve.segmentsCount() >= 1);
        Preconditions.checkArgument(curve.isClosed());
        Preconditions.checkArgument(res.isEmpty());

        int firstPoint = curve.mPoints.indexOf(c1.targetSegment.start);
        int lastPoint = curve.mPoints.indexOf(c2.targetSegment.start);

        Preconditions.checkArgument(lastPoint >= 0);
        Preconditions.checkArgument(firstPoint >= 0);

        CubicSegment firstSegment = curve.segment(firstPoint);
        CubicSegment lastSegment = curve.segment(lastPoint);

        // When c2 lies on an earlier segment, or on the same segment at the same or an earlier
        // parameter, the run wraps past the curve's start, so lastPoint moves on by one full turn.
        // Example: 5 points, firstPoint 3, lastPoint 1 give lastPoint 6 and 6 - 3 + 2 = 5 copied
        // points. A NaN parameter on a shared segment matches neither branch.
        if ((firstPoint < lastPoint) ||
                (firstPoint == lastPoint && c1.targetParam < c2.targetParam)) {
            // ok
        } else if ((firstPoint > lastPoint) ||
                (firstPoint == lastPoint && c1.targetParam >= c2.targetParam)) {
            lastPoint += curve.pointsCount();
        } else {
            throw new AssertionError();
        }

        // Counts the start of each segment in the run plus the end point of the last one.
        int numberOfPoints = lastPoint - firstPoint + 2;
        Iterator<BezierPoint> iter = curve.closedPointsForward(firstPoint);
        res.addPoints(new BezierPoint(iter.next()));
        for (int i = 1; i < (numberOfPoints - 1); i++) {
            res.addPoints(iter.next().copy());
        }
        res.addPoints(new BezierPoint(iter.next()));

        Preconditions.checkArgument(res.segmentsCount() >= 1);

        CubicSegment firstResultSegment = res.segment(0);
        // Only the first point's position, its outgoing control and the next point's incoming
        // control change, leaving the part of the first segment from c1.targetParam on.
        CubicSegment cutFirst = sliceStart(firstResultSegment, c1.targetParam);
        res.getFirstPoint().set(cutFirst.start);
        res.getFirstPoint().mControl2.set(cutFirst.start.mControl2);
        res.mPoints.get(1).mControl1.set(cutFirst.end.mControl1);

        CubicSegment lastResultSegment = res.segment(res.segmentsCount() - 1);
        float paramCutLast;
        // With a single segment the first trim has already re-parameterized it, so c2's parameter
        // is remapped against c1's cut before the second trim.
        if (res.segmentsCount() > 1) {
            paramCutLast = c2.targetParam;
        } else {
            paramCutLast = BezierMath.paramCutStart(c2.targetParam, c1.targetParam);
        }
        CubicSegment cutLast = sliceEnd(lastResultSegment, paramCutLast);
        res.getLastPoint().set(cutLast.end);
        res.getLastPoint().mControl1.set(cutLast.end.mControl1);
        res.mPoints.get(res.mPoints.size() - 2).mControl2.set(cutLast.start.mControl2);

        // c1 and c2 are used up by this cut, so the index skips them; other crossings on the two
        // trimmed segments are rebound to the new first and last points.
        HashSet<Cross> setIgnore = Sets.newHashSet(c1, c2);

        targetCrossIndex.updateStarts(firstSegment, res.getFirstPoint(), c1.targetParam, setIgnore);
        targetCrossIndex.updateEnds(lastSegment, res.getLastPoint(), paramCutLast, setIgnore);
    }

    /**
     * Appends the slice's points strictly between the two crossings, closes the curve and sets the
     * four controls at the joins. Here c1 is where the target run ended and c2 where it began, so
     * walking from c1 to c2 may run against the slice's own direction.
     */
    private static void copyFromSlice(BezierCurve slice,
                                      Cross c1,
                                      Cross c2,
                                      BezierCurve res) {
        Preconditions.checkArgument(slice.segmentsCount() > 0);
        Preconditions.checkArgument(!slice.isClosed());
        Preconditions.checkArgument(res.segmentsCount() > 0);

        int size = res.mPoints.size();
        int lastIndex = size - 1;

        int firstPoint = slice.mPoints.indexOf(c1.sliceSegment.start);
        int lastPoint = slice.mPoints.indexOf(c2.sliceSegment.start);

        Preconditions.checkArgument(lastPoint >= 0);
        Preconditions.checkArgument(firstPoint >= 0);

        // Forward walk: firstPoint 1, lastPoint 3 adds points 2 and 3; backward walk: firstPoint
        // 3, lastPoint 1 adds points 3 and 2; a shared segment adds none.
        int middlePointsCount = Math.abs(lastPoint - firstPoint);

        // Walking the slice backwards turns each point's incoming control into its outgoing one,
        // so copied controls must be swapped.
        boolean needSwapContols;
        if ((firstPoint < lastPoint) ||
                (firstPoint == lastPoint && c1.sliceParam <= c2.sliceParam)) {
            needSwapContols = false;
        } else if ((firstPoint > lastPoint) ||
                (firstPoint == lastPoint && c1.sliceParam > c2.sliceParam)) {
            needSwapContols = true;
        } else {
            if (DEEP_ASSERTS) {
                throw new AssertionError();
            }
            needSwapContols = false;
        }

        Iterator<BezierPoint> iter = firstPoint < lastPoint ? slice.pointsForward(firstPoint + 1)
                : firstPoint > lastPoint ? slice.pointsBackward(firstPoint)
                : Collections.<BezierPoint>emptyIterator();

        for (int i = 0; i < middlePointsCount; i++) {
            BezierPoint point = iter.next().copy();
            if (needSwapContols) {
                swapControls(point);
            }
            res.addPoints(point);
        }

        res.setClosed(true);

        // Partial slice segments at each join: the piece of c1's segment on the walked side of c1
        // and the piece of c2's segment reaching c2. When both share a segment, one sub-segment
        // serves both ends; e.g. params 0.2 and 0.6 cut at 0.2, then at (0.6 - 0.2) / (1 - 0.2) =
        // 0.5 of the remainder.
        CubicSegment sliceStart;
        CubicSegment sliceEnd;
        if (firstPoint < lastPoint) {
            sliceStart = sliceStart(c1.sliceSegment, c1.sliceParam);
            sliceEnd = sliceEnd(c2.sliceSegment, c2.sliceParam);
        } else if (firstPoint > lastPoint) {
            sliceStart = sliceEnd(c1.sliceSegment, c1.sliceParam);
            sliceEnd = sliceStart(c2.sliceSegment, c2.sliceParam);
        } else {
            if (c1.sliceParam <= c2.sliceParam) {
                sliceStart = sliceStart(c1.sliceSegment, c1.sliceParam);
                sliceStart = sliceEnd(sliceStart, (c2.sliceParam - c1.sliceParam) / (1f - c1.sliceParam));
                sliceEnd = sliceStart;
            } else {
                sliceStart = sliceStart(c2.sliceSegment, c2.sliceParam);
                sliceStart = sliceEnd(sliceStart, (c1.sliceParam - c2.sliceParam) / (1f - c2.sliceParam));
                sliceEnd = sliceStart;
            }
        }

        // lastIndex is the target run's final point and size the first appended slice point; in
        // the swapped case each partial segment is traversed from its end to its start, so the
        // end's control feeds the earlier join point.
        if (needSwapContols) {
            assignCoordinates(res.getPointByIndex(lastIndex).mControl2, sliceStart.end.mControl1);
            assignCoordinates(res.getPointByIndex(size).mControl1, sliceStart.start.mControl2);
            assignCoordinates(res.getLastPoint().mControl2, sliceEnd.end.mControl1);
            assignCoordinates(res.getFirstPoint().mControl1, sliceEnd.start.mControl2);
        } else {
            assignCoordinates(res.getPointByIndex(lastIndex).mControl2, sliceStart.start.mControl2);
            assignCoordinates(res.getPointByIndex(size).mControl1, sliceStart.end.mControl1);
            assignCoordinates(res.getLastPoint().mControl2, sliceEnd.start.mControl2);
            assignCoordinates(res.getFirstPoint().mControl1, sliceEnd.end.mControl1);
        }
    }

    /**
     * Returns the part of segment from cutParam to its end: the new start sits at
     * pointAt(cutParam), the end keeps its position, and both new inner controls come from nested
     * BezierMath.between interpolations by cutParam.
     */
    private static CubicSegment sliceStart(CubicSegment segment, float cutParam) {
        BezierMath.checkCurveParameter(cutParam);

        BezierPoint sliceStart = new BezierPoint(segment.pointAt(cutParam));
        BezierPoint sliceEnd = new BezierPoint(segment.end);

        PointF sliceEndControl1 = BezierMath.between(segment.end.mControl1, segment.end, cutParam);
        sliceEnd.mControl1 = new BezierControl(sliceEnd, sliceEndControl1.x, sliceEndControl1.y);

        PointF sliceStartControl2 = BezierMath.between(
                BezierMath.between(segment.start.mControl2, segment.end.mControl1, cutParam),
                sliceEndControl1,
                cutParam
        );
        sliceStart.mControl2 = new BezierControl(sliceStart, sliceStartControl2.x, sliceStartControl2.y);

        return new CubicSegment(sliceStart, sliceEnd);
    }

    /**
     * Mirror of sliceStart: keeps the part from the segment's start up to cutParam, moving the end
     * to pointAt(cutParam).
     */
    private static CubicSegment sliceEnd(CubicSegment segment, float cutParam) {
        BezierMath.checkCurveParameter(cutParam);

        BezierPoint sliceStart = new BezierPoint(segment.start);
        BezierPoint sliceEnd = new BezierPoint(segment.pointAt(cutParam));

        PointF sliceStartControl2 = BezierMath.between(sliceStart, segment.start.mControl2, cutParam);
        sliceStart.mControl2 = new BezierControl(sliceStart, sliceStartControl2.x, sliceStartControl2.y);

        PointF sliceEndControl1 = BezierMath.between(
                sliceStartControl2,
                BezierMath.between(segment.start.mControl2, segment.end.mControl1, cutParam),
                cutParam
        );
        sliceEnd.mControl1 = new BezierControl(sliceEnd, sliceEndControl1.x, sliceEndControl1.y);

        return new CubicSegment(sliceStart, sliceEnd);
    }

    /**
     * Finds the first piece whose points contain c1's current target-segment start and removes it
     * so the caller can add its two halves in its place; throws NoSuchElementException when no
     * piece holds it.
     */
    private static BezierCurve pullTarget(List<BezierCurve> curves, Cross c1, Cross c2) {
        Iterator<BezierCurve> iter = curves.iterator();
        while (iter.hasNext()) {
            BezierCurve curve = iter.next();
            if (curve.mPoints.contains(c1.targetSegment.start)) {
                iter.remove();
                return curve;
            }
        }
        throw new NoSuchElementException();
    }

    /**
     * Copies only the x and y fields, leaving any other state of dst unchanged.
     */
    private static void assignCoordinates(DraggablePoint dst, DraggablePoint src) {
        dst.x = src.x;
        dst.y = src.y;
    }

    private static void swapControls(BezierPoint point) {
        float rx = point.mControl1.x;
        float ry = point.mControl1.y;
        point.mControl1.x = point.mControl2.x;
        point.mControl1.y = point.mControl2.y;
        point.mControl2.x = rx;
        point.mControl2.y = ry;
    }

}
