/*
 * Contract of an asset store. It loads assets for manifest items, singly or in collections and
 * optionally recursively, or for a custom item given by a string. It answers lookups of an edge's
 * bitmap asset by key and assets state, and of an edge weight by unit name, joint ids, assets
 * state and flip. It also exposes its items repository.
 */
package ru.prinoto.stickman.units.assets;

import java.util.Collection;

import javax.annotation.Nonnull;

import ru.prinoto.stickman.units.UnitAssets;
import ru.prinoto.stickman.units.manifest.Item;
import ru.prinoto.stickman.units.manifest.data.IItemsRepository;

public interface IUnitAssets {
    UnitAssets.EdgeAsset getDrawable(UnitAssets.EdgeKey key, int assetsState);

    int getEdgeWeight(String unitName, int startJoin, int endJoin, int assetsState, boolean flipped);

    void loadAssetsFor(@Nonnull Collection<Item> Item) throws Exception;

    void loadAssetsFor(@Nonnull Item Item) throws Exception;

    void loadAssetsFor(@Nonnull Collection<Item> Item, boolean recursive) throws Exception;

    void loadAssetsFor(@Nonnull Item Item, boolean recursive) throws Exception;

    void loadCustomItemAssets(String Item) throws Exception;

    IItemsRepository getItemsRepository();
}
