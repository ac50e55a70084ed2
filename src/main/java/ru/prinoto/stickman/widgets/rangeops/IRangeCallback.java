/*
 * Callback contract through which a range dialog reports the chosen start and end frames.
 */
package ru.prinoto.stickman.widgets.rangeops;

/**
 * Receives the frame range picked in a range dialog; returns true when the range was applied.
 */
public interface IRangeCallback {

    boolean onRangeSelected(int start, int end);

}
