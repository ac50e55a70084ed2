/*
 * Implements move, rotate and scale for bitmap commands by post-concatenating onto one matrix, so
 * each edit applies after all earlier ones, in drawing coordinates.
 */
package ru.prinoto.stickman.editor2.fingerpaint.commands;

import android.graphics.Matrix;

import javax.annotation.Nonnull;

/**
 * A command that places a bitmap on the drawing; mTransform maps bitmap pixels to drawing
 * coordinates.
 */
public abstract class AbstractBitmapCommand implements ICommand {

    /**
     * Final, so copies set its values rather than replace it; subclasses draw their bitmap through
     * it.
     */
    public final Matrix mTransform = new Matrix();

    @Override
    public void offset(float dx, float dy) {
        mTransform.postTranslate(dx, dy);
    }

    @Override
    public void rotate(float degrees, @Nonnull float[] pivot) {
        mTransform.postRotate(degrees, pivot[0], pivot[1]);
    }

    @Override
    public void scale(float factor, @Nonnull float[] pivot) {
        mTransform.postScale(factor, factor, pivot[0], pivot[1]);
    }
}
