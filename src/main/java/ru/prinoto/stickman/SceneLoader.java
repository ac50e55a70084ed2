/*
 * Loads scenes from file paths into stages. The static helpers load synchronously through
 * SceneHelper. loadFromPathAsync schedules LoadSceneTask on the Manifest. That task loads into a
 * new empty stage and makes it current. It then reloads the custom pack and tries to reload orphan
 * packs for any missing pack names. It throws when packs or items are still missing, and otherwise
 * updates the scene's meta and returns the scene.
 */
package ru.prinoto.stickman;

import android.text.TextUtils;

import com.google.common.collect.FluentIterable;
import com.google.common.collect.Iterables;
import com.google.common.collect.Sets;

import io.reactivex.Single;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.Callable;

import javax.annotation.Nonnull;

import ru.prinoto.stickman.units.Frame;
import ru.prinoto.stickman.units.Scene;
import ru.prinoto.stickman.units.SceneHelper;
import ru.prinoto.stickman.units.Unit;
import ru.prinoto.stickman.units.manifest.Manifest;
import ru.prinoto.stickman.units.manifest.ReloadCustomPackTask;
import ru.prinoto.stickman.units.manifest.ReloadOrphansTask;
import ru.prinoto.stickman.units.scene.MissingItemsException;
import ru.prinoto.stickman.units.scene.MissingPackException;

public class SceneLoader {

    private final SceneManager mSceneManager;

    SceneLoader(SceneManager sceneManager) {
        this.mSceneManager = sceneManager;
    }

    public void loadEmptyScene() {
        mSceneManager.loadEmptyScene();
    }

    /**
     * Differs from loadSceneToAppend only in the caller-supplied target stage and the final flag
     * passed to SceneHelper.
     */
    public static Scene getSceneFromPath(@Nonnull String path, @Nonnull  CartoonStage target) throws Exception {
        return SceneHelper.performLoadingFromPath(target, path, false);
    }

    public static Scene loadSceneToAppend(@Nonnull String path) throws Exception {
        CartoonStage empty = CartoonStage.makeEmptyStage();
        return SceneHelper.performLoadingFromPath(empty, path, true);
    }

    /**
     * The work runs as a Single from Manifest.schedule, so its errors, including the missing pack
     * and missing item exceptions, come through that Single.
     */
    public Single<Scene> loadFromPathAsync(String path) {
        return Manifest.getInstance().schedule(new LoadSceneTask(path));
    }

    public class LoadSceneTask implements Callable<Scene> {

        String mPath;

        public LoadSceneTask(String path) {
            mPath = path;
        }

        @Override
        public Scene call() throws Exception {
            CartoonStage stage = CartoonStage.makeEmptyStage();
            Scene scene = getSceneFromPath(mPath, stage);
            // The new stage becomes current before any checks, so it stays set in SceneManager
            // even when a missing pack or missing item exception follows.
            mSceneManager.setStage(stage);
            (new ReloadCustomPackTask(Manifest.getInstance())).call();
            Set<String> packs = checkMissingPacks(scene);
            if (!packs.isEmpty()) {
                int res = new ReloadOrphansTask(Manifest.getInstance(), packs).call();
                // A result of 0 throws with the whole set of missing names. Any other result moves
                // on to the item check, which still catches items left unresolved.
                if (res == 0) {
                    throw new MissingPackException(packs);
                }
            }
            Set<String> items = findMissingItems(scene);
            if (!items.isEmpty()) {
                throw new MissingItemsException(items);
            }
            SceneHelper.updateMeta(scene);
            return scene;
        }

        private Set<String> checkMissingPacks(@Nonnull Scene scene) {

            // Pack names are the scene parts of unit names across all frames, keeping only
            // non-empty ones that contain a dot. The set removes duplicates from units repeated
            // across frames.
            HashSet<String> toInstall = Sets.newHashSet(FluentIterable.from(scene.getFrames())
                    .transformAndConcat(Frame::getUnits)
                    .transform(unit -> Scene.extractSceneName(unit.getName()))
                    .filter(s -> !TextUtils.isEmpty(s) && s.contains(".")));

            // Packs already known to ExternalPack are not missing, so only the unknown names
            // remain.
            Iterables.removeAll(toInstall, ExternalPack.getPacks());

            return toInstall;
        }

        /**
         * Collects the distinct full unit names across all frames that the Manifest cannot resolve
         * to an item.
         */
        private Set<String> findMissingItems(@Nonnull Scene scene) {
            return Sets.newHashSet(FluentIterable.from(scene.getFrames())
                    .transformAndConcat(Frame::getUnits)
                    .transform(Unit::getName)
                    .filter(s -> Manifest.getInstance().findItemByFullName(s) == null));
        }
    }
}
