/*
 * Keeps the scene's unit latch in step with user actions on the unit list. A long press either
 * clears the latch or latches onto a unit. Selecting a unit outside the latched structure drops
 * the latch.
 */
package ru.prinoto.stickman.features.editor.widgets.presentunits;

import com.google.common.base.Optional;
import com.google.common.collect.Iterables;

import javax.annotation.Nonnull;

import ru.prinoto.stickman.units.Frame;
import ru.prinoto.stickman.units.Unit;
import ru.prinoto.stickman.units.UnitLatch;

public class LatchUseCase {
    private UnitLatch mUnitLatch;

    public LatchUseCase(UnitLatch unitLatch) {
        mUnitLatch = unitLatch;
    }

    /**
     * Returns true when a new latch was set. Returns false when the unit's structure already held
     * the latch, in which case the latch is cleared instead.
     */
    public boolean flipLatchOnUnit(@Nonnull String unitName, @Nonnull Frame frame) {
        if (isInLatchedStructure(unitName, frame)) {
            mUnitLatch.clear();
            return false;
        } else {
            mUnitLatch.latchOn(unitName);
            return true;
        }
    }

    public void onUnitSelected(@Nonnull String unitToSelect, @Nonnull Frame frame) {
        if (hasLatch()) {
            if (!isInLatchedStructure(unitToSelect, frame)) {
                mUnitLatch.clear();
            }
        }
    }

    public boolean hasLatch() {
        return mUnitLatch.has();
    }

    /**
     * Returns false when no unit in the frame has exactly this name. Otherwise it is true if any
     * unit of that unit's structure is the latched one.
     */
    public boolean isInLatchedStructure(@Nonnull String unitName, @Nonnull Frame currentFrame) {
        Optional<Unit> unit = currentFrame.findUnitByExactName(unitName);
        if (!unit.isPresent()) {
            return false;
        }
        return Iterables.any(currentFrame.structureOf(unit.get()), mUnitLatch::is);
    }
}
