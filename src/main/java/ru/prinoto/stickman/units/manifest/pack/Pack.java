/*
 * Holds a pack's contents as a set that mixes standalone items with directories grouping further
 * items, plus a translator for display names. fold rebuilds that set from a flat item list,
 * sending each item into its directory from the supplied map or leaving it at the top level. items
 * and itemsObservable flatten directories back into a flat item sequence. toString and isLocked
 * walk that flattened sequence synchronously, while the translate methods fall back to raw names
 * when no translation exists.
 */
package ru.prinoto.stickman.units.manifest.pack;

import com.google.common.collect.FluentIterable;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.Single;
import io.reactivex.SingleSource;
import io.reactivex.functions.BiConsumer;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;
import io.reactivex.observables.GroupedObservable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ru.prinoto.stickman.StickmanApp;
import ru.prinoto.stickman.units.manifest.Dir;
import ru.prinoto.stickman.units.manifest.IItem;
import ru.prinoto.stickman.units.manifest.Item;

/**
 * Pack container (collection of Items)
 */
public class Pack {
    private static final String TAG = "stickmanpack";
    /**
     * Entries are either Item or Dir: the flattening code casts anything that is not a Dir to
     * Item, so no other IItem type may be stored here.
     */
    public final Set<IItem> mContent = new HashSet<>();
    public float mDefScale = 1;
    public boolean mUseCommonBg = true;

    private Translator mTranslator;

    public final String mName;

    public Pack(String packName, boolean fromCustomFile) {
        mName = packName;
        // Translations load at construction, from an external file when fromCustomFile is true and
        // from bundled assets otherwise.
        mTranslator = new Translator(packName, fromCustomFile);
    }

    public String getName() {
        return mName;
    }

    /**
     * Clears first, so the result reflects only this call. Nothing in the pipeline switches
     * threads, so every group is grouped by mDir, collected into a list and handled before
     * subscribe returns.
     */
    public void fold(Iterable<Item> items, final Map<String, Dir> dirs) {
        clear();
        Observable.fromIterable(items)
            .groupBy(new Function<Item, String>() {
                @Override
                public String apply(Item item) {
                    return item.mDir;
                }
            })
            .concatMapSingle(new Function<GroupedObservable<String, Item>, SingleSource<List<Item>>>() {
                @Override
                public SingleSource<List<Item>> apply(GroupedObservable<String, Item> grp) {
                    return grp.toList();
                }
            })
            .subscribe(new Consumer<List<Item>>() {
                @Override
                public void accept(List<Item> l) {
                    // All items in a group share mDir, so the first one picks the target; a dir
                    // absent from the map leaves the group's items at the top level.
                    Dir dir = dirs.get(l.get(0).mDir);
                    if (dir == null) {
                        mContent.addAll(l);
                    } else {
                        dir.mItems.addAll(l);
                    }

                    // Runs once per group, and since mContent is a set, repeated adds keep one
                    // copy of each Dir. Every dir in the map is added, even one that got no items;
                    // an empty item list emits no group, so no dir is added.
                    mContent.addAll(dirs.values());
                }
            })
            .dispose();
    }

    /**
     * The custom dir and the user pack always resolve because every Translator carries the shared
     * entries for them; other packs look up pack_name and fall back to mName.
     */
    public String translatePackName() {
        if ("@".equals(mName)) { // custom dir
            return mTranslator.translate("@");
        } else if ("~userpack".equals(mName)) {
            return mTranslator.translate("~userpack");
        }   else {
            String res = mTranslator.translate(Translator.KEY_PACK_NAME);
            return res != null ? res : mName;
        }
    }

    public String translate(String name) {
        String res = mTranslator.translate(name);
        return res != null ? res : name;
    }

    public void clear() {
        mContent.clear();
    }

    /**
     * Adding an item equal to one already present keeps a single copy.
     */
    public void add(Item... items) {
        mContent.addAll(Arrays.asList(items));
    }

    /**
     * Emits each standalone item plus every item of each Dir, in the set's iteration order.
     */
    public Observable<Item> itemsObservable() {
        return Observable.fromIterable(mContent)
                .flatMap(new Function<IItem, ObservableSource<Item>>() {
                    @Override
                    public ObservableSource<Item> apply(IItem iItem) {
                        if (iItem instanceof Dir) {
                            return Observable.fromIterable(((Dir) iItem).mItems);
                        } else {
                            return Observable.just((Item) iItem);
                        }
                    }
                });
    }

    /**
     * The same flattening as a lazy view: it is re-evaluated on each iteration and so reflects
     * later changes to mContent.
     */
    public Iterable<Item> items() {
        return FluentIterable.from(mContent)
            .transformAndConcat(new com.google.common.base.Function<IItem, Iterable<Item>>() {
                @Override
                public Iterable<Item> apply(IItem i) {
                    if (i instanceof Dir) {
                        return FluentIterable.from(((Dir) i).mItems);
                    } else {
                        return FluentIterable.of((Item) i);
                    }
                }
            });
    }

    /**
     * Counts top-level entries only, so a Dir counts once however many items it holds.
     */
    public int size() {
        return mContent.size();
    }

    @Override
    public String toString() {
        // Collects the system names of all flattened items and serialises them as a JSON string
        // array with the shared Gson instance, blocking until done; e.g. items named a and b give
        // ["a","b"] in set order.
        Single<String[]> o = itemsObservable()
                .map(new Function<Item, String>() {
                    @Override
                    public String apply(Item item) {
                        return item.mSystemName;
                    }
                })
                .collectInto(new ArrayList<String>(16), new BiConsumer<List<String>, String>() {
                    @Override
                    public void accept(List<String> strings, String s) {
                        strings.add(s);
                    }
                })
                .map(new Function<List<String>, String[]>() {
                    @Override
                    public String[] apply(List<String> strings) {
                        return strings.toArray(new String[0]);
                    }
                });
        return o.map(new Function<String[], String>() {
            @Override
            public String apply(String[] s) {
                return StickmanApp.sGson.toJson(s, String[].class);
            }
        }).blockingGet();
    }

    public boolean isLocked() {
        // True as soon as one item is unavailable; an empty pack gives false.
        return itemsObservable().any(new Predicate<Item>() {
            @Override
            public boolean test(Item item) {
                return !item.isAvailable();
            }
        }).blockingGet();
    }
}
