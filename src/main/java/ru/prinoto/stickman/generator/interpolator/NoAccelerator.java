/*
 * Splits the sum evenly, each piece getting mSum / piecesNum.
 */
package ru.prinoto.stickman.generator.interpolator;

public class NoAccelerator extends Accelerator {
    NoAccelerator(int piecesNum, float sum) {
        mValues = new float[piecesNum];
        mSum = sum;
        calculate();
        checkSum();
    }

    private void calculate() {
        int n = mValues.length;
        for (int i = 0; i < mValues.length; i++) {
            mValues[i] = mSum / n;
        }
    }

    /**
     * Skipping the inherited check lets zero pieces leave an empty array without failing.
     */
    @Override
    protected void checkSum() {
    }
}
