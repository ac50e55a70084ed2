/*
 * Contract between the states list and the picture editor. Creating, copying and deleting return
 * Rx values whose work runs on subscription; selection and weight changes are plain calls.
 */
package ru.prinoto.stickman.editor2.fingerpaint.model;

import io.reactivex.Completable;
import io.reactivex.Single;

import java.util.Collection;
import java.util.List;

/**
 * What the states list asks of the picture editor: the frames, the selection, and adding,
 * copying, deleting and reordering frames. The Rx answers do their work when subscribed.
 */
public interface IStatesPresenter {

    Collection<FrameState> getFrameStates();

    int getSelectedState();

    BonePicture getBonePicture();

    void onStateSelected(int state);

    Completable onDeleteStateRequested(int state);

    /**
     * @return the state number of the new frame
     */
    Single<Integer> onCreateEmptyFrameRequested();

    /**
     * @return the state number of the copy
     */
    Single<Integer> onCopyFrameRequested(int state);

    /**
     * Receives the whole reordered list, each state with its new weight.
     */
    void onWeightsChanged(List<FrameState> newStates);
}
