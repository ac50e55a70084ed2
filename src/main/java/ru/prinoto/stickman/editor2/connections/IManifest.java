package ru.prinoto.stickman.editor2.connections;

import io.reactivex.Completable;

/**
 * The host app's item manifest, told when the item editor has saved an item.
 */
public interface IManifest {

    /**
     * Reloads the custom item with this name; completes once the host sees the new version.
     */
    Completable reloadCustomItem(String name);
}
