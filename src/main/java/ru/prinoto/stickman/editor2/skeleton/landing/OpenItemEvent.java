package ru.prinoto.stickman.editor2.skeleton.landing;

import java.io.File;

/**
 * Open the file that has not been manually saved, e.g. autosave
 */
public class OpenItemEvent {
    /**
     * Read directly by EditorLandingActivity, which loads it with SVG.
     */
    File fileToOpen;

    public OpenItemEvent(File f) {
        fileToOpen = f;
    }
}
