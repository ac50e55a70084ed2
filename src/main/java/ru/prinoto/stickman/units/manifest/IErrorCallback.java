/*
 * Single-method callback, so a lambda or method reference can serve as one.
 */
package ru.prinoto.stickman.units.manifest;

/**
 * Receives the errors met while packs are reloaded.
 */
public interface IErrorCallback {

    void onError(Throwable err);

}
