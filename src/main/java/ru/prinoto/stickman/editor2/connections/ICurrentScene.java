package ru.prinoto.stickman.editor2.connections;

import javax.annotation.Nonnull;

/**
 * The scene open in the host app, as the item editor sees it.
 */
public interface ICurrentScene {

    /**
     * Whether the scene uses the item with this name.
     */
    boolean isItemInUse(@Nonnull String item);
}
