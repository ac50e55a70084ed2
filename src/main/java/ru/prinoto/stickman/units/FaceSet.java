/*
 * Keeps the distinct faces of a stage, treating two faces as the same when their bitmaps match. A
 * face whose bitmap is new is stored and passed to UnitAssets, while a repeat takes the id already
 * held. makeJsonDescription writes the stored faces that have a bitmap as a JSON array.
 */
package ru.prinoto.stickman.units;

import android.util.Log;

import com.lansatro.commons.utils.BitmapUtils;

import java.util.ArrayList;
import java.util.HashSet;

import ru.prinoto.stickman.StickmanApp;

public class FaceSet {

  public HashSet<Face> mSet = new HashSet<>(); // хранит все фейсы и их идентификаторы
  private UnitAssets mUnitsAssets;

  public FaceSet(UnitAssets assets) {
    mUnitsAssets = assets;
  }

  public Face findFaceById(int id) {
    // Linear scan; returns null when no face has the id.
    for (Face f : mSet) {
      if (f.mId == id) {
        return f;
      }
    }
    return null;
  }


  public void registerFace(Face face) {
    if (face.mBitmap == null) {
      // A null bitmap is only logged; registration goes on.
      Log.e("FaceSet", "null bitmap");
    }

    boolean existedOne = false;
    for (Face proto : mSet) {
      if (BitmapUtils.same(proto.mBitmap, face.mBitmap)) {
        // A repeated bitmap reuses the stored id, and the new face is neither added nor sent to
        // the assets.
        face.mId = proto.mId;
        existedOne = true;
        break;
      }
    }

    if (!existedOne) { // register the new face
      mSet.add(face);
      mUnitsAssets.addAssetWithFace(face);
    }
  }

  public String makeJsonDescription() {
    ArrayList<Face> filtered = new ArrayList<>(mSet.size());
    for (Face f : mSet) {
      // Faces without a bitmap are left out of the JSON.
      if (f.mBitmap != null) {
        filtered.add(f);
      }
    }
    Face[] faceArray = filtered.toArray(new Face[0]);
    return StickmanApp.sGson.toJson(faceArray);
  }
}
