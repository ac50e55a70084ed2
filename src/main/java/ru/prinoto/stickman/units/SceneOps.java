/*
 * Applies scene-wide geometry edits by mapping every unit point in every frame through an Android
 * Matrix. It also copies one unit's state from one frame to another with SimplePropagator.
 */
package ru.prinoto.stickman.units;

import android.graphics.Matrix;
import android.util.Log;

import java.util.Iterator;

import ru.prinoto.stickman.units.clip.SimplePropagator;

public class SceneOps {

    private static final String TAG = "SceneOps";

    public static void moveBy(Scene s, float dx, float dy) {
        Matrix move = new Matrix();
        move.setTranslate(dx, dy);
        applyMatrix(s, move);
    }

    /**
     * Uniform scale about (pivot[0], pivot[1]): with scale 2 and pivot (10, 10), the point (15,
     * 10) moves to (20, 10).
     */
    public static void scale(Scene s, float scale, float[] pivot) {
        final Matrix scaleMatrix = new Matrix();
        scaleMatrix.setScale(scale, scale, pivot[0], pivot[1]);
        applyMatrix(s, scaleMatrix);
    }

    private static void applyMatrix(Scene s, Matrix m) {
        Iterator<Frame> iterator = s.mFrames.iterator();
        while (iterator.hasNext()) {
            for (Unit unit : iterator.next().getUnits()) {
                for (UPoint p : unit.getPoints()) {
                    p.map(m);
                }
                // Recomputed after the points move so the box matches their new positions.
                unit.updateBoundingBox();
            }
        }
    }

    public static void copyUnitPosition(Scene s, String unitName, int fromFrame, int toFrame) {
        Frame f1 = s.getFrameByIndex(fromFrame);
        Frame f2 = s.getFrameByIndex(toFrame);

        Unit u1 = f1.findUnitByExactName(unitName).orNull();

        // Returns after a warning when the source frame lacks the unit or the unit is enslaved.
        if (u1 == null || u1.isEnslaved()) {
            Log.w(TAG, "copyUnitPosition: ");
            return;
        }

        SimplePropagator.copyStateToFrame(unitName, f1, f2);
    }
}
