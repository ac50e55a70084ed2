/*
 * Holds one flavour string, set by init, which every check compares against its own exact,
 * case-sensitive constant.
 */
package com.lansatro.commons.utils;

/**
 * The build flavour the app was made as, set once at start-up by init(). Each check answers true
 * only for its own flavour, so a build that names another flavour gets none of them.
 */
public class BuildType {

    private static final String AMAZON = "amazon";
    private static final String HUAWEI_FREE = "huaweiFree";
    private static final String GPLAY_PAID = "gplayPaid";
    private static final String DEV = "dev";

    /**
     * Starts empty, so every check is false until init runs.
     */
    private static String sFlavor = "";

    public static void init(String flavor) {
        // A later call replaces the flavour. A null flavour makes every check false, because
        // equals never matches null.
        sFlavor = flavor;
    }

    public static boolean isAmazon() {
        return AMAZON.equals(sFlavor);
    }

    public static boolean isHuaweiFree() {
        return HUAWEI_FREE.equals(sFlavor);
    }

    /**
     * The paid Play-store build.
     */
    public static boolean isGPlayPaid() {
        return GPLAY_PAID.equals(sFlavor);
    }

    public static boolean isDev() {
        return DEV.equals(sFlavor);
    }
}
