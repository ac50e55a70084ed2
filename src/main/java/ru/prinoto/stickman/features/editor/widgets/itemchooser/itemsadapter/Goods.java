/*
 * Holds the ordered list of elements that the items adapter shows. The list is rebuilt from a
 * search result, from an asynchronous pack query against the Manifest, or from the contents of one
 * directory already in the list. Each rebuild wraps visible items and directories, adds service
 * elements and sorts. The last query is kept for rebuilding later, and a search clears it.
 * getElements returns the list itself, which is changed in place.
 */
package ru.prinoto.stickman.features.editor.widgets.itemchooser.itemsadapter;

import android.net.Uri;

import com.google.common.collect.FluentIterable;
import com.google.common.collect.Iterables;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import ru.prinoto.stickman.units.manifest.Dir;
import ru.prinoto.stickman.units.manifest.IItem;
import ru.prinoto.stickman.units.manifest.Item;
import ru.prinoto.stickman.units.manifest.Manifest;
import ru.prinoto.stickman.units.manifest.Query;

public class Goods {

    private static final String TAG = "goods";

    /**
     * A new Query built from the last query passed to fromQuery; null after fromSearch.
     */
    private Query mLastQuery;

    private List<ListElement> mElements = new LinkedList<>();

    void fromSearch(Collection<Item> items) {
        mLastQuery = null;
        mElements.clear();

        // Runs synchronously, so sorting has finished before dispose and before the method
        // returns. Search results get no ElemConfig.
        Observable.fromIterable(items)
                .map(ElemItem::new)
                .collectInto(mElements, List::add)
                .subscribe(orderedList -> {
                    orderedList.add(new Navigate(true));
                    orderedList.add(new EditorAd());
                    orderedList.add(new Search());
                    Collections.sort(orderedList);
                })
                .dispose();
    }

    void fromLastQuery(@Nullable Runnable onReady) {
        mElements.clear();

        if (mLastQuery == null) {
            // nothing to query, still notify the caller
            if (onReady != null) {
                onReady.run();
            }
        } else {
            fromQuery(mLastQuery, onReady);
        }
    }

    Disposable fromQuery(@Nonnull Query q, @Nullable Runnable onReady) {
        // Stored before the asynchronous query starts, so getLastQuery reflects it at once.
        mLastQuery = new Query(q);

        return Manifest.getInstance()
                .queryPacks(q)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSuccess(l -> mElements.clear())
                .flattenAsObservable(l -> l) // get packs one by one
                .flatMap(pack -> Observable.fromIterable(pack.mContent)) // flatten them, obtaining IItem's
                .filter(this::visible)
                .map(this::wrap)
                .filter(this::nonNull)
                .collectInto(mElements, List::add)
                .subscribe(elements -> {
                    // Service elements are added before sorting, so their place follows
                    // ListElement ordering, not insertion order.
                    addServiceElements(elements, q);
                    Collections.sort(elements);
                    if (onReady != null) {
                        onReady.run();
                    }
                });
    }

    private void addServiceElements(Collection<ListElement> elements, Query q) {
        elements.add(new Navigate(true));
        elements.add(new Search());
        elements.add(new ElemConfig());

        // User-defined packs get only Navigate, Search and ElemConfig.
        if (q.isUserDefinedPack()) {
            return;
        }

        elements.add(new EditorAd());

        if (shouldShowAuthorAds(q)) {
            elements.add(new AuthorAd(Uri.parse("https://community.example/studio_page")));
        }

    }

    private boolean shouldShowAuthorAds(Query q) {
        // True when the query contains either of two fixed keys.
        return q.contains("vk.gr1") || q.contains("vk.gr2");
    }

    /**
     * Needs the current list to still hold the named ElemDir. After one call only items and a
     * Navigate(false) remain, so a second call leaves just that Navigate. The last query is not
     * changed.
     */
    public void setDir(final String dirName, @Nullable Runnable onReady) {
        List<ListElement> prev = new LinkedList<>(mElements);
        mElements.clear();

        mElements.addAll(FluentIterable.from(prev)
                .filter(e -> e instanceof ElemDir)
                .transform(e -> ((ElemDir) e).mDir)
                .filter(dir -> dirName.equals(dir.mDirName))
                .transformAndConcat(dir -> FluentIterable.from(dir.mItems))
                .filter(this::visible)
                .transform(this::wrap)
                .filter(this::nonNull)
                .append(new Navigate(false))
                .toList());

        Collections.sort(mElements);

        if (onReady != null) {
            onReady.run();
        }
    }

    private boolean visible(IItem iItem) {
        if (iItem instanceof Item) {
            Item i = (Item) iItem;
            // Read-only and hidden items are excluded; directories and other IItem kinds pass.
            if (i.mReadOnly || i.mHidden) {
                return false;
            }
        }

        return true;
    }

    public static boolean isHidden(Item item) {
        return item.mHidden;
    }

    /**
     * Wrap IItem to corresponding non-abstract ListElement
     */
    private ListElement wrap(IItem item) {
        if (item instanceof Dir) {
            return new ElemDir((Dir) item);
        } else if (item instanceof Item) {
            Item i = (Item) item;
            // Returns null for read-only or hidden items, which the nonNull filter then removes.
            // Any IItem that is neither a Dir nor an Item throws.
            if (i.mReadOnly || i.mHidden) {
                return null;
            } else {
                return new ElemItem(i);
            }
        }

        throw new IllegalArgumentException(item.toString());
    }

    public int size() {
        return mElements.size();
    }

    public ListElement get(int pos) {
        return mElements.get(pos);
    }

    public List<ListElement> getElements() {
        return mElements;
    }

    boolean reQuery(@Nullable Runnable onReady) {
        // Returns false without querying when there is no last query or it is empty; otherwise it
        // starts the query and returns true before the query completes.
        if (mLastQuery == null || mLastQuery.isEmpty()) {
            return false;
        } else {
            fromQuery(mLastQuery, onReady);
            return true;
        }
    }

    Query getLastQuery() {
        return mLastQuery;
    }

    /**
     * Returns the first Navigate element in the list, or null when there is none.
     */
    Navigate findNavigationButton() {
        return Iterables.tryFind(getElements(), input -> input instanceof Navigate)
                .transform(i -> (Navigate)i)
                .orNull();
    }

    private boolean nonNull(Object o) {
        return o != null;
    }
}
