/*
 * Holds a 2D transform as a scale, a rotation in degrees and an x/y translation, starting as the
 * identity. It can be copied, written to and read from a space-separated string, and turned into
 * an android Matrix.
 */
package ru.prinoto.stickman.editor2.widget2;

import android.graphics.Matrix;

import java.util.Scanner;

public class Movement implements Cloneable {
    public float rotate;
    public float []translate = new float[2];
    public float scale;
    
    float[] center = new float[2];
    
    public Movement() {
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
    
    public String serialize() {
        // Field order is scale, rotation, x, y, e.g. "1.5 30.0 10.0 20.0"; deserialize reads the
        // same order.
        return scale + " " + rotate + " " + translate[0] + " " + translate[1];
    }
    
    public void deserialize(String s) {
        // Values are parsed into locals first, so input that is short or not numeric leaves every
        // field unchanged after the stack trace.
        float sc, rot, x, y;
        try {
            Scanner sc2 = new Scanner(s);
            sc = Float.parseFloat(sc2.next());
            rot = Float.parseFloat(sc2.next());
            x = Float.parseFloat(sc2.next());
            y = Float.parseFloat(sc2.next());
            
        } catch (Exception e) {
            e.printStackTrace();
            return ;
        }
        
        scale = sc;
        rotate = rot;
        translate[0] = x;
        translate[1] = y;
    }

    public void set(Movement m) {
        reset();
        rotate = m.rotate;
        translate[0] = m.translate[0];
        translate[1] = m.translate[1];
        scale = m.scale;
    }
    
    /**
     * apply this movement to the matrix
     */
    public void applyToMatrix(Matrix matrix, float percentMultiplier) {
        // Applied in order: multiplier, own scale, rotation about the origin, then translation.
        // With multiplier 1, scale 2, rotate 90 and translate (5,5), point (1,0) maps to (2,0),
        // then (0,2), then (5,7).
        matrix.reset();
        matrix.setScale(percentMultiplier, percentMultiplier);
        matrix.postScale(scale, scale);
        matrix.postRotate(rotate);
        matrix.postTranslate(translate[0], translate[1]);
    }
    
    public void applyToMatrix(Matrix matrix) {
        matrix.reset();
        matrix.setScale(scale, scale);
        matrix.postRotate(rotate);
        matrix.postTranslate(translate[0], translate[1]);
    } 
    
    @Override
    public Movement clone() throws CloneNotSupportedException {
        // The superclass call only performs Object's Cloneable check; the returned copy is built
        // through set.
        super.clone();
        Movement m = new Movement();
        m.set(this);
        return m;
    }
}
