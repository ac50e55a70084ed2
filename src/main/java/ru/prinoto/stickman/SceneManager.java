/*
 * Holds the app's one current animation stage and offers Rx streams built around it. The single
 * instance starts with a one-frame stage, and setStage and loadEmptyScene replace it.
 * getCurrentScene, isItemInUse, autosaveMaybe and the converting-intent builder all read whichever
 * stage is current when they are called. Background listing merges three sources into one stream
 * of source:name ids. prepareConvertingIntent saves the current stage to a fresh temporary archive
 * on a computation thread, then builds the service intent for that archive.
 */
package ru.prinoto.stickman;

import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Pair;

import com.lansatro.commons.utils.BitmapUtils;
import com.lansatro.commons.utils.FileUtils;
import com.lansatro.commons.utils.RxUtils;

import io.reactivex.Maybe;
import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.Arrays;
import java.util.Locale;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import ru.prinoto.stickman.data.SceneAutosaver;
import ru.prinoto.stickman.editor2.connections.ICurrentScene;
import ru.prinoto.stickman.features.share.FramesGeneratorService;
import ru.prinoto.stickman.units.Scene;
import ru.prinoto.stickman.units.SceneHelper;

public class SceneManager implements ICurrentScene {

    public static final String SCENES_DIR = "scenes";

    public static final String ITEMS_DIR = "items";

    private static final String TAG = "SceneManager";

    /**
     * Created when the class loads, so getInstance never returns null, and the stage, autosaver
     * and copy buffer already exist before any caller sees the instance.
     */
    private static final SceneManager sInstance = new SceneManager();

    private CartoonStage mCartoonStage;

    public SceneAutosaver mAutosaver;

    public CopyPasteBuffer mCPBuffer;

    public static synchronized SceneManager getInstance() {
        return sInstance;
    }

    private SceneManager() {
        mCartoonStage = CartoonStage.makeOneFrameStage();

        mAutosaver = new SceneAutosaver();

        mCPBuffer = new CopyPasteBuffer();
    }

    public void loadEmptyScene() {
        mCartoonStage = CartoonStage.makeOneFrameStage();
    }

    public synchronized void setStage(CartoonStage stage) {
        mCartoonStage = stage;
    }

    @Nonnull
    public Scene getCurrentScene() {
        return mCartoonStage.scene();
    }

    @Nonnull
    public CartoonStage getCurrentStage() {
        return mCartoonStage;
    }

    public static Observable<String> getNativePacks() {
        return Observable.just("christmas", "jungle", "newstickman",
                "puppet", "common", "stickman");
    }

    private static Observable<String> getPacksBackgrounds() {
        return Observable.fromIterable(ExternalPack.getPacks())
                .flatMap(pack -> Observable.fromIterable(ExternalPack.getPackBgs(pack)));
    }

    /**
     * Emits background ids from the native asset packs, the user's zip folder and installed
     * external packs, each as prefix:name, for example jungle:tree.png or usermade:forest.
     */
    public static Observable<String> getAllBackgrounds() {
        return getNativePacks()
                .flatMap(SceneManager::getNativeBgs)
                .mergeWith(getUserBackgrounds())
                .mergeWith(getPacksBackgrounds());
    }

    private static Observable<String> getUserBackgrounds() {
        File bgDir = new File(StickmanApp.CUSTOM_BG_DIR);

        FilenameFilter filter = (dir, name) -> name.endsWith(StickmanApp.EXT_ZIP);

        // A missing folder gives an empty stream instead of an error, so getAllBackgrounds still
        // emits the other sources.
        if (!bgDir.exists()) {
            return Observable.empty();
        }

        // File.list returns null on an I/O failure, so the array is wrapped before it is
        // flattened. A file forest.zip becomes usermade:forest.
        return RxUtils.maybeOfNullable(new File(StickmanApp.CUSTOM_BG_DIR).list(filter))
                .flattenAsObservable(Arrays::asList)
                .map(bg -> "usermade:" + bg.replaceAll(StickmanApp.EXT_ZIP, ""));
    }

    private static Observable<String> getNativeBgs(String pack) throws IOException {
        AssetManager am = StickmanApp.sInstance.getAssets();
        // Only packs with a folder under the bgs asset directory produce ids, and any other pack
        // gives an empty stream. For pack jungle, an asset tree.png is emitted as jungle:tree.png.
        if (am.list("bgs") != null && Arrays.asList(am.list("bgs")).contains(pack)) {
            return Observable.fromArray(am.list("bgs/" + pack))
                    .map(bg -> pack + ":" + bg);
        } else {
            return Observable.empty();
        }
    }

    public static String generateSaveName() {
        // Only the last three digits of the clock are used, so 1234567 ms gives Cartoon_567. Names
        // therefore repeat, and callers check for an existing file before using one.
        return String.format(Locale.US, "Cartoon_%d",
                System.currentTimeMillis() % 1000);
    }

    public static Single<Intent> prepareConvertingIntent() {
        return Single.fromCallable(() -> {
            String saveName;
            // Repeats until no archive exists under the candidate name. The ~ prefix is stripped
            // again for the intent's name extra.
            do {
                saveName = "~" + FileUtils.cleanFilename(SceneManager.generateSaveName());
            }  while (new File(StickmanApp.getSaveArchiveName(saveName)).exists());

            SceneHelper.SaveConfig saveConfig = new SceneHelper.SaveConfig();
            // A one-pixel bitmap is passed for both thumb and preview instead of rendered images.
            saveConfig.thumb = BitmapUtils.pixel;
            saveConfig.preview = BitmapUtils.pixel;

            // Spaces become underscores only in the name handed to performSave, while the Pair
            // keeps the unchanged name for the intent.
            String path = SceneHelper.performSave(SceneManager.getInstance().getCurrentStage(), saveName.replace(' ', '_'), saveConfig);

            return new Pair<>(path, saveName);

        }).subscribeOn(Schedulers.computation())
                .flatMap(r -> prepareConvertingIntent(r.first, r.second));
    }

    /**
     * Builds the intent for FramesGeneratorService but does not start it. It carries the saved
     * archive path, the name without ~ (~Cartoon_567 becomes Cartoon_567) and an empty share_data
     * bundle.
     */
    public static Single<Intent> prepareConvertingIntent(String path, String saveName) {
        Intent intent = new Intent(StickmanApp.sInstance, FramesGeneratorService.class);
        intent.putExtra("path", path);
        intent.putExtra("name", saveName.replace("~", ""));
        intent.putExtra("share_data", new Bundle());
        return Single.just(intent);
    }

    public Maybe<File> autosaveMaybe(@Nullable Bitmap thumb) {
        return mAutosaver.autosave(getCurrentStage(), thumb);
    }

    public Single<Scene> loadSceneAsync(String path) {
        // Each call creates a new SceneLoader bound to this manager.
        return new SceneLoader(this).loadFromPathAsync(path);
    }

    @Override
    public boolean isItemInUse(@Nonnull String item) {
        return getCurrentScene().isItemUsed(item);
    }

    public void onFirstLaunch() {
        mAutosaver.scheduleFirstAutosaveTime();
    }
}
