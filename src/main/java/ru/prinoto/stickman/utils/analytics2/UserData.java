/*
 * Keeps running usage counters and an isPirate flag in the analytics preferences. Those counters
 * are exported milliseconds, a shared count, and created scenes and items. Each add method reads
 * the stored value, adds to it and commits the new value. collectUserProperties copies the current
 * values into a JSONObject. Every method goes through Analytics2.prefs(), so Analytics2.init must
 * have run first.
 */
package ru.prinoto.stickman.utils.analytics2;

import org.json.JSONException;
import org.json.JSONObject;

public final class UserData {

    /**
     * These strings are both the preference keys and the JSON property names. Renaming one
     * detaches it from values already saved under the old key.
     */
    public static final String KEY_VIDEO_MSEC = "videoExported2";
    public static final String KEY_SHARED_YOUTUBE = "sharedOnYoutube12";
    public static final String KEY_IS_PIRATE = "isPirate";
    public static final String KEY_CREATED_ITEMS = "created_items2";
    public static final String KEY_CREATED_SCENES = "created_scenes2";

    private static final String TAG = "userdata";

    /**
     * Missing keys read as 0 or false, so a fresh install starts every counter at zero.
     */
    private static long numberOfMsecVideo() {
        return Analytics2.prefs().getLong(KEY_VIDEO_MSEC, 0);
    }

    private static boolean isPirate() {
        return Analytics2.prefs().getBoolean(KEY_IS_PIRATE, false);
    }

    private static int numberOfScenesCreated() {
        return Analytics2.prefs().getInt(KEY_CREATED_SCENES, 0);
    }

    private static int numberOfItemsCreated() {
        return Analytics2.prefs().getInt(KEY_CREATED_ITEMS, 0);
    }

    private static int numberOfYoutubeShared() {
        return Analytics2.prefs().getInt(KEY_SHARED_YOUTUBE, 0);
    }

    public void addVideoMsec(long msec) {
        // Adds to the stored total. For example, stored 1500 plus msec 2500 stores 4000. commit()
        // writes on the calling thread, and its success result is not checked.
        Analytics2.prefs().edit().putLong(KEY_VIDEO_MSEC, numberOfMsecVideo() + msec).commit();
    }

    public void addShared() {
        // Increments the shared counter by one per call. A duplicate call counts twice.
        Analytics2.prefs().edit().putInt(KEY_SHARED_YOUTUBE, numberOfYoutubeShared() + 1).commit();
    }

    public void setPirate(boolean isPirate) {
        Analytics2.prefs().edit().putBoolean(KEY_IS_PIRATE, isPirate).commit();
    }

    public void addScenesCreated() {
        Analytics2.prefs().edit().putInt(KEY_CREATED_SCENES, numberOfScenesCreated() + 1).commit();
    }

    public void addItemsCreated() {
        Analytics2.prefs().edit().putInt(KEY_CREATED_ITEMS, numberOfItemsCreated() + 1).commit();
    }

    /**
     * Includes the milliseconds, isPirate, and the item and scene counts, but not the shared
     * count. If a put throws, the exception is printed and the object is returned with the keys
     * added before the failure.
     */
    JSONObject collectUserProperties() {
        JSONObject res = new JSONObject();
        try {
            res.put(KEY_VIDEO_MSEC, numberOfMsecVideo());
            res.put(KEY_IS_PIRATE, isPirate());
            res.put(KEY_CREATED_ITEMS, numberOfItemsCreated());
            res.put(KEY_CREATED_SCENES, numberOfScenesCreated());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return res;
    }
}
