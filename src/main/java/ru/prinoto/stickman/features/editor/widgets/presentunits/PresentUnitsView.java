package ru.prinoto.stickman.features.editor.widgets.presentunits;

import javax.annotation.Nonnull;

import ru.prinoto.stickman.BaseView;
import ru.prinoto.stickman.features.editor.widgets.IUpdatable;

/**
 * Callbacks the presenter sends to the unit list panel.
 */
public interface PresentUnitsView extends BaseView<PresentUnitsPresenter>, IUpdatable {
    /**
     * Notify a view that the units' order or latch state has changed
     */
    void notifyUnitsRearranged();

    void onUndoCommitted();
    void selectUnitByName(@Nonnull String unitName);
    void onError(Throwable th);
    void redraw();
}
