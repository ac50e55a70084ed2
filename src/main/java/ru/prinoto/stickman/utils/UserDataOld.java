/*
 * Reports whether the simple tutorial was skipped, read from a boolean preference that defaults to
 * false.
 */
package ru.prinoto.stickman.utils;

import com.lansatro.commons.utils.PrefUtils;

@Deprecated
public class UserDataOld {

	public static final String SIMPLE_TUTORIAL = "simple_tutorial";

	public static boolean skippedTutorial() {
		return PrefUtils.getBoolean(SIMPLE_TUTORIAL, false);
	}

}
