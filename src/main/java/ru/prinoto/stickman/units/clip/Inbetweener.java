package ru.prinoto.stickman.units.clip;

import com.google.common.base.Optional;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.Iterables;
import com.google.common.collect.Sets;
import com.google.inject.internal.Preconditions;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nonnull;

import org.apache.commons.lang3.StringUtils;

import ru.prinoto.stickman.generator.interpolator.ConstantLengthInterpolator;
import ru.prinoto.stickman.generator.interpolator.Easing;
import ru.prinoto.stickman.units.Frame;
import ru.prinoto.stickman.units.Scene;
import ru.prinoto.stickman.units.SlavesRegistry;
import ru.prinoto.stickman.units.Unit;
import ru.prinoto.stickman.units.UnitState;

/**
 * Utility to inbetweening animation
 */
public class Inbetweener {

	private static final String TAG = "inb_clip";

	private Inbetweener() {
	}

	/**
	 * Fills frames between two same units with a inbetweened animation
	 * @param unit A unit to move. It must not be an attachment to something.
	 */
	public static boolean propagateTo(@Nonnull Scene scene,
									  @Nonnull Unit unit,
									  int frameFrom,
									  int frameTo,
									  Easing.EASING easing) {
		// Attached units are not accepted. They follow their master through moveToMaster instead.
		Preconditions.checkState(!unit.isEnslaved());

		// Both end frames must contain the unit, otherwise get() throws.
		Unit u0 = scene.getFrameByIndex(frameFrom)
				.findUnitByExactName(unit.getName())
				.get();

		Unit u1 = scene.getFrameByIndex(frameTo)
				.findUnitByExactName(unit.getName())
				.get();

		// look for a tangling
		List<Integer> conflictedFrames = ensureStructureOnRange(scene, unit, frameFrom, frameTo);

		// Nothing is interpolated if any frame in the range holds a partial structure that clashes
		// by name.
		if (!conflictedFrames.isEmpty()) {
			return false;
		}

		// update our unit
		Map<Frame, Unit> updatedFrames = doInbetween(scene, u0, u1, frameFrom, frameTo, easing);

		// updating all slaves of a unit (they are already copied in u0 and u1)
		Set<AttachedUnit> s0 = new HashSet<>();
		Set<AttachedUnit> s1 = new HashSet<>();

		for (Unit slave : u0.getAllSlaves()) {
			s0.add(new AttachedUnit(slave, SlavesRegistry.getAttachment(slave)));
		}

		for (Unit slave : u1.getAllSlaves()) {
			s1.add(new AttachedUnit(slave, SlavesRegistry.getAttachment(slave)));
		}

		// Only slaves attached identically at both ends, by name and attachment, are interpolated.
		// The rest are left untouched.
		Set<AttachedUnit> commonSlaves = Sets.intersection(s0, s1);

		for (AttachedUnit au : commonSlaves) {
			doInbetween(scene,
					u0.getOwnFrame().findUnitByExactName(au.mUnit.getName()).get(),
					u1.getOwnFrame().findUnitByExactName(au.mUnit.getName()).get(),
					frameFrom,
					frameTo,
					easing);
		}

		// finally, move updated slaves of our unit to their masters
		for (Frame f : updatedFrames.keySet()) {
			Unit u = updatedFrames.get(f);
			Preconditions.checkNotNull(u);

			Iterator<Unit> slaves = FluentIterable.from(u.getAllSlaves())
					.toSortedList(new SlavesRegistry.SlaveryComparator()).iterator();
			while (slaves.hasNext()) {
				Unit slave = slaves.next();
				slave.moveToMaster();
			}
		}

		return true;
	}



	/**
	 * Checks if unit or any of its attached children forms a structure that is partially broken
	 * on target frames. In this case inbetweening must not be performed.
	 *
	 * @return Non-empty list of conflict frames or an empty list if structure is ok to move
	 */
	public static List<Integer> ensureStructureOnRange(@Nonnull Scene scene,
																												 @Nonnull Unit unit,
																												 int frameFrom,
																												 int frameTo) {
		// When this returns an empty list, frames with missing structure parts have already been
		// filled with copies.
		Preconditions.checkArgument(!unit.isEnslaved());

		List<Unit> structure = unit.getAllConnected();

		List<Integer> conflict = new LinkedList<>();

		for (int i = frameFrom; i <= frameTo; i++) {
			if (hasConflicts(structure, scene.getFrameByIndex(i))) {
				conflict.add(i);
			}
		}

		if (!conflict.isEmpty()) {
			return conflict;
		} else {
			// tangling is over, we have clear way and can copy structure where it is missed
			for (int fi = frameFrom; fi <= frameTo; fi++) {
				Frame f = scene.getFrameByIndex(fi);
				if (structureIntact(structure, f)) {
					// okay, no copy needed
				} else {
					// some structure parts are missed, restore
					copyStructureOnFrame(structure, f);
				}
			}

			return Collections.emptyList();
		}
	}

