/*
 * Keeps help-hint state in the app's default shared preferences through one static instance:
 * per-key first-time flags, per-key event counters and a global off switch.
 */
package ru.prinoto.stickman.editor2.utils;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.lansatro.commons.utils.StaticContextHolder;

public class HelpUtils {

	private static final SharedPreferences sPrefs = PreferenceManager.getDefaultSharedPreferences(StaticContextHolder.mCtx);
	
	private static final String SETT_OFF = "sett_off";
	
	/**
	 * Read once when the class loads, so a later turnOff call leaves this field unchanged until
	 * the next process start.
	 */
	public static boolean ON = !sPrefs.contains(SETT_OFF);
	
	// switch on to see quick results
	private static final boolean ENFORCE = false;
	
	public static boolean isFirstTime(String str) {
		if (ENFORCE) {
			return true;
		}
		// A key counts as seen once commitFirstTime has stored it, whatever value it holds.
		return !sPrefs.contains(str);
	}
	
	public static void commitFirstTime(String title) {
		sPrefs.edit().putBoolean(title, true).commit();
	}
	
	/**
	 * Counts from 0, so the first call for a key stores and returns 1, the second 2; commit writes
	 * synchronously before returning.
	 */
	public static int increaseEventNumber(String event) {
		int val = sPrefs.getInt(event, 0);
		val++;
		sPrefs.edit().putInt(event, val).commit();
		return val;
	}

	public static void turnOff() {
		sPrefs.edit().putBoolean(SETT_OFF, true).commit();
	}
}
