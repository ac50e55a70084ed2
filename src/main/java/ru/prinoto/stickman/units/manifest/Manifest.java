/*
 * Singleton registry of loaded packs and items, and the queue that serializes manifest work.
 * Request methods submit task objects to a single-thread executor, so tasks run one at a time in
 * submission order, and return a Single that waits on the task's Future from a separate waiter
 * thread. The listener methods replace or extend mPacks and the fullname cache and unlock items;
 * findItemByFullName tries that cache before scanning all packs.
 */
package ru.prinoto.stickman.units.manifest;

import android.util.Log;

import com.example.subs3.IPurchases;
import com.google.common.base.Predicate;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.Iterables;
import com.lansatro.animation2.R;

import io.reactivex.Completable;
import io.reactivex.Scheduler;
import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import javax.annotation.Nonnull;

import ru.prinoto.stickman.StickmanApp;
import ru.prinoto.stickman.units.SceneHelper;
import ru.prinoto.stickman.units.manifest.data.IItemsRepository;
import ru.prinoto.stickman.units.manifest.data.ItemsRepositoryImpl;
import ru.prinoto.stickman.units.manifest.pack.Pack;

/*

All manifest operations (except obtaining version, other metadata) must be done from manifest
thread. Use `getInstance().schedule().
 */
public class Manifest implements IManifest {

    static final String TAG = "manifest";

    /**
     * Resolved from app resources when the class loads, so StickmanApp.sInstance must already
     * exist by then.
     */
    public static String CUSTOM_DIR_NAME = StickmanApp.sInstance.getString(R.string.custom);

    public static final String PACK_COMMON = "common";
    public static final String PACK_USER_DEFINED = "~userpack";
    public static final String PACK_CUSTOM_ITEMS = "@";

    public static final String QUEUE_TAG = "manif_queue";

    /**
     * Pack name to pack, replaced or extended only by the listener methods; null values are
     * filtered out wherever packs are iterated.
     */
    private final Map<String, Pack> mPacks = new HashMap<>();

    /*
    Cache for fullname->item map of all known items. Modified only by manifest.
     */
    private final Map<String, Item> mAllItems = new HashMap<>();

    /**
     * One thread runs every task in submission order, which is what keeps the paired tasks from
     * schedule(read, write) adjacent.
     */
    private final ExecutorService mExecutor = Executors.newSingleThreadExecutor();
    /**
     * Separate thread that only runs the blocking Future.get calls, keeping them off the
     * subscriber's thread.
     */
    private final Scheduler mWaiter = Schedulers.from(Executors.newSingleThreadExecutor(r -> new Thread(r, "manifest_thread")));

    private static final Manifest sInstance = new Manifest(new ItemsRepositoryImpl());

    public static synchronized Manifest getInstance() {
        return sInstance;
    }

    private final IItemsRepository mItemsRepo;

    private Manifest(@Nonnull IItemsRepository repo) {
        mItemsRepo = repo;
    }

    /*
    Requests
     */

    public Single<Integer> requestReload() {
        return schedule(new ReloadAllTask(this));
    }

    public Single<Pack> requestReloadCustomPack() {
        return schedule(new ReloadCustomPackTask(this));
    }

    /**
     * Delete item from disk, or make it read-only if it's in use
     */
    public Single<Boolean> requestDeletingItem(Item item, boolean inUse) {
        // Emits the delete task's result only after the custom pack reload queued right behind it
        // has finished.
        return schedule(new DeleteItemTask(item, inUse, itemsRepository()),
                new ReloadCustomPackTask(this));
    }

    public Single<Integer> requestDeletingPack(String packName) {
        return schedule(new DeletePackTask(packName),
                new ReloadAllTask(this));
    }

    public Single<Collection<Pack>> queryPacks(Query query) {
        return schedule(new QueryTask(this, query));
    }

    public Single<Collection<Item>> search(String query) {
        return schedule(new SearchTask(this, query));
    }

    /**
     * Get completable that'll fire on task queue completed. Can be used as a proxy to wait for
     * some long task completion
     */
    public Completable onAllTasksCompleted() {
        // A no-op task queued behind everything submitted so far; its completion means all earlier
        // tasks have finished.
        return schedule(new DummyTask()).ignoreElement();
    }

