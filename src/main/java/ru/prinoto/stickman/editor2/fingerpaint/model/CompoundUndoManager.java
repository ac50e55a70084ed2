/*
 * Keeps a bounded list of command snapshots for each state, oldest first, plus the time of each
 * state's last commit. commit stores a copy of the queue, and undo pops the newest snapshot.
 * resetUndoStacks starts every history over for a new set of states.
 */
package ru.prinoto.stickman.editor2.fingerpaint.model;

import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

import javax.annotation.Nonnull;

import ru.prinoto.stickman.editor2.fingerpaint.commands.CommandsQueue;

/**
 * One undo history per frame state. Each commit stores a copy of the frame's commands; a
 * throttled commit is skipped when the state had a commit less than THROTTLE_MS ago.
 */
class CompoundUndoManager {

    /**
     * Per state; a 37th snapshot pushes out the oldest.
     */
    private static final int MAX_SNAPSHOTS = 36;
    /** As SimpleUndoManager.THROTTLE_TIMEOUT. */
    private static final long THROTTLE_MS = 1500;

    private final Map<Integer, LinkedList<CommandsQueue>> mStacks = new HashMap<>();
    private final Map<Integer, Long> mLastCommit = new HashMap<>();

    void resetUndoStacks(@Nonnull Collection<Integer> states) {
        mStacks.clear();
        mLastCommit.clear();
        for (int state : states) {
            mStacks.put(state, new LinkedList<>());
        }
    }

    boolean hasSnapshotsFor(int state) {
        LinkedList<CommandsQueue> stack = mStacks.get(state);
        return stack != null && !stack.isEmpty();
    }

    /**
     * Removes and returns the newest snapshot of the state; call only when hasSnapshotsFor.
     */
    CommandsQueue undo(int state) {
        // Throws for a state with no stack or an empty stack, hence the hasSnapshotsFor
        // precondition.
        return mStacks.get(state).removeLast();
    }

    void commit(@Nonnull CommandsQueue commands, int state, boolean throttled) {
        long now = System.currentTimeMillis();
        Long last = mLastCommit.get(state);
        // A throttled commit within 1500 ms of the last one is dropped: with commits at 0 and 1000
        // ms only the first is kept, and one at 1600 ms is kept. An unthrottled commit always
        // lands and restarts the timer.
        if (throttled && last != null && now - last < THROTTLE_MS) {
            return;
        }
        LinkedList<CommandsQueue> stack = mStacks.get(state);
        // States not passed to resetUndoStacks get a stack on their first commit.
        if (stack == null) {
            stack = new LinkedList<>();
            mStacks.put(state, stack);
        }
        stack.add(commands.copy());
        if (stack.size() > MAX_SNAPSHOTS) {
            stack.removeFirst();
        }
        mLastCommit.put(state, now);
    }
}
