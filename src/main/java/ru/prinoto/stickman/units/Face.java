package ru.prinoto.stickman.units;

import android.graphics.Bitmap;

import com.lansatro.commons.utils.BitmapUtils;

import javax.annotation.Nonnull;

import ru.prinoto.stickman.CartoonStage;

// класс для хранения идентификатора фейса и его сдвигов
public class Face {

  public final static int EMPTY = -1; // идентификатор "нет лица"

  public int mId = EMPTY;
  transient Bitmap mBitmap;
  public float x_offset = 0f;
  public float y_offset = 0f;

  public static Face makeFace(@Nonnull Bitmap face, @Nonnull CartoonStage currentStage, float x_offset, float y_offset) {
    // reuse an existing face with the same bitmap
    for (Face proto : currentStage.mFaces.mSet) {
      if (BitmapUtils.same(face, proto.mBitmap)) {
        return proto;
      }
    }

    // new face here
    Face newFace = new Face();
    newFace.mBitmap = face;
    newFace.x_offset = x_offset;
    newFace.y_offset = y_offset;
    int newId = 0;
    // The new id is one more than the largest existing id, starting at 1 for an empty set.
    for (Face f : currentStage.mFaces.mSet) {
      newId = Math.max(newId, f.mId);
    }
    newId++; // сделать новый айдишник
    newFace.mId = newId;
    return newFace;
  }

  @Override
  public boolean equals(Object o) {
    // Equality uses only the id, while hashCode uses the bitmap checksum.
    return o != null && o.getClass() == this.getClass() && mId == ((Face) o).mId;
  }

  @Override
  public int hashCode() {
    return BitmapUtils.checksum(mBitmap);
  }
}
