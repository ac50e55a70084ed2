package ru.prinoto.stickman.editor2.tools.shapes;

import java.util.LinkedList;
import java.util.List;

import ru.prinoto.stickman.editor2.tools.points.BezierPoint;

/**
 * Free-hand line built on a bezier curve
 */
public class FreehandLine2 extends BezierCurve {

    public FreehandLine2() {

    }

    public FreehandLine2(BezierCurve line) {
        super(line);
    }

    @Override
    public FreehandLine2 clone() throws CloneNotSupportedException {
        return new FreehandLine2(this);
    }

    /**
     * Keeps every third point as an anchor whose control points are taken
     * from its neighbours, then appends the remaining tail points.
     */
    @Override
    public void smooth() {
        List<BezierPoint> newc = new LinkedList<>();

        mPath.reset();
        // An empty point list throws here.
        mPath.moveTo(mPoints.get(0).x, mPoints.get(0).y);

        int processed = 0;
        // Every third point becomes an anchor, with its neighbours as its controls. The points in
        // between are dropped from the new list.
        for (int i = 0; i < mPoints.size() - 4; i += 3) {
            BezierPoint pt = mPoints.get(i);
            pt.mProp = BezierPoint.PROP.NO;
            newc.add(pt);

            if (i != 0) {
                BezierPoint prev = mPoints.get(i - 1);
                pt.mControl1.set(prev.x, prev.y);
            }

            // i never reaches size - 1 inside this loop, so this condition always holds.
            if (i != mPoints.size() - 1) {
                BezierPoint next = mPoints.get(i + 1);
                pt.mControl2.set(next.x, next.y);
            }

            processed = i + 3;
        }

        // Appends the remaining tail points. With 10 points processed ends at 6, and points 6, 7,
        // 8 and 9 are added.
        for (int i = mPoints.size() - processed; i > 0; i--) {
            // process last points
            newc.add(mPoints.get(mPoints.size() - i));
        }

        mPoints = newc;

        // update its props
        mPoints.get(0).mProp = BezierPoint.PROP.START;
        mPoints.get(mPoints.size() - 1).mProp = BezierPoint.PROP.END;
    }

    /**
     * Add another line to this one.
     */
    public void appendLine(FreehandLine2 line, boolean smooth) {
        try {
            // The caller's line is copied so that smoothing does not change it.
            FreehandLine2 copy = (FreehandLine2) line.clone();
            if (smooth) copy.smooth();
            // The old end becomes an inner point, so the joined line keeps a single END, which
            // comes from the appended copy.
            getLastPoint().mProp = BezierPoint.PROP.NO;

            mPoints.addAll(copy.mPoints);
            updatePath(true);


        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Add another line to the beginning of this one.
     */
    public void prependLine(FreehandLine2 line, boolean smooth) {
        try {
            FreehandLine2 copy = (FreehandLine2) line.clone();
            if (smooth) copy.smooth();

            getFirstPoint().mProp = BezierPoint.PROP.NO;
            // The copy's END is cleared so that the only END left is this line's own last point.
            copy.getLastPoint().mProp = BezierPoint.PROP.NO;

            mPoints.addAll(0, copy.mPoints);
            updatePath(true);


        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
    }

}
