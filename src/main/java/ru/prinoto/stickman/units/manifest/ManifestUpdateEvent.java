package ru.prinoto.stickman.units.manifest;

/**
 * Posted when the manifest has reloaded packs or items.
 */
public class ManifestUpdateEvent {
}
