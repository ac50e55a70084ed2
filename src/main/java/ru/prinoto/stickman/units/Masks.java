/*
 * Maps unit names to a masking mode, and any name not in the map reads as NO. The Gson JSON form
 * keeps only non-NO entries, written as an array of name and mode pairs. readFromJson merges such
 * an array in by adding or overwriting entries, never removing any, and copyInto transfers state
 * that way. Only the name equal to maskable may be turned into a mask. findMaskOnFrame returns the
 * first unit of a frame, in list order, whose name has a non-NO mode.
 */
package ru.prinoto.stickman.units;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ru.prinoto.stickman.StickmanApp;

public class Masks {
    
    public static int MASK_NUMBER_LIMIT = 1;
    
    public static String maskable = "common:square";
    
    /**
     * Serialized form of one entry; equality and hashing use only the name, so the mode is
     * ignored.
     */
    public static class Mask {
        String name;
        int mode;
        
        public Mask(String name, int mode) {
            this.name = name;
            this.mode = mode;
        }

        @Override
        public boolean equals(Object o) {
            if (!(o instanceof Mask)) {
                return false;
            }
            return ((Mask)o).name.equals(this.name);
        }

        @Override
        public int hashCode() {
            return name.hashCode();
        }
    }
    
    public enum MODE {
        NO(0), 
        
        HIDE_BELOW(1),
        
        HIDE_ABOVE(2);
        
        /**
         * The integer written to JSON and read back by from.
         */
        int mMode;
        
        MODE(int mode) {
            mMode = mode;
        }
        
        /**
         * Any value other than 1 or 2 maps to NO.
         */
        static MODE from(int m) {
            if (m == 1) {
                return HIDE_BELOW;
            } else if (m == 2) {
                return HIDE_ABOVE;
            }
            return NO;
        }
    }
    
    private Map<String, MODE> mMasks = new HashMap<>();
    
    public boolean empty() {
        return mMasks.isEmpty();
    }
    
    /**
     * Entries set to NO here are not written, so m keeps its own mode for those names and for any
     * names this map lacks.
     */
    public void copyInto(Masks m) {
        m.readFromJson(toJson());
    }
    
    public void setMode(Unit u, MODE mode) {
        setMode(u.getName(), mode);
    }
    
    /**
     * Setting NO keeps the key, so empty() stays false, but the entry is inactive and left out of
     * JSON.
     */
    public void setMode(String uName, MODE mode) {
        mMasks.put(uName, mode);
    }
    
    public MODE getMode(Unit u) {
        return getMode(u.getName());
    }
    
    public MODE getMode(String name) {
        return mMasks.containsKey(name) ? mMasks.get(name) : MODE.NO;
    }
    
    public boolean isUnitActiveMask(Unit u) {
        return getMode(u) != MODE.NO;
    }
    
    public boolean isConvertingToMaskAllowed(String unitName) {
        if (maskable.equals(unitName)) {
            return true;
        }
        return false;
    }
    
    @Override
    public String toString() {
        return toJson();
    }
    
    public String toJson() {
        List<Mask> result = new ArrayList<>();
        for (Map.Entry<String, MODE> e : mMasks.entrySet()) {
            if (MODE.NO != e.getValue()) {
                result.add(new Mask(e.getKey(), e.getValue().mMode));
            }
        }
        
        return StickmanApp.sGson.toJson(result.toArray(new Mask[0]), Mask[].class);
    }
    
    public void readFromJson(String json) {
        // Gson fills the name and mode fields of each array element, and each mode number is
        // turned back into a MODE through from.
        Mask[] s = StickmanApp.sGson.fromJson(json, Mask[].class);
        for (Mask m : s) {
            mMasks.put(m.name, MODE.from(m.mode));
        }
    }

    public Unit findMaskOnFrame(Frame frame) {
        for (Unit unit : frame.getUnits()) {
            if (mMasks.containsKey(unit.getName()) && mMasks.get(unit.getName()) != MODE.NO) {
                return unit;
            }
        }
        return null;
    }
}
