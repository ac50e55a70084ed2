/*
 * Mutable set of pack names to query. Setting any names that do not include the user-defined pack
 * also adds the common and custom-items packs, so setPacks("p1") requests p1, common and @; a set
 * with the user-defined pack gets no additions, and no names leaves it empty.
 */
package ru.prinoto.stickman.units.manifest;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class Query {

    private Set<String> mRequestedPacks = new HashSet<>();

    public Query(String ... packs) {
        setPacks(packs);
    }

    /**
     * Copies the names into this query's own set.
     */
    public Query(Query query){
        mRequestedPacks.addAll(query.mRequestedPacks);
    }

    public static Query empty() {
        return new Query();
    }

    public void clear() {
        mRequestedPacks.clear();
    }

    public boolean contains(String packName) {
        return mRequestedPacks.contains(packName);
    }

    public boolean isEmpty() {
        return mRequestedPacks.isEmpty();
    }

    public void setPacks(String ... packs) {
        clear();
        if (packs.length > 0) {
            mRequestedPacks.addAll(Arrays.asList(packs));
            if (!isUserDefinedPack()) {
                mRequestedPacks.add(Manifest.PACK_COMMON);
                mRequestedPacks.add(Manifest.PACK_CUSTOM_ITEMS);
            }
        }
    }

    public boolean isUserDefinedPack() {
        return mRequestedPacks.contains(Manifest.PACK_USER_DEFINED);
    }

    public Set<String> getRequestedPacks() {
        return mRequestedPacks;
    }
}
