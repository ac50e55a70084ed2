package ru.prinoto.stickman.features.backup;

/**
 * Posted on the EventBus when a local backup archive has been written, so a file list can show it.
 */
public class OnBackupCreatedEvent {
}
