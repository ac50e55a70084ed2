/*
 * Lets the packs presenter refresh its list, show pack info, and report a deletion by name and
 * version, or an error.
 */
package ru.prinoto.stickman.features.editor.widgets.itemchooser.packsadapter;

/**
 * Contract between the packs list and its presenter.
 */
public interface PacksAdapterContract {

    /**
     * The packs list.
     */
    interface View {
        void notifyDataChanged();

        void showPackInfo(String info);

        void onPackDeleted(String packName, int version);

        void onError();
    }
}
