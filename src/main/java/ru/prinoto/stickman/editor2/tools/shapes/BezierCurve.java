/*
 * Models an editable cubic Bézier outline as an ordered list of anchor points, each carrying an
 * incoming control (mControl1) and an outgoing control (mControl2), optionally closed back to the
 * first point. Every edit (matrix transforms, dragging an interactive point on a segment, finger
 * moves, splitting, breaking, deleting, smoothing) changes the shared mPoints list or its
 * controls, and most edits then call updatePath to rebuild mPath from consecutive point pairs.
 * Touch handling runs through catchCurve, which finds a segment near the touch and returns a
 * handler; moveHandler then routes drags of that handler into updateSegment. Segment and point
 * iterators, id lookup, color and opacity helpers and static factories for lines, rectangles and
 * ovals sit on top of the same list.
 */
package ru.prinoto.stickman.editor2.tools.shapes;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.PointF;
import android.util.Pair;

import androidx.core.graphics.ColorUtils;

import com.google.common.base.Optional;
import com.google.common.collect.Iterables;

import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.NoSuchElementException;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import ru.prinoto.stickman.editor2.tools.BezierTool;
import ru.prinoto.stickman.editor2.tools.drawers.BezierCurveDrawer;
import ru.prinoto.stickman.editor2.tools.points.BezierControl;
import ru.prinoto.stickman.editor2.tools.points.BezierPoint;
import ru.prinoto.stickman.editor2.tools.points.DraggablePoint;
import ru.prinoto.stickman.editor2.tools.points.InteractiveUpdatePoint;
import ru.prinoto.stickman.editor2.tools.points.PointHandler;

import static com.google.common.base.Preconditions.checkArgument;
import static com.google.common.base.Preconditions.checkState;

public class BezierCurve extends Shape {

    /**
     * Maximum distance between a touch and a segment for catchCurve to grab that segment; scale
     * also subtracts it from the box size when deciding whether shrinking is allowed.
     */
    private static final float CURVE_CATCH_PRECISION = 40;

    //TODO move to styles
    private int mControlsColor = Color.DKGRAY;

    /**
     * Takes the default colors and stroke width from BezierTool and builds the path, which for an
     * empty list only resets it and refreshes the bounding box.
     */
    public BezierCurve() {
        mFillColor = BezierTool.DEFAULT_FILL_COLOR;
        mStrokeColor = BezierTool.DEFAULT_STROKE_COLOR;
        mStrokeWidth = BezierTool.DEFAULT_STROKE_WIDTH;

        updatePath(true);
    }

    public BezierCurve(int fillColor, int strokeColor, float strokeWidth) {
        mFillColor = fillColor;
        mStrokeColor = strokeColor;
        mStrokeWidth = strokeWidth;

        updatePath(true);
    }

    public BezierCurve(BezierCurve anotherCurve) {
        setCurve(anotherCurve);
    }

    /**
     * Replaces this curve's content with copies of the other curve's points, colors, controls
     * color and closed flag; each copy goes through addPoints so its control points are ensured
     * before the path and handlers are rebuilt.
     */
    void setCurve(BezierCurve anotherCurve) {
        clear();
        for (int i = 0; i < anotherCurve.mPoints.size(); i++) {
            addPoints(new BezierPoint(anotherCurve.mPoints.get(i)));
        }
        mStrokeColor = anotherCurve.mStrokeColor;
        mFillColor = anotherCurve.mFillColor;
        mControlsColor = anotherCurve.mControlsColor;
        mIsClosed = anotherCurve.mIsClosed;

        updatePath(true);
        updateHandlers();
    }

    /**
     * Also reopens the curve, so a cleared curve that is refilled starts as an open one.
     */
    @Override
    public void clear() {
        super.clear();
        mIsClosed = false;
    }

    /**
     * Each point gets ensureControlPoints before it is stored, since updatePath reads mControl1
     * and mControl2 of every point.
     */
    public void addPoints(BezierPoint... points) {
        for (BezierPoint p : points) {
            p.ensureControlPoints();
            mPoints.add(p);
        }
    }

