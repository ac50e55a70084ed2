/*
 * Locates and reads item data by item type. OWN and COMMON items come from app assets, EXTERNAL
 * items from .ati archives in a pack's items folder or, for orphans, the read-only custom folder,
 * and CUSTOM items from the writable or read-only custom folder. Thumbnails and models are the
 * thumb.png and model.xml entries, and rented names live in preferences.
 */
package ru.prinoto.stickman.units.manifest.data;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.google.common.base.Preconditions;
import com.google.common.collect.FluentIterable;
import com.lansatro.commons.utils.FileUtils;
import com.lansatro.commons.utils.IOUtils;
import com.lansatro.commons.utils.PrefUtils;
import com.lansatro.commons.utils.StaticContextHolder;
import com.lansatro.commons.utils.ZipUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Set;

import javax.annotation.Nonnull;

import ru.prinoto.stickman.ExternalPack;
import ru.prinoto.stickman.StickmanApp;
import ru.prinoto.stickman.editor2.skeleton.data.CustomUnitIO;
import ru.prinoto.stickman.editor2.skeleton.model.EditUnit;
import ru.prinoto.stickman.units.SceneHelper;
import ru.prinoto.stickman.units.manifest.IManifest;
import ru.prinoto.stickman.units.manifest.Item;

public class ItemsRepositoryImpl implements IItemsRepository {

  /**
   * Loads Bitmap from assets or from custom dir
   * @throws IOException
   */
  @Override
  public Bitmap getThumb(@Nonnull Item item) throws IOException {
    // Types without their own case, such as OWN and COMMON, fall to default and load from assets;
    // any other type fails in getAssetsPath.
    switch (item.mType) {
      default:
        String ttPath = getAssetsPath(item) + "/" + "thumb.png";
        try (InputStream thumbStream = StickmanApp.sInstance.getAssets().open(ttPath)) {
          return BitmapFactory.decodeStream(thumbStream);
        }
      case EXTERNAL:
        return ZipUtils.getBitmap(getExternalPackItemFile(item), "thumb.png");
      case CUSTOM:
        return ZipUtils.getBitmap(getCustomItemFile(item), "thumb.png");
    }
  }

  @Override
  public synchronized File getExternalPackItemFile(@Nonnull Item item) {
    File src;
    // Orphans live at <read-only dir>/<pack>/items/<name>.ati, the same layout ReloadOrphansTask
    // scans.
    if (!item.mOrphan) {
      File root = new File(ExternalPack.getPath(item.mPackName, ExternalPack.ASSET.ITEMS));
      src = new File(root, item.mSystemName + ".ati");
    } else {
      src = new File(StickmanApp.getCustomROItemsDir(),
              item.mPackName + "/items/" + item.mSystemName + ".ati");
    }
    if (!src.exists()) {
      throw new IllegalStateException("No src file for " + (item.mOrphan ? "orphan" : " ") + item.getFullName());
    }
    return src;
  }


  @Override
  public synchronized File getCustomItemFile(@Nonnull Item item) {
    String fileName = item.mSystemName + ".ati";
    File file = new File(StickmanApp.getCustomItemsDir(), fileName);
    // The writable folder is tried first, so when both folders hold the same name the writable
    // file wins.
    if (file.exists()) {
      return file;
    }

    file = new File(StickmanApp.getCustomROItemsDir(), fileName);
    if (file.exists()) {
      return file;
    }

    throw new IllegalStateException("No src file for " + item.getFullName());
  }


  /**
   * Gets assets path for item (opposed to external)
   */
  @Override
  public String getAssetsPath(@Nonnull Item item) {
    // Only built-in types pass; CUSTOM or EXTERNAL items throw IllegalArgumentException here.
    Preconditions.checkArgument(item.mType == Item.TYPE.OWN || item.mType == Item.TYPE.COMMON);

    if (item.mType == Item.TYPE.COMMON) {
      return "items/" + SceneHelper.removeNumber(item.mSystemName);
    } else {
      return "scenes/" + item.mPackName + "/" + SceneHelper.removeNumber(item.mSystemName);
    }
  }


