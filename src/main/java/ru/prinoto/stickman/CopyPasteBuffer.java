/*
 * Clipboard for the editor holding either copied units or copied frames with per-unit animations.
 * copyFrames clones the frames and animations on the scene scheduler and stores them only when the
 * returned Completable is subscribed and succeeds; pasteFrames then inserts them into a target
 * scene and rewrites each animation's frame range to the new frame ids. Units are copied as a
 * structure and pasted onto a single frame.
 */
package ru.prinoto.stickman;

import com.google.common.collect.FluentIterable;
import com.google.inject.internal.Preconditions;

import io.reactivex.Completable;
import io.reactivex.Single;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nonnull;

import ru.prinoto.stickman.features.editor.SceneScheduler;
import ru.prinoto.stickman.units.FBFAnimation;
import ru.prinoto.stickman.units.Frame;
import ru.prinoto.stickman.units.Scene;
import ru.prinoto.stickman.units.Unit;
import ru.prinoto.stickman.units.clip.UnitPaster;

public class CopyPasteBuffer {

    private List<Unit> mStructure;
    private PasteFrames mPasteFrames;

    public void clear() {
        mStructure = null;
        mPasteFrames = null;
    }

    public boolean hasFrameToPaste() {
        return mPasteFrames != null && !mPasteFrames.isEmpty();
    }

    public boolean hasUnitsToPaste() {
        return mStructure != null && !mStructure.isEmpty();
    }

    public List<Frame> pasteFrames(@Nonnull Scene targetScene) {
        // Requires frames from an earlier successful copyFrames; check hasFrameToPaste first.
        Preconditions.checkState(!mPasteFrames.mFrames.isEmpty());

        List<Frame> newFrames = targetScene.pasteFrames(mPasteFrames.mFrames);

        // "old frame id" -> "new frame id" mapping
        Map<Integer, Integer> mapping = new HashMap<>();
        // Relies on targetScene.pasteFrames returning new frames in input order so index i pairs
        // old and new, e.g. copied ids 7, 8 pasted as 12, 13 give 7→12 and 8→13.
        for (int i = 0; i < mPasteFrames.mFrames.size(); i++) {
            mapping.put(mPasteFrames.mFrames.get(i).getId(), newFrames.get(i).getId());
        }

        // copy each buffered animation into the target scene, remapped to the new frame ids
        for (FBFAnimation a : mPasteFrames.mAnimations.values()) {
            FBFAnimation mNewAnimation = new FBFAnimation(a);

            // do not touch static animation
            if (!a.hasNoRange()) {
                mNewAnimation.setIds(mapping.get(a.startId()), mapping.get(a.endId()));
            }

            // Keyed by unit name, so a pasted animation replaces any existing one for that unit in
            // the target scene.
            targetScene.mUnitAnimations.put(a.unitname, mNewAnimation);
        }

        return newFrames;
    }

    public Collection<Unit> pasteUnits(@Nonnull Frame target) {
        if (mStructure == null) {
            return Collections.emptyList();
        }

        return UnitPaster.pasteOnFrame(mStructure, target);
    }

    public void copyUnits(@Nonnull Iterable<Unit> units) {
        mStructure = Frame.copyStructure(units);
    }

    public Completable copyFrames(@Nonnull Scene sourceScene, @Nonnull Iterable<Frame> scene) {
        return Single.fromCallable(() -> {
            PasteFrames result = new PasteFrames();

            result.mFrames = FluentIterable
                    .from(scene)
                    .transform(f -> f.clone(sourceScene))
                    .toList();
            // Every animation of the source scene is copied, not only those touching the copied
            // frames.
            result.mAnimations = makeCopyOf(sourceScene.mUnitAnimations);

            return result;

        }).doOnSuccess(
                pasteFrames -> mPasteFrames = pasteFrames
        ).ignoreElement().subscribeOn(SceneScheduler.instance);
    }

    private Map<String, FBFAnimation> makeCopyOf(Map<String, FBFAnimation> mUnitAnimations) {
        Map<String, FBFAnimation> result = new HashMap<>();
        for (FBFAnimation a : mUnitAnimations.values()) {
            result.put(a.unitname, new FBFAnimation(a));
        }
        return result;
    }

    public int framesInBuffer() {
        // Requires a prior successful copyFrames; mPasteFrames is null before that and after
        // clear.
        return mPasteFrames.number();
    }

    public static class PasteFrames {

        private List<Frame> mFrames;
        Map<String, FBFAnimation> mAnimations = new HashMap<>();

        public boolean isEmpty() {
            return mFrames == null || mFrames.isEmpty();
        }

        public int number() {
            if (mFrames == null) {
                return 0;
            }
            return mFrames.size();
        }
    }

}