    /**
     * Builds mPath as one moveTo to the first point followed by one cubicTo per segment, using the
     * start point's outgoing control and the end point's incoming control; a closed curve adds a
     * final segment from the last point back to the first.
     */
    @Override
    public Path updatePath(boolean updateBB) {
        mPath.reset();

        // With no points the path stays reset and the bounding box is left as it was.
        if (mPoints.size() == 0) {
            return mPath;
        }

        BezierPoint currentM = mPoints.get(0);
        mPath.moveTo(currentM.x, currentM.y);

        int i = 0;
        while (i < mPoints.size() - 1) {
            BezierPoint one = mPoints.get(i);
            BezierPoint two = mPoints.get(i + 1);

            BezierControl ctrlOne = one.mControl2;
            BezierControl ctrlTwo = two.mControl1;

            mPath.cubicTo(ctrlOne.x, ctrlOne.y, ctrlTwo.x, ctrlTwo.y, two.x, two.y);
            i++;
        }

        // For a closed curve with one point this adds a segment from that point to itself.
        if (isClosed()) {
            BezierPoint one = mPoints.get(mPoints.size() - 1);
            BezierPoint two = mPoints.get(0);

            BezierControl ctrlOne = one.mControl2;
            BezierControl ctrlTwo = two.mControl1;

            mPath.cubicTo(ctrlOne.x, ctrlOne.y, ctrlTwo.x, ctrlTwo.y, two.x, two.y);
        }

        // Transform methods pass false here, so the bounding box keeps its old size until some
        // caller asks for a refresh.
        if (updateBB) {
            mBb.update();
        }

        return mPath;
    }

    /**
     * Tests only the bounding box, so a touch inside the box but away from the drawn outline still
     * counts.
     */
    @Override
    public boolean containsQuick(float x, float y) {
        return mBb.contains(x, y);
    }

    /**
     * Each transform loads mOpsMatrix and calls mapPoints, then rebuilds the path without
     * refreshing the bounding box, so later rotations and scales use the old box centre.
     */
    public void transform(Matrix matrix) {
        mOpsMatrix.set(matrix);
        mapPoints();
        updatePath(false);
    }

    @Override
    public void shiftBy(float dx, float dy) {
        mOpsMatrix.setTranslate(dx, dy);
        mapPoints();
        updatePath(false);
    }

    /**
     * Rotates around the current bounding box centre.
     */
    @Override
    public void rotate(float angle) {
        mOpsMatrix.setRotate(angle, mBb.getCentre().x, mBb.getCentre().y);
        mapPoints();
        updatePath(false);
    }

    /**
     * Shrinking is ignored on an axis whose box size is below 65 (40 plus 25): a box 60 wide with
     * sx 0.5 keeps sx 1, while growth is always applied.
     */
    @Override
    public void scale(float sx, float sy) {
        // we never allow to make a curve trivial
        sx = sx < 1 && (mBb.getWidth() - CURVE_CATCH_PRECISION) < 25 ? 1 : sx;
        sy = sy < 1 && (mBb.getHeight() - CURVE_CATCH_PRECISION) < 25 ? 1 : sy;

        // postScale multiplies onto the existing matrix, so resetting first keeps an earlier
        // translation or rotation from being applied again.
        mOpsMatrix.reset();
        mOpsMatrix.postScale(sx, sy, mBb.getCentre().x, mBb.getCentre().y);
        mapPoints();
        updatePath(false);
    }

    /**
     * Uniform scale around the box centre, without the minimum-size guard of the two-factor
     * version.
     */
    public void scale(float sx) {
        mOpsMatrix.reset();
        mOpsMatrix.postScale(sx, sx, mBb.getCentre().x, mBb.getCentre().y);
        mapPoints();
        updatePath(false);
    }

    /**
     * Scales around a caller-given centre, also without the minimum-size guard.
     */
    public void scale(float sx, float sy, PointF center) {
        mOpsMatrix.reset();
        mOpsMatrix.postScale(sx, sy, center.x, center.y);
        mapPoints();
        updatePath(false);
    }