    public synchronized <T> Single<T> schedule(Callable<T> task) {
        // The task is submitted at once, not on subscription, so it runs even if the Single is
        // never subscribed; subscribing only waits on its Future, and a task failure arrives
        // wrapped in ExecutionException.
        return Single.fromCallable(mExecutor.submit(task)::get)
                .subscribeOn(mWaiter);
    }

    /**
     * Schedule reading and then schedule writing back-to-back that
     * is reading will occur right after current task and writing
     * will not be inlined with other queued tasks.
     */
    public synchronized <T, E> Single<T> schedule(Callable<T> read, Callable<E> write) {
        // Both submissions happen under the instance lock, so no other schedule call can place a
        // task between them.
        Future<T> readFuture = mExecutor.submit(read);
        Future<E> writeFuture =  mExecutor.submit(write);
        return Single.fromCallable(() -> {
            // Waiting on the write first means the read result is emitted only after both tasks
            // finished; if the write threw, its ExecutionException is raised instead of the read
            // result.
            writeFuture.get();
            return readFuture.get();
        })
                .subscribeOn(mWaiter);
    }

    /*
    Data access
     */
    private void doUnlockPack(String pack) {
        for (Item i : getPack(pack).items()) {
            i.setFullName();
        }
    }

    public Iterable<Item> allItems() {
        // Rebuilt on every call from all non-null packs; the set collapses items with equal full
        // names, so an item present in several packs appears once.
        return FluentIterable.from(mPacks.entrySet())
                .transform(Map.Entry::getValue)
                .filter(Manifest::nonNull)
                .transformAndConcat(Pack::items)
                .toSet();
    }

    public Pack getPack(String packName) {
        return mPacks.get(packName);
    }

    public Collection<Pack> getPacks() {
        return mPacks.values();
    }

    public long countItems() {
        return FluentIterable.from(allItems()).size();
    }

    public synchronized Item findItemByFullName(final String inFullname) {
        //check cache
        Item cacheItem = mAllItems.get(SceneHelper.removeNumber(inFullname));
        if (cacheItem == null) {
            return Iterables.tryFind(allItems(), new Predicate<Item>() {
                final String pureName = SceneHelper.removeNumber(inFullname);

                @Override
                public boolean apply(Item input) {
                    return pureName.equals(input.makeFullName());
                }
            }).orNull();
        }
        return cacheItem;
    }

    private void unlockIfNeeded(Pack pack) {
        if ( StickmanApp.sInstance.getPurchases()
                .isEntitledToBlocking(IPurchases.AVAILABLE_PERKS.ALL)) {
            doUnlockPack(pack.mName);
        }
    }

    /*
    Listeners
     */

    public synchronized void onPacksReloaded(@Nonnull Map<String, Pack> map) {
        // Replaces the whole pack map, so packs missing from the new map disappear.
        mPacks.clear();
        mPacks.putAll(map);

        for (Pack p : mPacks.values()) {
            unlockIfNeeded(p);
        }

        // Rebuilt after unlocking from the new packs only, which also drops entries added earlier
        // by onOrphanExternalItemsUpdated.
        mAllItems.clear();
        for (Item item: allItems()) {
            mAllItems.put(item.makeFullName(), item);
        }

        // Rented items from the repository become available too, whatever the entitlement.
        unlockRented();
    }

    synchronized void onPackUpdated(@Nonnull String packName, @Nonnull Pack pack) {
        // Existing cache entries are only added or overwritten here, never removed.
        mPacks.put(packName, pack);
        unlockIfNeeded(pack);

        for (Item item : pack.items()) {
            mAllItems.put(item.makeFullName(), item);
        }
    }

    synchronized void onOrphanExternalItemsUpdated(Collection<Item> newItem) {
        // Orphan external items go only into the fullname cache, not into any pack, so
        // findItemByFullName finds them but allItems does not.
        for (Item item : newItem) {
            mAllItems.put(item.makeFullName(), item);
        }
    }

    /*
    Impl
     */

    private void print() {
        for (String packName : mPacks.keySet()) {
            Pack pack = mPacks.get(packName);

            Log.d(TAG, " -------- PACK " + pack);
            for (IItem d : pack.mContent) {
                Log.d(TAG, "item " + d.toString());
            }
        }
    }

    private void unlockRented() {
        for (Item n : itemsRepository().rentedItems(this).rentedItems()) {
            n.setFullName();
        }
    }

    /*
    Getters
     */

    public IItemsRepository itemsRepository() {
        return mItemsRepo;
    }

    protected static boolean nonNull(Object o) {
        return o != null;
    }
}
