/*
 * Contract for a range dialog: set one apply callback, add checkers, then seed it with a start, an
 * end and the frame count.
 */
package ru.prinoto.stickman.widgets.rangeops;

/**
 * A dialog that picks a frame range and hands it to a callback.
 */
public interface IRangeOps {

    void setApplyCallback(IRangeCallback listener);

    void addCheckingCallback(IRangeChecker checker);

    void setInitialRange(int start, int end, int framesNumber);

}
