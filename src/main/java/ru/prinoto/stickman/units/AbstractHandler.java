/*
 * Base for on-screen handles: a Unit with one fixed base point that drives another unit,
 * mControlled. Moving the handle lets the subclass translate the controlled unit by the same
 * offset. Calls about handlers, slave points, straying and attaching are forwarded to mControlled,
 * which must be set before they run. The rotate, scale and move handle bitmaps are decoded once,
 * when this class initializes.
 */
package ru.prinoto.stickman.units;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.lansatro.animation.R;
import com.lansatro.commons.utils.EnvUtils;
import com.lansatro.commons.utils.ScrProps;

import ru.prinoto.stickman.StickmanApp;
import ru.prinoto.stickman.units.drawers.AbstractDrawer;
import ru.prinoto.stickman.units.drawers.HandlerDrawer;

public abstract class AbstractHandler extends Unit {

    public final static int DEF_OFFSET;
    static {
        if (EnvUtils.isTablet()) {
        }
        DEF_OFFSET = 80;
    }

    /**
     * Divides the bounding box size: at 2 the box is half as wide as at 1.
     */
    public static float sSceneMatrixMult = 1;

    public boolean mIsVisible = true;

    protected Unit mControlled;

    static {
        // Needs StickmanApp.sInstance to be set before this class is first used.
        RotateHandler.sHandlerBm = BitmapFactory.decodeResource(StickmanApp.sInstance.getResources(),
                R.drawable.rotator);
        ScaleHandler.sHandlerBm = BitmapFactory.decodeResource(StickmanApp.sInstance.getResources(),
                R.drawable.scaler);
        MoveHandler.sHandlerBm = BitmapFactory.decodeResource(StickmanApp.sInstance.getResources(),
                R.drawable.mover);
    }

    public AbstractHandler(Frame frame) {
        super(frame);
    }

    /**
     * Gives the handle its single point at 0,0, marked fixed and base, with id 0.
     */
    protected void init() {
        UPoint p = new UPoint(0, 0);
        p.mFixed = true;
        p.setId(0);
        p.setBase(true);
        p.setOwnUnit(this);
        addPoint(p);
        updateBoundingBox();
        mType = UnitsFactory.TYPE.HANDLER;
    }

    @Override
    public float[] moveUnit(UPoint halp, float x, float y, boolean ignoreFixed) {
        // The caller's ignoreFixed is replaced by false. translateControlledUnit(0, 0) then lets
        // the subclass update the controlled unit without shifting it.
        float[] offset = super.moveUnit(halp, x, y, false);
        translateControlledUnit(0, 0);
        return offset;
    }

    @Override
    public void move(UPoint halp, float x, float y) {
        // The offset is taken before super.move runs, so the controlled unit is translated by the
        // same distance as the handle.
        float dx = x - halp.x;
        float dy = y - halp.y;
        super.move(halp, x, y);
        translateControlledUnit(dx, dy);
    }

    @Override
    public void deleteItself() {
        // handler can't be deleted
    }

    @Override
    public void calculateBoundingBox() {
        // Half-side of a square around the base point: 80 / 1 / 1.5 ≈ 53.3 before ScrProps.scale,
        // or about 26.7 at a multiplier of 2.
        float size = ScrProps.scale(DEF_OFFSET / sSceneMatrixMult / 1.5f);
        UPoint base = getBasePoint();
        mBoundingBox = new UPoint[]{new UPoint(base.x - size, base.y - size), new UPoint(base.x + size, base.y + size)};
    }

    protected abstract void translateControlledUnit(float dx, float dy);

    protected float[] getControlledCenter() {
        UPoint center = mControlled.getCenter();
        return new float[] {center.x, center.y};
    }

    public Unit getOwner() {
        return mControlled;
    }

    @Override
    public void select() {

    }

    @Override
    public void unselect() {

    }

    @Override
    public AbstractDrawer getDrawer() {
        if (mUnitDrawer == null) {
            mUnitDrawer = new HandlerDrawer(this);
        }
        return mUnitDrawer;
    }

    @Override
    public void ensureHandlers() {
        mControlled.ensureHandlers();
    }

    @Override
    public void removeHandlers() {
        mControlled.removeHandlers();
    }

    @Override
    public boolean isHandler() {
        return true;
    }

    @Override
    public Unit getControlled() {
        return mControlled;
    }

    @Override
    public void exposeSlavePoint(boolean show) {
        mControlled.exposeSlavePoint(show);
    }

    public abstract Bitmap getBitmap();

    @Override
    public boolean isStraying() {
        return mControlled.isStraying();
    }

    @Override
    public boolean attemptAttach() {
        return mControlled.attemptAttach();
    }

    /**
     * Replaces every point with p, so the handle keeps exactly one point, and that point is the
     * base.
     */
    public void setBasePoint(UPoint p) {
        p.setBase(true);
        p.setOwnUnit(this);
        getPoints().clear();
        getPoints().add(p);
        mBasePoint = p;
    }

}
