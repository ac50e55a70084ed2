/*
 * Base for on-screen handles: a fixed base point whose drag is turned into a change of the
 * controlled unit. Subclasses place the center and hit box from the unit's bounding box in
 * updateBoundingBox, and move passes each drag through PointManipulator and then to
 * translateControlledUnit.
 */
package ru.prinoto.stickman.units.handlers;

import javax.annotation.Nullable;

import ru.prinoto.stickman.units.UPoint;
import ru.prinoto.stickman.units.Unit;
import ru.prinoto.stickman.units.handlers.manipulators.PointManipulator;

/*
 *  An AbstractHandler is basically a central UPoint attached to a Unit, that can be
 * dragged to manipulate the controlled unit.
 */
public abstract class AbstractHandler {
    private final float FIXED_HEIGHT_IN_DPI = 65;
    
    @Nullable
    Unit mControlled;
    UPoint mCenter;
    public String mName;
    
    public float mScrDensity = 1;
    
    // last bounding box calculated
    public float[] mBoundingBox = new float[]{0,0,0,0};
    
    static final int DEF_OFFSET = 80;
    
    /**
     * init runs from the base constructor, before subclass field initializers, so overrides must
     * use only fields that init itself sets.
     */
    AbstractHandler() {
        init();
    }

    protected abstract void translateControlledUnit(float x, float y);
    public abstract void onStartMove(); 
    
    public void setControlled(Unit unit) {
        mControlled = unit;
    }
    
    protected void init() {
        mCenter = new UPoint(0, 0);
        mCenter.mFixed = true;
        mCenter.setBase(true);
    }
    
    /**
     * The delta is read from the captured point before PointManipulator.move is called.
     */
    public void move(UPoint capturedPoint, float x, float y) {
        final float dx = x - capturedPoint.x;
        final float dy = y - capturedPoint.y;
        
        PointManipulator.move(this, x, y);
        translateControlledUnit(dx, dy);
    }
    
    public UPoint center() {
        return mCenter;
    }
    
    public abstract void updateBoundingBox(float sceneMultiplier);
    
    /**
     * Square of side 65 × density / sceneMulti centred on center; density 2 and multiplier 1 give
     * a side of 130, so the box spans center ± 65.
     */
    float[] calculateBoundingBox(UPoint center, float sceneMulti) {
        final float height = FIXED_HEIGHT_IN_DPI * mScrDensity / sceneMulti;
        return new float[]{center.x - height / 2, 
                           center.y - height / 2,
                           center.x + height / 2,
                           center.y + height / 2};
    }
    
    static float[] emptyBB() {
        return new float[4];
    }
    
    public Unit getControlled() {
        return mControlled;
    }
    
    public boolean isPointInside(float[] point) {
        return isPointInside(point[0], point[1]);
    }
    
    /**
     * Strict bounds, so points on the edge, and every point for an all-zero box, count as outside.
     */
    private boolean isPointInside(float plX, float plY) {
        return (plX > mBoundingBox[0]) && 
               (plX < mBoundingBox[2]) &&
               (plY > mBoundingBox[1]) &&
               (plY < mBoundingBox[3]);
    }
    
    public void onFinishMove(float sceneMulti) {
        if (mControlled != null) {
            mControlled.onFinishMove();
            
            updateBoundingBox(sceneMulti);
        }
    }
}
