/*
 * Holds a Bitmap with its x and y padding. scaled builds a resized copy whose padding is
 * multiplied by the same factor. equals compares only the bitmap byte count and the padding.
 */
package ru.prinoto.stickman.editor2.skeleton;

import android.graphics.Bitmap;

import javax.annotation.Nonnull;

public class Onion {
  public Bitmap bm;
  public float xpad;
  public float ypad;

  public Onion(Bitmap bm, float xpad, float ypad) {
    this.bm = bm;
    this.xpad = xpad;
    this.ypad = ypad;
  }

  public static Onion empty() {
    return new Onion (null, 0, 0);
  }

  public static Onion scaled (@Nonnull Onion os, float f) {
    // The int cast truncates, so a 101-pixel width at f = 0.5 gives 50. os.bm must be non-null,
    // which rules out onions made by empty().
    int w = (int) (os.bm.getWidth() * f);
    int h = (int) (os.bm.getHeight() * f);
    float xpad = os.xpad * f;
    float ypad = os.ypad * f;
    Bitmap b = Bitmap.createScaledBitmap(os.bm, w, h, true);
    return new Onion(b, xpad, ypad);
  }

  @Override
  public boolean equals (Object o) {
    if (! (o instanceof Onion)) {
      return false;
    }

    Onion other = (Onion) o;
    return other.bm.getByteCount() == bm.getByteCount() && xpad == other.xpad && ypad == other.ypad;
  }
}
