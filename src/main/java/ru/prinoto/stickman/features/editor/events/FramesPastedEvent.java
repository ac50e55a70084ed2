/*
 * Immutable event object whose final num field carries the number of frames pasted.
 */
package ru.prinoto.stickman.features.editor.events;

/**
 * Posted after frames were pasted into the scene; carries how many.
 */
public class FramesPastedEvent {

    public final int num;

    public FramesPastedEvent(int num) {
        this.num = num;
    }

}
