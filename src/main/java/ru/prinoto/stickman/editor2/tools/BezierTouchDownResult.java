/*
 * Down-event result from BezierTool: a TYPE saying what was grabbed and, for BEZIER and CONTROL,
 * the id of the point involved. Every typed constructor marks the result consumed; only the
 * no-argument constructor, used by empty(), leaves it unconsumed with type EMPTY.
 */
package ru.prinoto.stickman.editor2.tools;

public class BezierTouchDownResult extends BaseTool.TouchDownResult {

    public final static int NO_POINT = -1;
    TYPE mType = TYPE.EMPTY;
    /**
     * Stays NO_POINT (-1) when no curve point is involved, as for INTERACTIVE or ENTIRE_SHAPE.
     */
    int mBezierPointId = NO_POINT;

    public int selectedPoint() {
        return mBezierPointId;
    }

    public TYPE getType() {
        return mType;
    }

    public BezierTouchDownResult() {
        super(false);
    }

    public BezierTouchDownResult(TYPE type) {
        super(true);
        mType = type;
    }

    public static BezierTouchDownResult empty() {
        return new BezierTouchDownResult();
    }

    static BezierTouchDownResult from(TYPE type) {
        return new BezierTouchDownResult(type);
    }

    static BezierTouchDownResult fromBezier(int bezierPointId) {
        BezierTouchDownResult res = new BezierTouchDownResult(TYPE.BEZIER);
        res.mBezierPointId = bezierPointId;

        return res;
    }

    public static BaseTool.TouchDownResult fromControl(int bezierPointId) {
        BezierTouchDownResult res = new BezierTouchDownResult(TYPE.CONTROL);
        res.mBezierPointId = bezierPointId;
        
        return res;
    }

    public enum TYPE {
        BEZIER, CONTROL, INTERACTIVE, ENTIRE_SHAPE, EMPTY
    }
}
