/*
 * A mutable public slot with no logic; mCommand stays null until someone sets it.
 */
package ru.prinoto.stickman.editor2.vector.kurwa;

import ru.prinoto.stickman.editor2.commands.BezierCommand;

/**
 * Holds the single Bezier command that the vector editor works on.
 */
public class BezierHolder {

    public BezierCommand mCommand;
}
