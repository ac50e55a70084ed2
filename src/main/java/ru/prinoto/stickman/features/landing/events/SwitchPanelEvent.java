/*
 * Event carrying a panel key in what; the class offers three string constants for it, but the
 * constructor accepts any string.
 */
package ru.prinoto.stickman.features.landing.events;

public class SwitchPanelEvent {

    public static final String MAKE = "make";
    public static final String WATCH = "watch";
    public static final String LOAD = "load";

    public String what;

    public SwitchPanelEvent(String what) {
        this.what = what;
    }
}