    // WARNING! always make sure to free the result
    // we return a handler for a updating point that has to be added
    // to canvas
    @Nullable
    public PointHandler catchCurve(PointF touchPoint) {
        // Segments are checked in order and the first one within CURVE_CATCH_PRECISION decides the
        // result: a hit whose parameter lies outside 0.1 to 0.9 returns null without trying later
        // segments.
        for(CubicSegment segment : segments()) {
            PointF cntrl1 = segment.start.mControl2;
            PointF cntrl2 = segment.end.mControl1;
            Pair<Float,Float> precResult = BezierMath.distance(touchPoint, segment.start, cntrl1,
                    cntrl2, segment.end);

            if (precResult.first <= CURVE_CATCH_PRECISION) {
                // always ensure a element that is considered to catch curve
                // is not near the edges of a curve
                PointF point = BezierMath.bezier(segment.start, cntrl1, cntrl2, segment.end, precResult.second);
                // Restricting t to this range also keeps holdPoint away from 0 and 1, where the
                // divisors in updateSegment become zero.
                if (precResult.second > 0.1 && precResult.second < 0.9) {
                    return new InteractiveUpdatePoint(point, segment, precResult.second).mHandler;
                } else {
                    return null;
                }
            }
        }

        return null;
    }

    /**
     * An open curve of n points yields n minus 1 segments and a closed one yields n, the last
     * wrapping to point 0; with no points neither case yields anything.
     */
    public Iterator<CubicSegment> segmentIterator() {
        return new Iterator<CubicSegment>() {

            private int i = 0;

            @Override
            public boolean hasNext() {
                if (BezierCurve.this.isClosed()) {
                    return i < mPoints.size();
                }
                return i < mPoints.size() - 1;
            }

            @Override
            public CubicSegment next() {
                if (! hasNext()) {
                    throw new NoSuchElementException();
                }

                BezierPoint one = mPoints.get(i);
                // The modulo only matters on the closing segment of a closed curve, turning index
                // n into 0.
                BezierPoint two = mPoints.get((i + 1) % mPoints.size());
                i++;
                return new CubicSegment(one, two);
            }
        };
    }

    /**
     * Each iteration of the returned Iterable starts a fresh iterator, so it can be looped over
     * repeatedly.
     */
    public Iterable<CubicSegment> segments() {
        return this::segmentIterator;
    }

    /**
     * Uses the same wrapping as the iterator; an index at or past segmentsCount throws
     * NoSuchElementException.
     */
    public CubicSegment segment(int i) {
        if (i >= segmentsCount()) {
            throw new NoSuchElementException();
        }
        return new CubicSegment(mPoints.get(i), mPoints.get((i + 1) % mPoints.size()));
    }

    public int segmentsCount() {
        return isClosed() ? mPoints.size() : mPoints.size() - 1;
    }

    public int pointsCount() {
        return mPoints.size();
    }

    /**
     * Cycles through the points forever, wrapping by modulo, so the caller has to stop on its own;
     * the curve must be closed or an IllegalArgumentException is thrown.
     */
    public Iterator<BezierPoint> closedPointsForward(int start) {
        checkArgument(isClosed());

        return new PointIterator(start) {

            @Override
            int nextIdx() {
                checkArgument(idx >= 0);
                int next = idx % mPoints.size();
                idx++;
                return next;
            }

            @Override
            public boolean hasNext() {
                return true;
            }
        };
    }

    /**
     * Yields points from start through the last point, with no wrapping even on a closed curve.
     */
    public Iterator<BezierPoint> pointsForward(int start) {
        return new PointIterator(start) {

            @Override
            int nextIdx() {
                return idx++;
            }

            @Override
            public boolean hasNext() {
                return idx <= pointsCount() - 1;
            }
        };
    }

    /**
     * Yields points from start down to index 0, again without wrapping.
     */
    public Iterator<BezierPoint> pointsBackward(int start) {
        return new PointIterator(start) {

            @Override
            int nextIdx() {
                return idx--;
            }

            @Override
            public boolean hasNext() {
                return idx >= 0;
            }
        };
    }

    @Override
    public void moveHandler(PointHandler handler, float xShift, float yShift) {
        if (handler.getPoint().getType() == DraggablePoint.TYPE.INTERACTIVE) {
            // The drag is scaled to 60 percent before it reaches the segment controls, so the
            // touched spot moves slower than the finger.
            updateSegment((InteractiveUpdatePoint) handler.getPoint(), xShift * 0.6f, yShift * 0.6f);
            updatePath(false);
        } else {
            super.moveHandler(handler, xShift, yShift);
        }
    }

    // experimental finger movement algorithm
    public void fingerMoveHandler(PointHandler handler, float xShift, float yShift) {
        // Finger moves apply only to closed curves and only to anchor points of type BEZIER; other
        // handlers are ignored here.
        if (!isClosed()) {
            return;
        }

        // we can change point anchors
        if (handler.getPoint().getType() == DraggablePoint.TYPE.BEZIER) {
            fingerMove(handler.getPoint(), xShift, yShift);
        }
    }

