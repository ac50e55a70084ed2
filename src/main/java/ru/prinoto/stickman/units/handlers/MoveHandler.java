/*
 * Handle that sits centred past the controlled unit's bounding box and moves the unit by the drag
 * delta through a MoveManipulator.
 */
package ru.prinoto.stickman.units.handlers;

import ru.prinoto.stickman.units.UPoint;
import ru.prinoto.stickman.units.handlers.manipulators.MoveManipulator;

/*
 * Move handler - when dragged, moves the controlled unit
 */
public class MoveHandler extends AbstractHandler {

    public static final int POINT_ID = -1001;
    private MoveManipulator mManipulator = new MoveManipulator();
    
    public MoveHandler() {
        mName = "move_handler";
    }
    
    @Override
    protected void init() {
        super.init();
        center().setId(POINT_ID);
    }

    @Override
    public void onStartMove() {
    	
    }
    
    @Override
    public void updateBoundingBox(float sceneMulti) {
        // Without a unit the hit box is all zeros, so no point falls inside it.
        if (mControlled == null) {
            mBoundingBox = emptyBB();
            return;
        }
        
        UPoint[] unitBb = mControlled.getBoundingBox();
        
        // Center x is the midpoint of the two box corners; y is DEF_OFFSET scaled by the scene
        // multiplier past unitBb[1].y, so multiplier 2 puts it 40 units away.
        mCenter.x = (unitBb[1].x + unitBb[0].x) / 2;
        mCenter.y = unitBb[1].y + DEF_OFFSET / sceneMulti;
            
        mBoundingBox = calculateBoundingBox(mCenter, sceneMulti);
    }

    @Override
    protected void translateControlledUnit(float x, float y) {
        if(mControlled != null) {
            mManipulator.moveBy(mControlled, x, y);
        }
    }

}
