/*
 * Gathers the manifest items used by units across frames, matching unit names to item full names,
 * skipping unresolved names, and offering the deduplicated full names.
 */
package ru.prinoto.stickman.units

import ru.prinoto.stickman.units.manifest.Item
import ru.prinoto.stickman.units.manifest.Manifest

object SceneUtils {

    fun usedItemsNames(frames: Collection<Frame>): HashSet<String> =
        usedItems(frames).map { it.makeFullName() }.toHashSet()


    fun usedItems(frames: Collection<Frame>): Collection<Item> =
        frames.flatMap { it.units }.mapNotNull {
            Manifest.getInstance().findItemByFullName(it.name)
        }
}
