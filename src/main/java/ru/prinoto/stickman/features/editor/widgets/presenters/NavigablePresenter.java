/*
 * Adapts the vector editor's navigation presenter to the scene view. It hands the base class an
 * IKurwaView that forwards redraws to whatever view the fetcher returns and leaves widget updates
 * empty.
 */
package ru.prinoto.stickman.features.editor.widgets.presenters;

import javax.annotation.Nonnull;

import ru.prinoto.stickman.editor2.vector.kurwa.IKurwaView;
import ru.prinoto.stickman.editor2.widget2.core.IView;

/**
 * Pan and zoom of the scene view: the vector editor's navigation, redrawing whichever view the
 * fetcher holds at the time. The scene view has no tool panels to refresh.
 */
public class NavigablePresenter extends ru.prinoto.stickman.editor2.vector.kurwa.NavigablePresenter {

    /**
     * The view is fetched on each redraw, so it may be attached or detached later.
     */
    public NavigablePresenter(@Nonnull SVPresenter.IViewFetcher viewFetcher) {
        super(new IKurwaView() {
            @Override
            public void redraw() {
                // A null result skips the redraw instead of failing, as happens while no view is
                // attached.
                IView view = viewFetcher.get();
                if (view != null) {
                    view.redraw();
                }
            }

            @Override
            public void updateWidgets() {
            }
        });
    }
}
