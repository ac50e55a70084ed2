/*
 * Shapes the pieces as an arithmetic rise over the first half plus one pieces, then an arithmetic
 * fall over the rest, each run getting half the sum.
 */
package ru.prinoto.stickman.generator.interpolator;

class LinearAccelerator extends Accelerator {

    private static float FACTOR = 2;

    LinearAccelerator(int piecesNum, float sum) {
        mValues = new float[piecesNum];
        mSum = sum;
        float[] increase = new float[mValues.length / 2 + 1];
        float[] decrease = new float[mValues.length - mValues.length / 2 - 1];
        // Example: 4 pieces, sum 8 gives 0.667, 1.333, 2 then 3, 1, which totals 8.
        // With one or two pieces there is no decreasing half, so the rising half takes the whole sum.
        calculateIncreased(increase, decrease.length == 0 ? mSum : mSum / 2);
        calculateDecreased(decrease, mSum / 2);
        for (int i = 0; i < mValues.length / 2 + 1; i++) {
            mValues[i] = increase[i];
        }
        for (int i = 0; i < decrease.length; i++) {
            mValues[mValues.length / 2 + 1 + i] = decrease[i];
        }

        checkSum();
    }

    private static void calculateDecreased(float[] pieces, float sum) {
        int n = pieces.length;
        float eqPart = n > 1 ? sum / (FACTOR * n) : sum;
        float nextPart = n > 1 ? (sum - n * eqPart) * 2 / (n * (n - 1)) : 0;
        // Filled from the end so the largest value sits first: n = 2, sum 4 gives eqPart 1, step
        // 2, so 3 then 1.
        for (int i = n - 1; i >= 0; i--) {
            pieces[i] = eqPart + nextPart * (n - 1 - i);
        }
    }

    private static void calculateIncreased(float[] pieces, float sum) {
        int n = pieces.length;
        // A lone piece takes the whole sum; otherwise the first term is half the average and the
        // step makes n*eqPart + step*n*(n-1)/2 equal sum.
        float eqPart = n > 1 ? sum / (FACTOR * n) : sum;
        float nextPart = n > 1 ? (sum - n * eqPart) * 2 / ((n - 1) * n) : 0;
        for (int i = 0; i < n; i++) {
            pieces[i] = eqPart + nextPart * i;
        }
    }
}
