package ru.prinoto.stickman.units.manifest;

import io.reactivex.Observable;

import java.io.FilenameFilter;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;

import javax.annotation.Nonnull;

import org.greenrobot.eventbus.EventBus;

import ru.prinoto.stickman.StickmanApp;
import ru.prinoto.stickman.units.manifest.pack.Pack;

/**
 * Callable that rebuilds the custom pack "@" from .ati files on disk and returns it.
 */
public class ReloadCustomPackTask implements Callable<Pack> {

  private final String TAG = "reloadCustomTask";

  private Manifest mManifest;

  public ReloadCustomPackTask(Manifest manifest) {
    mManifest = manifest;
  }

  @Override
  public Pack call() {
    // The existing custom pack is reused when present, so it is updated in place.
    Pack customPack = mManifest.getPack("@");
    if (customPack == null) {
      customPack = new Pack("@", true);
    }
    updateCustomPack(customPack);

    EventBus.getDefault().post(new ManifestUpdateEvent());
    return customPack;
  }

  @Override
  public String toString() {
    return TAG;
  }


  /**
   * Reads items from the file system, creates corresponding custom
   * Items, constructs Dir structure. That structure is set to the custom
   * Pack.
   *
   * Generally, heavy, touches file system.
   */
  private void updateCustomPack(@Nonnull Pack pack) {
    // build items
    Set<Item> customItems = new HashSet<>();
    // Files starting with "~" are skipped.
    FilenameFilter atiFileFilter = (dir, name) -> name.endsWith(".ati") && !name.startsWith("~");
    String[] roItems = StickmanApp.getCustomROItemsDir().list(atiFileFilter);
    if (roItems == null) {
      roItems = new String[0];
    }
    String[] rwItems = StickmanApp.getCustomItemsDir().list(atiFileFilter);
    if (rwItems == null) {
      rwItems = new String[0];
    }


    // Writable items come first, then read-only ones; the set collapses equal items. A missing
    // folder is treated as empty.
    Observable.fromArray(rwItems)
            .concatWith(Observable.fromArray(roItems))
            .concatMap((fname) -> Observable.fromCallable(
                    () -> ManifestHelper.createCustomItem(fname.replace(".ati", "")))
                    .doOnError(Throwable::printStackTrace)
                    .onErrorResumeNext(Observable.empty()))
            .subscribe(customItems::add, e -> e.printStackTrace()).dispose();

    Map<String, Dir> dirMap = new HashMap<>();
    // The dir map is seeded with the custom root dir before folding.
    dirMap.put(Manifest.CUSTOM_DIR_NAME, new Dir(Manifest.CUSTOM_DIR_NAME));
    pack.fold(customItems, dirMap);
    mManifest.onPackUpdated("@", pack);
  }
}
