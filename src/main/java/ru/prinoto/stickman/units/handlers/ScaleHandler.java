/*
 * Handle placed beyond a corner of the controlled unit's bounding box that scales the unit through
 * a ScaleManipulator started in onStartMove.
 */
package ru.prinoto.stickman.units.handlers;

import ru.prinoto.stickman.units.UPoint;
import ru.prinoto.stickman.units.handlers.manipulators.ScaleManipulator;

/*
 * Scale handler - when dragged, scales the controlled unit
 */
public class ScaleHandler extends AbstractHandler {

    public static final int POINT_ID = -1000;
    private ScaleManipulator mManipulator = new ScaleManipulator();
    
    public ScaleHandler() {
        mName = "scale_handler";
    }
    
    @Override
    protected void init() {
        super.init();
        center().setId(POINT_ID);
    }

    @Override
    public void onStartMove() {
        // Without a controlled unit the manipulator is not started.
        if(mControlled != null) {
            mManipulator.start(center(), mControlled);
        }
    }
    
    @Override
    public void updateBoundingBox(float sceneMulti) {
        if (mControlled == null) {
            mBoundingBox = emptyBB();
            return;
        }
        
        UPoint[] unitBb = mControlled.getBoundingBox();
        // Margin is DEF_OFFSET / sceneMulti / 1.5, added to unitBb[1].x and subtracted from
        // unitBb[0].y.
        float margin = DEF_OFFSET / sceneMulti / 1.5f;
        mCenter.x = unitBb[1].x + margin;
        mCenter.y = unitBb[0].y - margin;
        mBoundingBox = calculateBoundingBox(mCenter, sceneMulti);
    }

    @Override
    protected void translateControlledUnit(float x, float y) {
        if(mControlled != null) {
            // Ignores the drag delta and hands the manipulator the handler center and the unit.
            mManipulator.scale(center(), mControlled);
        }
    }

}
