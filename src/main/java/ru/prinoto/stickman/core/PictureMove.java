/*
 * Holds a picture's 2D transform: a uniform scale, a rotation in degrees and a translation in
 * pixels. reset sets the identity transform (scale 1, no rotation, no offset). The transform can
 * be turned into an Android Matrix, written to and read back from a space-separated text form,
 * copied, and compared.
 */
package ru.prinoto.stickman.core;

import android.graphics.Matrix;

import java.util.Scanner;

public class PictureMove implements Cloneable {
	public float rotate; // deg
	public float[] translate = new float[2]; // px
	public float scale; // relative
	
	public PictureMove() {
		reset();
	}
	
	public PictureMove(PictureMove other) {
		reset();
		set(other);
	}
	
	public void reset() {
		rotate = 0;
		translate[0] = 0;
		translate[1] = 0;
		scale = 1;
	}
	
	@Override
	public String toString() {
		return "r: " + rotate + " t: " + translate[0] + " " + translate[1] + " s:" + scale;
	}
	
	/**
	 * Writes the fields as scale, rotate, x, y, separated by single spaces; deserialize reads the
	 * same order, so the identity becomes "1.0 0.0 0.0 0.0".
	 */
	public String serialize() {
		StringBuilder sb = new StringBuilder();
		sb.append(scale); sb.append(" ");
		sb.append(rotate); sb.append(" ");
		sb.append(translate[0]); sb.append(" ");
		sb.append(translate[1]);
		return sb.toString();
	}
	
	/*
	 * Parse the string produced by serialize()
	 */
	public void deserialize(String s) {
		// All four tokens are parsed into locals first, so a bad or missing token leaves every
		// field unchanged rather than partly updated.
		float scale, rotate, x, y;
		try {
			Scanner sc = new Scanner(s);
			scale = Float.parseFloat(sc.next());
			rotate = Float.parseFloat(sc.next());
			x = Float.parseFloat(sc.next());
			y = Float.parseFloat(sc.next());
		} catch (Exception e) {
			// malformed input: keep the current values
			e.printStackTrace();
			return;
		}
		this.scale = scale;
		this.rotate = rotate;
		translate[0] = x;
		translate[1] = y;
	}
	
	public void set(PictureMove other) {
		reset();
		rotate = other.rotate;
		translate[0] = other.translate[0];
		translate[1] = other.translate[1];
		scale = other.scale;
	}
	
	/**
	 * Scale comes first, then rotation about the origin, then translation, so the pixel offset is
	 * neither scaled nor rotated.
	 */
	public void toMatrix(Matrix m) {
		m.reset();
		m.setScale(scale, scale);
		m.postRotate(rotate);
		m.postTranslate(translate[0], translate[1]);
	}
	
	/**
	 * innerScale multiplies only the scale and leaves the translation alone; for example, scale 2
	 * with innerScale 0.5 gives a unit scale.
	 */
	public void toMatrix(Matrix m, float innerScale) {
		m.reset();
		m.setScale(scale * innerScale, scale * innerScale);
		m.postRotate(rotate);
		m.postTranslate(translate[0], translate[1]);
	}
	
	@Override
	public PictureMove clone() {
		PictureMove pm = new PictureMove();
		pm.set(this);
		return pm;
	}
	@Override
	public boolean equals(Object o) {
		PictureMove pm = (PictureMove) o;
        return pm.scale == scale &&
                pm.rotate == rotate &&
				pm.translate[0] == translate[0] && pm.translate[1] == translate[1];
	}
	
	/**
	 * Tests for a near-identity transform with a tolerance of 0.01 on each component, while equals
	 * compares exactly.
	 */
	public boolean isZero() {
		return Math.abs(scale - 1f) < 0.01f
				&& Math.abs(translate[0]) < 0.01f
				&& Math.abs(translate[1]) < 0.01f
				&& Math.abs(rotate) < 0.01f;
	}
}
