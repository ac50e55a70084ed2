/*
 * Adds overlay toggling, a natural-end callback and teardown to the shared preview view and the
 * base view.
 */
package ru.prinoto.stickman.features.preview;

import ru.prinoto.stickman.BaseView;

/**
 * The simple preview screen driven by {@link SimplePreviewPresenter}.
 */
public interface ISimplePreviewView extends IPreviewView, BaseView<SimplePreviewPresenter> {

    void showOverlay(boolean show);

    void onPlaybackFinishedNaturally();

    void destroy();

}
