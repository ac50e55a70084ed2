/*
 * Event object carrying the scene file that should be opened.
 */
package ru.prinoto.stickman.features.landing.events;

import java.io.File;

public class OpenSceneEvent {

    public File mSceneFile;

    public OpenSceneEvent(File sceneFile) {
        mSceneFile = sceneFile;
    }
}