    /**
     * Moves the touched point by the full shift and the points on both sides of it by a decaying
     * share, walking outward by up to half the point count.
     */
    private void fingerMove(DraggablePoint point, float xShift, float yShift) {
        checkState(isClosed());
        checkState(!mPoints.isEmpty());

        checkArgument(mPoints.contains(point));

        // With 4 points the depth is 2: the neighbours at distance 1 move by powDecay(2, 1) and
        // the opposite point at distance 2 gets a factor of 0.
        int maxDepth = fingerUpdateDepth();
        int touchedPointIdx = mPoints.indexOf(point);
        for (int i=0; i<=maxDepth; i++) {
            if (i == 0) {
                shiftPoint(point, xShift, yShift);
                continue;
            }

            Float decayFactor = powDecay(maxDepth, i); // TODO cache

            // Adding the list size before the modulo keeps the index non-negative when walking
            // backwards past point 0.
            BezierPoint next = mPoints.get((mPoints.size() + touchedPointIdx + i) % mPoints.size());
            BezierPoint prev = mPoints.get((mPoints.size() + touchedPointIdx - i) % mPoints.size());

            shiftPoint(next, xShift * decayFactor, yShift * decayFactor);
            shiftPoint(prev, xShift * decayFactor, yShift * decayFactor);
        }
    }

    // TODO cache
    private int fingerUpdateDepth() {
        // Returns half the point count rounded down: 6 points give 3, 7 points give 3.
        checkState(isClosed());
        checkState(!mPoints.isEmpty());

        int total = mPoints.size();

        if (total % 2 == 0) {
            return total / 2;
        } else {
            return (total - 1) / 2;
        }
    }

    /**
     * Raises (distance minus total) divided by total to the sixth power, which falls from near 1
     * for close neighbours to 0 at the full depth; total 2 and distance 1 give 0.5 to the sixth,
     * about 0.016.
     */
    private static float powDecay(int total, int absDistFromCentral) {
        checkArgument(total > 0);
        checkArgument(absDistFromCentral > 0);
        checkArgument(absDistFromCentral <= total);

        // maybe some states are somewhat slowly ? need to try (0.3)^x decay
        float normalized = (absDistFromCentral - total) / (float)total;
        // The even power makes the negative normalized value positive.
        return normalized * normalized * normalized * normalized * normalized * normalized;
    }

    // if we reached the border of the curve section, we want the point to move at least
    // 15% of shift distance
    private void updateSegment(InteractiveUpdatePoint updatePoint, float xShift, float yShift) {
        // Moves the two inner controls of the held segment so the curve point at holdPoint follows
        // the shift, then moves the interactive point by the same amount.
        CubicSegment segment = updatePoint.segment;

        // holdPoint is the parameter of the grabbed spot on the segment, between 0.1 and 0.9 when
        // it comes from catchCurve.
        float holdPoint = updatePoint.holdPoint;
        float oneMinusT = 1 - holdPoint;

        float t = holdPoint;
        // t splits the shift between the two controls: below 1/6 only the start control moves,
        // above 1/1.2 only the end control moves, otherwise the split is by holdPoint itself.
        if (holdPoint < 1/6f) {
            t = 0;
        } else if (holdPoint > 1/1.2f) {
            t = 1;
        }

        // The divisors are the cubic weights of the two inner controls at holdPoint, so each
        // control contributes exactly its share of the shift; at holdPoint 0.5 both factors are
        // 0.5 divided by 0.375, about 1.33, and the curve point moves by the full shift.
        float ktStart = (1 - t) / (holdPoint * 3 * oneMinusT * oneMinusT);
        float ktEnd = t / (oneMinusT * 3 * holdPoint * holdPoint);

        PointF newStart = new PointF(segment.start.mControl2.x + xShift * ktStart,
                segment.start.mControl2.y + yShift * ktStart);

        PointF newEnd = new PointF(segment.end.mControl1.x + xShift * ktEnd,
                segment.end.mControl1.y + yShift * ktEnd);

        // Both controls are changed in place, so the points at either end of the segment see the
        // new values.
        segment.start.mControl2.set(newStart);
        segment.end.mControl1.set(newEnd);

        // also update touch point
        updatePoint.x += xShift;
        // Keeps the handler under the finger so the next drag starts from the moved spot.
        updatePoint.y += yShift;
    }

