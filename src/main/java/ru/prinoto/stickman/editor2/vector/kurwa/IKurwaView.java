package ru.prinoto.stickman.editor2.vector.kurwa;

/**
 * The vector cut-out screen as its presenters see it.
 */
public interface IKurwaView {

    /** Redraws the drawing area. */
    void redraw();

    /** Refreshes the tool panels for the current selection, then redraws. */
    void updateWidgets();
}
