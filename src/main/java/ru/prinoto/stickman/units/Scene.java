/*
 * Holds an animation as an ordered list of frames plus a pointer to the current frame, with
 * per-scene settings, speed modifiers, masks, unit animations and chunk data alongside. Every call
 * that changes the frame count calls updateSpeedPoints so the speed modifier is resized to the
 * count, and most of them also clear the frame selection. The current frame is held as a Frame
 * reference, and its index is recomputed with indexOf on each use, so it stays on the same frame
 * when others are inserted or removed before it. Asset lookups are forwarded to the stage's
 * UnitAssets, and undo goes through the stage's SceneUndoManager.
 */
package ru.prinoto.stickman.units;

import com.google.common.base.Predicate;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.Iterables;
import com.google.common.collect.Ordering;
import com.google.inject.internal.Preconditions;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import javax.annotation.Nonnull;

import ru.prinoto.stickman.CartoonStage;
import ru.prinoto.stickman.generator.interpolator.ConstantLengthInterpolator;
import ru.prinoto.stickman.units.assets.AssetsOpsImpl;
import ru.prinoto.stickman.units.assets.IAssetsOperator;
import ru.prinoto.stickman.units.chunks.ChunkStructureFabric;
import ru.prinoto.stickman.units.chunks.ChunksStructure;
import ru.prinoto.stickman.units.scene.SceneConfig;
import ru.prinoto.stickman.units.speed.SpeedModifier;

public class Scene {

    public static final int INVALID_FRAME_ID = -12234;
    private static final String TAG = "scene";

    /**
     * Null until a frame is set; when it is not in mFrames, every indexOf-based method sees index
     * -1.
     */
    private Frame mCurrentFrame;
    public SceneSize mSize = SceneSizes.getDefault();
    /**
     * Package-private so SceneOps can iterate it directly; list order is playback order.
     */
    List<Frame> mFrames = new LinkedList<>();
    public SceneConfig mConfig = new SceneConfig();

    public HashMap<String, FBFAnimation> mUnitAnimations = new HashMap<>();

    public SpeedModifier mSpeedModifier = SpeedModifier.empty();

    public Masks mMasks = new Masks();

    /**
     * Read by getSpeedMod; while empty, every frame reads a factor of 1.0.
     */
    public float[] mSpeedMods = new float[] {};

    public ChunksStructure mChunks = ChunkStructureFabric.empty(this);

    private final FramesSelectionRange mFramesSelection;
    private final UnitLatch mUnitSelection;
    private final CartoonStage mStage;
    public IAssetsOperator mAssetsOp;

    /**
     * mStage must be assigned first because assets() reads it when mAssetsOp is built.
     */
    public Scene(@Nonnull  CartoonStage stage) {
        mStage = stage;
        mFramesSelection = new FramesSelectionRange(this);
        mUnitSelection = new UnitLatch();
        mAssetsOp = new AssetsOpsImpl(assets());
    }

    /**
     * Clamps into 0..count-1: with 5 frames, 7 gives 4 and -3 gives 0. With no frames, a
     * non-negative input yields -1, since min(frameNum, -1) wins.
     */
    public int bound(int frameNum) {
        return frameNum < 0 ? 0 : Math.min(frameNum, getFramesNumber() - 1);
    }

    public Frame currentFrame() {
        return mCurrentFrame;
    }

    public void setCurrentFrame(Frame mCurrentFrame) {
        this.mCurrentFrame = mCurrentFrame;
    }

    /**
     * Only the upper end is clamped: with 3 frames, index 5 selects frame 2, while a negative
     * index makes getFrameByIndex return null and clears the current frame.
     */
    public void setCurrentIndex(int index) {
        if (index >= getFramesNumber()) {
            index = getFramesNumber() - 1;
        }

        setCurrentFrame(getFrameByIndex(index));
    }

    public List<Frame> getFrames() {
        return mFrames;
    }

    public SceneUndoManager getUndoManager() {
        return mStage.getUndoManager();
    }

    public void resetBackgroundMoves() {
        for (Frame fr : mFrames) {
            fr.mBgMove.reset();
        }
    }

    public FramesSelectionRange selectedRange() {
        return mFramesSelection;
    }

