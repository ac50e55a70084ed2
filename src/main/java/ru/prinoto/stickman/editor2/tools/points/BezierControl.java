/*
 * A control handle tied to a master BezierPoint. Its length, vector and reset are all computed
 * relative to the master's current position, so mMaster must be set before any of them is used.
 */
package ru.prinoto.stickman.editor2.tools.points;

import ru.prinoto.stickman.editor2.utils.MathUtils;

public class BezierControl extends DraggablePoint {

    private BezierPoint mMaster;

    public BezierControl(BezierPoint master, float x, float y) {
        super(x, y);
        // The super constructor already built the bounding box at the default size of 100, so 35
        // takes effect only at the next updateHandlers.
        DEFAULT_POINT_BB_SIZE = 35;
        mMaster = master;
    }

    public BezierPoint getMaster() {
        return mMaster;
    }

    public void setMaster(BezierPoint mMaster) {
        this.mMaster = mMaster;
    }

    public float getLength() {
        return MathUtils.getLength(x, y, mMaster.x, mMaster.y);
    }

    public float[] getVector() {
        return  new float[] {
                x - mMaster.x,
                y - mMaster.y
        };
    }

    @Override
    public boolean isControl() {
        return true;
    }

    @Override
    public TYPE getType() {
        return TYPE.CONTROL;
    }

    /**
     * This moves the handle onto its master but does not call updateHandlers, so the bounding box
     * keeps its old place until refreshed.
     */
    public void reset() {
        set(mMaster.x, mMaster.y);
    }
}
