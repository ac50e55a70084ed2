/*
 * Checked exception carrying the set of item names that could not be found.
 */
package ru.prinoto.stickman.units.scene;

import java.util.Set;

public class MissingItemsException extends Exception {

    public Set<String> mMissedItems;

    public MissingItemsException(Set<String> items) {
        mMissedItems = items;
    }
}