	/**
	 * A conflict means the structure is not intact but some of its unit names are already on the
	 * frame. Frames holding none of those names are not conflicts; they can simply receive a copy.
	 */
	private static boolean hasConflicts(Iterable<Unit> structure, Frame f) {
		return !structureIntact(structure, f) && hasIntersection(structure, f.getUnits());
	}

	public static Collection<Unit> copyStructureOnFrame(Iterable<Unit> structure, Frame target) {
		return UnitPaster.pasteOnFrame(deepCopy(structure), target);
	}

	public static Collection<Unit> deepCopy(Iterable<Unit> units) {
		return FluentIterable.from(units).transform(Unit::copy).toList();
	}


	/**
	 * Searched via names.
	 */
	static boolean hasIntersection(Iterable<Unit> i1, Iterable<Unit> i2) {
		Set<String> n1 = FluentIterable.from(i1).transform(Unit::getName).toSet();
		Set<String> n2 = FluentIterable.from(i2).transform(Unit::getName).toSet();

		return !Sets.intersection(n1, n2).isEmpty();
	}

	/**
	 * Checks if all units of structure together with attachments
	 * are on place in the frame
	 */
	static boolean structureIntact(Iterable<Unit> structure, Frame targetFrame) {
		// The structure root is taken to be the first unit with no attachment. Iterables.find
		// throws if there is none.
		Unit transportUnit = Iterables.find(structure, u -> SlavesRegistry.getAttachment(u) == null);
		Optional<Unit> optU = targetFrame.findUnitByExactName(transportUnit.getName());

		if (!optU.isPresent()) {
			return false;
		}

		Unit tu = optU.get();
		// Units connected to the frame's root are ticked off by name. Any left over are extra
		// units, which make the structure count as not intact.
		Collection<Unit> tuAttached = new LinkedList<>(deepCopy(tu.getAllConnected()));

		Iterator<Unit> slaves = FluentIterable.from(structure)
				.toSortedList(new SlavesRegistry.SlaveryComparator()).iterator();
		while (slaves.hasNext()) {
			Unit u = slaves.next();
			Optional<Unit> optu = targetFrame.findUnitByExactName(u.getName());
			if (!optu.isPresent()) {
				return false;
			}
			Unit tgu = optu.get();

			if (!SlavesRegistry.Attachment.equal(SlavesRegistry.getAttachment(u), SlavesRegistry.getAttachment(tgu))) {
				return false;
			}

			Iterables.removeIf(tuAttached, u2 -> StringUtils.equals(u.getName(), u2.getName()));

		}

		// no new items
		return tuAttached.isEmpty();
	}

	/**
	 * Writes the interpolated states into every frame from frameFrom to frameTo inclusive, end
	 * frames included. Every frame must contain the unit. Returns the updated unit for each frame.
	 */
	private static Map<Frame, Unit> doInbetween(Scene scene,
														Unit u0,
														Unit u1,
														int frameFrom,
														int frameTo,
														Easing.EASING easing) {
		String name = u0.getName();
		Preconditions.checkState(name.equals(u1.getName()));

		// The ends are interpolated from copies, because the end units themselves are overwritten
		// inside the loop.
		final UnitState s0 = u0.mState.copy(true);
		final UnitState s1 = u1.mState.copy(true);

		s0.doLinkage(scene, name);
		s1.doLinkage(scene, name);

		final Map<Frame, Unit> updatedUnits = new HashMap<>();

		// Counts both ends, e.g. frames 4 to 7 give 4 steps, v = 0 to 3.
		final int frames = frameTo - frameFrom + 1;
		for (int v = 0; v < frames; v++) {
			UnitState s = new ConstantLengthInterpolator().inbetweenStates(
					s0,
					s1,
					v,
					frames,
					easing);

			Frame targetFrame = scene.getFrameByIndex(frameFrom + v);
			Unit target = targetFrame.findUnitByExactName(name).get();
			target.mState.setReusingPoints(s);
			target.mState.setOwnUnit(target);
			target.setName(name);
			target.updateInternalState();

			updatedUnits.put(targetFrame, target);
		}

		return updatedUnits;
	}


	static class AttachedUnit {
		Unit mUnit;
		SlavesRegistry.Attachment mAttachment;

		AttachedUnit(Unit u, SlavesRegistry.Attachment a) {
			mUnit = u;
			mAttachment = a;
		}

		/**
		 * Equality uses the unit name and the attachment, so equal slaves from different frames
		 * match in set intersection. A null attachment throws here and in hashCode.
		 */
		@Override
		public boolean equals(Object o) {
			AttachedUnit ao = (AttachedUnit) o;

			return mUnit.getName().equals(ao.mUnit.getName()) && mAttachment.equals(ao.mAttachment);
		}

		@Override
		public int hashCode() {
			return	mAttachment.hashCode() + mUnit.getName().hashCode();
		}

		@Override
		public String toString() {
			return String.format(Locale.US, "%s [id %d, to %s]", mUnit.toString(), mAttachment.mMasterPointId, mAttachment.mMasterName);
		}
	}
}