    public UnitLatch getUnitLatch() {
        return mUnitSelection;
    }

    public UnitAssets.EdgeAsset getDrawable(UnitAssets.EdgeKey edgeKey, int subunitId) {
        return assets().getDrawable(edgeKey, subunitId);
    }

    public int getEdgeWeight(String edgeName, int subunitId, int side, int instanceId,
                             boolean mirroredRel) {
        return assets().getEdgeWeight(edgeName, subunitId, side, instanceId, mirroredRel);
    }

    /**
     * Inserts right after the current frame, adopts the frame into this scene with a fresh id,
     * then showNext moves onto it. If the current frame is not in the list, indexOf gives -1, so
     * the frame goes to index 0 and showNext still lands on it.
     */
    public void addFrame(Frame fr) {
        int curIndex = mFrames.indexOf(currentFrame());
        fr.mScene = this;
        fr.setId(generateFrameId());
        fr.updateUnits();
        mFrames.add(curIndex + 1, fr);
        updateSpeedPoints();
        showNext();
    }

    /**
     * The new frame comes from one of three sources: a fresh frame with id 0 in an empty scene, a
     * clone of the current frame at the end, or element 1 of the list the interpolator builds from
     * the current frame and its successor. In each case it becomes the current frame.
     */
    public Frame addFrame() {
        Frame newFrame;
        if (mFrames.isEmpty()) {
            newFrame = new Frame(this, 0);
            mFrames.add(newFrame);
        } else if (isEnd()) {
            newFrame = currentFrame().clone();
            newFrame.setId(generateFrameId());
            mFrames.add(getCurrentIndex() + 1, newFrame);
        } else {

            Frame f1 = currentFrame();
            Frame f2 = mFrames.get(getCurrentIndex() + 1);
            newFrame = new ConstantLengthInterpolator().interpolate(f1, f2, 2, this).get(1);
            newFrame.setId(generateFrameId());
            newFrame.updateUnits();
            newFrame.onStructureChanged();
            mFrames.add(getCurrentIndex() + 1, newFrame);
        }

        updateSpeedPoints();
        selectedRange().clear();
        showNext();

        return newFrame;
    }

    /**
     * Adds the frame only while the count is below mConfig.mMaxFramesNumber, but the speed update
     * and the selection clear run either way; the frame's id and scene link are left as given.
     */
    public void insertFrame(Frame frame, int index) {
        if (getFramesNumber() < mConfig.mMaxFramesNumber) {
            mFrames.add(index, frame);
        }
        updateSpeedPoints();
        selectedRange().clear();
    }

    /**
     * Keeps the current position by index, clamped to the new last frame: if index 6 was current
     * and only 4 frames arrive, index 3 becomes current.
     */
    public void setFrames(List<Frame> frames) {
        final int index = getCurrentIndex();
        mFrames.clear();
        mFrames.addAll(frames);
        updateSpeedPoints();
        selectedRange().clear();
        setCurrentIndex(index);
    }

    public void removeCurrentFrame() {
        removeFrames(Collections.singletonList(currentFrame()));
    }

    public void removeFrames(@Nonnull List<Frame> target) {
        if (target.size() >= getFramesNumber()) {
            throw new IllegalArgumentException("Cannot delete all frames");
        }

        // Indices are read before removal. The new current frame is the one just before the lowest
        // removed index, or, when removal starts at 0, the one just after the highest. Removing 2
        // and 3 of 6 makes index 1 current; removing 0 to 2 makes index 3 current, which is index
        // 0 afterwards. The pointer is a reference, so it stays valid once the list shrinks.
        FluentIterable<Integer> indices = FluentIterable.from(target)
                .transform(this::getIndexOf);
        int currentIndex = Ordering.natural().min(indices);
        setCurrentIndex(currentIndex == 0 ? Ordering.natural().max(indices) + 1 : currentIndex - 1);
        Iterables.removeAll(mFrames, target);
        updateSpeedPoints();
        selectedRange().clear();
    }

    /**
     * Should adjust mSpeedModifier's size to be equal of scene size
     */
    public SpeedModifier updateSpeedPoints() {
        return mSpeedModifier.adjustTo(getFramesNumber());
    }

