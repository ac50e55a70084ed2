package ru.prinoto.stickman.editor2.tools;

import java.util.LinkedList;

/**
 * Keeps a history of committed states of any type, such as Bitmap, String, Object.
 * Committed states can be taken back one by one with undo.
 *
 * @param <T> type of the stored state
 */
public class UndoRedoManager<T> {
  private static final int MAX_COMMANDS = 128;
  private LinkedList<T> mStates = new LinkedList<>();

  private int mCommandCounter = 1;
  public int mCommandIndex = 1;

  public boolean hasCommands() {
    return mStates.size() != 0;
  }

  public synchronized boolean hasNextCommand() {
    return mCommandIndex < mCommandCounter;
  }

  /**
   * Removes and returns the most recently committed state, or null if there is none.
   */
  public synchronized T undo() {
    if (mStates.size() == 0) {
      return null;
    }
    // Undo lowers both counters together, so their difference, which hasNextCommand tests, stays
    // the same.
    T ret = mStates.removeLast();
    mCommandCounter--;
    mCommandIndex--;
    return ret;
  }

  public synchronized void redo() {

  }

  /**
   * Commit only appends the state; neither counter changes here.
   */
  public void commit(T obj) {
      mStates.add(obj);
  }
}
