/*
 * Gives every vector editor command a run-wide unique id, an optional name, a visibility flag and
 * a first-draw flag. It also declares the geometry, type, copy and opacity methods that each
 * concrete shape must supply.
 */
package ru.prinoto.stickman.editor2.commands;

import android.graphics.PointF;

import ru.prinoto.stickman.editor2.tools.ToolsManager;
import ru.prinoto.stickman.editor2.tools.shapes.BoundingBox;

/**
 * Base of the vector editor's commands: an id unique within the run, a name, visibility and the
 * flag telling whether the command is still being drawn for the first time.
 */
public abstract class BaseCommand implements Command {

    /**
     * One counter shared by all commands; ids start at 1 and are never reused during the run.
     */
    private static int sLastId = 0;

    /**
     * Set when the object is constructed, so each new command gets the next number.
     */
    public int id = nextId();

    /** Name written as the SVG element id, e.g. "background"; may be null. */
    public String mName;

    public boolean mVisible = true;

    /** True while the shape is being drawn for the first time, before it is edited. */
    public boolean mInitialDrawingMode = true;

    /**
     * Synchronized, so commands created on different threads still get distinct ids.
     */
    private static synchronized int nextId() {
        return ++sLastId;
    }

    /**
     * Gives the command a fresh id, e.g. for a copy that must not share the original's id.
     */
    public void genNewId() {
        // Only the id changes; name, visibility and drawing mode stay as they were.
        id = nextId();
    }

    public abstract boolean containsExact(PointF p);

    public abstract BoundingBox getBB();

    public abstract ToolsManager.TOOL getType();

    public abstract boolean isTrivial();

    public abstract PointF center();

    public abstract BaseCommand copy();

    /**
     * @return true if the command draws with partial transparency
     */
    public abstract boolean hasOpacity();
}
