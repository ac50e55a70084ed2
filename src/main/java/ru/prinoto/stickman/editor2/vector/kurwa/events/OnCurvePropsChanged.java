/*
 * A plain event carrying a curve's stroke width, stroke color and fill color in public mutable
 * fields.
 */
package ru.prinoto.stickman.editor2.vector.kurwa.events;

public class OnCurvePropsChanged {
    public float strokeWidth;
    public int strokeColor;
    public int fillColor;
}
