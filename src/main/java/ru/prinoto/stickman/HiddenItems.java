/*
 * Adds item names hidden through remote config to the shared hidden set in ExternalPack.
 */
package ru.prinoto.stickman;

import android.text.TextUtils;

import java.util.Arrays;

/**
 * Items hidden by remote config, on top of those listed in the app's resources.
 */
public class HiddenItems {

    /**
     * Reads a JSON array of full item names into {@link ExternalPack#sHiddenItems}; an empty value
     * hides nothing more.
     */
    public static void readFromJson(String json) {
        if (TextUtils.isEmpty(json)) {
            return;
        }
        // Malformed JSON makes Gson throw, and then nothing is added.
        String[] items = StickmanApp.sGson.fromJson(json, String[].class);
        // Appends to the set; names already hidden stay hidden.
        ExternalPack.sHiddenItems.addAll(Arrays.asList(items));
    }
}
