/*
 * Event carrying a colour the user picked, as a packed int.
 */
package ru.prinoto.stickman.editor2.events;

/**
 * Event telling the editors that the drawing colour was picked, carrying the colour as an int.
 */
public class ColorEvent {

    public int color;

    public ColorEvent(int color) {
        this.color = color;
    }
}
