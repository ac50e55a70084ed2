/*
 * Manifest-queue task that resolves a Query to packs: an empty query returns all of the manifest's
 * packs, a query naming the user-defined pack returns only the pack from UserDefinedPack.make, and
 * otherwise each requested name is looked up and unknown names are dropped.
 */
package ru.prinoto.stickman.units.manifest;

import com.google.common.collect.FluentIterable;

import java.util.Collection;
import java.util.Collections;
import java.util.Set;
import java.util.concurrent.Callable;

import javax.annotation.Nonnull;

import ru.prinoto.stickman.units.manifest.pack.Pack;
import ru.prinoto.stickman.units.manifest.pack.UserDefinedPack;

class QueryTask implements Callable<Collection<Pack>> {

    private final String TAG = "queryTask";

    private final Manifest manifest;

    Query mQuery;

    QueryTask(@Nonnull Manifest manifest, Query query) {
        this.manifest = manifest;
        mQuery = query;
    }

    @Override
    public Collection<Pack> call() {
        if (mQuery.isEmpty()) {
            // This is the manifest's own values view of its map, not a copy, so it reflects later
            // reloads.
            return manifest.getPacks();
        }
        if (mQuery.isUserDefinedPack()) {
            return Collections.singleton(UserDefinedPack.make());
        }

        return getPacks(mQuery.getRequestedPacks());
    }

    Set<Pack> getPacks(Collection<String> names) {
        return FluentIterable.from(names)
                .transform(manifest::getPack)
                .filter(Manifest::nonNull)
                .toSet();
    }

    @Override
    public String toString() {
        return TAG;
    }
}
