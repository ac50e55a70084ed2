/*
 * Maps a frame index to that frame's background name and move at the time of a snapshot.
 */
package ru.prinoto.stickman.features.background;

import java.util.HashMap;
import java.util.Map;

import ru.prinoto.stickman.core.PictureMove;

public class BgUndoState {
    
    Map<Integer, BgState> mBgStates = new HashMap<>();
    
    static class BgState {
        String mBgString;
        PictureMove mMove;
    }
}
