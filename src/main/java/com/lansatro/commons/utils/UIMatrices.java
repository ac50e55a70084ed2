/*
 * Exposes three Matrix holders through static getters; each holder is built with its own factory
 * that creates a new Matrix, and each getter returns whatever its holder's get() yields.
 */
package com.lansatro.commons.utils;

import android.graphics.Matrix;

public class UIMatrices {
    /**
     * Each getter draws from a different holder, so the three methods never share a factory.
     */
    private static final DumbThreadLocal<Matrix> sMatrixRef = new DumbThreadLocal<Matrix>(() -> new Matrix());
    private static final DumbThreadLocal<Matrix> sMatrixToInvertRef = new DumbThreadLocal<Matrix>(() -> new Matrix());
    private static final DumbThreadLocal<Matrix> sOpsMatrixRef = new DumbThreadLocal<Matrix>(() -> new Matrix());

    public static Matrix matrix() {
        return sMatrixRef.get();
    }

    public static Matrix matrixToInvert() {
        return sMatrixToInvertRef.get();
    }

    public static Matrix ops() {
        return sOpsMatrixRef.get();
    }
}
