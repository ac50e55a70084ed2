/*
 * A mutable holder with no logic; a new instance has a null bitmap, zero pads and state 0.
 */
package ru.prinoto.stickman.editor2.skeleton;

import android.graphics.Bitmap;

/**
 * What the skeleton editor draws for a bone picture: the bitmap of its front frame and the pads
 * that put the bone start inside that bitmap.
 */
public class DisplayThumb {
    public Bitmap bitmap;
    public float xpad;
    public float ypad;
    public int state;
}
