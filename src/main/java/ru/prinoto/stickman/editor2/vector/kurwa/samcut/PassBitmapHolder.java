/*
 * Holds one bitmap in a static field, shared by any code that assigns or reads it.
 */
package ru.prinoto.stickman.editor2.vector.kurwa.samcut;

import android.graphics.Bitmap;

public class PassBitmapHolder {
    public static Bitmap bitmap;
}
