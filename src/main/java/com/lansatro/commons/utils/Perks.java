/*
 * Keeps on/off perks as members of one string set stored in preferences under "perks".
 * Number-valued perks are stored as separate long preferences keyed "perks.<name>". The two kinds
 * are independent, and has checks only set membership.
 */
package com.lansatro.commons.utils;

import java.util.Set;

public class Perks {

    public static final String PERK_SPEECH = "speech";
    public static final String PERK_PIC_PROMPT = "pic_prompt";
    public static final String MAIN_SHIFT = "main_shift";
    public static final String LIFETIME_EXTRA = "lifetime_extra";
    public static final String ANTIPERK_CONFISCATE = "confiscate";
    public static final String ENFORCE_APPODEAL = "enforce_appodeal";

    private static final String PERKS = "perks";

    /**
     * Reads the set, changes it and writes the whole set back. Adding a name that is already
     * there, or removing one that is absent, leaves the set unchanged.
     */
    public static void set(String perk, boolean add) {
        Set<String> perks = PrefUtils.getStringSet(PERKS);
        if (add) {
            perks.add(perk);
        } else {
            perks.remove(perk);
        }
        PrefUtils.writeStringSet(PERKS, perks);
    }

    /**
     * Stores a number-valued perk, such as the "maxpframes" limit.
     */
    public static void set(String perk, long value) {
        PrefUtils.writeLong(PERKS + "." + perk, value);
    }

    /**
     * @return the number stored by set(perk, value), or 0
     */
    public static int getInt(String perk) {
        // For example, set("maxpframes", 30) writes the key "perks.maxpframes", which this reads
        // back as 30.
        return (int) PrefUtils.getPrefs().getLong(PERKS + "." + perk, 0);
    }

    public static void add(String perk) {
        set(perk, true);
    }

    public static void delete(String perk) {
        set(perk, false);
    }

    public static boolean has(String perk) {
        return PrefUtils.getStringSet(PERKS).contains(perk);
    }

    @Override
    public String toString() {
        StringBuilder result = new StringBuilder();
        // Builds each on/off perk followed by a semicolon, such as "speech;confiscate;", or an
        // empty string when none are stored. Number-valued perks are not included.
        for (String perk : PrefUtils.getStringSet(PERKS)) {
            result.append(perk).append(";");
        }
        return result.toString();
    }
}
