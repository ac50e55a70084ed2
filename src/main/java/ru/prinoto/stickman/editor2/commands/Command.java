package ru.prinoto.stickman.editor2.commands;

import android.graphics.Bitmap;
import android.graphics.Canvas;

/**
 * A drawing step of the vector editor that can be replayed onto a canvas.
 */
public interface Command {

    /**
     * Draws the command onto the canvas; collectorBm is the bitmap the canvas draws into, if any.
     */
    void run(Canvas c, Bitmap collectorBm);
}
