/*
 * Holds a picture's uniform scale, rotation in degrees and x/y translation, and turns them into an
 * Android Matrix by scaling, then rotating, then translating about the origin. A move can be
 * copied, cloned, compared, written to a space-separated string and read back, or interpolated
 * into a list of intermediate moves.
 */
package ru.prinoto.stickman.background;

import android.graphics.Matrix;
import android.support.annotation.Keep;

import java.util.LinkedList;
import java.util.List;
import java.util.Scanner;

import ru.prinoto.stickman.interpolator.Easing;

@Keep
public class PictureMove implements Cloneable {
	
	/**
	 * set copies the two values into this array instead of sharing the source's array, and tween
	 * gives each move a fresh array.
	 */
	public float[] translate = new float[2]; // [x, y]
	
	public float rotate;
	
	public float scale;
	
	{
		// Field initializers run in textual order, so translate already exists here; the
		// constructor then calls reset again with the same effect.
		reset();
	}

	public PictureMove() {
		reset();
	}
	
	public void reset() {
		rotate = 0;
		translate[0] = 0;
		translate[1] = 0;
		scale = 1;
	}
	
	public String toString() {
		return "r: " + rotate + " t: " + translate[0] + " " + translate[1] + " s:" +
				scale;
	}
	
	/**
	 * The order is scale, rotation, x, y, which is the order deserialize reads back.
	 */
	public String serialize() {
		return scale + " " + rotate + " " + translate[0] + " " + translate[1];
	}
	
	/**
	 * Reads the values written by {@link #serialize()}; keeps the current values if parsing fails.
	 */
	public void deserialize(String data) {
		try {
			Scanner sc = new Scanner(data);
			// The four values are parsed into locals first, so a bad or missing fourth token
			// leaves every field unchanged.
			float scale = Float.parseFloat(sc.next());
			float rot = Float.parseFloat(sc.next());
			float tx = Float.parseFloat(sc.next());
			float ty = Float.parseFloat(sc.next());
			
			this.scale = scale;
			this.rotate = rot;
			this.translate[0] = tx;
			this.translate[1] = ty;
			
		} catch (Exception e) {
			e.printStackTrace();
		} 
	}
	
	public void set(PictureMove matrix) {
		reset();
		rotate = matrix.rotate;
		translate[0] = matrix.translate[0];
		translate[1] = matrix.translate[1];
		scale = matrix.scale;
	}
	
	public void setMoveToMatrix(Matrix imageMatrix) {
		imageMatrix.reset();
		// Post-concatenation means a point is scaled, then rotated about the origin, then moved:
		// with scale 2, rotation 90 and translation (10, 0), the point (1, 0) maps to (10, 2).
		imageMatrix.setScale(scale, scale);
		imageMatrix.postRotate(rotate);
		imageMatrix.postTranslate(translate[0], translate[1]);
	}
	
	/**
	 * 
	 * @param imageMatrix
	 * @param mult multiplier to apply scale
	 */
	public void setMoveToMatrix(Matrix imageMatrix, float mult) {
		imageMatrix.reset();
		// Only the scale is multiplied; rotation and translation are applied as stored.
		imageMatrix.setScale(scale * mult, scale * mult);
		imageMatrix.postRotate(rotate);
		imageMatrix.postTranslate(translate[0], translate[1]);
	}

	@Override
	public PictureMove clone() {
		PictureMove clone = new PictureMove();
		clone.set(this);
		return clone;
	}

    @Override
    public boolean equals(Object o) {

        if (!(o instanceof PictureMove)) {
            return false;
        }

        PictureMove anotherMove = (PictureMove) o;

        return anotherMove.scale == this.scale &&
                anotherMove.rotate == this.rotate &&
                anotherMove.translate[0] == this.translate[0] &&
                anotherMove.translate[1] == this.translate[1];
    }

    public boolean isZero() {
        // True when every component is within 0.01 of identity, e.g. scale 1.005 with zero
        // rotation and zero translation.
        return Math.abs(scale - 1) < 0.01f &&
                Math.abs(translate[0]) < 0.01f &&
                Math.abs(translate[1]) < 0.01f &&
                Math.abs(rotate) < 0.01f;
    }

    /**
     * Tweening; returns steps + 1 moves from start to end
     */
    public static List<PictureMove> tween(PictureMove start, PictureMove end, int steps) {
        List<PictureMove> res = new LinkedList<PictureMove>();
        float[] xarr = Easing.make("no", start.scale, end.scale, steps);
        float[] yarr = Easing.make("no", start.rotate, end.rotate, steps);
        float[] xmarr = Easing.make("no", start.translate[0], end.translate[0], steps);
        float[] ymarr = Easing.make("no", start.translate[1], end.translate[1], steps);

        // Reads indices 0 to steps, so each array from Easing.make must hold at least steps + 1
        // values.
        for (int i = 0; i < steps + 1; i++) {
            PictureMove npm = new PictureMove();
            npm.scale = xarr[i];
            npm.rotate = yarr[i];
            npm.translate = new float[] {xmarr[i], ymarr[i]};
            res.add(npm);
        }
        return res;
    }
}
