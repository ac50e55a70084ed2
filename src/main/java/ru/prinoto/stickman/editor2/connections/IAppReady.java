/*
 * Lets the editor ask whether the host app's start-up is done.
 */
package ru.prinoto.stickman.editor2.connections;

/**
 * Tells whether the host app has finished its start-up.
 */
public interface IAppReady {

    boolean isReady();
}
