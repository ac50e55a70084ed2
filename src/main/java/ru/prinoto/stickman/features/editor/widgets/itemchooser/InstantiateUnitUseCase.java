/*
 * Loads an item's assets and model on the ops scheduler, then adds a scaled copy of that model to
 * each given frame on the main thread. Nothing runs until the Completable is subscribed. A loading
 * error ends it with that error before any frame is touched.
 */
package ru.prinoto.stickman.features.editor.widgets.itemchooser;

import android.graphics.PointF;

import com.lansatro.commons.utils.LogUtils;

import io.reactivex.Completable;
import io.reactivex.Scheduler;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;

import javax.annotation.Nonnull;

import ru.prinoto.stickman.units.Frame;
import ru.prinoto.stickman.units.SceneHelper;
import ru.prinoto.stickman.units.Unit;
import ru.prinoto.stickman.units.UnitAssets;
import ru.prinoto.stickman.units.manifest.Item;

public class InstantiateUnitUseCase {

    private final Scheduler mOpsScheduler;
    private final UnitAssets mAssets;

    public InstantiateUnitUseCase(Scheduler opsScheduler, UnitAssets assets) {
        mOpsScheduler = opsScheduler;
        mAssets = assets;
    }

    public Completable instantiateItemOnFrames(@Nonnull Item item, @Nonnull PointF xy,
                                               @Nonnull Iterable<Frame> frames) {
        return Single.<Unit>fromCallable(() -> {
            LogUtils.logThread("loadAssets");
            mAssets.loadAssetsFor(item);
            return SceneHelper.loadModelOnly(item, null);
        })
                .subscribeOn(mOpsScheduler)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSuccess(itemUnit -> {
                    LogUtils.logThread("insertItem");
                    for (Frame frame : frames) {
                        Unit inst = frame.addCopy(itemUnit, xy);
                        // The bounding box is recomputed after scaling, so it matches the scaled
                        // unit.
                        inst.scaleBy(item.mScale, true);
                        inst.updateBoundingBox();
                    }
                })
                .ignoreElement();
    }
}
