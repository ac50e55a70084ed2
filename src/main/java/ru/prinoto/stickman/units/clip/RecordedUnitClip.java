/*
 * Records ten copies of the unit named in mName from frame 0, each rotated 25 degrees further
 * about the unit's base point, kept in order in mStates.
 */
package ru.prinoto.stickman.units.clip;

import android.graphics.Matrix;

import java.util.LinkedList;
import java.util.List;

import ru.prinoto.stickman.units.Scene;
import ru.prinoto.stickman.units.Unit;
import ru.prinoto.stickman.units.UnitState;

public class RecordedUnitClip {
	
	public String mName = "jungle:parrot";
	
	public List<UnitState> mStates = new LinkedList<>();
		
	public Scene mScene;

	public RecordedUnitClip(Scene s) {
		mScene = s;
		Matrix m = new Matrix();

		Unit parrot = mScene.getFrameByIndex(0).findUnitByExactName(mName).get();

		float angle = 0f;
		for (int i = 0; i < 10; i++) {
			// The angle grows before use, so the first state is already turned 25 degrees and the
			// tenth 250.
			angle += 25;
			UnitState copy = parrot.copyState(null, true);
			m.setRotate(angle, parrot.getBasePoint().x, parrot.getBasePoint().y);
			copy.applyMatrix(m, false);
			mStates.add(copy);
		}
	}
}