    //
    // Methods common for all points
    // ============================================================================

    public boolean isClosed() {
        return mIsClosed;
    }

    /**
     * Rebuilds the path so the closing segment appears or disappears, without refreshing the
     * bounding box.
     */
    public void setClosed(boolean closed) {
        mIsClosed = closed;
        updatePath(false);
    }

    /**
     * Wraps from the first point to the last only when closed; a one-point curve has no previous
     * point.
     */
    @Nullable
    public BezierPoint getPreviousPoint(BezierPoint check) {
        if (mPoints.size() == 1) {
            return null;
        }

        int idx = mPoints.indexOf(check);
        if (idx == 0) {
            if (mIsClosed) {
                return mPoints.get(mPoints.size() - 1);
            } else {
                return null;
            }
        }
        return mPoints.get(idx - 1);
    }

    /**
     * Wraps from the last point to the first only when closed; a one-point curve has no next
     * point.
     */
    @Nullable
    public BezierPoint getNextPoint(BezierPoint check) {
        if (mPoints.size() == 1) {
            return null;
        }

        int idx = mPoints.indexOf(check);
        if (idx == mPoints.size() - 1) {
            if (mIsClosed) {
                return mPoints.get(0);
            } else {
                return null;
            }
        }
        return mPoints.get(idx + 1);
    }

    public boolean undo() {
        return true;
    }

    /**
     * Starts from a default curve and then overwrites its points with copies and its colors,
     * controls color, stroke width and closed flag with this curve's values before rebuilding path
     * and handlers.
     */
    public BezierCurve copy() {
        BezierCurve newCurve = new BezierCurve();
        for (int i=0; i<mPoints.size(); i++) {
            newCurve.mPoints.add(new BezierPoint(mPoints.get(i)));
        }
        newCurve.mStrokeColor = mStrokeColor;
        newCurve.mFillColor = mFillColor;
        newCurve.mControlsColor = mControlsColor;
        newCurve.mStrokeWidth = mStrokeWidth;
        newCurve.mIsClosed = mIsClosed;
        newCurve.updatePath(true);
        newCurve.updateHandlers();
        return newCurve;
    }

    /**
     * Measures the touch against every segment, including the closing one, and keeps the segment
     * with the smallest distance; on equal distances the earlier segment wins.
     */
    @Nullable
    public Position findClosestPosition(PointF touch) {

        CubicSegment closestSegment = null;
        PointF closestPoint = null;
        float t = 0;
        float minDistance = Float.MAX_VALUE;

        int i = 0;
        while (i < mPoints.size() - 1) {
            BezierPoint one = mPoints.get(i);
            BezierPoint two = mPoints.get(i + 1);

            BezierControl ctrlOne = one.mControl2;
            BezierControl ctrlTwo = two.mControl1;

            Pair<Float, Float> distanceResult = BezierMath.distance(touch, one, ctrlOne, ctrlTwo, two);
            if (distanceResult.first < minDistance) {
                minDistance = distanceResult.first;
                t = distanceResult.second;
                closestSegment = new CubicSegment(one, two);
                closestPoint = BezierMath.bezier(one, ctrlOne, ctrlTwo, two, t);
            }
            
            i++;
        }

        if (isClosed()) {
            BezierPoint one = mPoints.get(mPoints.size() - 1);
            BezierPoint two = mPoints.get(0);

            BezierControl ctrlOne = one.mControl2;
            BezierControl ctrlTwo = two.mControl1;

            Pair<Float, Float> distanceResult = BezierMath.distance(touch, one, ctrlOne, ctrlTwo, two);
            if (distanceResult.first < minDistance) {
                minDistance = distanceResult.first;
                t = distanceResult.second;
                closestSegment = new CubicSegment(one, two);
                closestPoint = BezierMath.bezier(one, ctrlOne, ctrlTwo, two, t);
            }
        }

        // Both stay null only when there was no segment to measure, such as an open curve with
        // fewer than two points.
        if (closestSegment == null || closestPoint == null) {
            return null;
        }

        return new Position(closestSegment, closestPoint, t);
    }
    
