/*
 * Drives the item chooser widget. It owns the items and packs adapter presenters, hands them their
 * views, switches the widget between the packs list and the items list, and adds a chosen item to
 * the current scene. Adding first commits an undo snapshot of the selection, then instantiates the
 * item at the scene centre on a new thread and reports back on the main thread. The view is null
 * between onClearViews and onSetView, so the callbacks check it before use.
 */
package ru.prinoto.stickman.features.editor.widgets.itemchooser;

import android.graphics.PointF;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.disposables.Disposables;
import io.reactivex.schedulers.Schedulers;

import java.util.Collection;

import javax.annotation.Nonnull;

import ru.prinoto.stickman.SceneManager;
import ru.prinoto.stickman.features.editor.widgets.itemchooser.itemsadapter.ItemsAdapterContract;
import ru.prinoto.stickman.features.editor.widgets.itemchooser.itemsadapter.ItemsAdapterPresenter;
import ru.prinoto.stickman.features.editor.widgets.itemchooser.packsadapter.PacksAdapterContract;
import ru.prinoto.stickman.features.editor.widgets.itemchooser.packsadapter.PacksAdapterPresenter;
import ru.prinoto.stickman.units.Frame;
import ru.prinoto.stickman.units.Scene;
import ru.prinoto.stickman.units.SceneUndoManager;
import ru.prinoto.stickman.units.manifest.Item;
import ru.prinoto.stickman.units.manifest.Query;

public class ItemChooserPresenter implements ItemChooserContract.Presenter {

    /**
     * Built once with the unit assets of the stage that is current at construction, so later stage
     * changes do not reach it.
     */
    private final InstantiateUnitUseCase mInstUnitUseCase;
    private final ItemsAdapterPresenter mItemsPresenter;
    private final PacksAdapterPresenter mPacksPresenter;

    private ItemChooserContract.View mView;

    ItemChooserPresenter() {
        mInstUnitUseCase = new InstantiateUnitUseCase(Schedulers.newThread(),
                SceneManager.getInstance().getCurrentStage().mUnitsAssets);

        mItemsPresenter = new ItemsAdapterPresenter(this);
        mPacksPresenter = new PacksAdapterPresenter(this);
    }

    public ItemsAdapterPresenter getItemsPresenter() {
        return mItemsPresenter;
    }

    public PacksAdapterPresenter getPacksPresenter() {
        return mPacksPresenter;
    }

    void onClearViews() {
        mView = null;
        mItemsPresenter.onClearView();
        mPacksPresenter.onClearView();
    }

    public ItemChooserContract.View getView() {
        return mView;
    }

    public void onSetView(ItemChooserContract.View view,
                          ItemsAdapterContract.View itemsView,
                          PacksAdapterContract.View packsView) {
        mView = view;
        mItemsPresenter.onSetView(itemsView);
        mPacksPresenter.onSetView(packsView);

        // The items list is shown when the items presenter returns true from updateQueriedItems;
        // otherwise the packs list is shown and refreshed.
        if (getItemsPresenter().updateQueriedItems()) {
            if (mView != null) {
                mView.showItemsList();
            }
        } else {
            if (mView != null) {
                mView.showPacksList();
            }

            getPacksPresenter().update();
        }
    }

    /**
     * The items list is shown only after the pack query finishes, from its completion callback.
     */
    public void onPackClicked(String pack) {
        getItemsPresenter().query(new Query(pack),
                () -> {
                    if (mView != null) {
                        mView.showItemsList();
                    }
                });
    }

    /**
     * Does nothing when the current scene has one frame or fewer.
     */
    public void onAddItemOnRangeClicked(Item item) {
        if (getScene().getFramesNumber() > 1) {
            getView().showAddItemOnRangeDialog(item);
        }
    }

    public void onConfigDialogRequired() {
        if (mView != null) {
            mView.showConfigDialog();
        }
    }

    public void onPackListRequired() {
        if (mView != null) {
            mView.showPacksList();
        }
    }

    public void onItemListRequired() {
        if (mView != null) {
            mView.showItemsList();
        }
    }

    public void onSearchDialogRequired() {
        if (mView != null) {
            mView.showSearchDialog();
        }
    }

    public void onUpdateView() {
        if (mView != null) {
            mView.update();
        }
    }

    /**
     * Looked up afresh on every call, so it follows whatever scene SceneManager holds at the time
     * of the call.
     */
    public Scene getScene() {
        return SceneManager.getInstance().getCurrentScene();
    }

    public Disposable addItem(@Nonnull Item item) {
        return addItemOnFrames(item, getScene().selectedRange().frames());
    }

    /**
     * An unavailable item is reported to the view and yields an empty Disposable; with no view
     * attached the check falls through and the item is added anyway.
     */
    public Disposable addItemOnFrames(@Nonnull Item item, Collection<Frame> frames) {
        if (!item.isAvailable()) {
            if (mView != null) {
                mView.onUnavailableItemClicked(item);
                return Disposables.empty();
            }
        }

        // andThen starts instantiation only after the selection commit completes, so the commit
        // happens before the new unit exists. The position is the scene centre: a scene of 800 by
        // 600 gives (400, 300). The returned Disposable lets the caller cancel the pending work.
        return getScene().getUndoManager()
                .commitObservable(SceneUndoManager.WHAT.SELECTION)
                .andThen(mInstUnitUseCase
                        .instantiateItemOnFrames(item,
                                new PointF(getScene().mSize.w / 2.0F, getScene().mSize.h / 2.0F),
                                frames))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(() -> {
                    if (mView != null) {
                        mView.onItemAdded(item);
                    }
                }, e -> {
                    if (mView != null) {
                        mView.onError(e);
                    }
                });
    }

    /**
     * Refreshes the data of both lists without switching which one is shown.
     */
    public void update() {
        mItemsPresenter.updateQueriedItems();
        mPacksPresenter.update();
    }

    /**
     * An empty query only switches to the packs list and leaves the items untouched; otherwise the
     * items list is shown before its query starts.
     */
    public void query(Query query) {
        if (query.isEmpty()) {
            onPackListRequired();
        } else {
            onItemListRequired();
            getItemsPresenter().query(query);
        }
    }
}
