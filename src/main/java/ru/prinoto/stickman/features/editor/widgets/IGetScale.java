/*
 * A one-method source of the scene view's current zoom factor.
 */
package ru.prinoto.stickman.features.editor.widgets;

/**
 * Supplies the current zoom scale of the scene view.
 */
public interface IGetScale {

    float get();

}
