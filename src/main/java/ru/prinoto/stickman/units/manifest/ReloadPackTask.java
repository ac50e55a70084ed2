/*
 * Reloads one external pack by name and stores it in the manifest, then posts a
 * ManifestUpdateEvent and returns the manifest's total pack count.
 */
package ru.prinoto.stickman.units.manifest;

import android.util.Log;
import android.util.Pair;

import io.reactivex.Observable;

import java.util.concurrent.Callable;

import javax.annotation.Nonnull;

import org.greenrobot.eventbus.EventBus;

public class ReloadPackTask implements Callable<Integer> {

  private final String TAG = "reloadTask";


  private final Manifest mManifest;
  private String mPackName;

  public ReloadPackTask(@Nonnull Manifest manifest, String packName) {
    mManifest = manifest;
    mPackName = packName;
  }

  @Override
  public Integer call() {
    Integer packsCount = doReloadPack(mPackName);

    EventBus.getDefault().post(new ManifestUpdateEvent());
    return packsCount;
  }

  @Override
  public String toString() {
    return TAG;
  }

  private int doReloadPack(String packName) {

    // Without a scheduler this runs on the calling thread, so the pack is stored before the count
    // is read. The key is the loaded pack's own mName, and a failure is only logged; the event is
    // still posted afterwards.
    Observable.fromCallable(() -> ManifestHelper.obtainExternalPack(packName))
            .map(p -> new Pair<>(p.mName, p))
            .subscribe(p -> mManifest.onPackUpdated(p.first, p.second)
                    , e -> Log.e(TAG, "manifest", e)).dispose();
    return mManifest.getPacks().size();
  }
}