    /**
     * A current frame missing from the list counts as index -1, so the pointer jumps to frame 0.
     */
    public boolean showNext() {
        int curIndex = mFrames.indexOf(currentFrame());
        if (curIndex < mFrames.size() - 1) {
            setCurrentFrame(mFrames.get(curIndex + 1));
            return true;
        }
        return false;
    }

    public boolean showPrevious() {
        int curIndex = mFrames.indexOf(currentFrame());
        if (curIndex > 0) {
            setCurrentFrame(mFrames.get(curIndex - 1));
            return true;
        }
        return false;
    }

    /**
     * ffToStart and ffToEnd index the list directly and throw IndexOutOfBoundsException on an
     * empty scene.
     */
    public Frame ffToStart() {
        Frame first = mFrames.get(0);
        setCurrentFrame(first);
        return first;
    }

    public Frame ffToEnd() {
        Frame first = mFrames.get(mFrames.size() - 1);
        setCurrentFrame(first);
        return first;
    }

    public boolean isStart() {
        int curIndex = mFrames.indexOf(currentFrame());
        int lastIndex = 0;
        return curIndex == lastIndex;
    }

    public boolean isEnd() {
        int curIndex = mFrames.indexOf(currentFrame());
        int lastIndex = mFrames.size() - 1;
        return curIndex == lastIndex;
    }

    public int getFramesNumber() {
        return mFrames.size();
    }

    public int getCurrentIndex() {
        return mFrames.indexOf(currentFrame());
    }

    public int getIndexOf(Frame fr) {
        return mFrames.indexOf(fr);
    }

    public int getIndexOf(int frId) {
        return getIndexOf(getFrameById(frId));
    }

    public Frame getFrameByIndex(int i) {
        return (i >= 0 && i < mFrames.size()) ? mFrames.get(i) : null;
    }

    /**
     * Linear search by id. Iterables.find without a default throws NoSuchElementException when no
     * frame has the id, instead of returning null.
     */
    public Frame getFrameById(final int id) {
        return Iterables.find(mFrames, fr -> fr.getId() == id);
    }

    public List<Frame> getFramesRange(int from, int to) {
        // raw frames from pointed range
        int[] rawRange = selectedRange().confineTo(from, to);
        // The end index is inclusive, hence the +1 for subList. toList copies the slice into an
        // immutable list, so later edits to mFrames don't change the result.
        return FluentIterable.from(mFrames.subList(rawRange[0], rawRange[1] + 1)).toList();
    }

    /**
     * Unlike setCurrentIndex, an out-of-range index is ignored and the current frame stays.
     */
    public void setFrame(int index) {
        if (index >= 0 && index < mFrames.size()) {
            setCurrentFrame(mFrames.get(index));
        }
    }

    /**
     * One above the largest id, or 0 when there are no frames: ids 0, 3, 7 give 8. Gaps are never
     * refilled, but removing the frame with the top id lets that id be issued again.
     */
    public int generateFrameId() {
        return getFramesNumber() == 0 ? 0 : Ordering.natural().max(Iterables.transform(mFrames, Frame::getId)) + 1;
    }

    /**
     * Re-links each frame's structure before refreshing its units' internal state.
     */
    private void instantiateLinks() {
        for (Frame fr : mFrames) {
            fr.onStructureChanged();
            for (Unit unit : fr.getUnits()) {
                unit.updateInternalState();
            }
        }
    }

    /**
     * Takes element 1 of a split on every colon, so "a:b:c" gives "b"; names without a colon come
     * back whole.
     */
    public static String extractOwnName(String exactName) {
        return exactName.contains(":") ? exactName.split(":")[1] : exactName;
    }

    /**
     * Part before the first colon, so "@:x" gives "@"; names without a colon give an empty string.
     */
    public static String extractSceneName(String exactName) {
        return exactName.contains(":") ? exactName.split(":")[0] : "";
    }

    public static boolean isItemCommon(String unitName) {
        return !unitName.contains(":");
    }

    public static boolean isItemCustom(String unitName) {
        return unitName.startsWith("@:");
    }

    /**
     * Needs a dot followed later by a colon, with text around both, as in "pack.set:hat"; "@:hat"
     * fails.
     */
    public static boolean isItemFromExternalPack(String unitExactName) {
        return unitExactName.matches(".+\\..+:.+");
    }

