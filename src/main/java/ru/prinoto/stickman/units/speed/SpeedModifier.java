/*
 * Describes a speed curve as key points, each a frame index and a speed, expected in ascending
 * index order, with linear interpolation between neighbours. adjustTo fits the curve to a frame
 * count by trimming, stretching or creating points. slice and getFineSpeedValues expand it into
 * one speed per frame step, and an empty array means a constant speed of 1.
 */
package ru.prinoto.stickman.units.speed;

import com.google.common.base.Preconditions;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.annotation.Nonnull;

public final class SpeedModifier {

    private static final String TAG = "speed_modifier";

    public static SpeedModifier empty() {
        return new SpeedModifier();
    }

    /**
     * index is the offset inside its segment, not an absolute frame, since sliceSegment restarts
     * it at 0 for each segment.
     */
    public static class FineSpeedPoint {

        FineSpeedPoint(int i, float v) {
            index = i;
            speed = v;
        }

        public final int index;
        public float speed;

        public void setSpeed(float speed) {
            this.speed = speed;
        }

        public float getSpeed() {
            return speed;
        }
    }

    public static final float DEFAULT_SPEED = 1f;

    public SpeedPoint[] mPoints = new SpeedPoint[0];

    public void setPoints(@Nonnull SpeedPoint[] points) {
        mPoints = points;
    }

    public boolean isEmpty() {
        return mPoints.length == 0;
    }

    private void setEmpty() {
        mPoints = new SpeedPoint[0];
    }

    /**
     * Returns framesCount - 1 speeds, one per step between frames, so framesCount must be at least
     * 1. It reads that many slices, which holds when the points span index 0 to framesCount - 1.
     */
    public float[] getFineSpeedValues(int framesCount) {
        float[] speeds = new float[framesCount - 1];
        if (isEmpty()) {
            Arrays.fill(speeds, 1);
        } else {
            FineSpeedPoint[] speedPoints = slice();
            for (int i = 0; i < speeds.length; i++) {
                speeds[i] = speedPoints[i].speed;
            }
        }
        return speeds;
    }

    // adjust speed modifier to the correctly reflect amount of frames
    public SpeedModifier adjustTo(int framesNumber) {
        // Fewer than two frames leave no step to describe, so the curve is cleared.
        if (framesNumber < 2) {
            setEmpty();
        } else {
            int lastIndex = framesNumber - 1;
            if (isEmpty()) {
                resetFor(framesNumber);
            } else if (last().index > lastIndex) {
                trimTo(framesNumber);
            } else if (last().index < lastIndex) {
                extendTo(framesNumber);
            }
        }
        return this;
    }

    private void extendTo(int framesNumber) {
        // Only the last point moves, in place, so only the final segment stretches.
        last().index = framesNumber - 1;
    }

    public SpeedPoint last() {
        Preconditions.checkState(!isEmpty());
        return mPoints[mPoints.length - 1];
    }

    private SpeedPoint first() {
        Preconditions.checkState(!isEmpty());
        return mPoints[0];
    }

    /**
     * Stops at the first point at or past lastIndex, clamping it there and dropping any later
     * points.
     */
    private void trimTo(int framesNumber) {
        int lastIndex = framesNumber - 1;
        List<SpeedPoint> points = new ArrayList<>(mPoints.length);
        for (SpeedPoint p : mPoints) {
            if (p.index < lastIndex) {
                points.add(p);
            } else if (p.index == lastIndex) {
                points.add(p);
                break;
            } else {
                p.index = lastIndex;
                points.add(p);
                break;
            }
        }

        mPoints = points.toArray(new SpeedPoint[0]);
    }

    public void resetFor(int framesNumber) {
        mPoints = new SpeedPoint[] {
                new SpeedPoint(0, 1),
                new SpeedPoint(framesNumber - 1, 1)
        };
    }

    /**
     * Copies each point, so later edits to either modifier stay separate.
     */
    public void set(SpeedModifier other) {
        SpeedPoint[] newArray = new SpeedPoint[other.mPoints.length];
        for (int i = 0; i < other.mPoints.length; i++) {
            newArray[i] = new SpeedPoint(other.mPoints[i]);
        }
        mPoints = newArray;
    }

    public SpeedModifier copy() {
        List<SpeedPoint> points = new ArrayList<>(mPoints.length);
        for (SpeedPoint pp : mPoints) {
            points.add(new SpeedPoint(pp));
        }
        SpeedModifier sm = empty();
        sm.setPoints(points.toArray(new SpeedPoint[0]));
        return sm;
    }

    /**
     * E.g. (0, 1) to (4, 3): the step is 0.5, giving 1, 1.5, 2, 2.5. The end speed is left out
     * because it starts the next segment, and equal indices give an empty array.
     */
    public static FineSpeedPoint[] sliceSegment(SpeedPoint point1, SpeedPoint point2) {
        // Tn : index of a frame
        // Sn : speed at this frame
        // smooth: Sn = (Tn - T1) * (S2 - S1) / (T2 - T1) + S1

        int T2MinusT1 = point2.index - point1.index;
        FineSpeedPoint[] speedPoints = new FineSpeedPoint[T2MinusT1];

        float S2minusS1divT2minusT1 = (point2.speedValue - point1.speedValue) / (float)T2MinusT1;
        for (int Tn = 0; Tn < T2MinusT1; Tn++) {
            float Sn = S2minusS1divT2minusT1 * Tn + point1.speedValue;
            speedPoints[Tn] = new FineSpeedPoint(Tn, Sn);
        }
        return speedPoints;
    }

    /**
     * Fewer than two points give an empty array.
     */
    public FineSpeedPoint[] slice() {
        List<FineSpeedPoint> sps =  new ArrayList<>(mPoints.length * 12);
        for (int i = 0; i < mPoints.length - 1; i++) {
            SpeedPoint p1 = mPoints[i];
            SpeedPoint p2 = mPoints[i + 1];
            FineSpeedPoint[] ssps = sliceSegment(p1, p2);
            sps.addAll(Arrays.asList(ssps));
        }
        return sps.toArray(new FineSpeedPoint[0]);
    }

    /**
     * Stores the given array as is, without copying it.
     */
    public void set(SpeedPoint... points) {
        mPoints = points;
    }
}
