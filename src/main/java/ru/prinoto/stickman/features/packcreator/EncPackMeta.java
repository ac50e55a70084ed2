/*
 * A bare data holder with one public mutable field and no logic.
 */
package ru.prinoto.stickman.features.packcreator;

/**
 * Written as JSON into the zip comment of a pack that PackBuilder makes: the device it was made
 * on.
 */
public class EncPackMeta {
    public String deviceId;
}
