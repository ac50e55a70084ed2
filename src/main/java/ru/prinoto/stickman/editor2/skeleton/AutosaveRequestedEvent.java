package ru.prinoto.stickman.editor2.skeleton;

/**
 * Posted on EventBus before the skeleton editor leaves for the picture editor, so the item being
 * edited is autosaved first.
 */
public class AutosaveRequestedEvent {
}
