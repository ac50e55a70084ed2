/*
 * Produces number copies of frame f1 followed by a copy of f2, with no inbetweening. Every copy is
 * cloned into targetScene and tagged with f1's index in its own scene, so the list holds number+1
 * frames.
 */
package ru.prinoto.stickman.generator.interpolator;

import java.util.LinkedList;
import java.util.List;

import ru.prinoto.stickman.units.Frame;
import ru.prinoto.stickman.units.Scene;

public class NullInterpolator implements IInterpolator {

    @Override
    public List<Frame> interpolate(Frame f1, Frame f2, int number, Scene targetScene) {
        List<Frame> ret = new LinkedList<>();

        int originFrame = f1.getScene().getIndexOf(f1);

        for (int i = 0; i < number; i++) {
            Frame copy = f1.clone(targetScene);
            copy.mOriginFrameIndex = originFrame;
            ret.add(copy);
        }

        Frame last = f2.clone(targetScene);
        last.mOriginFrameIndex = originFrame;
        ret.add(last);

        return ret;
    }
}
