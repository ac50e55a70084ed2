/*
 * Event asking the palette to show a colour as current, passed as a packed int.
 */
package ru.prinoto.stickman.editor2.events;

/**
 * Event asking the palette to show the given colour as the current one.
 */
public class PaletteEvent {

    public int color;

    public PaletteEvent(int color) {
        this.color = color;
    }
}
