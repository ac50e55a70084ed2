/*
 * Describes an inclusive span of frame indexes in a scene; set keeps it within 0 to framesNumber-1
 * with end never below start. A span whose start equals its end counts as empty, and frames() then
 * yields the scene's current frame rather than the frame at start. Factory methods build a full
 * range, an explicit range, or the run of adjacent frames holding a named unit. apply runs an
 * operation on that unit in each covered frame.
 */
package ru.prinoto.stickman.units;

import com.google.common.base.Optional;
import com.google.inject.internal.Preconditions;

import java.util.Collections;
import java.util.List;

import javax.annotation.Nonnull;

/**
 * Implements slice of scene: from-to indexes
 */
public class FramesSelectionRange {

    private Scene scene;

    public static final int DEFAULT_PAD = 10;

    /**
     * Public, so direct writes to start and end bypass confineTo.
     */
    public int start;

    public int end;

    public static FramesSelectionRange all(Scene scene) {
        FramesSelectionRange result = new FramesSelectionRange(scene);
        result.set(0, result.max());
        return result;
    }

    public static FramesSelectionRange fromRange(Scene scene, int start, int end) {
        FramesSelectionRange result = new FramesSelectionRange(scene);
        result.set(start, end);
        return result;
    }

    FramesSelectionRange(Scene scene) {
        this.scene = scene;
    }

    /**
     * Make a range of 1 frame
     */
    public void clear() {
        set(scene.getCurrentIndex(), scene.getCurrentIndex());
    }

    /**
     * With 5 frames, set(-3, 9) gives 0 to 4, and set(3, 1) gives 3 to 3 because end is raised to
     * start.
     */
    public FramesSelectionRange set(int start_, int end_) {
        int[] ints = confineTo(start_, end_);
        start = ints[0];
        end = ints[1];
        return this;
    }

    /**
     * A single-frame span counts as empty.
     */
    public boolean isEmpty() {
        return end == start;
    }

    public boolean isRange() {
        return end != start;
    }
    
    /**
     * Returns the scene's current frame, not the frame at start.
     */
    public Frame getSingleFrame() {
        Preconditions.checkState(!isRange());
        return scene.currentFrame();
    }

    /**
     * Only computes the clamped pair: with 5 frames, pad(2, 10) returns {2, 4}; nothing is stored.
     */
    public int[] pad(int start_, int length) {
        return confineTo(start_, length + start_);
    }

    public boolean contains(int idx) {
        return idx >= start && idx <= end;
    }

    /**
     * Goes through frames(), so an empty range contains only the current frame.
     */
    public boolean contains(Frame f) {
        return frames().contains(f);
    }

    public List<Frame> frames() {
        if (isEmpty()) {
            return Collections.singletonList(scene.currentFrame());
        }
        return scene.getFramesRange(start, end);
    }

    private int max() {
        return scene.getFramesNumber() - 1;
    }

    /**
     * Clamps each end into 0 to max, then lifts end to start if it fell below it.
     */
    int[] confineTo(int start_, int end_) {
        start_ = start_ < 0 ? 0 : start_;
        start_ = start_ > max() ? max() : start_;
        end_ = end_ > max() ? max() : end_;
        end_ = end_ < 0 ? 0 : end_;
        return new int[] {start_, end_ < start_ ? start_ : end_ };
    }

    /**
     * Optional.transform runs the operation only in frames where the unit exists; other frames are
     * skipped.
     */
    public void apply(String unitName, @Nonnull IUnitOp unitOp) {
        for (Frame frame : frames()) {
            frame.findUnitByExactName(unitName).transform(unit -> {
                unitOp.apply(unit);
                return true;
            });
        }
    }

    /**
     * Select a range where the unit is present, or current frame if it was absent in current frame
     */
    public static FramesSelectionRange selectLocalPresence(Scene scene, String unitName, int initFrameIndex) {
        Optional<Unit> current = scene.getFrameByIndex(initFrameIndex).findUnitByExactName(unitName);
        if (!current.isPresent()) {
            return FramesSelectionRange.fromRange(scene, initFrameIndex, initFrameIndex);
        }
        
        int left = initFrameIndex;
        while (hasUnitOn(scene, unitName, left - 1)) {
            left--;
        }
        int right = initFrameIndex;
        while (hasUnitOn(scene, unitName, right + 1)) {
            right++;
        }

        return FramesSelectionRange.fromRange(scene, left, right);
    }

    /**
     * The bounds check comes first, so the outward walks stop at the scene edges.
     */
    private static boolean hasUnitOn(Scene scene, String unitName, int frameIndex) {
        return rangeSanity(scene, frameIndex)
                && scene.getFrameByIndex(frameIndex).findUnitByExactName(unitName).isPresent();
    }

    private static boolean rangeSanity(Scene scene, int frameIndex) {
        return frameIndex >= 0 && frameIndex < scene.getFramesNumber();
    }

    public Scene scene() {
        return scene;
    }

    @Override
    public String toString() {        
        return "Range " + start + " - " + end;
    }
    
}