    public void resetAssetsForUnit(String exactName) {
        // Acts on the current frame only; the lookup result is read with get(), so a unit missing
        // from that frame throws.
        currentFrame().findUnitByExactName(exactName).get().mState.mFaceId = -1;
    }

    public void reloadAssetsForUnit(String exactName) {
        try {
            // Any exception is printed and swallowed, so callers are never told of a failure.
            assets().loadCustomItemAssets(exactName);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean isItemUsed(@Nonnull String unit) {
        return Iterables.any(mFrames, (Frame fr) -> !fr.findInstancesOfUnitByName(unit).isEmpty());
    }

    public long playtimeInMs() {
        return playtimeInMs(getFramesNumber() - 1);
    }

    /**
     * Counts the gaps from frame 0 to frame last at about 16.67 ms each, and the cast truncates:
     * last = 9 gives about 150 ms, and a one-frame scene gives 0.
     */
    public long playtimeInMs(int last) {
        Preconditions.checkArgument(last <= getFramesNumber() - 1);
        return (long)((float)last * 16.666666F);
    }

    /**
     * Function to check if scene was created (may be created, and still stay empty
     * @return true is it's created, but no units added, false otherwise
     */
    public boolean isEmpty() {
        // The && skips getFrameByIndex unless there is exactly one frame, so a scene with no
        // frames returns false.
        return getFramesNumber() == 1 && getFrameByIndex(0).getUnits().isEmpty();
    }

    public synchronized float getSpeedMod(int frameIndex) {
        // Indexes at or past the array's end read as 1.0; a negative index throws.
        return frameIndex >= mSpeedMods.length ? 1.0f : mSpeedMods[frameIndex];
    }

    /**
     * Links and unit state are rebuilt before each frame's onUnitsChanged runs, then the pointer
     * resets to frame 0, which must exist.
     */
    void onLoaded() {
        instantiateLinks();

        for (Frame fr : getFrames()) {
            fr.onUnitsChanged();
        }

        setCurrentFrame(mFrames.get(0));
    }

    public boolean canDeleteSelection() {
        // Same rule as removeFrames' guard: at least one frame must remain after the selection is
        // deleted.
        return getFramesNumber() - mFramesSelection.frames().size() > 0;
    }

    public int lastIndex() {
        return mFrames.size() - 1;
    }

    public Set<Unit> findUnits(@Nonnull Predicate<Unit> p) {
        return FluentIterable.from(getFrames())
                .transformAndConcat(Frame::getUnits)
                .filter(p)
                .toSet();
    }

    /**
     * pastes frames, starting from current frame position
     * @param frames - frames to be pasted (deep-copied into scene prior to inserting)
     * @return frames successfully added
     */
    public List<Frame> pasteFrames(@Nonnull List<Frame> frames) {
        // Pastes after the current frame, except at frame 0, where -1 makes pasteFramesAtIndex
        // insert at position 0, ahead of the first frame. With frame 3 current, the first pasted
        // frame lands at index 4.
        final int pasteIndex = getCurrentIndex() == 0 ? -1 : getCurrentIndex();
        return pasteFramesAtIndex(frames, pasteIndex);
    }

    /**
     * Each frame is cloned into this scene and given an id computed after the previous insert, so
     * the pasted ids are distinct and rising. The clones go into consecutive slots from index + 1,
     * and the speed modifier is resized after each one. The current frame and the selection are
     * left alone.
     */
    public List<Frame> pasteFramesAtIndex(@Nonnull List<Frame> frames, int index) {
        Preconditions.checkState(!frames.isEmpty());
        Preconditions.checkState(lastIndex() >= index);

        List<Frame> successfullyAdded = new LinkedList<>();
        int frPasteIndex = index + 1;
        for (Frame fr : frames) {
            Frame trythis = fr.clone(this);
            trythis.setId(generateFrameId());
            trythis.updateUnits();
            mFrames.add(frPasteIndex++, trythis);
            updateSpeedPoints();
            successfullyAdded.add(trythis);
        }
        return successfullyAdded;
    }

    private UnitAssets assets() {
        return mStage.mUnitsAssets;
    }
}
