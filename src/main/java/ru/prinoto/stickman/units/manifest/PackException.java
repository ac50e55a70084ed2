/*
 * Checked exception that names the pack whose loading failed, with the underlying cause attached.
 */
package ru.prinoto.stickman.units.manifest;

public class PackException extends Exception {

    public final String mFaultyPack;

    public PackException(String packName, Throwable cause) {
        super(cause);
        mFaultyPack = packName;
    }
}
