/*
 * Holds one frame's commands in a public LinkedList. It applies each move, rotation or scale to
 * every command in turn with the same arguments, so the whole frame transforms as one.
 */
package ru.prinoto.stickman.editor2.fingerpaint.commands;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import javax.annotation.Nonnull;

/**
 * The commands of one finger-paint frame, replayed in list order, so later ones paint over
 * earlier ones.
 */
public class CommandsQueue {

    /**
     * Public and returned as is by list(), so callers can change the queue directly.
     */
    public LinkedList<ICommand> mList = new LinkedList<>();

    public CommandsQueue() {
    }

    public CommandsQueue(ICommand... commands) {
        // Keeps the argument order, which is also the draw order.
        Collections.addAll(mList, commands);
    }

    public void add(@Nonnull ICommand command) {
        mList.add(command);
    }

    public int size() {
        return mList.size();
    }

    public List<ICommand> list() {
        return mList;
    }

    /**
     * Copies every command, so edits to the copy leave this queue unchanged.
     */
    public CommandsQueue copy() {
        CommandsQueue copy = new CommandsQueue();
        for (ICommand c : mList) {
            // The deep copy relies on each command's own copy; CompoundUndoManager takes its
            // snapshots through this.
            copy.add(c.copy());
        }
        return copy;
    }

    public void moveCommands(float dx, float dy) {
        for (ICommand c : mList) {
            c.offset(dx, dy);
        }
    }

    public void rotateCommands(float degrees, @Nonnull float[] pivot) {
        for (ICommand c : mList) {
            c.rotate(degrees, pivot);
        }
    }

    public void scaleCommands(float factor, @Nonnull float[] pivot) {
        for (ICommand c : mList) {
            c.scale(factor, pivot);
        }
    }

    public void eraseCommands() {
        // Empties the queue in place, so anyone holding list() sees it empty too.
        mList.clear();
    }
}
