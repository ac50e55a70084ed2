/*
 * Keeps snapshots of parts of a Scene (all frames, selected frames, backgrounds, camera, scene
 * properties, speed effects) on the undo stack of SimpleUndoManager and writes them back on undo.
 * A commit builds a Single that takes the snapshot for the given WHAT and hands it to the base
 * commit on success; commit() then posts an UndoEvent with the new stack size. restore takes a
 * state from the base undo, lets it write itself into the scene and posts the event it makes. Each
 * IState reports its own type, which hasToRestore and rollback match on.
 */
package ru.prinoto.stickman.units;

import android.util.Log;

import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableList;
import com.lansatro.commons.utils.LogUtils;

import io.reactivex.Completable;
import io.reactivex.Single;
import io.reactivex.disposables.Disposable;

import java.util.Iterator;
import java.util.List;

import javax.annotation.Nonnull;

import org.greenrobot.eventbus.EventBus;

import ru.prinoto.stickman.editor2.events.UndoEvent;
import ru.prinoto.stickman.editor2.utils.SimpleUndoManager;
import ru.prinoto.stickman.features.background.BgUndoManager;
import ru.prinoto.stickman.features.background.BgUndoState;
import ru.prinoto.stickman.features.camera.CameraUndoManager;
import ru.prinoto.stickman.features.camera.CameraUndoState;
import ru.prinoto.stickman.features.editor.events.ScenePropsEvent;
import ru.prinoto.stickman.units.speed.SpeedModifier;

/**
 * Main class to manage the data model undo/redo
 */
public class SceneUndoManager extends SimpleUndoManager<SceneUndoManager.IState> {

    private static final String TAG = "sceneUndoManager";
    /**
     * Every snapshot reads from this one scene, and every restore writes into it.
     */
    private final Scene mScene;

    public SceneUndoManager(Scene mScene) {
        this.mScene = mScene;
    }

    /**
     * Subscribes at once, and the chain has no scheduler, so the snapshot and base commit run
     * inside this call on the calling thread; the UndoEvent is posted only after they succeed.
     */
    public Disposable commit(WHAT what) {
        return commitObservable(what)
                .subscribe(() -> EventBus.getDefault().post(new UndoEvent(size())));
    }

    /**
     * Every snapshot is taken at once on the calling thread, before the edit that follows.
     * All snapshots are committed there too, which keeps their commits in order with undo and
     * rollback.
     */
    public Completable commitObservable(WHAT what) {
        // Nothing is captured until the returned Completable is subscribed; ignoreElement drops
        // the state and signals only completion or error.
        if (what == WHAT.SELECTION) {
            return stateOf(what)
                    .doOnSuccess(super::commit)
                    .ignoreElement();
        } else {
            return stateOf(what)
                    .doOnSuccess((state) -> {
                        LogUtils.logThread("doCommit");
                        // Commits of these kinds also pass a timestamp to the base
                        // commit.
                        super.commit(state, System.currentTimeMillis());
                    })
                    .ignoreElement();
        }
    }

    /**
     * Frame snapshots are built lazily inside the Single, so cloning happens when it is
     * subscribed, on the subscribing thread.
     */
    private Single<IState> stateOf(WHAT what) {
        // SELECTION and ALL_FRAMES use helpers that return their own deferred Singles, and the
        // other kinds wrap a direct snapshot call in fromCallable, so every case waits for
        // subscription. All six WHAT constants have a case.
        switch (what) {
            case SELECTION:
                return makeSelectionState(mScene, mScene.selectedRange());
            case ALL_FRAMES:
                return makeFullState(mScene);
            case BGS:
                return Single.fromCallable(() -> makeBgState(mScene));
            case CAMERA:
                return Single.fromCallable(() -> makeCameraState(mScene));
            case SCENE_PROPS:
                return Single.fromCallable(() -> makeScenePropsState(mScene));
            case SPEED_EFFECTS:
                return Single.fromCallable(() -> makeSpeedState(mScene));
            default:
                throw new IllegalStateException();
        }
    }

