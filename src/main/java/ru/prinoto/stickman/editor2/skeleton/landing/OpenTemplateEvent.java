/*
 * Carries the template file name posted when a template is tapped.
 */
package ru.prinoto.stickman.editor2.skeleton.landing;

public class OpenTemplateEvent {
    String name;

    public OpenTemplateEvent(String name) {
        this.name = name;
    }
}
