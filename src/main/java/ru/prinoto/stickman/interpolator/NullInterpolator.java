/*
 * Ignores frame2 and the requested count, so callers always get a one-element list.
 */
package ru.prinoto.stickman.interpolator;

import java.util.LinkedList;
import java.util.List;

import ru.prinoto.stickman.units.Frame;

/**
 * Does not interpolate, just returns first frame 
 *
 */
public class NullInterpolator implements IInterpolator {

	@Override
	public List<Frame> interpolate(Frame frame1, Frame frame2, int fr_num) {
		List<Frame> lf  = new LinkedList<Frame>();
		lf.add(frame1);
		return lf;
	}

}
