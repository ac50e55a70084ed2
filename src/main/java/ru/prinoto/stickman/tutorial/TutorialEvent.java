/*
 * Holds the single int id that accompanies a tutorial event.
 */
package ru.prinoto.stickman.tutorial;

public class TutorialEvent {

    public int tutorialId;

    public TutorialEvent(int tutorialId) {
        this.tutorialId = tutorialId;
    }
}
