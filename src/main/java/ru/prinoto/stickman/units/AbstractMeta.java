/*
 * Base for metadata that subclasses parse from a string and copy; its string form is empty.
 */
package ru.prinoto.stickman.units;

public abstract class AbstractMeta {

    abstract void readFromString(String s);

    abstract AbstractMeta copy();

    @Override
    public String toString() {
        return "";
    }

}
