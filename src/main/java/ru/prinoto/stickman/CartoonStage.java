/*
 * Owns one editable scene and what is built around it: init creates the undo manager and audio
 * from the scene, while metadata, unit assets and the face set sharing those assets live alongside
 * it. Stages come only from the two static factories, which differ only in whether a first frame
 * is added. A generated movie is kept as a Future that callers read once complete, and a one-shot
 * routine saves a stage to a file on an IO thread and uploads it.
 */
package ru.prinoto.stickman;

import android.util.Log;

import com.lansatro.commons.utils.BitmapUtils;

import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.concurrent.Future;

import javax.annotation.Nonnull;

import ru.prinoto.stickman.features.audio.StageAudio;
import ru.prinoto.stickman.units.FaceSet;
import ru.prinoto.stickman.units.Scene;
import ru.prinoto.stickman.units.SceneHelper;
import ru.prinoto.stickman.units.SceneMetadata;
import ru.prinoto.stickman.units.SceneUndoManager;
import ru.prinoto.stickman.units.UnitAssets;
import ru.prinoto.stickman.utils.analytics2.Analytics2;

import lansatro.test_sound.sceneuploader.BuggyUploader;

/**
 * Holds the scene together with its undo manager, audio, metadata,
 * unit assets and faces.
 */
public class CartoonStage {

    private Scene mScene;
    public SceneMetadata mMetadata = new SceneMetadata();
    public final UnitAssets mUnitsAssets = new UnitAssets();
    /**
     * Declared after mUnitsAssets, so field initializer order hands FaceSet an already-built asset
     * set.
     */
    public final FaceSet mFaces = new FaceSet(mUnitsAssets);
    private SceneUndoManager mUndoManager;
    StageAudio mAudioData;
    public String mLastSavedName;
    public Future<Scene> mLastGeneratedMovie;

    /**
     * Guards sendBuggyScene so the save-and-upload starts at most once per stage; it is set before
     * the async work, so a failed save or upload is not retried.
     */
    boolean submitted = false;

    private CartoonStage() {
        init(makeScene());
    }

    private void init(@Nonnull Scene scene) {
        mScene = scene;
        mUndoManager = new SceneUndoManager(mScene);
        mAudioData = new StageAudio(mScene);
    }

    /**
     * Creates starting point: a single frame
     */
    public static CartoonStage makeOneFrameStage() {
        final CartoonStage stage = new CartoonStage();
        stage.mScene.addFrame();
        return stage;
    }

    public static CartoonStage makeEmptyStage() {
        return new CartoonStage();
    }

    public Scene scene() {
        return mScene;
    }

    public SceneUndoManager getUndoManager() {
        return mUndoManager;
    }

    public Future<Scene> getMovie() {
        return mLastGeneratedMovie;
    }

    /**
     * Fails fast instead of blocking: throws while the future is still running, and wraps any
     * failure or cancellation from get in a RuntimeException.
     */
    public Scene getMovieOrThrow() {
        if (!getMovie().isDone()) {
            throw new RuntimeException("Movie is not ready yet");
        }
        try {
            return getMovie().get();
        } catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

    public StageAudio audio() {
        return mAudioData;
    }

    public Scene makeScene() {
        return new Scene(this);
    }

    public void sendBuggyScene() {
        if (submitted)
            return;
        submitted = true;

        Single.fromCallable(() -> {
            SceneHelper.SaveConfig c = new SceneHelper.SaveConfig();
            c.thumb = BitmapUtils.pixel;
            c.preview = BitmapUtils.pixel;
            File output = new File(StickmanApp.INTERNAL_UTIL_2, "buggy.ats");

            // Saves the stage SceneManager reports as current, which need not be this instance;
            // the returned path is what gets uploaded.
            String p = SceneHelper.performSaveToPath(
                    SceneManager.getInstance().getCurrentStage(), output.getAbsolutePath(), c);
            return new File(p);

        })
                .subscribeOn(Schedulers.io())
                .subscribe(
                        file -> {
                            Analytics2.event("buggy_uploaded");
                            new BuggyUploader().uploadFileToBlobStorage(file.getAbsolutePath());
                            Log.e("!!!", "Uploading");
                        },
                        e -> {
                            e.printStackTrace();
                        });
    }


}
