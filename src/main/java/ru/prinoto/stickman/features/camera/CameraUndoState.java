/*
 * Holds camera moves keyed by frame index; the map itself is final but mutable, so callers fill
 * and read it directly.
 */
package ru.prinoto.stickman.features.camera;

import java.util.HashMap;
import java.util.Map;

import ru.prinoto.stickman.core.PictureMove;

/**
 * Snapshot of the camera moves of a scene, by frame index.
 */
public class CameraUndoState {

    public final Map<Integer, PictureMove> mCamStates = new HashMap<>();

}
