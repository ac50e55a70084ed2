/*
 * Display callbacks a preview presenter drives: generation start, progress and finish, playback
 * start, progress and stop, redraws, and errors.
 */
package ru.prinoto.stickman.features.preview;

public interface IPreviewView {
    void showGeneratingStarted();
    void showPlayingStarted();
    void showGeneratedFinished();
    void redraw();
    void showError(Throwable th);
    void showGeneratingProgress(int p);
    void showPlaybackProgress(float progress);
    void showPlaybackStopped(boolean restoreControls);
}
