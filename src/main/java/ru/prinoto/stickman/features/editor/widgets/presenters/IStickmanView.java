/*
 * Adds a selection callback to IView; the unit passed may be null, so implementations must check
 * it before use.
 */
package ru.prinoto.stickman.features.editor.widgets.presenters;

import javax.annotation.Nullable;

import ru.prinoto.stickman.editor2.widget2.core.IView;
import ru.prinoto.stickman.units.Unit;

/**
 * The view driven by {@link SVPresenter}: it redraws and learns which unit is selected.
 */
public interface IStickmanView extends IView {

    void onUnitSelected(@Nullable Unit unit);

}
