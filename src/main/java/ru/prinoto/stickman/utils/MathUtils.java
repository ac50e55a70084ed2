/*
 * Static float helpers for 2D geometry: the angle and distance between two points, and a shift of
 * an angle by whole turns.
 */
package ru.prinoto.stickman.utils;

public class MathUtils {

	public static final float TWO_PI =  (float) (Math.PI * 2);

	public static double getAngle(float x1, float y1, float x2, float y2) {
		return Math.atan2(y2 - y1, x2 - x1);
	}
	
	public static float getLength(float x1, float y1, float x2, float y2) {
		return (float) Math.hypot(x2 - x1, y2 - y1);
	}

	public static float normalizeAngle(float angle, float prevAngle) {
		// This counts whole turns so that the result falls in [prevAngle - PI, prevAngle + PI).
		// For example, angle 7 with prevAngle 0 gives floor(10.14 / 6.28) = 1, so the result is
		// about 0.72.
		float offset = (float) Math.floor((angle + Math.PI - prevAngle) / TWO_PI);
		return angle - offset * TWO_PI;
	}
}
