package ru.prinoto.stickman.units.manifest;

/**
 * An entry of a pack's content: an {@link Item} or a {@link Dir} of items.
 */
public interface IItem {
}
