/*
 * Rebuilds the manifest's whole pack list. Native, external and custom packs are each turned into
 * a Pack, collected into one list, indexed by name and given to the manifest in a single
 * onPacksReloaded call. call() runs this rebuild, posts a ManifestUpdateEvent, then returns the
 * manifest's pack count.
 */
package ru.prinoto.stickman.units.manifest;

import com.google.common.collect.FluentIterable;

import io.reactivex.Observable;
import io.reactivex.Single;

import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.Callable;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.greenrobot.eventbus.EventBus;

import ru.prinoto.stickman.ExternalPack;
import ru.prinoto.stickman.SceneManager;
import ru.prinoto.stickman.units.manifest.pack.Pack;

public class ReloadAllTask implements Callable<Integer> {

  private final String TAG = "reloadAllTask";
  private Manifest mManifest;
  private IErrorCallback onError;

  public ReloadAllTask(@Nonnull Manifest manifest) {
    mManifest = manifest;
  }

  public ReloadAllTask(@Nonnull Manifest manifest, @Nullable IErrorCallback onError) {
    mManifest = manifest;
    this.onError = onError;
  }

  @Override
  public Integer call() {
    Integer packsCount = doReloadAll();

    EventBus.getDefault().post(new ManifestUpdateEvent());
    return packsCount;
  }

  @Override
  public String toString() {
    return TAG;
  }

  /**
   * Reloads all packs. Fills custom one Dir structure in from the file system
   */
  private int doReloadAll() {
    // Without a caller callback, pack load failures are only printed.
    IErrorCallback ec = (onError == null) ? err -> {
      err.printStackTrace();
    } : onError;

    // pack list
    List<Pack> packs = new LinkedList<>();
    // The delay-error variant keeps loading the remaining packs after one fails; the error reaches
    // ec once the sequence ends.
    SceneManager.getNativePacks()
            .doOnNext(name -> { })
            .concatMapSingleDelayError(name -> Single.fromCallable(() -> ManifestHelper.obtainNativePack(name)))
            .subscribe(packs::add, ec::onError);

    Observable.fromIterable(ExternalPack.getPacks())
            .doOnNext(name -> { })
            .concatMapSingleDelayError(name -> Single.fromCallable(() -> ManifestHelper.obtainExternalPack(name)))
            .subscribe(packs::add, ec::onError);


    // Runs the custom pack reload on this thread; that task also stores the pack under "@" in the
    // manifest and posts its own ManifestUpdateEvent.
    Pack customPack = Single.fromCallable(new ReloadCustomPackTask(mManifest)).blockingGet();
    packs.add(customPack);
    // Guava's uniqueIndex throws if two packs share a name.
    mManifest.onPacksReloaded(FluentIterable.from(packs).uniqueIndex(Pack::getName));
    return mManifest.getPacks().size();
  }
}
