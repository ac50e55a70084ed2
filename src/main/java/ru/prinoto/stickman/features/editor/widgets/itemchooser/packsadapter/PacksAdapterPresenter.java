/*
 * Holds the ordered pack names behind the pack chooser and handles the actions the adapter
 * forwards. update() queries Manifest, drops hidden and reserved names, sorts the rest by a fixed
 * weight table, appends "~userpack" and applies the result on the main thread. The view is
 * attached with onSetView and detached with onClearView, and callbacks skip it while it is null.
 * Deletion is refused while the current scene uses items from the pack.
 */
package ru.prinoto.stickman.features.editor.widgets.itemchooser.packsadapter;

import android.util.Log;

import com.google.common.collect.Iterables;

import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import ru.prinoto.stickman.ExternalPack;
import ru.prinoto.stickman.SceneManager;
import ru.prinoto.stickman.features.editor.widgets.itemchooser.ItemChooserContract;
import ru.prinoto.stickman.units.SceneHelper;
import ru.prinoto.stickman.units.manifest.Manifest;
import ru.prinoto.stickman.units.manifest.Query;
import ru.prinoto.stickman.units.manifest.pack.PackMeta;
import ru.prinoto.stickman.utils.Crash;

@SuppressWarnings({"ResultOfMethodCallIgnored", "ConstantConditions"})
public class PacksAdapterPresenter {

    // Rebuilt only on the main thread in update(); size() and get() read it by adapter position.
    private final List<String> mPacks = new LinkedList<>();
    // A higher weight sorts earlier. get() returns 0 for names missing from the table, but the
    // sort checks containsKey first.
    private final HashMap<String, Integer> mPacksWeights = new HashMap<String, Integer>() {
        {
            put("jungle", 20);
            put("lansatro.farm", 19);
            put("newstickman", 18);
            put("vk.gr1", 17);
            put("vk.gr2", 16);
            put("ayxan.alim", 15);
            put("farid.things", 14);
            put("puppet", 13);
            put("christmas", 12);
            put("lansatro.vio", 11);
            put("lansatro.space1", 10);
            put("~userpack", -1);
        }

        @Override
        public Integer get(Object key) {
            return containsKey(key) ? super.get(key) : 0;
        }
    };
    private PacksAdapterContract.View mView;
    private ItemChooserContract.Presenter mChooserPresenter;

    public PacksAdapterPresenter(ItemChooserContract.Presenter presenter) {
        mChooserPresenter = presenter;
        // The list starts empty and fills when the first query completes.
        update();
    }

    public void onSetView(PacksAdapterContract.View packsAdapter) {
        mView = packsAdapter;
    }

    public void onClearView() {
        mView = null;
    }

    public Disposable update() {
        return getPacks()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    packs -> {
                        mPacks.clear();
                        mPacks.addAll(packs);
                        // Sorts by weight, highest first: with p1 "jungle" (20) and p2 "puppet"
                        // (13), compare(13, 20) is negative, so jungle comes first. Names not in
                        // the table get MIN_VALUE and go last. Collections.sort is stable, so
                        // those keep their query order.
                        Collections.sort(mPacks,
                                (p1, p2) -> Integer.compare(
                                    mPacksWeights.containsKey(p2) ? mPacksWeights.get(p2) : Integer.MIN_VALUE,
                                    mPacksWeights.containsKey(p1) ? mPacksWeights.get(p1) : Integer.MIN_VALUE)
                        );
                        // Added after sorting, so it always stays last whatever its weight.
                        mPacks.add("~userpack");

                        if (mView != null) {
                            mView.notifyDataChanged();
                        }
                    },
                    Crash::report
                );
    }

    public Single<List<String>> getPacks() {
        return Manifest.getInstance().queryPacks(Query.empty())
                .flattenAsObservable(collection -> collection)
                .filter(pack -> ! ExternalPack.sHiddenPacks.contains(pack.mName))
                .filter(pack -> ! "common".equals(pack.mName))
                .filter(pack -> ! "@".equals(pack.mName))
                .map(pack -> pack.mName)
                .collectInto(new LinkedList<>(), List::add);
    }

    int size() {
        return mPacks.size();
    }

    String get(int position) {
        return mPacks.get(position);
    }

    Disposable onDeletePackRequested(@Nonnull final PackMeta meta){
        if (meta == null) {
            return Observable.empty().subscribe();
        }

        // Refuses deletion when any external item in the current scene comes from this pack, and
        // reports an error instead.
        if (Iterables.any(SceneHelper.getUsedExternalItems(SceneManager.getInstance().getCurrentScene()), item -> item.mPackName.equals(meta.mSysName))){
            if (mView != null) {
                mView.onError();
            }
            return Observable.empty().subscribe();
        }

        return Manifest.getInstance().requestDeletingPack(meta.mSysName)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    result -> {
                        // Reloads the list asynchronously. The view is also notified at once so it
                        // redraws before the reload finishes.
                        update();

                        if (mView != null) {
                            mView.notifyDataChanged();
                            mView.onPackDeleted(meta.mSysName, meta.version);
                        }
                    },
                    e -> Log.e("pack_presenter", "", e)
                );
    }

    void onPackInfoRequested(@Nullable PackMeta meta){
        if (mView != null && meta != null) {
            // The text is built here with a fixed English template and shown by the view as a
            // toast.
            String info = String.format(Locale.getDefault(), "Name: %s, version %d", meta.mSysName, meta.version);
            mView.showPackInfo(info);
        }
    }

    PackMeta getMeta(String packName) throws IOException {
        // Reads the pack's META asset file, and I/O failures propagate to the caller.
        return PackMeta.getFromFile(ExternalPack.getPath(packName, ExternalPack.ASSET.META));
    }

    void onPackClicked(String packName) {
        mChooserPresenter.onPackClicked(packName);
    }
}
