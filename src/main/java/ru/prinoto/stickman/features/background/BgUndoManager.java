/*
 * Keeps undo snapshots of every frame's background name and move for a Scene. Each commit, undo or
 * clear posts an UndoEvent carrying the new snapshot count on the default EventBus.
 */
package ru.prinoto.stickman.features.background;

import org.greenrobot.eventbus.EventBus;

import ru.prinoto.stickman.editor2.events.UndoEvent;
import ru.prinoto.stickman.editor2.utils.SimpleUndoManager;
import ru.prinoto.stickman.units.Frame;
import ru.prinoto.stickman.units.Scene;

public class BgUndoManager extends SimpleUndoManager<BgUndoState> {
    
    public BgUndoManager() {
        super();
    }

    /**
     * Snapshots all frames of the scene as they are now.
     */
    public void commit(Scene data) {
        super.commit(makeBgState(data));
        EventBus.getDefault().post(new UndoEvent(size()));
    }

    /**
     * Passes back the result of the superclass's timed commit.
     */
    public boolean commit(Scene data, long time) {
        boolean res = super.commit(makeBgState(data), time);
        EventBus.getDefault().post(new UndoEvent(size()));
        return res;
    }

    /**
     * Does nothing when no snapshot exists, so no event is posted in that case.
     */
    public void undo(Scene data) {
        if (!hasSnapshots())
            return;
        BgUndoState bgUndo = super.undo();
        restore(bgUndo, data);
        EventBus.getDefault().post(new UndoEvent(size()));
    }
    
    @Override
    public void clear() {
        super.clear();
        EventBus.getDefault().post(new UndoEvent(size()));
    }

    /**
     * Looks frames up by their stored index, so each index must still name a frame in the scene;
     * the move is written into the frame's existing mBgMove object.
     */
    public static void restore(BgUndoState bgUndo, Scene data) {
        for (Integer fNumber : bgUndo.mBgStates.keySet()) {
            Frame frame = data.getFrameByIndex(fNumber);
            BgUndoState.BgState bgState = bgUndo.mBgStates.get(fNumber);
            frame.setBg(bgState.mBgString);
            frame.mBgMove.set(bgState.mMove);
        }
    }
    
    public static BgUndoState makeBgState(Scene data) {
        BgUndoState bgUndo = new BgUndoState();
        for (int i=0; i<data.getFramesNumber(); i++) {
            Frame frame = data.getFrameByIndex(i);
            BgUndoState.BgState bgState = new BgUndoState.BgState();
            bgState.mBgString = frame.mBgName;
            // Stores the clone() result, not the frame's live move object.
            bgState.mMove = frame.mBgMove.clone();
            bgUndo.mBgStates.put(i, bgState); // current value
        }
        return bgUndo;
    }
    
}
