/*
 * Front object for asset storage that builds one BonePictureRepositoryImpl and one
 * SvgBitmapsRepository and shares them between the load, save and background repositories. Each
 * public method hands its call to one of those repositories unchanged. ioScheduler exposes the
 * single-worker executor declared below as an RxJava Scheduler.
 */
package ru.prinoto.stickman.editor2.data.assets;

import android.content.Context;

import io.reactivex.Scheduler;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipOutputStream;

import javax.annotation.Nonnull;

import ru.prinoto.stickman.editor2.data.BonePictureRepositoryImpl;
import ru.prinoto.stickman.editor2.data.SaveItemConfig;
import ru.prinoto.stickman.editor2.fingerpaint.SaveTools;
import ru.prinoto.stickman.editor2.skeleton.IAssetsRepository;
import ru.prinoto.stickman.editor2.skeleton.IBonePictureRepository;
import ru.prinoto.stickman.editor2.skeleton.model.UnitDrawingScene;

public class AssetsRepositoryImpl implements IAssetsRepository {

    // single worker; tasks submitted while it is busy are dropped
    @Nonnull
    private final Executor mUnitLoadExecutor = new ThreadPoolExecutor(1, 1, 0, TimeUnit.NANOSECONDS,
            new SynchronousQueue<>(),
            Executors.defaultThreadFactory(),
            new ThreadPoolExecutor.DiscardPolicy());

    @Nonnull
    private final IBonePictureRepository mBonesRepo;
    @Nonnull
    private final SvgBitmapsRepository mSVGRepo;
    @Nonnull
    private final LoadAssetsRepositoryImpl mLoadRepo;
    @Nonnull
    private final SaveAssetsRepositoryImpl mSaveRepo;
    @Nonnull
    private final BackgroundRepository mBgRepo;


    /**
     * The bones and SVG repositories must be built first, because the three later repositories
     * receive them in their constructors and so share the same instances.
     */
    public AssetsRepositoryImpl(@Nonnull Context ctx) {
        mBonesRepo = new BonePictureRepositoryImpl(ctx);
        mSVGRepo = new SvgBitmapsRepository(ctx);
        mLoadRepo = new LoadAssetsRepositoryImpl(mBonesRepo, mSVGRepo);
        mSaveRepo = new SaveAssetsRepositoryImpl(mBonesRepo, mSVGRepo);
        mBgRepo = new BackgroundRepository(mSVGRepo);
    }

    @Override
    public void loadAssets(@Nonnull File src, @Nonnull UnitDrawingScene scene, boolean setupScene) throws Exception {
        mLoadRepo.loadAssets(src, scene, setupScene);
    }

    @Override
    public String saveAssets(@Nonnull UnitDrawingScene scene, @Nonnull SaveItemConfig saveItemConfig, @Nonnull ZipOutputStream zipOutputStream) throws Exception {
        return mSaveRepo.writeAssets(scene, saveItemConfig, zipOutputStream);
    }

    @Override
    public void saveBackground(@Nonnull SaveTools.Bg bg, @Nonnull File dst) throws IOException {
        mBgRepo.saveBackground(bg, dst);
    }

    @Override
    public SaveTools.Bg loadBackground(@Nonnull File src) throws Exception {
        return mBgRepo.loadBackground(src);
    }

    @Override
    public Scheduler ioScheduler() {
        // Each call wraps the same executor in a new Scheduler, so work from every returned
        // scheduler competes for the one worker thread.
        return Schedulers.from(mUnitLoadExecutor);
    }
}
