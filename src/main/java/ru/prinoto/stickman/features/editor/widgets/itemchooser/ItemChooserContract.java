/*
 * Pairs the item chooser panel with its presenter. View lists what the presenter can trigger on
 * screen: the packs or items list, the configuration, search and add-on-range dialogs, and the
 * outcome of adding an item or of a failure. Presenter lists what the items and packs lists call
 * back into, including handing out the sub-presenters that each list uses.
 */
package ru.prinoto.stickman.features.editor.widgets.itemchooser;

import io.reactivex.disposables.Disposable;

import javax.annotation.Nonnull;

import ru.prinoto.stickman.features.editor.widgets.itemchooser.itemsadapter.ItemsAdapterPresenter;
import ru.prinoto.stickman.features.editor.widgets.itemchooser.packsadapter.PacksAdapterPresenter;
import ru.prinoto.stickman.units.manifest.Item;

/**
 * Contract between the item chooser panel and its presenter.
 */
public interface ItemChooserContract {

    /**
     * The item chooser panel.
     */
    interface View {
        void showPacksList();

        void showItemsList();

        void showConfigDialog();

        void showSearchDialog();

        void showAddItemOnRangeDialog(Item item);

        void onUnavailableItemClicked(Item item);

        void onItemAdded(Item item);

        void onError(Throwable e);

        void update();
    }

    /**
     * What the items and packs lists ask of the chooser.
     */
    interface Presenter {
        ItemsAdapterPresenter getItemsPresenter();

        PacksAdapterPresenter getPacksPresenter();

        void onPackClicked(String pack);

        void onAddItemOnRangeClicked(Item item);

        /**
         * Returns the Disposable of the add that was started, so the caller can cancel it; the
         * item must not be null.
         */
        Disposable addItem(@Nonnull Item item);

        void onConfigDialogRequired();

        void onPackListRequired();

        void onSearchDialogRequired();

        void onUpdateView();
    }
}
