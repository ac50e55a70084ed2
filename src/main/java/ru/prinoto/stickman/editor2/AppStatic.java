/*
 * Shared directory paths for the item editor. Each is null until the host app assigns it.
 */
package ru.prinoto.stickman.editor2;

/**
 * Directories of the host app that the item editor works in; the host sets them at start-up.
 */
public class AppStatic {

    public static String INTERNAL_UTIL_DIR;

    public static String DIR_TO_SHARE;

    public static String TEMPLATES_DIR;

    public static String CUSTOM_ITEMS_DIR;

    public static String CUSTOM_ITEMS_DIR_RO;
}
