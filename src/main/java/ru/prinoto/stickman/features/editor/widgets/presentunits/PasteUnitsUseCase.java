/*
 * Pastes the copy-paste buffer's units onto every frame of a selected range. It then loads assets
 * for the manifest items behind the pasted units and refreshes each frame's attachments. The work
 * is wrapped in a Completable on the scheduler given at construction, so nothing runs until a
 * caller subscribes. Any exception thrown inside reaches the subscriber's error handler.
 */
package ru.prinoto.stickman.features.editor.widgets.presentunits;

import com.google.common.collect.FluentIterable;

import io.reactivex.Completable;
import io.reactivex.Scheduler;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import javax.annotation.Nonnull;

import ru.prinoto.stickman.CopyPasteBuffer;
import ru.prinoto.stickman.units.Frame;
import ru.prinoto.stickman.units.FramesSelectionRange;
import ru.prinoto.stickman.units.Unit;
import ru.prinoto.stickman.units.assets.IUnitAssets;
import ru.prinoto.stickman.units.manifest.IManifest;
import ru.prinoto.stickman.units.manifest.Item;

public class PasteUnitsUseCase {
    private final CopyPasteBuffer mBuffer;
    private final Scheduler mOpsScheduler;
    private final IManifest mManifest;
    private final IUnitAssets mAssets;

    public PasteUnitsUseCase(@Nonnull IUnitAssets assets,
                             @Nonnull IManifest manifest,
                             @Nonnull CopyPasteBuffer cpBuffer,
                             @Nonnull Scheduler copyPasteScheduler) {
        mManifest = manifest;
        mAssets = assets;
        mBuffer = cpBuffer;
        mOpsScheduler = copyPasteScheduler;
    }

    public Completable pasteOn(@Nonnull FramesSelectionRange range) {
        return Completable.fromAction(() -> {
            // Items from all frames are collected into one set before loading. Asset loading is
            // therefore requested once for the whole paste rather than once per frame.
            Set<Item> createdItems = doPasteUnits(range);

            mAssets.loadAssetsFor(createdItems, true);

            // Attachments are refreshed a second time here, after assets are loaded. Each frame
            // was already refreshed right after its own paste.
            for (Frame frame : range.frames()) {
                frame.refreshAttachments();
            }
        }).subscribeOn(mOpsScheduler);
    }

    public boolean hasAnythingToPaste() {
        return mBuffer.hasUnitsToPaste();
    }

    private Set<Item> doPasteUnits(@Nonnull FramesSelectionRange range) {
        Set<Item> pastedItems = new HashSet<>();

        for (Frame frame : range.frames()) {
            pastedItems.addAll(doPasteUnits(frame));
        }

        return pastedItems;
    }

    private Set<Item> doPasteUnits(@Nonnull Frame dstFrame) {
        // This check runs for each frame. With an empty buffer, every frame contributes an empty
        // set.
        if (!hasAnythingToPaste()) {
            return Collections.emptySet();
        }

        // The buffer creates the pasted units in the destination frame and returns them, so their
        // names can be looked up in the manifest below.
        Collection<Unit> pastedUnits = mBuffer.pasteUnits(dstFrame);
        dstFrame.refreshAttachments();

        // Each pasted unit name is mapped through the manifest; a name with no manifest item is
        // skipped here.
        return FluentIterable.from(pastedUnits)
                .transform(Unit::getName)
                .transform(mManifest::findItemByFullName)
                .filter(item -> item != null)
                .toSet();
    }
}
