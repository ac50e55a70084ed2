/*
 * Keeps an undo stack of whole-scene camera snapshots. Each commit clones every frame's
 * PictureMove into a CameraUndoState keyed by frame index, and undo pops the latest snapshot and
 * writes it back into the scene. Commits, clear, and any undo that finds a snapshot post an
 * UndoEvent with the stack size over EventBus.
 */
package ru.prinoto.stickman.features.camera;

import org.greenrobot.eventbus.EventBus;

import ru.prinoto.stickman.core.PictureMove;
import ru.prinoto.stickman.editor2.events.UndoEvent;
import ru.prinoto.stickman.editor2.utils.SimpleUndoManager;
import ru.prinoto.stickman.units.Frame;
import ru.prinoto.stickman.units.Scene;

public class CameraUndoManager extends SimpleUndoManager<CameraUndoState> {

    public void commit(Scene currentState) {
        super.commit(makeCamState(currentState));
        EventBus.getDefault().post(new UndoEvent(size()));
    }

    public boolean commit(Scene currentState, long eventTime) {
        // Returns whether the superclass accepted the snapshot; the event is posted either way.
        boolean commited = super.commit(makeCamState(currentState), eventTime);
        EventBus.getDefault().post(new UndoEvent(size()));

        return commited;
    }

    public void undo(Scene latestState) {
        // With an empty stack it returns early, and no event is posted.
        if (!hasSnapshots()) {
            return;
        }

        CameraUndoState snapshot = super.undo();

        restore(snapshot, latestState);

        EventBus.getDefault().post(new UndoEvent(size()));

    }

    public static void restore(CameraUndoState snapshot, Scene scene) {
        // Each saved move is written back by frame index, so frames added after the snapshot keep
        // their current moves.
        for (Integer key: snapshot.mCamStates.keySet()) {
            Frame f = scene.getFrameByIndex(key);
            PictureMove pm = snapshot.mCamStates.get(key);
            f.mCameraMove.set(pm);
        }
    }

    public static CameraUndoState makeCamState(Scene scene) {
        CameraUndoState state = new CameraUndoState();

        for (int i = 0; i < scene.getFramesNumber(); i++) {
            Frame f = scene.getFrameByIndex(i);
            // Cloned so later edits to the live frame leave the snapshot unchanged.
            PictureMove pm = f.mCameraMove.clone();
            state.mCamStates.put(i, pm);
        }

        return state;
    }

    @Override
    public void clear() {
        super.clear();
        EventBus.getDefault().post(new UndoEvent(size()));
    }

}
