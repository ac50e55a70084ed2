/*
 * Tests whether a point lies inside a polygon given as parallel x and y arrays, using the even-odd
 * ray casting rule. setValues converts the boxed coordinates to primitives, putting 0 in place of
 * null entries, before contains reads them.
 */
package ru.prinoto.stickman.editor2.utils;

import android.util.Log;

public class PolygonBounds {
	
	private float[] 	polyX;
	private float[] 	polyY;

	private int 		polySides;
	
	public PolygonBounds(Float[] x, Float[] y, int numSides) {
		setValues(x, y, numSides);
	}
	
	public void setValues(Float[] x, Float[] y, int numSides) {
		polyX = toPrimitive(x, 0f);
		polyY = toPrimitive(y, 0f);
		polySides = numSides;
	}

	// the test-point coordinates
    public boolean contains(float x, float y) {
        int        i, j;
        boolean    c = false;

        int crossed = 0;
        // Each edge from vertex j to vertex i that straddles y and meets the horizontal line left
        // of x flips c. Because one end is strictly below y, the divisor is never zero. For the
        // square (0,0),(10,0),(10,10),(0,10) and the point (5,5), only the edge at x=0 counts, so
        // c ends true.
        for (i = 0, j = polySides - 1 ; i < polySides ; j = i++) {
            if ( ((polyY[i] < y && polyY[j] >= y) || (polyY[j] < y && polyY[i] >= y)) &&
                    (polyX[i] + (y - polyY[i]) / (polyY[j] - polyY[i]) * (polyX[j] - polyX[i]) < x) )  {
            	crossed++;
            	Log.e("!!!!!!!!", "" + crossed);
            	c = !c;
            }
        }
        return c;
    }
    
    public static float[] toPrimitive(Float[] array, float valueForNull) {
        if (array == null) {
            return null;
        } else if (array.length == 0) {
            return new float[0];
        }
        final float[] result = new float[array.length];
        for (int i = 0; i < array.length; i++) {
            result[i] = array[i] == null ? valueForNull : array[i].floatValue();
        }
        return result;
    }
}
