/*
 * Holds the private "analytics" SharedPreferences that UserData reads and writes through prefs().
 * init must run before any prefs() caller. The event methods take names, flags and data.
 */
package ru.prinoto.stickman.utils.analytics2;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

import javax.annotation.Nonnull;

public class Analytics2 {
    /**
     * Assigned only by init. It stays null until init has run.
     */
    private static SharedPreferences sPrefs;

    public static void init(@Nonnull Application app) {
        sPrefs = app.getSharedPreferences("analytics", Context.MODE_PRIVATE);
    }

    static SharedPreferences prefs() { return sPrefs; }

    public static void dayEvent(String key) { }

    public static void dailyPing() {
        dayEvent("ping");
    }

    public static void event(String name, boolean toFlurryAlso) { }

    /**
     * Forwards the name with the boolean flag set to false.
     */
    public static void event(String name) { event(name, false); }

    public static void eventOnExport(int secs) { }

    public static void onPurchased(int n_months) { }

    public static void eventOnDecideSubs(boolean merged, boolean res) { }

    public static void eventWithData(String name, Map<String, String> data) { }
}
