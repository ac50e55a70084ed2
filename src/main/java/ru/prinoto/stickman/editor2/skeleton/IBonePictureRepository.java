/*
 * Declares the storage contract for bone pictures, their per-frame PictureFrame data and Bitmap
 * thumbnails, keyed by long or int ids. Loading, cloning and saving return RxJava Single or
 * Observable values, so callers must subscribe to get the result. Thumbnail lookups, frame
 * creation and updates, deletes and cleaning run synchronously and return plain values or nothing.
 */
package ru.prinoto.stickman.editor2.skeleton;

import android.graphics.Bitmap;

import io.reactivex.Observable;
import io.reactivex.Single;

import java.util.Collection;
import java.util.List;

import javax.annotation.Nonnull;

import ru.prinoto.stickman.editor2.fingerpaint.model.BonePicture;
import ru.prinoto.stickman.editor2.fingerpaint.model.PictureFrame;

public interface IBonePictureRepository {
  Single<BonePicture> loadBonePicture(long bonePictureId);

  Single<BonePicture> loadBonePicture(long bonePictureId, int frame);

  Bitmap loadThumb(int id);

  Bitmap loadThumb(int id, int frame);

  long thumbLastUpdated (int bonePictureId);

  DisplayThumb frontPictureOf (long bonePictureId);

  Observable<PictureFrame> loadFramesOf(long bonePictureId);

  Single<PictureFrame> loadFrameOf(long bonePictureId, int frame);

  void createFrame (long bonePictureId, @Nonnull PictureFrame frame);

  long updateFrame (long frameId, @Nonnull PictureFrame frame);

  void setFramesToBone (long boneId, @Nonnull Collection<PictureFrame> frames);

  Single<Long> clone (long bonePictureId);

  void clean();

  List<Long> getAvailableBonePictures();

  /**
   * @param id -1 for current bone
   * @param frame -1 to make a regular bone picture out of multiframe
   */
  void deleteState (int id, int frame);

  Long numberOfMultiframePictures();

  Single<Long> saveBonePicture(BonePicture bp);

  long thumbLastUpdated();
}
