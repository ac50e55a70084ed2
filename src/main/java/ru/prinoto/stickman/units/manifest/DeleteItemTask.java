/*
 * Manifest-queue task that either deletes an item through the repository or, when the item is
 * still in use, only marks it read-only. It reports true once the repository call returns without
 * throwing.
 */
package ru.prinoto.stickman.units.manifest;

import java.util.concurrent.Callable;

import javax.annotation.Nonnull;

import ru.prinoto.stickman.units.manifest.data.IItemsRepository;

class DeleteItemTask implements Callable<Boolean> {

    private final String TAG = "deleteTask";

    private IItemsRepository mRepo;
    private Item mItem;
    private boolean mInUse;

    DeleteItemTask(@Nonnull Item itemToRemove, boolean inUse, @Nonnull IItemsRepository repo) {
        mRepo = repo;
        mItem = itemToRemove;
        mInUse = inUse;
    }

    @Override
    public Boolean call() throws Exception {
        if (mInUse) {
            mRepo.makeItemReadOnly(mItem);
        }
        else {
            mRepo.deleteItem(mItem);
        }
        return true;
    }

    @Override
    public String toString() {
        return TAG;
    }
}
