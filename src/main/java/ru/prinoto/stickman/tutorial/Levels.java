/*
 * Counts visits per spot key in the private "visits" preferences and returns the new count, so the
 * first call for a spot returns 1.
 */
package ru.prinoto.stickman.tutorial;

import android.content.Context;
import android.content.SharedPreferences;

import ru.prinoto.stickman.StickmanApp;

public class Levels {

    public static int recordVisit(String spot) {
        SharedPreferences sp = StickmanApp.sInstance.getSharedPreferences("visits", Context.MODE_PRIVATE);
        int visits = sp.getInt(spot, 0);
        sp.edit().putInt(spot, visits + 1).apply();

        return visits + 1;
    }
}
