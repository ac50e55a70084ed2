package ru.prinoto.stickman.features.editor.events;

/**
 * Asks the editor to refresh its widgets after the scene changed.
 */
public class UpdateEvent {
}
