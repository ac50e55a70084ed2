/*
 * Reports editor events to the host app's analytics by name.
 */
package ru.prinoto.stickman.editor2.connections;

/**
 * Analytics of the host app, for the item editor's events.
 */
public interface IAnalytics {

    void event(String name);
}
