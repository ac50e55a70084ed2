/*
 * Hides scenes whose names appear in a fixed list, using an exact case-sensitive match; a null
 * name returns false.
 */
package ru.prinoto.stickman.utils;

import android.content.Context;

import java.util.LinkedList;
import java.util.List;

public class Properties {
    private static List<String> sDeprecatedScenes = new LinkedList<String>();
    static {
        sDeprecatedScenes.add("terrence");
        sDeprecatedScenes.add("vector_test");
    }

    public static boolean isSceneHidden(String sceneName, Context ctx) {
        return sDeprecatedScenes.contains(sceneName);
    }
}
