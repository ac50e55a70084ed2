package ru.prinoto.stickman.generator.interpolator;

import java.util.List;

import ru.prinoto.stickman.units.Frame;
import ru.prinoto.stickman.units.Scene;

/**
 * Implementations are expected to return duration + 1 frames.
 */
public interface IInterpolator {

    /**
     * Create inbetweened frames between frame1 and frame2, followed by a copy of frame2
     */
    List<Frame> interpolate(Frame frame1, Frame frame2, int duration, Scene targetScene);

}
