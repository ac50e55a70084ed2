package ru.prinoto.stickman.features.preview.events;

/**
 * Posted when preview playback reaches the end of the movie by itself.
 */
public class OnPlaybackFinishedNaturallyEvent {
}
