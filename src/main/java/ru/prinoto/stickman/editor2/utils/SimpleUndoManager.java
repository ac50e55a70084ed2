/*
 * Keeps a bounded history of state snapshots in a deque. commit appends at the newest end, undo
 * takes from that same end, and the oldest entry is dropped once the history grows past mCapacity.
 */
package ru.prinoto.stickman.editor2.utils;

import java.util.Deque;
import java.util.LinkedList;

import javax.annotation.Nonnull;

public class SimpleUndoManager<T> {

    protected static final int MAX_COMMANDS = 36;

    protected static final long THROTTLE_TIMEOUT = 1500;

    protected int mCapacity = MAX_COMMANDS;

    private static final String TAG = "SimpleUndoManager";

    protected Deque<T> mStates = new LinkedList<>();

    private long mLastSavedTs = System.currentTimeMillis();

    public boolean hasSnapshots() {
        return !mStates.isEmpty();
    }

    public int size() {
        return mStates.size();
    }

    public T undo() {
        return mStates.pollLast();
    }

    private void redo() {

    }

    // @formatter:off
    @Deprecated
    protected boolean throttledCommit(@Nonnull T state) {
        return commit(state, System.currentTimeMillis());
    }

    // @formatter:on

    protected boolean commit(@Nonnull T state, long currentTs) {
        // Accepts the state only if more than THROTTLE_TIMEOUT ms have passed since the last
        // accepted one: with the last at 10000, a call at 11400 is dropped and one at 11600 is
        // kept.
        if (currentTs - mLastSavedTs > THROTTLE_TIMEOUT) {
            commit(state);
            mLastSavedTs = currentTs;
            return true;
        }
        return false;
    }

    public void commit(@Nonnull T state) {
        // The size check runs before adding, so the history can hold mCapacity + 1 entries, 37 by
        // default.
        if (mStates.size() > mCapacity) {
            mStates.pollFirst(); // removing the most ancient
        }
        mStates.add(state);
    }

    public void clear() {
        mStates.clear();
    }


}
