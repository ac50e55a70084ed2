/*
 * Holds the bone picture being edited and the number of the selected state, and routes editing
 * actions from the UI into that picture. Frame creation, copying and deletion are returned as
 * RxJava Completable or Single. Each one does its model work through BonePictureOperations and the
 * repository only when subscribed, on whatever scheduler the caller picks. Undo history is kept
 * per state number in a CompoundUndoManager and is rebuilt from the frame keys whenever a picture
 * is set. Instances come from create(), which installs a dummy picture so the model is set before
 * any other call.
 */
package ru.prinoto.stickman.editor2.fingerpaint.model;

import android.content.Context;

import com.bugsnag.android.Bugsnag;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.Ordering;

import io.reactivex.Completable;
import io.reactivex.Observable;
import io.reactivex.Single;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import javax.annotation.Nonnull;

import org.greenrobot.eventbus.EventBus;

import ru.prinoto.stickman.editor2.data.BonePictureRepositoryImpl;
import ru.prinoto.stickman.editor2.data.assets.SvgBitmapsRepository;
import ru.prinoto.stickman.editor2.fingerpaint.CommandDrawer;
import ru.prinoto.stickman.editor2.fingerpaint.cache.AsyncBitmapsCache;
import ru.prinoto.stickman.editor2.fingerpaint.cache.IBitmapsCache;
import ru.prinoto.stickman.editor2.fingerpaint.commands.CommandsQueue;
import ru.prinoto.stickman.editor2.fingerpaint.event.StateSelectedEvent;
import ru.prinoto.stickman.editor2.skeleton.IBonePictureRepository;

public class BonePainterPresenter implements IStatesPresenter {
    private static final String TAG = "BonePainterPresenter";

    /**
     * Factor applied by getScaledEdgeLength: an edge length of 50 reads back as 100.
     */
    public static final float SCALE = 2.0f;

    private BonePicture mModel;
    private int mSelectedState;
    private final CompoundUndoManager mCompoundUndoManager = new CompoundUndoManager();

    /**
     * Stays 0, so the scaled length is 0, until setEdgeLength is called.
     */
    private float mEdgeLength = 0.0f;

    private final IBitmapsCache mAsyncBitmapsCache;
    private final IBonePictureRepository mBonepicRepo;
    private final SvgBitmapsRepository mSVGRepository;
    private final CommandDrawer mCommandDrawer;

    public boolean mBackgroundMode = false;

    public float getScaledEdgeLength() {
        return mEdgeLength * SCALE;
    }
    public void setEdgeLength(float edgeLength) {
        mEdgeLength = edgeLength;
    }

    /**
     * The drawer and the bitmap cache share one SVG repository through the cache, so every bitmap
     * the drawer uses is resolved through mAsyncBitmapsCache.
     */
    private BonePainterPresenter(Context ctx) {
        mBonepicRepo = new BonePictureRepositoryImpl(ctx);
        mSVGRepository = new SvgBitmapsRepository(ctx);
        mAsyncBitmapsCache = new AsyncBitmapsCache(mSVGRepository);
        mCommandDrawer = new CommandDrawer(mAsyncBitmapsCache);
    }

    /**
     * Replacing the picture discards undo history for the old one, because the stacks are rebuilt
     * from the new picture's frame keys; the selected state number is left as it was.
     */
    public void set(@Nonnull BonePicture model) {
        mModel = model;
        resetUndoStacks();
    }

    private void resetUndoStacks() {
        mCompoundUndoManager.resetUndoStacks(mModel.mFrames.keySet());
    }

    @Nonnull
    public BonePicture getPicture() {
        return mModel;
    }

    @Nonnull
    public PictureFrame currentFrame() {
        // Falls back to the front frame when the selected number has no frame, for example state 0
        // before any state has been selected in a picture without frame 0.
        return mModel.hasState(mSelectedState) ? mModel.getState(mSelectedState) : mModel.frontFrame();
    }

    public static BonePainterPresenter create(@Nonnull Context ctx) {
        BonePainterPresenter presenter = new BonePainterPresenter(ctx);
        presenter.set(BonePicture.dummy());
        return presenter;
    }

    public void undo() {
        // Does nothing when the selected state has no snapshots; otherwise the restored queue
        // replaces the commands of currentFrame(), which is the front frame if the selected state
        // is missing.
        if (mCompoundUndoManager.hasSnapshotsFor(mSelectedState)) {
            CommandsQueue commands = mCompoundUndoManager.undo(mSelectedState);
            currentFrame().setCommands(commands);
        }
    }

