/*
 * Reuses the picture mover view under the vector cut surface, but overrides commit with an empty
 * body, so ending a move runs no commit logic of its own.
 */
package ru.prinoto.stickman.editor2.widget2;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The movable picture shown under the vector cut surface; moves need no commit.
 */
public class VectorCropBackground extends PictureMoverView {

    public VectorCropBackground(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void commit() {
    }
}
