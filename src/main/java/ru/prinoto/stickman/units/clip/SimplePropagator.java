/*
 * Copies a named unit's state from one frame onto the same-named unit in another, then recurses
 * into the target's slaves in SlaveryComparator order; if either frame lacks a unit, that branch
 * stops silently.
 */
package ru.prinoto.stickman.units.clip;

import com.google.common.collect.FluentIterable;

import java.util.Iterator;

import ru.prinoto.stickman.units.Frame;
import ru.prinoto.stickman.units.SlavesRegistry;
import ru.prinoto.stickman.units.Unit;
import ru.prinoto.stickman.units.UnitState;

public class SimplePropagator {

	public static void copyStateToFrame(String unitName, Frame from, Frame to) {
		Unit sourceUnit = from.findUnitByExactName(unitName).orNull();
		Unit targetUnit = to.findUnitByExactName(unitName).orNull();

		if (sourceUnit == null || targetUnit == null) {
			return;
		}

		UnitState copy = sourceUnit.mState.copy(true);
		targetUnit.mState.set(copy, true);
        // The copied state is bound to the target unit before its internal state is recomputed.
        targetUnit.mState.setOwnUnit(targetUnit);
		targetUnit.updateInternalState();

		Iterator<Unit> slaves = FluentIterable.from(targetUnit.getAllSlaves())
				.toSortedList(new SlavesRegistry.SlaveryComparator()).iterator();
		while (slaves.hasNext()) {
			Unit slave = slaves.next();
			copyStateToFrame(slave.getName(), from, to);
		}
	}
}
