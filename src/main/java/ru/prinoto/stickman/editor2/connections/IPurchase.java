/*
 * Lets the editor ask whether purchases are unlocked, and open the purchase screen.
 */
package ru.prinoto.stickman.editor2.connections;

import android.content.Context;

import javax.annotation.Nonnull;

/**
 * The host app's purchase state, for locked templates and slots in the item editor.
 */
public interface IPurchase {

    boolean isUnlocked();

    /**
     * Opens the host app's purchase screen from the given context.
     */
    void launchPurchaseActivity(@Nonnull Context context);
}
