/*
 * Records a rent or a return of one item, found by its full name, in the manifest's rented item
 * storage, then updates that item to match; it always returns 0.
 */
package ru.prinoto.stickman.units.manifest;

import ads.RentedItems;

import java.util.concurrent.Callable;

import javax.annotation.Nonnull;

import ru.prinoto.stickman.units.manifest.data.IRentedItemsStorage;

public class UpdateRentedItemsTask implements Callable<Integer> {

  private final String TAG = "UpdateRentedItemsTask";

  private final Manifest mManifest;
  private final String mItemName;
  private final RentedItems.ACTION mAction;

  public UpdateRentedItemsTask(@Nonnull Manifest manifest, String itemName, RentedItems.ACTION action) {
    mManifest = manifest;
    mItemName = itemName;
    mAction = action;
  }

  @Override
  public Integer call() {
    IRentedItemsStorage rentedItemsStorage = mManifest.itemsRepository().rentedItems(mManifest);
    Item item = mManifest.findItemByFullName(mItemName);
    // Any action other than RENT is treated as a return, which calls removeFullName on the item.
    if (mAction == RentedItems.ACTION.RENT) {
      rentedItemsStorage.recordRent(mItemName);
      item.setFullName();
    } else {
      rentedItemsStorage.recordReturn(mItemName);
      item.removeFullName();
    }

    return 0;
  }
}
