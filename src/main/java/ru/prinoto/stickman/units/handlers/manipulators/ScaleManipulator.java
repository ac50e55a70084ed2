/*
 * Scales a unit and its slaves, in every selected frame, by the ratio of the current
 * base-to-handler distance to that distance at drag start. start records, for each frame index,
 * the unit with that exact name, all of its slaves and their scales. scale multiplies each
 * recorded scale by the ratio, so repeated calls do not compound, and then realigns the units with
 * their masters.
 */
package ru.prinoto.stickman.units.handlers.manipulators;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

import ru.prinoto.stickman.units.Frame;
import ru.prinoto.stickman.units.UPoint;
import ru.prinoto.stickman.units.Unit;
import ru.prinoto.stickman.utils.MathUtils;

public class ScaleManipulator {

    /**
     * The base-to-handler distance at start, used as the denominator of the scale ratio.
     */
    private float mPivotDistance;
    private Map<Integer, Structure> mStructuresList = new HashMap<>(); //frame index to its structure


    /**
     * A snapshot of one frame's unit, all of its slaves and each one's scale keyed by name, so
     * that scale works from the starting values.
     */
    private static class Structure {
        LinkedList<Unit> units = new LinkedList<>();
        Map<String, Float> scales = new HashMap<>();
        Unit host;

        Structure(Unit u) {
            host = u;
            units.add(u);
            units.addAll(u.getAllSlaves());
            for (Unit s : units) {
                scales.put(s.getName(), s.getScale());
            }
        }
    }

    public void start(UPoint handlerCenter, Unit controlled) {
        mPivotDistance = MathUtils.getLength(controlled.getBasePoint().x, controlled.getBasePoint().y, handlerCenter.x, handlerCenter.y);
        // build structures for the selected frames
        mStructuresList.clear();

        for (Frame f : controlled.getScene().selectedRange().frames()) {
            // Frames without a unit of exactly this name get no snapshot and are left unscaled.
            Unit slave = (Unit) f.findUnitByExactName(controlled.getName()).orNull();
            if (slave != null) {
                Structure s = new Structure(slave);
                mStructuresList.put(controlled.getScene().getIndexOf(f), s);
            }
        }
    }


    public void scale(UPoint handlerCenter, Unit controlled) {
        float dist = MathUtils.getLength(controlled.getBasePoint().x, controlled.getBasePoint().y, handlerCenter.x, handlerCenter.y);
        // Example: a distance of 40 at start and 60 now gives a factor of 1.5, so a recorded scale
        // of 2 becomes 3.
        float addedScale = dist / mPivotDistance;



        // All scaling finishes before any alignment, so slaves snap to masters that already have
        // their final size.
        for (Map.Entry<Integer, Structure> scaleShadow : mStructuresList.entrySet()) {
            for (Unit u : scaleShadow.getValue().units) {
                u.mState.scaleAt(u.getBasePoint().x, u.getBasePoint().y, scaleShadow.getValue().scales.get(u.getName()) * addedScale);
            }
        }

        // align slaves with masters
        for (Map.Entry<Integer, Structure> scaleShadow : mStructuresList.entrySet()) {
            for (Unit u : scaleShadow.getValue().units) {
                u.moveToMaster();
            }
        }
    }

}
