/*
 * Each address is stored in PrefUtils under "endpoint." followed by its name.
 */
package com.lansatro.commons.utils;

/**
 * Server addresses by name ("voices", "segment", "bgremove"). Remote config supplies them with
 * set(); they are kept in the preferences, so the last known address stays after a restart.
 */
public class Endpoints {

    private static final String PREFIX = "endpoint.";

    public static void set(String name, String url) {
        PrefUtils.writeString(PREFIX + name, url);
    }

    /**
     * @return the address, or "" if none was supplied
     */
    public static String get(String name) {
        String url = PrefUtils.getString(PREFIX + name);
        // Null from the preferences becomes "", so callers get an empty string, never null.
        return url == null ? "" : url;
    }
}