    /**
     * Splits one segment at parameter t by inserting a new anchor on it, keeping the shape
     * unchanged; the path is not rebuilt here.
     */
    public void splitAt(CubicSegment segment, float t) {
        if (mPoints.size() < 2) {
            return;
        }
        // break current curve
        PointF oldStart = segment.start;
        // The segment's four defining points, as used by updatePath: start, start's outgoing
        // control, end's incoming control, end.
        PointF oldC1 = segment.start.mControl2;
        PointF oldC2 = segment.end.mControl1;
        PointF oldEnd = segment.end;
        PointF dot = BezierMath.bezier(oldStart, oldC1, oldC2, oldEnd, t);
        // Points between consecutive defining points, then between those, as in de Casteljau
        // subdivision: the outer two become the shortened controls of the old ends and the inner
        // two become the new anchor's controls.
        PointF newStartControlPoint = BezierMath.between(oldStart, oldC1, t);
        PointF newC1 = BezierMath.between(oldC1, oldC2, t);
        PointF newEndControlPoint = BezierMath.between(oldC2, oldEnd, t);
        PointF newC2 = BezierMath.between(newStartControlPoint, newC1, t);
        PointF newC3 = BezierMath.between(newC1, newEndControlPoint, t);

        // The new anchor takes an id one above the largest id in use.
        BezierPoint newDot = new BezierPoint(nextPointId(), dot, false);
        newDot.mControl1 = new BezierControl(newDot, newC2.x, newC2.y);
        newDot.mControl2 = new BezierControl(newDot, newC3.x, newC3.y);

        // Fresh control objects replace the old ones, so earlier references to the previous
        // controls no longer affect the curve.
        segment.start.mControl2 = new BezierControl(segment.start, newStartControlPoint.x, newStartControlPoint.y);
        segment.end.mControl1 = new BezierControl(segment.end, newEndControlPoint.x, newEndControlPoint.y);

        // add
        int oldIdx = mPoints.indexOf(segment.end);
        // Inserting just before the segment's end keeps the new point between start and end; for
        // the closing segment the end is point 0, so the new point goes first in the list.
        mPoints.add(oldIdx, newDot);
    }

    /**
     * Opens a closed curve at the given point: the list is rotated so that point comes first, and
     * a duplicate with the same controls is appended at the end to carry the former closing
     * segment.
     */
    private void breakAt(@Nonnull BezierPoint pointToBreak) {
        int idx = mPoints.indexOf(pointToBreak);
        checkState(idx >= 0);
        // A loop A B C D broken at C becomes C D A B, and the appended copy of C makes it C D A B
        // C once opened.
        Collections.rotate(mPoints, -idx);

        checkState(mPoints.iterator().next() == pointToBreak);

        BezierPoint addedPoint = new BezierPoint(nextPointId(), pointToBreak, true);
        mPoints.add(addedPoint);
        addedPoint.mControl1.set(pointToBreak.mControl1);
        addedPoint.mControl2.set(pointToBreak.mControl2);

        // setClosed rebuilds the path without the box, so the following call refreshes the
        // bounding box as well.
        setClosed(false);
        updatePath(true);
    }

    //
    // Drawing
    // ========================================================================================
    @Override
    public void draw(Canvas c) {
        // All rendering goes through BezierCurveDrawer with this curve and the canvas.
        BezierCurveDrawer.drawPath(this, c);
    }

    public boolean isEmpty() {
        return mPoints.size() == 0;
    }

    /**
     * Fewer than two points means an open curve has no segment to draw.
     */
    public boolean isTrivial() {
        return mPoints.size() < 2;
    }

    @Nullable
    public BezierPoint getFirstPoint() {
        if (isEmpty()) {
            return null;
        }

        return mPoints.get(0);
    }

    @Nullable
    public BezierPoint getLastPoint() {
        if (isEmpty()) {
            return null;
        }

         return mPoints.get(mPoints.size() - 1);
    }

    /**
     * Returns the live list, so changes made by the caller affect this curve directly.
     */
    public List<BezierPoint> getPoints() {
        return mPoints;
    }

    /**
     * On a closed curve the index wraps, so index 5 on four points gives point 1; an open curve
     * uses the index unchanged.
     */
    public BezierPoint getPointByIndex(int idx) {
        int i = isClosed() ? (idx % mPoints.size()) : idx;
        return mPoints.get(i);
    }

