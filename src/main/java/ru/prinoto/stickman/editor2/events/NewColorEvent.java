/*
 * Event object carrying one int color, set by the constructor.
 */
package ru.prinoto.stickman.editor2.events;

public class NewColorEvent {

    public int color;

    public NewColorEvent(int color) {
        this.color = color;
    }
}
