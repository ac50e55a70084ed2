/*
 * A one-method callback through which a presenter asks its view to draw again.
 */
package ru.prinoto.stickman.editor2.widget2.core;

/**
 * A view that can be asked to draw itself again.
 */
public interface IView {

    void redraw();

}
