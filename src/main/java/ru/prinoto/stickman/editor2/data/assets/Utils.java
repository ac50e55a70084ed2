/*
 * Holds the naming formats and regex patterns for SVG and bitmap asset files, a default save
 * scale, and a helper that builds a pack-qualified name.
 */
package ru.prinoto.stickman.editor2.data.assets;

import java.util.Locale;
import java.util.regex.Pattern;

public class Utils {
    /**
     * With 3 and 1 this gives "svg/v_3_state_1.svg", which SVG_NAME_PATTERN matches with groups 3
     * and 1.
     */
    static final String SVG_NAME_FORMAT = "svg/v_%d_state_%d.svg";
    static final Pattern BM_NAME_PATTERN = Pattern.compile("bm_(\\d+)_state_(\\d+).png");
    static final String BM_NAME_FORMAT = "bm_%d_state_%d.png";
    static final Pattern SVG_NAME_PATTERN = Pattern.compile("svg/v_(\\d+)_state_(\\d+).svg");

    public static final float DEFAULT_SAVE_SCALE = 0.5f;

    /**
     * For example, makeFullName("base", "arm") gives "base:arm".
     */
    public static String makeFullName(String pack, String ownName) {
        return String.format(Locale.getDefault(), "%s:%s", pack, ownName);
    }

}
