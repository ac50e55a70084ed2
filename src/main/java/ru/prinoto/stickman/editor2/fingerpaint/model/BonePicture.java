/*
 * Keeps a picture's frames in a map from state number to PictureFrame, and putState keeps each
 * frame's mState equal to its key. The front frame is picked by PictureFrame.WeightComparator. A
 * bone modifier is passed on to every frame.
 */
package ru.prinoto.stickman.editor2.fingerpaint.model;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import ru.prinoto.stickman.editor2.skeleton.model.BoneModifier;

/**
 * A picture attached to a bone: its frames keyed by state number. The front frame is the one
 * with the lowest weight.
 */
public class BonePicture {

    /** Database id of the picture; 0 until it is stored. */
    public int mId;

    public Map<Integer, PictureFrame> mFrames = new HashMap<>();

    /**
     * @return a picture with one empty frame, state 0
     */
    public static BonePicture dummy() {
        BonePicture pic = new BonePicture();
        pic.putState(0, new PictureFrame());
        return pic;
    }

    public boolean hasState(int state) {
        return mFrames.containsKey(state);
    }

    @Nullable
    public PictureFrame getState(int state) {
        return mFrames.get(state);
    }

    public void putState(int state, @Nonnull PictureFrame frame) {
        // Writes the key into the frame, so firstState can read the state back from the frame
        // alone.
        frame.mState = state;
        mFrames.put(state, frame);
    }

    public PictureFrame frontFrame() {
        // Collections.min throws NoSuchElementException on an empty map, so a picture must keep at
        // least one frame; dummy creates one and deleteFrame refuses to remove the last.
        return Collections.min(mFrames.values(), new PictureFrame.WeightComparator());
    }

    public int firstState() {
        return frontFrame().mState;
    }

    /**
     * Moves the pads and commands of every frame by the modifier.
     */
    public void applyModifier(@Nonnull BoneModifier modifier) {
        for (PictureFrame frame : mFrames.values()) {
            frame.applyModifier(modifier);
        }
    }
}
