/*
 * Common contract for everything the editor replays: draw at an origin, edit the geometry in
 * drawing coordinates, report bounds, and copy for undo snapshots.
 */
package ru.prinoto.stickman.editor2.fingerpaint.commands;

import android.graphics.Canvas;
import android.graphics.RectF;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * One step of a finger-paint drawing. Coordinates are relative to the drawing origin, and the
 * offset given to draw moves that origin on the canvas.
 */
public interface ICommand {

    /**
     * @param offset where the drawing origin lies on the canvas; null draws at 0,0
     */
    void draw(@Nonnull Canvas canvas, @Nullable float[] offset);

    void offset(float dx, float dy);

    /**
     * The pivot is a two-element array, read as x then y.
     */
    void rotate(float degrees, @Nonnull float[] pivot);

    void scale(float factor, @Nonnull float[] pivot);

    /**
     * @return the area the command paints, in drawing coordinates
     */
    RectF boundingBox();

    ICommand copy();
}
