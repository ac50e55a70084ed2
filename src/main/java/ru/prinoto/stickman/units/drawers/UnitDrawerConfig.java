/*
 * Options for one drawer call: a mask unit to cut out, the scene matrix, a color filter, and flags
 * for attachment zones and alpha.
 */
package ru.prinoto.stickman.units.drawers;

import android.graphics.ColorFilter;
import android.graphics.Matrix;

import ru.prinoto.stickman.units.Unit;

public class UnitDrawerConfig {

    public Unit mMask;
    public Matrix mSceneMatrix;
    public ColorFilter mColorFilter;
    public boolean mDrawMasterSlaveAreas;

    /**
     * Do not set ordinary transparency layer
     */
    public boolean mNoAlpha;

}