    /**
     * Commits with the throttle flag set; if the selected state has no frame, it reports to
     * Bugsnag and returns without committing.
     */
    public void commitThrottledUndoState() {
        PictureFrame frame = mModel.getState(mSelectedState);
        if (frame == null) {
            Bugsnag.notify(new IllegalStateException("sel state is null " + mSelectedState));
            return;
        }
        mCompoundUndoManager.commit(frame.mCommands, mSelectedState, true);
    }

    /**
     * Same commit with the throttle flag cleared; the frame is dereferenced directly, so the
     * selected state must exist.
     */
    public void commitUndoState() {
        PictureFrame frame = mModel.getState(mSelectedState);
        mCompoundUndoManager.commit(frame.mCommands, mSelectedState, false);
    }

    @Override
    public Collection<FrameState> getFrameStates() {
        // Builds a new FrameState for every frame, so changing the returned objects does not touch
        // the frames; weight changes go back through onWeightsChanged.
        return FluentIterable.from(mModel.mFrames.values()).transform(frame
                -> new FrameState(frame.mState, frame.mStateWeight)).toList();
    }

    @Override
    public int getSelectedState() {
        return mSelectedState;
    }

    @Override
    public BonePicture getBonePicture() {
        return mModel;
    }

    @Override
    public void onStateSelected(int state) {
        // The field is updated before the event is posted, so subscribers that call
        // getSelectedState see the new value.
        mSelectedState = state;
        EventBus.getDefault().post(new StateSelectedEvent(state));
    }

    public CommandDrawer drawer() {
        return mCommandDrawer;
    }

    public SvgBitmapsRepository svgRepo() {
        return mSVGRepository;
    }
    public IBonePictureRepository bonepicRepo() {
        return mBonepicRepo;
    }

    @Override
    public Completable onDeleteStateRequested(int state) {
        // Nothing runs until subscription; the adapter subscribes on the io scheduler.
        return Completable.fromAction(()->{
            // need to figure next state
            Iterator<Integer> it = FluentIterable.from(mModel.mFrames.keySet()).cycle().iterator();
            while(it.next() != state) {
                // fwd
            }
            int nextState = it.next();

            BonePictureOperations.deleteFrame(mModel, state, mBonepicRepo);
            onStateSelected(nextState);
        });
    }

    @Override
    public Single<Integer> onCreateEmptyFrameRequested() {
        // Number and weight are computed at subscription time, so Singles subscribed one after
        // another each see the frame created before them.
        return Single.fromCallable(() -> {
            FrameState state = bottomFrameState();
            BonePictureOperations.createFrame(mModel, state, mBonepicRepo);
            return state.state;
        });
    }

    @Override
    public Single<Integer> onCopyFrameRequested(int state) {
        return Single.fromCallable(() -> {
            FrameState newFrameState = bottomFrameState();
            BonePictureOperations.copyFrame(mModel, state, newFrameState, mBonepicRepo);
            return newFrameState.state;
        });
    }

    @Override
    public void onWeightsChanged(List<FrameState> newStates) {
        // Each listed state must exist in the model, because getState's result is dereferenced;
        // only weights are copied over.
        for (FrameState frameState: newStates) {
            PictureFrame pf = mModel.getState(frameState.state);
            pf.mStateWeight = frameState.weight;
        }
    }

    private FrameState bottomFrameState() {
        // One past the highest existing key: keys 0,1,4 give 5. Ordering.max throws on an empty
        // set, so at least one frame must exist.
        int newFrameNbr = Ordering.natural().max(mModel.mFrames.keySet()) + 1;

        // расчет weight
        FluentIterable<Integer> weights =  FluentIterable.from(mModel.mFrames.values())
                    .transform(value->value.mStateWeight);
        // One past the highest weight, so the new frame sorts after all others: weights 0 and 2
        // give 3.
        int newFrameWeight = Ordering.natural().max(weights) + 1;

        return new FrameState(newFrameNbr, newFrameWeight);
    }

    /**
     * Creates empty frames until the picture has at least the given number of frames.
     */
    public Observable<PictureFrame> padFramesNumberTo(int num) {
        // With 2 frames and num 5, diff is 3 and three empty frames are created; a diff of 0 or
        // less emits the existing frames unchanged.
        int diff = num - mModel.mFrames.size();
        if (diff < 1) {
            return Observable.fromIterable(mModel.mFrames.values());
        } else {
            List<Single<Integer>> stream = new LinkedList<>();
            for (int i = 0; i < diff; i++) {
                stream.add(onCreateEmptyFrameRequested());
            }

            // Single.concat subscribes the creations one at a time and in order, so their numbers
            // do not collide; the frames are emitted only after every creation has completed.
            return Single.concat(stream).ignoreElements()
                    .andThen(Observable.fromIterable(mModel.mFrames.values()));
        }
    }
}
