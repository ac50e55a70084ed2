/*
 * Event object carrying one int color, set by the constructor.
 */
package ru.prinoto.stickman.editor2.events;

public class ColorDeletedEvent {

    public int color;

    public ColorDeletedEvent(int color) {
        this.color = color;
    }
}
