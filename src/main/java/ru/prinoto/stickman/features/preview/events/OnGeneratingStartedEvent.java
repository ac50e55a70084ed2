package ru.prinoto.stickman.features.preview.events;

/**
 * Posted when the preview movie starts being generated.
 */
public class OnGeneratingStartedEvent {
}
