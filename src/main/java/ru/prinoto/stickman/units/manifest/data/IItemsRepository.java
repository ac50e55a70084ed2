package ru.prinoto.stickman.units.manifest.data;

import android.graphics.Bitmap;

import java.io.File;
import java.io.IOException;

import javax.annotation.Nonnull;

import ru.prinoto.stickman.editor2.skeleton.model.EditUnit;
import ru.prinoto.stickman.units.manifest.IManifest;
import ru.prinoto.stickman.units.manifest.Item;

/**
 * Access to item files, thumbnails and models, whether they come from assets, external packs or
 * the custom dirs.
 */
public interface IItemsRepository {

  /**
   * Loads Bitmap from assets or from custom dir
   * @throws IOException
   */
  Bitmap getThumb(@Nonnull Item item) throws IOException;

  File getExternalPackItemFile(@Nonnull Item item);

  File getCustomItemFile(@Nonnull Item item);

  /**
   * Gets assets path for item (opposed to external)
   */
  String getAssetsPath(@Nonnull Item item);

  void deleteItem(@Nonnull Item item);

  /**
   * Moves the item's file into the read-only dir.
   */
  void makeItemReadOnly(@Nonnull Item item) throws IOException;

  EditUnit getModel(@Nonnull Item item) throws Exception;

  /**
   * Gives a storage of rented items resolved through the given manifest.
   */
  IRentedItemsStorage rentedItems(IManifest manifest);
}
