/*
 * Single-method lookup from a full item name to its Item, so a lambda can serve as one.
 */
package ru.prinoto.stickman.units.manifest;

/**
 * Lookup of known items by full name.
 */
public interface IManifest {

    Item findItemByFullName(String fullName);

}
