package ru.prinoto.stickman.features.editor.widgets.presentunits;

import javax.annotation.Nonnull;

import ru.prinoto.stickman.BaseView;

/**
 * Callbacks the presenter sends to the unit list panel.
 */
public interface PresentUnitsView extends BaseView<PresentUnitsPresenter> {
    /**
     * Notify a view that the units' order or latch state has changed
     */
    void notifyUnitsRearranged();

    void onUndoCommitted();
    void selectUnitByName(@Nonnull String unitName);
    void onError(Throwable th);
    void redraw();
}
