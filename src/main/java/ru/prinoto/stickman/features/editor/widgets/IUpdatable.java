/*
 * One-method callback that makes a panel re-read the scene and redraw itself.
 */
package ru.prinoto.stickman.features.editor.widgets;

/**
 * An editor panel that refreshes itself from the current scene.
 */
public interface IUpdatable {

    void update();

}
