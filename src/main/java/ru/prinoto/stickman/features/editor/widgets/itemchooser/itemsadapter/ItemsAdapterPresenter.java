/*
 * Holds the list shown by the item chooser and turns row events into actions. The rows live in a
 * Goods instance filled from a manifest Query, a search result or a directory. After each change,
 * updateView tells the chooser presenter to redraw, and also the adapter view while one is
 * attached between onSetView and onClearView. Actions that leave the list, such as adding an item
 * or opening dialogs or the pack list, go to the chooser presenter, while launching other screens
 * goes to the view.
 */
package ru.prinoto.stickman.features.editor.widgets.itemchooser.itemsadapter;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.Collection;

import ru.prinoto.stickman.SceneManager;
import ru.prinoto.stickman.features.editor.widgets.itemchooser.ItemChooserContract;
import ru.prinoto.stickman.features.share.ItemThumb;
import ru.prinoto.stickman.units.manifest.Dir;
import ru.prinoto.stickman.units.manifest.Item;
import ru.prinoto.stickman.units.manifest.Manifest;
import ru.prinoto.stickman.units.manifest.Query;
import ru.prinoto.stickman.units.manifest.pack.UserDefinedPack;

public class ItemsAdapterPresenter {

    private static final String TAG = "ItemsAdapterPresenter";

    private ItemChooserContract.Presenter mChooserPresenter;

    private ItemsAdapterContract.View mView;

    /**
     * Backing store for the rows. size and get read it directly, so whatever it holds is what the
     * adapter shows.
     */
    private Goods mGoods = new Goods();

    /**
     * Keeps the subscriptions made by item deletion.
     */
    private CompositeDisposable mDisposables = new CompositeDisposable();

    public ItemsAdapterPresenter(ItemChooserContract.Presenter presenter) {
        mChooserPresenter = presenter;
    }

    public void onSetView(ItemsAdapterContract.View view) {
        mView = view;
    }

    public void onClearView() {
        mView = null;
    }

    public void query(Query query) {
        // Loads the query and redraws when Goods calls back.
        mGoods.fromQuery(query, this::updateView);
    }

    /**
     * Loads the query, but the caller supplies the callback, so a redraw happens only if the
     * runnable does one.
     */
    public void query(Query query, Runnable runnable) {
        mGoods.fromQuery(query, runnable);
    }

    private void setSearchResult(Collection<Item> items) {
        mGoods.fromSearch(items);
        updateView();
    }

    void setDir(String dirName) {
        // Restores the last query first and narrows it to the named directory only inside that
        // callback. The view redraws after the directory is set.
        mGoods.fromLastQuery(() -> mGoods.setDir(dirName, this::updateView));
    }

    int size() {
        return mGoods.size();
    }

    ListElement get(int pos) {
        return mGoods.get(pos);
    }

    void onDeleteItemRequested(Item item) {
        // Whether the current scene uses the item is sent along with the delete request.
        boolean unlockCheck = SceneManager.getInstance().getCurrentScene().isItemUsed(item.getFullName());
        // The result arrives on the main thread. Success reloads the current query and redraws;
        // failure is only logged.
        Disposable disposable = Manifest.getInstance().requestDeletingItem(item, unlockCheck)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        (deletedItem) -> mGoods.reQuery(this::updateView),
                        error -> Log.e(TAG, "Cannot delete " + item.makeFullName()));
        mDisposables.add(disposable);
    }

    void onAddOnRangeClicked(Item item) {
        mChooserPresenter.onAddItemOnRangeClicked(item);
    }

    Disposable onItemClicked(Item item) {
        return mChooserPresenter.addItem(item);
    }

    void onDirClicked(Dir dir) {
        setDir(dir.mDirName);
    }

    void onEditorAdClicked() {
        if (mView != null) {
            mView.launchItemEditor();
        }
    }

    void onConfigClicked() {
        mChooserPresenter.onConfigDialogRequired();
    }

    void onNavigateClicked(Navigate navigate) {
        // A row with mBackToPacks leaves for the pack list. Otherwise the last query is reloaded,
        // with updateView both passed as the callback and called right away.
        if (navigate.mBackToPacks) {
            mChooserPresenter.onPackListRequired();
        } else {
            reQuery();
            updateView();
        }
    }

    void onSearchClicked() {
        mChooserPresenter.onSearchDialogRequired();
    }

    void onAuthorAdClicked(Uri uri) {
        if (mView != null) {
            mView.launchAuthorAd(uri);
        }
    }

    void onAddToUDFClicked(Item item) {
        UserDefinedPack.addItemToUDF(item.makeFullName());
    }

    void onRemoveFromUDFClicked(Item item) {
        UserDefinedPack.removeItemFromUDF(item.makeFullName());
        // regenerate current ui
        query(new Query("~userpack"));
    }

    /**
     * Always returns true, so the back press is consumed here. With no navigation row, or with one
     * that leads back to packs, it opens the pack list; otherwise it reloads the current query.
     */
    public boolean onBackPressed() {
        Navigate backBtn = mGoods.findNavigationButton();
        if (backBtn == null || backBtn.mBackToPacks) {
            mChooserPresenter.onPackListRequired();
        } else {
            reQuery();
            updateView();
        }
        return true;
    }

    /**
     * The chooser presenter is told first. The adapter is notified only while a view is attached.
     */
    private void updateView() {
        mChooserPresenter.onUpdateView();
        if (mView != null) mView.notifyDataChanged();
    }

    /**
     * query must be non-null because it is trimmed. Blank input restores the last query; any other
     * input runs a manifest search, and its results replace the list on the main thread.
     */
    public void onSearchQuery(String query) {
        if (TextUtils.isEmpty(query.trim())) {
            reQuery();
        } else {
            Manifest.getInstance()
                    .search(query)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(this::setSearchResult);
        }
    }

    /**
     * Returns whatever Goods.reQuery reports.
     */
    public boolean updateQueriedItems() {
        return reQuery();
    }

    private boolean reQuery() {
        return mGoods.reQuery(this::updateView);
    }

    public Query getLastQuery() {
        return mGoods.getLastQuery();
    }

    public void onApplyClipClicked(Item item) {
    }

    public void onUploadClicked(Item item) {
        // Generates the item's thumbnail on the io scheduler. Nothing observes the result.
        new ItemThumb().generate(item)
                .subscribeOn(Schedulers.io())
                .subscribe();
    }
}
