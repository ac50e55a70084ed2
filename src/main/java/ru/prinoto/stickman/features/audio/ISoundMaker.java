package ru.prinoto.stickman.features.audio;

import ru.prinoto.stickman.features.preview.IPreviewView;

/**
 * Callbacks a preview view also implements to request, choose, apply and load sound, and to show
 * or hide a modal progress indicator.
 */
public interface ISoundMaker extends IPreviewView {
    void requestFile();
    void chooseAudio();
    void close();
    void onSoundApplied();
    void showModalProgress();
    void hideModalProgress();
    void onAudioReady();
}
