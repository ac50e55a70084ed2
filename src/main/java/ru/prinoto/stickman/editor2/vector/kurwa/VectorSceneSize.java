/*
 * Derives a scene size with its height fixed at 480 and its width scaled to keep the proportion of
 * the two screen dimensions reported by IScreenProps.
 */
package ru.prinoto.stickman.editor2.vector.kurwa;

import javax.annotation.Nonnull;

public class VectorSceneSize {

    private static final int DEFAULT_SCENE_HEIGHT = 480;

    final int width;
    final int height;

    private VectorSceneSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public static VectorSceneSize defaultFrom(@Nonnull IScreenProps screenProps) {
        // Width is 480 divided by element 1 over element 0, then truncated; e.g. 1000 and 2000
        // give 480 / 2.0 = 240.
        int w = (int)(DEFAULT_SCENE_HEIGHT / ((float)screenProps.screenSize()[1] / (float)screenProps.screenSize()[0]));
        return new VectorSceneSize(w, DEFAULT_SCENE_HEIGHT);
    }

    public static final int SCREEN_HEIGHT = 600;
}
