/*
 * Carries the outcome of one touch-down in the editor: nothing captured, a unit's point with the
 * finger's offset from it, or a transform handler with its center as the captured point. Results
 * are made only by the three static factories. The query methods read only mCaptured, mActiveUnit
 * and the sign of the captured id.
 */
package ru.prinoto.stickman.features.editor.widgets.state;

import com.google.common.base.Optional;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import ru.prinoto.stickman.units.UPoint;
import ru.prinoto.stickman.units.Unit;
import ru.prinoto.stickman.units.handlers.AbstractHandler;

public class TouchDownResult {
    @Nullable
    public Unit mActiveUnit;
    @Nullable
    public AbstractHandler mHandler;
    @Nullable
    public UPoint mCaptured;
    /**
     * Dirty way to keep non-point and non-handler touch down result
     */
    public float mLastX, mLastY;
    /**
     * Offset of the finger from the captured point, subtracted from later move coordinates. It is
     * never null, because the constructor puts a zeroed two-element array in place of a null
     * argument.
     */
    public float[] mTouchOffset;

    private TouchDownResult(float lastX, float lastY,
                            @Nullable Unit activeUnit,
                            @Nullable AbstractHandler handler,
                            @Nullable UPoint captured,
                            @Nullable float[] touchOffset) {
        mActiveUnit = activeUnit;
        mHandler = handler;
        mCaptured = captured;
        mLastX = lastX;
        mLastY = lastY;
        mTouchOffset = Optional.fromNullable(touchOffset).or(new float[2]);
    }

    public static TouchDownResult fruitless(float x, float y) {
        return new TouchDownResult(x, y, null,null, null, null);
    }

    public static TouchDownResult capturedUnitPoint(@Nonnull Unit activeUnit,
                                                    @Nonnull UPoint captured,
                                                    @Nonnull float[] touchOffset) {
        // The last coordinates are filled with -1 here; a unit-point capture is followed through
        // mCaptured and mTouchOffset.
        return new TouchDownResult(-1, -1, activeUnit,null, captured, touchOffset);
    }

    @Nonnull
    public static TouchDownResult capturedHandler(@Nonnull AbstractHandler handler) {
        // The handler's center serves as both the last coordinates and the captured point, and the
        // unit it controls becomes the active unit. The offset is zero.
        return new TouchDownResult(handler.center().x, handler.center().y, handler.getControlled(),
                handler, handler.center(), null);
    }

    public boolean isFruitless() {
        return mCaptured == null;
    }

    public boolean isUnitTouched() {
        // A unit touch needs an active unit and a captured point with a non-negative id. A
        // fruitless result passes neither this check nor isHandlerTouched.
        return mActiveUnit != null && mCaptured != null && mCaptured.getId() >= 0;
    }

    public boolean isHandlerTouched() {
        return mCaptured != null && mCaptured.getId() < 0;
    }
}
