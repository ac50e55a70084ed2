/*
 * Pairs a state number with its list weight. compareTo looks only at the weight, so sorting orders
 * frames by weight and two frames of equal weight compare as equal.
 */
package ru.prinoto.stickman.editor2.fingerpaint.model;

import javax.annotation.Nonnull;

/**
 * A frame's state number and its weight, the frame's place in the states list. Ordered by
 * weight.
 */
public class FrameState implements Comparable<FrameState> {

    public int state;
    public int weight;

    public FrameState(int state, int weight) {
        this.state = state;
        this.weight = weight;
    }

    public FrameState(@Nonnull FrameState other) {
        this(other.state, other.weight);
    }

    @Override
    public int compareTo(@Nonnull FrameState o) {
        return Integer.compare(weight, o.weight);
    }
}
