/*
 * Veto hook a range dialog can ask before it applies a start and end frame.
 */
package ru.prinoto.stickman.widgets.rangeops;

/**
 * Tells whether a frame range may be applied.
 */
public interface IRangeChecker {

    boolean check(int start, int end);

}
