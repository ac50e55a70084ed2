package ru.prinoto.stickman.editor2.skeleton.cache;

/**
 * Posted on EventBus when a bone picture has been loaded into the picture cache, so the skeleton
 * editor redraws with it.
 */
public class BonepicCachedEvent {
}