    @Nonnull
    private Single<IState> makeSelectionState(Scene scene, FramesSelectionRange range) {

        // The range object is captured now, but frames() is read when the Single runs, so the
        // saved selection is the one current at subscription.
        return Single.fromCallable(() -> {
            LogUtils.logThread("makeStateSelection");
            ImmutableList<Frame> snapshotFrames = FluentIterable.from(range.frames())
                    .transform((fr) -> fr.clone(scene))
                    .toList();
            return new SelectedStates(snapshotFrames);
        });
    }

    @Nonnull
    private Single<IState> makeFullState(Scene scene) {
        return Single.fromCallable(() -> {
            LogUtils.logThread("makeStateFull");
            List<Frame> frames = FramesSelectionRange.all(scene).frames();
            ImmutableList<Frame> snapshotFrames = FluentIterable.from(frames)
                    .transform((fr) -> fr.clone(scene))
                    .toList();
            return new AllFramesState(snapshotFrames);
        });
    }

    @Nonnull
    private IState makeBgState(Scene s) {
        return new BackgroundsState(BgUndoManager.makeBgState(s));
    }


    @Nonnull
    private IState makeCameraState(Scene s) {
        return new CameraState(CameraUndoManager.makeCamState(s));
    }

    @Nonnull
    private IState makeScenePropsState(Scene scene) {
        // The SceneSize is kept by reference, while the three config values are copied as
        // primitives.
        return new PropertiesState(
                scene.mSize,
                scene.mConfig.mInterframesNumber,
                scene.mConfig.mNoInterpolation,
                scene.mConfig.mNoInterpolationFramesNumber
        );
    }

    @Nonnull
    private IState makeSpeedState(Scene scene) {
        // Stores copy() rather than the live modifier; SpeedState.restore writes it back through
        // set.
        return new SpeedState(scene.mSpeedModifier.copy());
    }

    private IState last() {
        return mStates.peekLast();
    }

    /**
     * last() is consulted only after hasSnapshots passes; peekLast on an empty deque would give
     * null.
     */
    public boolean hasToRestore(WHAT what) {
        return hasSnapshots() && last().is(what);
    }

    /**
     * Restores the last saved state
     */
    public void restore() {
        if (!hasSnapshots()) {
            return;
        }
        // The state is applied before the event is posted, so listeners see restored data; the
        // event is an UndoEvent with the new size, or a ScenePropsEvent for property states.
        IState state = super.undo();
        state.restore(mScene);
        EventBus.getDefault().post(state.makeEventObj(size()));
    }

    /**
     * Collapses the trailing states of the provided type into the oldest of them
     */
    public void rollback(WHAT what) {
        if (!hasSnapshots()) {
            return;
        }
        IState deqed = null;
        // Walks from the newest state backwards, removing states while they match and remembering
        // the last one removed, then adds it back. With [ALL, SEL1, SEL2, SEL3] and SELECTION, the
        // stack becomes [ALL, SEL1]. If the newest state is of another type, nothing is removed
        // and a warning is logged.
        Iterator<IState> iterator = mStates.descendingIterator();
        while (iterator.hasNext()) {
            IState iState = iterator.next();
            if (iState.type() != what) {
                break;
            }
            deqed = iState;
            iterator.remove();
        }
        if (deqed == null) {
            Log.w(TAG, "last is null");
        } else {
            mStates.add(deqed);
        }
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        // States are listed from first to last, each followed by " -> ", as in "ALL(3) -> SEL(1)
        // -> ".
        for (IState state : mStates) {
            sb.append(state.toString());
            sb.append(" -> ");
        }
        return sb.toString();
    }

    /**
     * Chooses both the snapshot builder in stateOf and the commit form in commitObservable.
     */
    public enum WHAT {
        ALL_FRAMES,
        SELECTION,
        BGS,
        CAMERA,
        SCENE_PROPS,
        SPEED_EFFECTS;
    }

    interface IState {

        /**
         * Change the state of the Scene to the *this* snapshot
         */
        void restore(Scene s);

        WHAT type();

        default boolean is(WHAT what) {
            return what == type();
        }

