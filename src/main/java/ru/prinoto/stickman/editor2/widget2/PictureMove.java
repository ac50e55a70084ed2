/*
 * Holds a 2D picture transform made of a uniform scale, a rotation in degrees and an x/y
 * translation, which starts as identity through reset. The transform can be written to and read
 * back from a whitespace-separated string, copied field by field, and loaded into an Android
 * Matrix that scales first, then rotates about the origin, then translates.
 */
package ru.prinoto.stickman.editor2.widget2;

import android.graphics.Matrix;

import java.util.Scanner;

public class PictureMove implements Cloneable {

	public float rotate;
	public float[] translate = new float[2];
	public float scale;

	float[] center = new float[2];


	public PictureMove() {
		reset();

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
	 * @return all values separated by whitespaces
	 */
	public String serialize() {
		return scale + " " + rotate + " " + translate[0] + " " + translate[1];
	}

	/**
	 * Reads four floats in the order serialize writes them: scale, rotation, x, y. All four are
	 * parsed into locals first, so a short or malformed string changes no field and only prints
	 * the error.
	 */
	public void deserialize(String str) {
		float s, r, t1, t2;
		try {
			Scanner sc = new Scanner(str);
			s = Float.parseFloat(sc.next());
			r = Float.parseFloat(sc.next());
			t1 = Float.parseFloat(sc.next());
			t2 = Float.parseFloat(sc.next());
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
		scale = s;
		rotate = r;
		translate[0] = t1;
		translate[1] = t2;
	}

	public void set(PictureMove other) {
		reset();
		rotate = other.rotate;
		translate[0] = other.translate[0];
		translate[1] = other.translate[1];
		scale = other.scale;
	}

    /**
     * The two scales multiply, so a scaleEditor of 2 and a scale of 1.5 give 3 before rotation.
     */
    public void applyToMatrix(final Matrix m, float scaleEditor) {
        m.reset();
        m.setScale(scaleEditor, scaleEditor);
        m.postScale(scale, scale);
        m.postRotate(rotate);
        m.postTranslate(translate[0], translate[1]);
    }

	public void applyToMatrix(final Matrix m) {
		m.reset();
		m.setScale(scale, scale);
		m.postRotate(rotate);
		m.postTranslate(translate[0], translate[1]);
	}
	
	public PictureMove clone() throws CloneNotSupportedException {
		super.clone();
		PictureMove pm = new PictureMove();
		pm.set(this);
		return pm;
	}
}
