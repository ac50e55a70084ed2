/*
 * Event object carrying a single fullInvalidate flag set at construction.
 */
package ru.prinoto.stickman.editor2.events;

public class ModelUpdated {

    public boolean fullInvalidate;

    public ModelUpdated(boolean fullInvalidate) {
        this.fullInvalidate = fullInvalidate;
    }
}
