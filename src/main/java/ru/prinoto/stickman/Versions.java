/*
 * Turns features on or off by comparing the first installed version with the running one.
 */
package ru.prinoto.stickman;

import com.lansatro.commons.utils.EnvUtils;
import com.lansatro.commons.utils.PrefUtils;

/**
 * Features that depend on the app version the user first installed.
 */
public class Versions {

    /**
     * Paid export is offered only to users who first installed this version or a later one, so
     * earlier users keep what they had.
     */
    public static boolean enablePaidExport() {
        // Example: first installed 120 and running 120 gives true; first installed 110 and running
        // 120 gives false.
        return PrefUtils.getFirstInstalledVersion() >= EnvUtils.getVersionCode();
    }
}
