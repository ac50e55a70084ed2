/*
 * Event object pairing a color with a stroke width, both set by the constructor.
 */
package ru.prinoto.stickman.editor2.events;

public class StrokeEvent {

    public int color;
    public float strokeWidth;
    
    public StrokeEvent(int color, float strokeWidth) {
        this.color = color;
        this.strokeWidth = strokeWidth;
    }
}
