package ru.prinoto.stickman.editor2.tools.shapes;

import android.graphics.PointF;
import android.util.Pair;

import com.google.common.base.Preconditions;

import ru.prinoto.stickman.editor2.utils.MathUtils;

public final class BezierMath {

    /**
     * The step sets how finely distance() samples t: 0.01 gives about 100 samples per curve, so
     * the returned param is accurate only to roughly one step.
     */
    private static final float BEZIER_SEARCH_STEP = 0.01f;

    /**
     * Minimal distance from point to path and its param on path.
     */
    static Pair<Float, Float> distance(PointF point, PointF start, PointF b1, PointF b2, PointF end) {
        // Brute-force search: the curve is sampled at evenly spaced t and the closest sample is
        // kept, so the result is approximate and its cost scales with 1 / BEZIER_SEARCH_STEP.
        float minDist = Float.MAX_VALUE;
        float param = 0;
        float cur = 0;
        // The float sum of 0.01 steps drifts, so the last sample may fall just short of t = 1 and
        // the end point itself may never be tested.
        while (cur <= 1) {
            PointF pp = bezier(start, b1, b2, end, cur);
            float dist = MathUtils.getLength(point.x, point.y, pp.x, pp.y);
            if (dist < minDist) {
                param = cur;
                minDist = dist;
            }
            cur += BEZIER_SEARCH_STEP;
        }
        // First is the minimum distance, second is the curve parameter where it was found.
        return new Pair<>(minDist, param);
    }

    /**
     * Cubic Bernstein form: B(t) = (1-t)^3 p0 + 3t(1-t)^2 p1 + 3t^2(1-t) p2 + t^3 p3. At t = 0.5
     * the weights are 1/8, 3/8, 3/8, 1/8.
     */
    public static PointF bezier(PointF p0, PointF p1, PointF p2, PointF p3, float t) {
        double pow = Math.pow((1 - t), 3);

        float x;
        x = (float) (pow * p0.x +
                Math.pow((1 - t), 2) * 3*t * p1.x +
                Math.pow((t), 2) * 3*(1-t) * p2.x +
                Math.pow(t, 3) * p3.x);


        float y = (float) (Math.pow((1 - t), 3) * p0.y +
                3*t * Math.pow((1 - t), 2) * p1.y +
                3*(1-t) * Math.pow((t), 2) * p2.y +
                Math.pow(t, 3) * p3.y);

        return new PointF(x, y);
    }

    public static PointF between(PointF p1, PointF p2, float t) {
        // Linear interpolation: t = 0 gives p1 and t = 1 gives p2. t is not clamped, so values
        // outside [0, 1] extrapolate.
        return new PointF(p1.x * (1 - t) + p2.x * t, p1.y * (1 - t) + p2.y * t);
    }

    /**
     * Calculate angle between 2 vectors in rads
     */
    public static double smallestAngle(PointF line1, PointF line2) {
        double dotProduct = (line1.x * line2.x + line1.y * line2.y);
        double p1 = line1.length();
        double p2 = line2.length();
        double dotProductLen = p1 * p2;
        // A zero-length vector divides by zero, and acos of NaN returns NaN. Rounding can also
        // push the ratio slightly past ±1, so it is clamped to that range.
        return Math.acos(Math.max(-1.0, Math.min(1.0, dotProduct / dotProductLen)));
    }

    /**
     * Solve cubic equation ax^3+bx^2+cx+d=0
     */
    public static double[] solveCubic(double a, double b, double c, double d) {
        checkFinite(a);
        checkFinite(b);
        checkFinite(c);
        checkFinite(d);
        // The leading coefficient chooses the degree. If both a and b are 0, the equation is
        // linear, and with c also 0 the result is ±Infinity or NaN.
        if (a != 0) {
            return solveNormalCubic(b / a, c / a, d / a);
        } else if (b != 0) {
            return solveNormalQuadratic(c / b, d / b);
        } else {
            return new double[] {-d / c};
        }
    }

    /**
     * Solve normalized cubic equation x^3 + ax^2 + bx + c = 0
     */
    private static double[] solveNormalCubic(double a, double b, double c) {
        checkFinite(a);
        checkFinite(b);
        checkFinite(c);

        double[] roots;

        // Depressed-cubic terms for the trigonometric and Cardano forms. The sign of disc = r^2 -
        // q^3 gives the root count: 0 means a repeated root, a positive value means one real root,
        // and a negative value means three real roots.
        double q = a * a / 9.0 - b / 3.0;
        double r = (a * a * a) / 27.0 - a * b / 6.0 + c / 2.0;

        double qcube = q * q * q;

        double r2 = r * r;
        double disc = r2 - qcube;

        // An exact zero test. A disc that is only close to zero falls into one of the other
        // branches.
        if (Double.compare(disc, 0.0) == 0) {
            double r23 = Math.cbrt(-r);
            roots = new double[] {2.0 * r23, -r23};
        } else if (Double.compare(disc, 0.0) > 0) {
            roots = new double[] {Math.cbrt(Math.sqrt(disc) - r) + Math.cbrt(-r - Math.sqrt(disc))};
        } else {
            // TODO: maybe handle the case q == 0 separately here.
            double theta = Math.acos(-r / Math.sqrt(qcube));
            double sqrtQ = Math.sqrt(q);

            roots = new double[3];
            for (int k = -1; k <= 1; ++k) {
                roots[k + 1] = 2.0 * sqrtQ *
                        Math.cos((theta - k * 2.0 * Math.PI) / 3.0);
            }
        }

        // The roots found so far belong to the depressed cubic, so shifting by a/3 maps them back
        // to x.
        double offset = a / 3.0;
        for (int i = 0; i < roots.length; i++) {
            roots[i] -= offset;
        }

        return roots;
    }

