/*
 * Holds per-piece values splitting total mSum; subclass constructors fill mValues, then checkSum
 * verifies it, and callers read pieces or running totals.
 */
package ru.prinoto.stickman.generator.interpolator;

import com.google.inject.internal.Preconditions;

abstract class Accelerator {

    protected float[] mValues;
    protected float mSum;

    @Override
    public String toString() {
        String res = "Sum: " + mSum;
        for (int i = 0; i < mValues.length; i++) {
            res = res + " " + mValues[i];
        }

        return res + "\n\n";
    }

    protected void checkSum() {
        float sum = 0;
        for (float f : mValues) {
            sum += f;
        }
        String msg = "" + sum + "   " + mSum;
        // Allows up to 0.1 of float rounding before the state check fails.
        Preconditions.checkState(Math.abs(sum - mSum) < 0.1, msg);
    }

    /**
     * Values 1, 2, 3 and i = 1 give 3.
     */
    public float getIntegralValue(int i) {
        float sum = 0;
        for (int j = 0; j < i; j++) {
            sum += mValues[j];
        }
        return sum + mValues[i];
    }

    public float getValue(int i) {
        return mValues[i];
    }
}
