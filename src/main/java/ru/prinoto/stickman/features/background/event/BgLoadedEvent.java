package ru.prinoto.stickman.features.background.event;

/**
 * Posted when a background bitmap has finished loading into the cache.
 */
public class BgLoadedEvent {
}
