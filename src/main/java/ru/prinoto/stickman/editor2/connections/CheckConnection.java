/*
 * Reports whether the host app's ready callback exists and says start-up has finished.
 */
package ru.prinoto.stickman.editor2.connections;

/**
 * Checks that the host app has set up the connection and finished starting, before an editor
 * screen uses it.
 */
public class CheckConnection {

    public static boolean check() {
        IAppReady appReady = SceneConnection.instance().appReady;
        // False when no ready callback has been set yet, so callers need no null check.
        return appReady != null && appReady.isReady();
    }
}
