package ru.prinoto.stickman.widgets;

/**
 * Editor state that lives only while a control is held, such as the shift button.
 */
public class TempState {

    /**
     * True while the editor's shift button is pressed.
     */
    public static boolean sShift = false;

}
