/*
 * Contract for deriving geometry from a unit's assets: the mapped corner points of its edge
 * bitmaps, and its stored bounding box.
 */
package ru.prinoto.stickman.units.assets;

import java.util.List;

import javax.annotation.Nonnull;

import ru.prinoto.stickman.units.UPoint;
import ru.prinoto.stickman.units.Unit;

public interface IAssetsOperator {
    List<UPoint> getAssetsBoundingPoints(@Nonnull Unit u);

    void updateBoundingBoxFor(@Nonnull Unit u);
}
