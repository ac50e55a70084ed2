/*
 * Collects the items of missing packs and hands them to the manifest. For each pack name it lists
 * the .ati files in the pack's items subfolder under the read-only custom folder, and turns each
 * file into an EXTERNAL Item flagged as orphan. call() returns how many items were found.
 */
package ru.prinoto.stickman.units.manifest;

import java.io.File;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.Callable;

import ru.prinoto.stickman.StickmanApp;

public class ReloadOrphansTask implements Callable<Integer> {

  private final String TAG = "reloadOrphansTask";

  private Collection<String> mMissingPacks;
  private Manifest mManifest;

  public ReloadOrphansTask(Manifest manifest, Collection<String> customMissingPackes) {
    // Copied into a HashSet, so a repeated pack name is scanned only once.
    mMissingPacks = new HashSet<>(customMissingPackes);
    mManifest = manifest;
  }

  @Override
  public Integer call() {
    Set<Item> orphanItems = readOrphanItems(mMissingPacks);
    mManifest.onOrphanExternalItemsUpdated(orphanItems);
    return orphanItems.size();
  }

  @Override
  public String toString() {
    return TAG;
  }

  /**
   * Searches for missing packs items, populates them from
   * readonly dir
   */
  Set<Item> readOrphanItems(Collection<String> missingItems) {
    Set<Item> orphans = new HashSet<>();
    for (String packName : missingItems) {
      String folderName = StickmanApp.getCustomROItemsDir().getAbsolutePath() + "/" + packName + "/items/";
      File dir = new File(folderName);
      File[] files = dir.listFiles((file, s) -> s.endsWith(".ati"));
      // listFiles gives null when the folder is absent or unreadable; that pack then adds nothing.
      if (files == null) {
        continue;
      }
      for (File itemFile : files) {
        // A failing file, including a readMeta failure, is printed and skipped; the other files
        // still load.
        try {
          orphans.add(createOrphanItem(packName, itemFile));
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    }

    return orphans;
  }

  private Item createOrphanItem(String packName, File itemFileName) {
    Item item = new Item();
    item.mType = Item.TYPE.EXTERNAL;
    item.mOrphan = true;
    item.mPackName = packName;
    // For "hat.ati" this gives "hat", which is used as both the system name and the human name.
    item.mSystemName = itemFileName.getName().replace(".ati", ""); // while orphan sysName == humanName
    item.mHumanName = item.mSystemName;
    item.setFullName();
    ManifestHelper.readMeta(item);
    return item;
  }
}
