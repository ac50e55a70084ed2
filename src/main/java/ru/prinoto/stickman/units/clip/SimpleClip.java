/*
 * Cuts a named unit's states from selected frames into a clip of poses relative to the base point,
 * and replays them onto another frame range. makeFromScene requires the unit on every selected
 * frame, copies each state, moves its base point to the origin and strips attachments; propagate
 * scales each pose by the target unit's scale and moves it to the target's base point, cycling
 * through the poses.
 */
package ru.prinoto.stickman.units.clip;

import android.graphics.Matrix;
import android.util.Log;

import com.google.common.collect.FluentIterable;
import com.google.inject.internal.Preconditions;
import com.lansatro.commons.utils.GeneralMatrixUtils;

import java.util.LinkedList;
import java.util.List;

import javax.annotation.Nonnull;

import ru.prinoto.stickman.features.editor.MainEditor;
import ru.prinoto.stickman.units.Frame;
import ru.prinoto.stickman.units.FramesSelectionRange;
import ru.prinoto.stickman.units.Scene;
import ru.prinoto.stickman.units.SlavesRegistry;
import ru.prinoto.stickman.units.Unit;
import ru.prinoto.stickman.units.UnitState;
import ru.prinoto.stickman.units.manifest.Item;
import ru.prinoto.stickman.units.manifest.Manifest;

public class SimpleClip {

	static class Structure {
		@Nonnull final UnitState mState;

		public Structure(UnitState state) {
			mState = state;
		}
	}



	final List<Structure> mStructures = new LinkedList<>();

	final Item mItem;

	protected SimpleClip(Item item) {
		Preconditions.checkNotNull(item);
		mItem = item;
	}

	private static final String TAG = "simple_clip";

    /**
     * Creates a clip from the unit's states on the selected frames
     *
     * @throws MainEditor.NotImplementedException if the clip cannot be extracted
     */
    public static SimpleClip makeFromScene(String name, FramesSelectionRange range) throws MainEditor.NotImplementedException {

		List<Frame> frames = range.frames();

		if (canCutClipFrom(name, range)) {
			SimpleClip newClip = new SimpleClip(Manifest.getInstance().findItemByFullName(name));

			for (int i = 0; i < frames.size(); i++) {
				Frame f = frames.get(i);
				Unit u = f.findUnitByExactName(name).get();

				UnitState copy = u.copyState(null, true);
				Matrix m = GeneralMatrixUtils.matrix();
				// Translating by the negative base point puts the pose at the origin, e.g. a base
				// at (120, 40) becomes (0, 0), so propagate can place it anywhere by translating
				// back.
				m.setTranslate(-u.getBasePoint().x, -u.getBasePoint().y);
				copy.applyMatrix(m, false);

				copy = SlavesRegistry.stripAttachment(copy);
				newClip.mStructures.add(new Structure(copy));
			}

			return newClip;
		} else {
			throw new MainEditor.NotImplementedException("Cannot extract a clip");
		}
	}

	public void propagate(Scene scene, String name, int f0, int f1) {

		Log.d(TAG, "propagating " + mStructures.size());
		int currentClipIndex = 0;

		for (int v = f0; v <= f1; v++) {
			Frame frame = scene.getFrameByIndex(v);
			// Frames without the unit are skipped without advancing the clip index, so the next
			// frame that has it gets the same pose.
			Unit unit = frame.findUnitByExactName(name).orNull();
			if (unit == null) {
				continue;
			}
			float prevScale = unit.getScale();
			UnitState p = mStructures.get(currentClipIndex).mState;
			// The stored pose is scaled in place about its own base by the target unit's current
			// scale before its points are reused.
			p.scaleAt(p.getBase().x, p.getBase().y, prevScale);

			Matrix m = GeneralMatrixUtils.matrix();
			m.setTranslate(unit.getBasePoint().x, unit.getBasePoint().y);

			unit.mState.setReusingPoints(p);

			unit.mState.applyMatrix(m, false);

			Log.d(TAG, f0 + v - f0 + " -> " + currentClipIndex);
			// Wraps to the first pose after the last: a 3-pose clip over frames 10 to 16 uses
			// indices 0, 1, 2, 0, 1, 2, 0.
			if (currentClipIndex >= mStructures.size() - 1) {
				currentClipIndex = 0;
			} else {
				currentClipIndex += 1;
			}

			Log.d(TAG, "to " + v);
		}
	}

	public static boolean canCutClipFrom(String unitName, FramesSelectionRange range) {
		List<Frame> frames = range.frames();

		// check if all frames contain selected unit
		return FluentIterable.from(frames)
				.allMatch(f -> f.findUnitByExactName(unitName).isPresent());
	}

	/**
	 * True only when every stored pose's quick hash equals the unit's current one; an empty clip
	 * gives true.
	 */
	public boolean checkIntegrity(@Nonnull Unit unit) {
		return FluentIterable.from(mStructures)
				.transform(s -> s.mState.quickHash())
				.allMatch(s -> s.equals(unit.mState.quickHash()));
	}
}
