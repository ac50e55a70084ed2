/*
 * Gives each thread its own two reusable Matrix instances, created on first access. It also has
 * helpers that read the scale and translation out of a matrix's nine values.
 */
package com.lansatro.commons.utils;

import android.graphics.Matrix;

public class GeneralMatrixUtils {

    private static ThreadLocal<Matrix> sOpsMatrixRef = new ThreadLocal<>();
    private static ThreadLocal<Matrix> sAuxMatrixRef = new ThreadLocal<>();

    /**
     * Repeated calls on one thread return the same Matrix, so its contents carry over between
     * users on that thread.
     */
    public static Matrix matrix() {
        if (sOpsMatrixRef.get() == null) {
            sOpsMatrixRef.set(new Matrix());
        }
        return sOpsMatrixRef.get();
    }

    public static Matrix auxMatrix() {
        if (sAuxMatrixRef.get() == null) {
            sAuxMatrixRef.set(new Matrix());
        }
        return sAuxMatrixRef.get();
    }

    public static float getMatrixMultiplier(Matrix matrix) {
        float[] values = new float[9];
        matrix.getValues(values);
        // Index 0 is MSCALE_X, the horizontal scale when there is no rotation or skew; for
        // example, after setScale(2, 3) it returns 2.
        return values[0];
    }

    public static float[] getOffset(Matrix matrix) {
        float[] values = new float[9];
        matrix.getValues(values);
        return new float[] {
                values[Matrix.MTRANS_X],
                values[Matrix.MTRANS_Y]
        };
    }

}
