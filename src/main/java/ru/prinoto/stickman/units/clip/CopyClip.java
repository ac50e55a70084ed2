/*
 * Captures a named unit's state in each frame of an inclusive range, shifted so the unit's base
 * point sits at the origin. propagateTo writes those states onto the same-named unit in another
 * range, shifting each back to that unit's base point and cycling through the captured states.
 * Units with slaves are rejected while capturing.
 */
package ru.prinoto.stickman.units.clip;

import android.graphics.Matrix;
import android.util.Log;

import com.google.common.base.Optional;
import com.google.inject.internal.Preconditions;
import com.lansatro.commons.utils.GeneralMatrixUtils;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import ru.prinoto.stickman.features.editor.MainEditor;
import ru.prinoto.stickman.units.Frame;
import ru.prinoto.stickman.units.Scene;
import ru.prinoto.stickman.units.Unit;
import ru.prinoto.stickman.units.UnitState;

public class CopyClip {

    public String mName;
    private List<Structure> mStructures = new LinkedList<Structure>();
    private Scene mScene;
    private static final String TAG = "copy_clip";

    public CopyClip(Scene scene, String name, int from, int to) throws MainEditor.NotImplementedException {
        mScene = scene;
        mName = name;

        // The range is inclusive; a frame without the named unit makes Optional.get throw
        // IllegalStateException.
        for (int i=from; i<=to; i++) {
            Frame f = scene.getFrameByIndex(i);
            Unit u = f.findUnitByExactName(mName).get();

            UnitState cs = u.copyState(null, true);

            Structure s = new Structure();
            Matrix m = GeneralMatrixUtils.matrix();
            // A base point at (10, 20) shifts every point by (-10, -20), making the stored state
            // relative to the unit.
            m.setTranslate(-u.getBasePoint().x, -u.getBasePoint().y);
            cs.applyMatrix(m, false);
            s.mHostState = cs;

            if (!u.getAllSlaves().isEmpty()) {
                throw new MainEditor.NotImplementedException("Attachments not supported yet");
            }

            mStructures.add(s);
        }
    }


    /**
     * Frames without the unit are skipped and use no state. With 3 stored states over 5 frames the
     * states used are 0, 1, 2, 0, 1.
     */
    public void propagateTo(int from, int to) {
        Log.d(TAG, "propagating " + mStructures.size());
        int structureN = 0;
        for (int i=from; i<=to; i++) {
            Frame f = mScene.getFrameByIndex(i);
            Optional<Unit> ou = f.findUnitByExactName(mName);
            if (!ou.isPresent()) {
                continue;
            }

            Unit u = ou.get();

            Structure s = mStructures.get(structureN);
            Preconditions.checkNotNull(s.mHostState);

            Matrix m = GeneralMatrixUtils.matrix();
            m.setTranslate(u.getBasePoint().x, u.getBasePoint().y);
            // The state is copied first and translated second, so the shift applies to the copied
            // points.
            u.mState.setReusingPoints(s.mHostState);
            u.mState.applyMatrix(m, false);
            Log.d(TAG, i + " -> " + structureN);
            if (structureN >= mStructures.size() - 1) {
                structureN = 0;
            } else {
                structureN++;
            }
            Log.d(TAG, "to " + i);
        }
    }


    private class Structure {
        UnitState mHostState;
        Map<String, UnitState> mSlavesStates = new HashMap<>();
    }
}
