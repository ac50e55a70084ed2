/*
 * Keeps two name-to-Typeface tables and answers lookups over both: the system families, filled
 * once at class load, and the custom fonts added by loadCustomFonts. getByName checks the custom
 * table first, so a custom font named like a system family hides that family. getTypeface works by
 * position in the system table. getAvailableFonts lists the system names in insertion order,
 * followed by the custom names sorted.
 */
package com.lansatro.commons.utils;

import android.graphics.Typeface;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Typefaces by name: the system families, and the custom fonts (.ttf/.otf files) that scenes and
 * packs bring, named by their file name without the extension.
 */
public class Fonts {

    private static final String TAG = "Fonts";

    /**
     * Whether the user may pick fonts for speech bubbles.
     */
    public static boolean sUseFonts = true;

    /**
     * Custom fonts by name, filled by loadCustomFonts.
     */
    public static final Map<String, Typeface> sCustomFonts = new LinkedHashMap<>();

    /**
     * LinkedHashMap keeps insertion order, which fixes the positions that getTypeface relies on.
     */
    private static final Map<String, Typeface> sSystemFonts = new LinkedHashMap<>();

    static {
        sSystemFonts.put("default", Typeface.DEFAULT);
        sSystemFonts.put("bold", Typeface.DEFAULT_BOLD);
        sSystemFonts.put("serif", Typeface.SERIF);
        sSystemFonts.put("monospace", Typeface.MONOSPACE);
        sSystemFonts.put("condensed", Typeface.create("sans-serif-condensed", Typeface.NORMAL));
        sSystemFonts.put("casual", Typeface.create("casual", Typeface.NORMAL));
    }

    /**
     * @return the system family at that position: 0 default, 1 bold, 2 serif, 3 monospace,
     * 4 condensed, 5 casual
     */
    public static Typeface getTypeface(int index) {
        // The values are copied into a new list on every call; an index outside 0 to 5 throws
        // IndexOutOfBoundsException.
        return new ArrayList<>(sSystemFonts.values()).get(index);
    }

    /**
     * @return the custom font of that name, else the system family, else the default typeface
     */
    public static Typeface getByName(String name) {
        Typeface custom = sCustomFonts.get(name);
        if (custom != null) {
            return custom;
        }
        Typeface system = sSystemFonts.get(name);
        // An unknown name, or null, falls back to Typeface.DEFAULT, so this never returns null.
        return system != null ? system : Typeface.DEFAULT;
    }

    public static boolean isCustomFont(String name) {
        return sCustomFonts.containsKey(name);
    }

    /**
     * @return the system family names, then the custom font names in order
     */
    public static List<String> getAvailableFonts() {
        List<String> result = new ArrayList<>(sSystemFonts.keySet());
        List<String> custom = new ArrayList<>(sCustomFonts.keySet());
        // Only the custom names are sorted, so the system families always stay first, in their
        // fixed order.
        Collections.sort(custom);
        result.addAll(custom);
        return result;
    }

    /**
     * Registers every .ttf and .otf file in the folder; a file that is no font is skipped.
     */
    public static void loadCustomFonts(String dir) {
        // The suffix match is case-sensitive, so a file ending in ".TTF" is not picked up.
        File[] files = new File(dir).listFiles((d, name) -> name.endsWith(".ttf") || name.endsWith(".otf"));
        if (files == null) {
            return;
        }
        for (File f : files) {
            // The name is everything before the last dot, so "Comic.Sans.ttf" gives "Comic.Sans".
            // A .ttf and a .otf with the same base name share one key, and the one loaded later
            // replaces the other. Nothing is ever cleared, so a second call adds or replaces fonts
            // but never removes any.
            String name = f.getName().substring(0, f.getName().lastIndexOf('.'));
            try {
                sCustomFonts.put(name, Typeface.createFromFile(f));
            } catch (RuntimeException e) {
                Log.e(TAG, "not a font: " + f, e);
            }
        }
    }
}
