package ru.prinoto.stickman.editor2.fingerpaint.cache;

/**
 * Posted when a bitmap cache has loaded a bitmap that a drawing waited for.
 */
public class BitmapLoadedEvent {
}
