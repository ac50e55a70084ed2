/*
 * Tracks frame-by-frame animation progress for units, keyed by unit name, across a sequence of
 * generated frames. applyFBF collects the units of a frame whose names have an FBFAnimation in the
 * stage's current scene. For each such unit, toggleAnimationFor first advances or holds its asset
 * state, then drops the state when the unit reaches the animation's end frame. State lives in this
 * instance between calls, so frames must be fed in order.
 */
package ru.prinoto.stickman.features.moviegen;

import android.util.Pair;

import com.google.common.base.Optional;
import com.google.common.collect.FluentIterable;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import ru.prinoto.stickman.CartoonStage;
import ru.prinoto.stickman.units.FBFAnimation;
import ru.prinoto.stickman.units.Frame;
import ru.prinoto.stickman.units.Unit;

class OngoingAnimations {

    private final CartoonStage mCartoonStage;

    public OngoingAnimations(CartoonStage cartoonStage) {
        mCartoonStage = cartoonStage;
    }

    /**
     * assetsState and direction are passed to and returned from Unit.nextState; counter counts
     * frames since the last state change.
     */
    class AnimationState {
        int assetsState;
        boolean direction = false;
        int counter = 0;
    }

    private final Map<String, AnimationState> mAnimationStates = new HashMap<>();

    void toggleAnimationFor(Set<Unit> units) {
        // Start runs before end, so a unit on its end frame still gets one last update before its
        // state is removed.
        units.forEach(this::startAnimationFor);
        units.forEach(this::endAnimationFor);
    }

    private void endAnimationFor(Unit unit) {
        String unitName = unit.getName();
        FBFAnimation FBFAnimation = animations().get(unit.getName());

        if (FBFAnimation != null) {
            int[] frames = FBFAnimation.toIndices(mCartoonStage.scene());

            // A unit with an animation keeps its state unless its origin frame index equals the
            // animation's end index.
            if (unit.getOwnFrame().mOriginFrameIndex != frames[1]) { // not the end frame
                return;
            }
        }

        // Reached for units with no animation, and for animated units on their end frame.
        mAnimationStates.remove(unitName);
    }

    void startAnimationFor(Unit unit) {
        String unitName = unit.getName();
        FBFAnimation FBFAnimation = animations().get(unit.getName());

        if (FBFAnimation != null) {
            int[] frames = FBFAnimation.toIndices(mCartoonStage.scene());
            // An animation begins when it has no range or the unit sits on the start index, and
            // continues on later frames once state exists.
            if (FBFAnimation.hasNoRange() ||
                    frames[0] == unit.getOwnFrame().mOriginFrameIndex ||
                    mAnimationStates.containsKey(unitName)) {

                AnimationState state = mAnimationStates.get(unitName);
                if (state == null) {
                    state = new AnimationState();
                }

                // Example with period 3: counters 0 and 1 only reapply the stored asset state; at
                // counter 2, (2+1)%3 is 0, so nextState runs and the counter resets. The state
                // therefore changes every third frame. A period of 0 makes the modulo throw.
                if ((state.counter + 1) % FBFAnimation.period == 0) { // next state
                    Pair<Integer, Boolean> pair =
                            unit.nextState(mCartoonStage.mUnitsAssets,
                                    new Pair<>(state.assetsState, state.direction),
                                    FBFAnimation.loop);
                    state.assetsState = pair.first;
                    state.direction = pair.second;
                    state.counter = 0;
                } else {
                    unit.setAssetsState(state.assetsState);
                    state.counter++;
                }

                // Also stores a newly created state on the first visit.
                mAnimationStates.put(unitName, state);

            }
        }
    }

    /**
     * Animations come from the stage's current scene, not the generated one.
     */
    private HashMap<String, FBFAnimation> animations() {
        return mCartoonStage.scene().mUnitAnimations;
    }

    /**
     * The frame's units are updated in place and the same frame is returned, which allows use in a
     * map step.
     */
    public Frame applyFBF(Frame genFrame) {
        Set<Unit> unitsWithFBF = FluentIterable.from(animations().keySet())
                .transform(genFrame::findUnitByExactName)
                .filter(Optional::isPresent)
                .transform(Optional::get)
                .toSet();
        toggleAnimationFor(unitsWithFBF);
        return genFrame;
    }

}
