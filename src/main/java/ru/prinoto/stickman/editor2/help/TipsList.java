/*
 * Reads and writes preference booleans: a global show flag that defaults to true, and one shown
 * flag per tip id, keyed by the prefix followed by the id.
 */
package ru.prinoto.stickman.editor2.help;

import com.lansatro.commons.utils.PrefUtils;

/**
 * Keeps which first-run tips have been shown: each tip id once, and none after the user turns
 * tips off (the "show_tips" setting).
 */
public class TipsList {

    private static final String PREF_SHOW_TIPS = "show_tips";

    private static final String PREF_SHOWN = "tip_shown_";

    public static boolean shouldShow(int id) {
        // Tip 7 shows only while show_tips is unset or true and tip_shown_7 is unset or false.
        return PrefUtils.getBoolean(PREF_SHOW_TIPS, true) && !PrefUtils.getBoolean(PREF_SHOWN + id, false);
    }

    public static void onShown(int id) {
        PrefUtils.writeBoolean(PREF_SHOWN + id, true);
    }

    public static void turnOff() {
        PrefUtils.writeBoolean(PREF_SHOW_TIPS, false);
    }
}
