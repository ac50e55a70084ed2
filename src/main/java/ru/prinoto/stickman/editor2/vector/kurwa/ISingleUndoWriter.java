/*
 * Lets a tool record one undo step for a changed curve, with commit falling back to a plain write
 * unless an implementation overrides it.
 */
package ru.prinoto.stickman.editor2.vector.kurwa;

import ru.prinoto.stickman.editor2.tools.shapes.BezierCurve;

/**
 * Records one undo step for a curve that a tool has just changed.
 */
public interface ISingleUndoWriter<T extends BezierCurve> {

    void write(T component);

    default void commit(T component) {
        write(component);
    }
}