    private static double[] solveNormalQuadratic(double b, double c) {
        checkFinite(b);
        checkFinite(c);

        double disc = b * b - 4.0 * c;

        if (Double.compare(disc, 0.0) == 0) {
            // The cast to float drops precision on the double root.
            return new double[] {(float) (- b / 2.0)};
        } else if (Double.compare(disc, 0.0) > 0) {
            // TODO: use cancellation-free algorithm.
            // (q = -1/2(b + sgn(b) sqrt(b^2 - 4ac)), x_1 = q/a, x_2 = c/q).
            return new double[] {
                    (- b + Math.sqrt(disc)) / 2.0,
                    (- b - Math.sqrt(disc)) / 2.0
            };
        } else {
            return new double[0];
        }
    }

    public float estimateArcLength(PointF p0, PointF p1, PointF p2, PointF p3,
                                              float from, float to) {
        // Both bounds must lie in [0, 1]. The result is the length of the two chords through the
        // midpoint, so it underestimates strongly curved spans.
        checkCurveParameter(from);
        checkCurveParameter(to);
        PointF s0 = bezier(p0, p1, p2, p3, from);
        PointF s1 = bezier(p0, p1, p2, p3, 0.5f * (from + to));
        PointF s2 = bezier(p0, p1, p2, p3, to);
        return MathUtils.getLength(s0, s1) + MathUtils.getLength(s1, s2);
    }

    /**
     * Convert parameter re-parameterizing bezier curve when it is cut
     * at the end.
     *
     * @param paramS parameter on the original curve
     * @param ceil upper bound in terms of the original parameter, it becomes
     * the new parameter value 1
     * @return new parameter s
     */
    public static float paramCutEnd(float paramS, float ceil) {
        Preconditions.checkArgument(paramS <= ceil);
        // Rescales [0, ceil] onto [0, 1], for example paramS 0.3 with ceil 0.6 gives 0.5. A ceil
        // of 0 gives NaN, and the check that follows then throws.
        float ret = paramS / ceil;
        checkCurveParameter(ret);
        return ret;
    }

    /**
     * Convert parameter re-parameterizing bezier curve when it is cut
     * at the beginning.
     *
     * @param paramS parameter on the original curve
     * @param floor lower bound in terms of the original parameter, it becomes
     * the new parameter value 0
     * @return new parameter s
     */
    public static float paramCutStart(float paramS, float floor) {
        Preconditions.checkArgument(paramS >= floor);

        float offset = floor;

        // Rescales [floor, 1] onto [0, 1], for example paramS 0.7 with floor 0.4 gives 0.5. A
        // floor of 1 divides by zero.
        float ret = (paramS - offset) / (1 - offset);
        checkCurveParameter(ret);
        return ret;
    }

    /**
     * The same as the ones above but we cut it at both ends.
     */
    public static float paramCutMiddle(float ts, float floor, float ceil) {
        checkCurveParameter(ts);
        checkCurveParameter(floor);
        checkCurveParameter(ceil);
        Preconditions.checkArgument(floor <= ts && ts <= ceil);

        // The shortcuts skip a redundant rescale when only one end is cut.
        if (floor == 0) {
            return paramCutEnd(ts, ceil);
        }
        if (ceil == 1) {
            return paramCutStart(ts, floor);
        }
        // Cutting the start first moves ceil into the new parameter space, so ceil is mapped
        // there too before paramCutEnd receives it.
        float s0 = paramCutStart(ts, floor);
        return paramCutEnd(s0, paramCutStart(ceil, floor));
    }

    public static void checkCurveParameter(float t) {
        Preconditions.checkArgument(t >= 0 && t <= 1, "Bezier arg value %f", t);
    }

    public static void checkFinite(float x) {
        // Accepts any finite value and rejects ±Infinity. NaN also fails, because Float.compare
        // ranks NaN above MAX_VALUE.
        Preconditions.checkArgument(Float.compare(Math.abs(x), Float.MAX_VALUE) <= 0);
    }

    public static void checkFinite(double x) {
        Preconditions.checkArgument(Double.compare(Math.abs(x), Double.MAX_VALUE) <= 0);
    }
}
