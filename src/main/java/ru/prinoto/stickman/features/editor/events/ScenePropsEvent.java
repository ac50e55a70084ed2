package ru.prinoto.stickman.features.editor.events;

/**
 * Posted when the scene's properties (size, interpolation) changed, for example by an undo.
 */
public class ScenePropsEvent {
}
