package ru.prinoto.stickman.features.editor.widgets.presentunits;

import java.util.Map;

import javax.annotation.Nonnull;

import ru.prinoto.stickman.units.ArrangeValuesResolver;
import ru.prinoto.stickman.units.Frame;
import ru.prinoto.stickman.units.FramesSelectionRange;
import ru.prinoto.stickman.units.clip.UnitPaster;

/**
 * Applies a new unit order to one frame or to a whole selected range.
 */
public class RearrangeUseCase {
    /**
     * The new weights are set on the source frame (the current frame when a
     * range is selected). Then these arrange values are used to resolve the
     * arrange values of the other frames of the range.
     * @param targetRange frames range containing source frames - all frames or just the current one.
     * @param newWeights weights of the units to assign.
     */
    public void assignNewWeights(@Nonnull FramesSelectionRange targetRange, @Nonnull Map<String, Integer> newWeights) {
        // Arrange values are first made unique on every frame so a permutation can map them one to
        // one.
        UnitPaster.ensureArrangeValuesAreUnique(targetRange.frames());

        if (targetRange.isRange()) {
            Frame curFrame = targetRange.scene().currentFrame();
            ArrangeValuesResolver.setValuesOn(curFrame, newWeights);
            // Only the current frame takes the weights directly; the others are resolved from it.
            assignNewWeights(curFrame, targetRange);
        } else {
            ArrangeValuesResolver.setValuesOn(targetRange.getSingleFrame(), newWeights);
        }
    }

    void assignNewWeights(@Nonnull Frame source, @Nonnull FramesSelectionRange targetRange) {
        // An empty range leaves every frame unchanged.
        if (targetRange.isEmpty()) {
            return;
        }

        ArrangeValuesResolver resolver = ArrangeValuesResolver.sourceFrom(source);
        for (Frame dstFrame : targetRange.frames()) {
            // The source frame is skipped since it already holds the new values.
            if (dstFrame != source) {
                resolveOnFrame(resolver, dstFrame);
            }
        }
    }

    private void resolveOnFrame(ArrangeValuesResolver resolver, Frame dstFrame) {
        // The destination keeps its own set of values but reorders them to follow the source
        // frame's order.
        ArrangeValuesResolver.setValuesOn(dstFrame, resolver.resolvePermutated(ArrangeValuesResolver.valuesFrom(dstFrame)));
    }
}
