/*
 * Copies viseme asset states, gathered by VisemeCollector from the old and new scenes, onto the
 * same-named units in every frame of the new scene.
 */
package ru.prinoto.stickman.features.dialogues;

import javax.annotation.Nonnull;

import ru.prinoto.stickman.units.Scene;
import ru.prinoto.stickman.units.Unit;

public class VisemeRenderer {

    public static void run(@Nonnull Scene oldS, @Nonnull Scene newS) {
        final VisemeCollector vc = new VisemeCollector(oldS, newS);
        vc.getVisemesToApply().forEach((name, map) -> {
            // The state carries forward from frame to frame until the map gives a new value at a
            // later index; frames before the first key get 0.
            int assetsState = 0;

            for (int i = 0; i < newS.getFramesNumber(); i++) {
                if (map.containsKey(i)) {
                    assetsState = map.get(i);
                }
                final Unit unit = newS.getFrameByIndex(i).findUnitByExactName(name).orNull();
                if (unit != null) {
                    unit.setAssetsState(assetsState);
                }
            }
        });
    }
}