        /**
         * Gives an UndoEvent with the stack size unless a state overrides it.
         */
        default Object makeEventObj(int stackSize) {
            return new UndoEvent(stackSize);
        }
    }

    /**
     * Snapshot of the scene size and interpolation settings; restoring writes all four back and
     * leaves the frames as they are.
     */
    private static class PropertiesState implements IState {

        final SceneSize mSceneSize;
        final int mInterframesNum;
        final boolean mNoInterpolation;
        final int mNoInterpolationFrames;

        public PropertiesState(SceneSize size, int interframesNum, boolean noInterpolation, int noInterpolationFrames) {
            mSceneSize = size;
            mInterframesNum = interframesNum;
            mNoInterpolation = noInterpolation;
            mNoInterpolationFrames = noInterpolationFrames;
        }

        @Override
        public void restore(Scene s) {
            s.mSize = mSceneSize;
            s.mConfig.mInterframesNumber = mInterframesNum;
            s.mConfig.mNoInterpolation = mNoInterpolation;
            s.mConfig.mNoInterpolationFramesNumber = mNoInterpolationFrames;
        }

        @Override
        public Object makeEventObj(int stackSize) {
            return new ScenePropsEvent();
        }

        @Override
        public WHAT type() {
            return WHAT.SCENE_PROPS;
        }

        @Override
        public String toString() {
            return "PROPS(" + mSceneSize + ", " + mInterframesNum + ")";
        }
    }

    /**
     * Restoring copies each clone's content into the live frame with the same id, so frame order
     * and count don't change and unselected frames stay as they are.
     */
    private static class SelectedStates implements IState {
        final ImmutableList<Frame> mFrames;

        SelectedStates(ImmutableList<Frame> frames) {
            mFrames = frames;
        }

        @Override
        public void restore(Scene s) {
            for (Frame savedFr : mFrames) {
                Frame sceneFr = s.getFrameById(savedFr.getId());
                if (sceneFr != null) {
                    sceneFr.copyFrom(savedFr);
                }
            }
        }

        @Override
        public WHAT type() {
            return WHAT.SELECTION;
        }

        @Override
        public String toString() {
            return "SEL(" + mFrames.size() + ")";
        }
    }

    private static class BackgroundsState implements IState {

        private final BgUndoState mBgState;

        BackgroundsState(BgUndoState state) {
            mBgState = state;
        }

        @Override
        public void restore(Scene s) {
            BgUndoManager.restore(mBgState, s);
        }

        @Override
        public WHAT type() {
            return WHAT.BGS;
        }

        @Override
        public String toString() {
            return "BGS";
        }
    }

    private static class CameraState implements IState {
        private final CameraUndoState mCameraState;

        CameraState(CameraUndoState state) {
            mCameraState = state;
        }

        @Override
        public void restore(Scene s) {
            CameraUndoManager.restore(mCameraState, s);
        }

        @Override
        public WHAT type() {
            return WHAT.CAMERA;
        }

        @Override
        public String toString() {
            return "CAM";
        }
    }

    /**
     * Reuses SelectedStates' frame list but restores by replacing the whole list through
     * setFrames, which also clamps the current index, resizes speed points and clears the
     * selection. The snapshot's Frame objects themselves become the scene's frames.
     */
    private static class AllFramesState extends SelectedStates {

        AllFramesState(@Nonnull ImmutableList<Frame> frames) {
            super(frames);
        }

        @Override
        public void restore(Scene s) {
            s.setFrames(mFrames);
        }

        @Override
        public String toString() {
            return "ALL(" + mFrames.size() + ")";
        }

        @Override
        public WHAT type() {
            return WHAT.ALL_FRAMES;
        }
    }

    private static class SpeedState implements IState {

        private final SpeedModifier mSpeedState;

        SpeedState(SpeedModifier state) {
            mSpeedState = state;
        }

        @Override
        public void restore(Scene s) {
            // The live modifier object stays in place and only receives the saved values through
            // set.
            s.mSpeedModifier.set(mSpeedState);
        }

        @Override
        public WHAT type() {
            return WHAT.SPEED_EFFECTS;
        }

        @Override
        public String toString() {
            return "SPEED";
        }
    }
}
