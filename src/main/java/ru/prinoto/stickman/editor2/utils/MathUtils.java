/*
 * Static helpers over float pairs and PointF, with no state of their own.
 */
package ru.prinoto.stickman.editor2.utils;

import android.graphics.PointF;

/**
 * Vector maths of the items editor. The angle and length of a segment come from
 * {@link ru.prinoto.stickman.utils.MathUtils}; this adds points, projections and angles between
 * vectors.
 */
public class MathUtils extends ru.prinoto.stickman.utils.MathUtils {

    public static float getLength(PointF p1, PointF p2) {
        return getLength(p1.x, p1.y, p2.x, p2.y);
    }

    /**
     * Projection of vector (ax, ay) onto the direction of vector (bx, by).
     */
    public static float[] projectVec(float ax, float ay, float bx, float by) {
        // k is the dot product over b's squared length: a = (2, 3), b = (1, 0) gives k 2 and (2,
        // 0). A zero b gives 0 / 0, so both parts are NaN.
        float k = (ax * bx + ay * by) / (bx * bx + by * by);
        return new float[] {k * bx, k * by};
    }

    public static float vecLen(float[] v) {
        return (float) Math.hypot(v[0], v[1]);
    }

    /**
     * Unsigned angle between two vectors in radians, 0 to PI.
     */
    public static double getAngleBetweenVector(float[] a, float[] b) {
        double cos = (a[0] * b[0] + a[1] * b[1]) / (Math.hypot(a[0], a[1]) * Math.hypot(b[0], b[1]));
        // Rounding can push the cosine just past 1 or -1, where acos gives NaN, so it is clamped
        // first; a zero-length vector still yields NaN, since the clamp passes NaN through.
        return Math.acos(Math.max(-1, Math.min(1, cos)));
    }
}
