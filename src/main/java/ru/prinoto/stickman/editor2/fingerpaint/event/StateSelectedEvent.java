/*
 * Carries the selected state number as an immutable event value.
 */
package ru.prinoto.stickman.editor2.fingerpaint.event;

/**
 * Posted when a state (frame) of the edited picture is selected.
 */
public class StateSelectedEvent {

    public final int state;

    public StateSelectedEvent(int state) {
        this.state = state;
    }
}
