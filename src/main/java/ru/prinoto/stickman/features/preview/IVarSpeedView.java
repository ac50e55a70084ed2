/*
 * Extends the preview view with frame highlighting by position and a widget refresh.
 */
package ru.prinoto.stickman.features.preview;

import ru.prinoto.stickman.BaseView;

/**
 * The variable-speed screen driven by {@link VarSpeedPresenter}.
 */
public interface IVarSpeedView extends IPreviewView, BaseView<VarSpeedPresenter> {

    void highlightFrame(int pos);

    void updateWidgets();

}