  @Override
  public void deleteItem(@Nonnull Item item) {
    File file;
    if (item.mType == Item.TYPE.CUSTOM) {
      file = getCustomItemFile(item);
    } else if (item.mType == Item.TYPE.EXTERNAL) {
      file = getExternalPackItemFile(item);
    } else {
      throw new IllegalArgumentException("item is internal");
    }
    // For a CUSTOM item that exists only in the read-only folder, that read-only file is the one
    // deleted; the delete result is not checked.
    file.delete();
  }

  @Override
  public void makeItemReadOnly(@Nonnull Item item) throws IOException {
    File initialFile;
    if (item.mType == Item.TYPE.CUSTOM) {
      initialFile = getCustomItemFile(item);
    } else if (item.mType == Item.TYPE.EXTERNAL) {
      initialFile = getExternalPackItemFile(item);
    } else {
      throw new IllegalArgumentException("item is internal");
    }

    // The copy lands directly in the read-only folder, where custom pack reloads list .ati files,
    // so an EXTERNAL item moved here is later read as a custom one.
    File destinationFile = new File(StickmanApp.getCustomROItemsDir() + "/" + item.mSystemName + ".ati");
    // The source is deleted only after the copy returns; if copying throws, the original stays.
    FileUtils.copyFile(initialFile, destinationFile, true);
    // now we have to actually wipe out file
    initialFile.delete();
  }

  @Override
  public EditUnit getModel(@Nonnull Item item) throws Exception {
    EditUnit model = EditUnit.makeEmpty();

    ByteArrayOutputStream baos;
    if (item.mType == Item.TYPE.CUSTOM) {
      // The model.xml entry is pulled into memory from the item's archive, or copied from the
      // asset folder for built-in items, then parsed into an empty EditUnit.
      baos = ZipUtils.fetchFileAsByteArray(getCustomItemFile(item).getAbsolutePath(), "model.xml");
    } else if (item.mType == Item.TYPE.EXTERNAL) {
      baos = ZipUtils.fetchFileAsByteArray(getExternalPackItemFile(item).getAbsolutePath(), "model.xml");
    } else {
      baos = new ByteArrayOutputStream();
      IOUtils.copy(StaticContextHolder.mCtx.getAssets().open(getAssetsPath(item) + "/model.xml"), baos);
    }

    CustomUnitIO.loadModel(new ByteArrayInputStream(baos.toByteArray()), model);
    return model;
  }

  @Override
  public IRentedItemsStorage rentedItems(IManifest manifest) {
    // A new wrapper is made on each call, but the state it reads lives in preferences, so all
    // wrappers share it.
    return new RentedItemsImpl(manifest);
  }

  private static class RentedItemsImpl implements IRentedItemsStorage {

    /**
     * Serves as both the log tag and the preference key for the stored name set.
     */
    private final static String TAG = "rentedItems";

    final IManifest mManifest;

    RentedItemsImpl(@Nonnull IManifest manifest) {
      mManifest = manifest;
    }

    @Override
    @Nonnull
    public Set<Item> rentedItems() {
      return FluentIterable.from(rentedItemNames())
              .transform(mManifest::findItemByFullName)
              .toSet();
    }

    private Set<String> rentedItemNames() {
      return PrefUtils.getStringSet(TAG);
    }

    @Override
    public void recordRent(String fullName) {
      Log.d(TAG, "unlock " + fullName);
      // Read, add, write back: renting a name already stored leaves the set unchanged.
      Set<String> rentedItems = rentedItemNames();
      rentedItems.add(fullName);
      PrefUtils.writeStringSet(TAG, rentedItems);
    }

    @Override
    public void recordReturn(String fullName) {
      Log.d(TAG, "lock " + fullName);
      // Returning a name that is not stored leaves the set unchanged.
      Set<String> rentedItems = rentedItemNames();
      rentedItems.remove(fullName);
      PrefUtils.writeStringSet(TAG, rentedItems);
    }
  }

}
