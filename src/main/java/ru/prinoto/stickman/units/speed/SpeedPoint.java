/*
 * A key point on a speed curve, holding a frame index and the speed at that frame; the second
 * constructor copies another point.
 */
package ru.prinoto.stickman.units.speed;

public class SpeedPoint {
    public int index;
    public float speedValue;

    public SpeedPoint(int index, float speed) {
        this.index = index;
        this.speedValue = speed;
    }

    public SpeedPoint(SpeedPoint other) {
        this(other.index, other.speedValue);
    }
}