    /**
     * Builds a closed four-point outline in the order top-left, top-right, bottom-right,
     * bottom-left, with ids 1 to 4 taken one by one as the list grows.
     */
    public static BezierCurve makeRectangle(float left, float top, float width, float height) {
        // TODO: add new shape button, so undo could restore it
        BezierCurve newCurve = new BezierCurve();
        newCurve.mPoints.add(new BezierPoint(newCurve.nextPointId(), left, top));
        newCurve.mPoints.add(new BezierPoint(newCurve.nextPointId(), left + width, top));
        newCurve.mPoints.add(new BezierPoint(newCurve.nextPointId(), left + width, top + height));
        newCurve.mPoints.add(new BezierPoint(newCurve.nextPointId(), left, top + height));
        newCurve.updatePath(true);
        newCurve.setClosed(true);

        return newCurve;
    }

    /**
     * Builds a closed loop of three anchors where the first and third share the top position and
     * the middle one sits edgeSize below; the controls stick out by half of edgeSize to the right
     * and left so the two halves bulge on either side.
     */
    public static BezierCurve makeOval(float left, float top, float edgeSize) {
        // TODO: add new shape button, so undo could restore it
        BezierCurve newCurve = new BezierCurve();

        BezierPoint firstPoint = new BezierPoint(newCurve.nextPointId(), left, top);
        firstPoint.mControl2 = new BezierControl(firstPoint, left + edgeSize / 2, top);

        BezierPoint secondPoint = new BezierPoint(newCurve.nextPointId(), left, top + edgeSize);
        secondPoint.mControl2 = new BezierControl(secondPoint, left - edgeSize / 2, top + edgeSize);
        secondPoint.mControl1 = new BezierControl(secondPoint, left + edgeSize / 2, top + edgeSize);

        BezierPoint thirdPoint = new BezierPoint(newCurve.nextPointId(), left, top);
        thirdPoint.mControl1 = new BezierControl(thirdPoint, left - edgeSize / 2, top);

        newCurve.mPoints.add(firstPoint);
        newCurve.mPoints.add(secondPoint);
        newCurve.mPoints.add(thirdPoint);

        // TODO bb
        newCurve.updatePath(true);
        newCurve.setClosed(true);

        return newCurve;
    }

    /**
     * An open curve of two points with ids 1 and 2, left with the controls the BezierPoint
     * constructor gives them.
     */
    public static BezierCurve makeLine(float startx, float starty, float endx, float endy) {
        BezierCurve curve = new BezierCurve();
        BezierPoint start = new BezierPoint(curve.nextPointId(), startx, starty);
        BezierPoint end = new BezierPoint(curve.nextPointId(), endx, endy);
        curve.mPoints.add(start);
        curve.mPoints.add(end);
        curve.updatePath(true);

        return curve;
    }

    /**
     * With 8 points the first loop keeps points 0 and 3, with offset ending at 6, and the tail
     * adds points 6 and 7, giving 0, 3, 6, 7; point 3 takes the positions of points 2 and 4 as its
     * controls.
     */
    public void smooth() {
        List<BezierPoint> newPoints = new LinkedList<>();

        mPath.reset();
        BezierPoint first = mPoints.get(0);
        mPath.moveTo(first.x, first.y);
        int offset = 0;
        // Keeps every third point, stopping four short of the end, and uses its raw neighbours as
        // its controls. The tail loop then appends the points from offset through the last one.
        for (int i=0; i<mPoints.size() - 4; i+=3) {
            // index following the last kept point
            offset = i + 3;
            BezierPoint newPoint = mPoints.get(i);
            // Kept points are marked NO, and the ends are marked again after the list is rebuilt.
            newPoint.mProp = BezierPoint.PROP.NO;
            newPoints.add(newPoint);
            if (i != 0) {
                BezierPoint prev = mPoints.get(i - 1);
                newPoint.mControl1.set(prev.x, prev.y);
            }
            if (i != (mPoints.size() - 1)) {
                BezierPoint next = mPoints.get(i + 1);
                newPoint.mControl2.set(next.x, next.y);
            }
        }

        // When the list has five points or fewer the first loop does not run, offset stays 0, and
        // every point is kept.
        for (int i=mPoints.size() - offset; i>0; i--) {
            newPoints.add(mPoints.get(mPoints.size()-i));
        }

        // The curve now holds a new linked list; a list obtained earlier from getPoints no longer
        // reflects it.
        mPoints = newPoints;

        mPoints.get(0).mProp = BezierPoint.PROP.START;
        mPoints.get(mPoints.size() - 1).mProp = BezierPoint.PROP.END;
    }

