/*
 * Static helpers that first change the in-memory BonePicture and then mirror the change into the
 * repository under the picture's id. New frames take their weight from the given FrameState, and
 * putState stamps in their state number.
 */
package ru.prinoto.stickman.editor2.fingerpaint.model;

import javax.annotation.Nonnull;

import ru.prinoto.stickman.editor2.skeleton.IBonePictureRepository;

/**
 * Frame operations on a stored bone picture: each changes the picture and its stored copy
 * together. They touch the database, so they run off the main thread.
 */
class BonePictureOperations {

    private BonePictureOperations() {
    }

    /**
     * The only frame of a picture is never deleted.
     */
    static void deleteFrame(@Nonnull BonePicture pic, int state, @Nonnull IBonePictureRepository repo) {
        // Returns silently when only one frame is left or the state is absent, and the repository
        // is then left untouched as well.
        if (pic.mFrames.size() < 2 || !pic.hasState(state)) {
            return;
        }
        pic.mFrames.remove(state);
        repo.deleteState(pic.mId, state);
    }

    static void createFrame(@Nonnull BonePicture pic, @Nonnull FrameState state,
                            @Nonnull IBonePictureRepository repo) {
        PictureFrame frame = new PictureFrame();
        frame.mStateWeight = state.weight;
        // putState runs before createFrame, so the stored frame already carries its state number.
        pic.putState(state.state, frame);
        repo.createFrame(pic.mId, frame);
    }

    static void copyFrame(@Nonnull BonePicture pic, int srcState, @Nonnull FrameState newState,
                          @Nonnull IBonePictureRepository repo) {
        // getState answers null for an unknown state, so srcState must exist. The copy gets the
        // new weight but keeps the source's content.
        PictureFrame copy = pic.getState(srcState).copy();
        copy.mStateWeight = newState.weight;
        pic.putState(newState.state, copy);
        repo.createFrame(pic.mId, copy);
    }
}
