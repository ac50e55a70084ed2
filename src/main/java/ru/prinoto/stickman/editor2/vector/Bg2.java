/*
 * A plain state holder: a new background has an empty command stack, a white fill and no starting
 * bitmap.
 */
package ru.prinoto.stickman.editor2.vector;

import android.graphics.Bitmap;
import android.graphics.Color;

/**
 * A background drawn in the vector editor: its commands, its fill colour and the bitmap it
 * starts from, if any.
 */
public class Bg2 {

    public CommandStack mCommands = new CommandStack();

    public int mFillColor = Color.WHITE;

    /** Drawn under the commands; null for a background drawn from scratch. */
    public Bitmap mInitialBitmap;
}
