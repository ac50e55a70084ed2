/*
 * Declares what a background presenter can tell its chooser screen: error and success messages,
 * progress on or off, author info, created or selected backgrounds, and a UI refresh.
 */
package ru.prinoto.stickman.features.background.chooser;

/**
 * Contract between the background chooser and {@link BgPresenter}.
 */
public interface Contract {

    /**
     * The background chooser.
     */
    interface View {
        void onError(String msg);

        void onSuccess(String msg);

        void toggleProgress(boolean on);

        void showBgInfo(String author);

        void onBgCreated(String atb);

        void onBgSelected(String atb);

        void updateUI();
    }
}