    /**
     * Compares the area of a freshly made bounding box with 9, so a box of 2 by 4 counts as too
     * small.
     */
    public boolean tooSmall() {
        BoundingBox bb = makeBoundingBox(false);
        return bb.getHeight() * bb.getWidth() < 9;
    }

    /**
     * With saveOpacity the current alpha is kept: a fill of 0x80FF0000 set to blue stays at alpha
     * 128.
     */
    public void setFillColor(int color, boolean saveOpacity) {
        if (saveOpacity) {
            this.mFillColor = ColorUtils.setAlphaComponent(color, this.getFillOpacity());
        } else {
            this.mFillColor = color;
        }
    }

    public void setStrokeColor(int color, boolean saveOpacity) {
        if (saveOpacity) {
            this.mStrokeColor = ColorUtils.setAlphaComponent(color, this.getStrokeOpacity());
        } else {
            this.mStrokeColor = color;
        }
    }

    /**
     * Opacity is the top byte of the color; 0x80FF0000 gives 128.
     */
    public int getFillOpacity() {
        return (this.mFillColor >> 24) & 0xFF;
    }

    public int getStrokeOpacity() {
        return (this.mStrokeColor >> 24) & 0xFF;
    }

    /**
     * Forces the alpha byte to 255 and keeps the color channels, so 0x80FF0000 gives 0xFFFF0000.
     */
    public int getFillPureColor() {
        return this.mFillColor | 0xFF000000;
    }

    public int getStrokePureColor() {
        return this.mStrokeColor | 0xFF000000;
    }

    /**
     * Scans all points for the largest id and adds one, so ids {1, 5} give 6 and an empty curve
     * starts at 1.
     */
    public int nextPointId() {
        if (isEmpty()) {
            return 1;
        } else {
            return Collections.max(mPoints, (o1, o2) -> Integer.compare(o1.mId, o2.mId)).mId + 1;
        }
    }

    public Optional<BezierPoint> getPointById(int id) {
        return Iterables.tryFind(mPoints, x -> x.mId == id);
    }

    /**
     * Rebuilds the path and bounding box after removal; the neighbours keep their controls as they
     * were.
     */
    public boolean deletePointById(int id) {
        Optional<BezierPoint> pointOptional = getPointById(id);
        if (pointOptional.isPresent()) {
            mPoints.remove(pointOptional.get());
            updatePath(true);
            // TODO recompute position for free controls
            return true;
        }
        return false;
    }

    /**
     * Only a closed curve can be broken; otherwise, or when no point has that id, nothing changes
     * and false is returned.
     */
    public boolean breakPointById(int id) {
        Optional<BezierPoint> pointOptional = getPointById(id);
        if (isClosed() && pointOptional.isPresent()) {
            breakAt(pointOptional.get());
            return true;
        } else {
            return false;
        }
    }

    /**
     * Base for the point iterators: subclasses decide the order in nextIdx and when to stop in
     * hasNext, while next reads the point at that index.
     */
    private abstract class PointIterator implements Iterator<BezierPoint> {
        int idx;

        /**
         * The start index must lie within the current point count, so an empty curve cannot have a
         * point iterator.
         */
        public PointIterator(int start) {
            checkArgument(start >= 0 && start < pointsCount());
            idx = start;
        }

        @Override
        public BezierPoint next() {
            if (!hasNext()) {
                throw new NoSuchElementException();
            }

            return mPoints.get(nextIdx());
        }

        abstract int nextIdx();
    }

    /**
     * A spot on the curve given by its segment, its coordinates and the parameter t.
     */
    public static class Position {
        public final CubicSegment segment;
        public final PointF point;
        public final float t;

        public Position(CubicSegment segment, PointF point, float t) {
            // t is validated by BezierMath before any field is set.
            BezierMath.checkCurveParameter(t);

            this.segment = segment;
            this.point = point;
            this.t = t;
        }

        /**
         * Computes the coordinates from the segment at t.
         */
        public Position(CubicSegment segment, float t) {
            this(segment, segment.pointAt(t), t);
        }

        @Override
        public String toString() {
            return "Position{" + "segment=" + segment + ", point=" + point + ", t=" + t + '}';
        }
    }

}
