/*
 * Keeps a bounded history of command stacks for undo. Commits go on the end of a list and undo
 * takes from the end, so snapshots come back newest first. All methods share one lock through
 * synchronized.
 */
package ru.prinoto.stickman.editor2.commands;

import java.util.LinkedList;

import ru.prinoto.stickman.editor2.vector.CommandStack;

/**
 * Undo history of the vector editor: each commit stores a copy of the command stack, and undo
 * hands back the newest copy.
 */
public class UndoRedoManager {

    /**
     * A single history shared by every editor screen.
     */
    public static final UndoRedoManager sInstance = new UndoRedoManager();

    /**
     * The history holds at most 36 snapshots.
     */
    private static final int MAX_SNAPSHOTS = 36;

    private final LinkedList<CommandStack> mSnapshots = new LinkedList<>();

    public synchronized void commit(CommandStack stack) {
        // Stores the result of stack.copy() rather than the caller's stack.
        mSnapshots.add(stack.copy());
        // On the 37th commit the oldest snapshot is dropped, so the list stays at 36.
        if (mSnapshots.size() > MAX_SNAPSHOTS) {
            mSnapshots.removeFirst();
        }
    }

    public synchronized boolean hasSnapshots() {
        return !mSnapshots.isEmpty();
    }

    /**
     * Removes and returns the newest snapshot, or an empty stack when there is none.
     */
    public synchronized CommandStack undo() {
        // Calling this on an empty history is allowed and gives a fresh CommandStack.
        return mSnapshots.isEmpty() ? new CommandStack() : mSnapshots.removeLast();
    }

    public synchronized void clear() {
        mSnapshots.clear();
    }
}
