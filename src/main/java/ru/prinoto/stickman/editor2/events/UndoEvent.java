/*
 * Event telling listeners how many undo snapshots remain after the stack changed.
 */
package ru.prinoto.stickman.editor2.events;

/**
 * Posted when an undo stack changes; carries the number of snapshots left.
 */
public class UndoEvent {

    public final int snapshotsNum;

    public UndoEvent(int snapshotsNum) {
        this.snapshotsNum = snapshotsNum;
    }

}
