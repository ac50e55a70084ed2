/*
 * Handle placed diagonally off the first corner of the controlled unit's bounding box that rotates
 * the unit through a RotateManipulator started in onStartMove.
 */
package ru.prinoto.stickman.units.handlers;

import ru.prinoto.stickman.units.UPoint;
import ru.prinoto.stickman.units.handlers.manipulators.RotateManipulator;

/*
 * Rotate handler - when dragged, rotates the controlled unit
 */
public class RotateHandler extends AbstractHandler {

    public static final int POINT_ID = -1002;
    private RotateManipulator mManipulator = new RotateManipulator();
 
    public RotateHandler() {
        mName = "rotate_handler";
    }
    
    @Override
    protected void init() {
        super.init();
        center().setId(POINT_ID);
    }
    
    @Override
    public void onStartMove() {
        if(mControlled != null) {
            mManipulator.start(mCenter, mControlled);
        }
    }
    
    @Override
    public void updateBoundingBox(float sceneMulti) {
        if (mControlled == null) {
            mBoundingBox = emptyBB();
            return;
        }
        
        UPoint[] unitBb = mControlled.getBoundingBox();
        
        // Offset is DEF_OFFSET / sceneMulti / 1.5, about 53.3 at multiplier 1, subtracted from
        // both coordinates of unitBb[0].
        float margin = DEF_OFFSET / sceneMulti / 1.5f;
        
        mCenter.x = unitBb[0].x - margin;
        mCenter.y = unitBb[0].y - margin;
        mBoundingBox = calculateBoundingBox(mCenter, sceneMulti);
    }

    @Override
    protected void translateControlledUnit(float x, float y) {
        if(mControlled != null) {
            // The drag delta is not used; the manipulator is given the handler center, which move
            // has already passed to PointManipulator.
            mManipulator.rotate(mCenter, mControlled);
        }
    }

}
