/*
 * Plain event object holding a frame index, set at construction.
 */
package ru.prinoto.stickman.features.preview.events;

public class OnFrameSwitchEvent {

    public int mFrameIndex;

    public OnFrameSwitchEvent(int frameIndex) {
        mFrameIndex = frameIndex;
    }

}
