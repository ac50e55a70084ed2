package ru.prinoto.stickman.features.preview.events;

/**
 * Posted when the preview movie has been generated.
 */
public class OnMovieGeneratedEvent {
}
