/*
 * One static flag shared by all code in the process; it starts false, and nothing in this class
 * sets or resets it.
 */
package ru.prinoto.stickman.editor2.skeleton;

/**
 * Whether the shift button of the skeleton editor is held: while it is, a drag moves the active
 * bone's picture instead of the skeleton.
 */
public class TempSkeletonShift {
    public static boolean sShift = false;
}
