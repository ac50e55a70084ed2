package ru.prinoto.stickman.editor2.events;

/**
 * Event posted when the vector editor's state, such as its background mode, changes.
 */
public class EditorStateUpdated {
}
