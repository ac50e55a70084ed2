/*
 * Fills pieces as a geometric series starting at a quarter of the average piece, with ratio k
 * derived from the sum.
 */
package ru.prinoto.stickman.generator.interpolator;

import android.util.Log;

public class SquareAccelerator extends Accelerator {
    SquareAccelerator(int piecesNum, float sum) {
        mValues = new float[piecesNum];
        mSum = sum;
        calculate();
        checkSum();
    }

    private void calculate() {
        float a1 = mSum / (mValues.length * 4);
        // Halving the count uses integer division, so 5 pieces divide by 2.
        float total = mSum / (mValues.length / 2);

        Log.d("!>>>>", a1 + " " + total);

        float k = (mSum - a1) / (mSum - total);

        for (int i = 0; i < mValues.length; i++) {
            mValues[i] = (float) (a1 * Math.pow(k, i));
        }

        Log.d("!!!", this.toString());
    }
}
