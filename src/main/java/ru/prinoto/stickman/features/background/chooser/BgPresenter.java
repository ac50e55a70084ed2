/*
 * Keeps the sorted list of background ids shown by the chooser, and turns picked images, user
 * drawings and clicked backgrounds into archives sized to the current scene. Heavy work runs on
 * the RxJava io scheduler, and results come back on the Android main thread. Each subscription is
 * added to one CompositeDisposable. The view is attached in onResume and cleared in onPause, so
 * callbacks that touch it check for null first. Picking, drawing and deleting a background each
 * end by reloading the list through updateList.
 */
package ru.prinoto.stickman.features.background.chooser;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.caverock.androidsvg.SVGUtils;
import com.lansatro.commons.utils.BitmapUtils;
import com.lansatro.commons.utils.ZipUtils;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import javax.annotation.Nonnull;

import ru.prinoto.stickman.SceneManager;
import ru.prinoto.stickman.features.background.BackgroundAsyncCache;
import ru.prinoto.stickman.features.background.BackgroundUtils;
import ru.prinoto.stickman.units.BackgroundData;
import ru.prinoto.stickman.units.Scene;
import ru.prinoto.stickman.units.SceneSize;
import ru.prinoto.stickman.utils.Crash;

public class BgPresenter {

    /**
     * Set only between onResume and onPause; results that arrive while paused are dropped for the
     * view.
     */
    private Contract.View mView;

    private final static String TAG = "bg_presenter";

    /**
     * Backs size and getItem. It is changed only on the main thread, in updateList's success
     * callback.
     */
    private List<String> mBgs = new LinkedList<>();

    private CompositeDisposable mDisposables = new CompositeDisposable();

    public BgPresenter() {
    }

    public void onResume(Contract.View view) {
        mView = view;
        // Reloading on every resume picks up backgrounds added or removed while the chooser was
        // paused.
        updateList();
    }

    public void onPause() {
        mView = null;
    }

    void onImagePicked(@Nonnull Uri imageUri, boolean applySceneSize) {
        // Decoding and archiving run on io. On success the returned id is ignored and only the
        // list is refreshed; errors are only logged, and the view is not told.
        Disposable d = Single.just(imageUri)
                .subscribeOn(Schedulers.io())
                .map((uri) -> savePickedImageAsBg(uri, applySceneSize))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        (bgId) -> {
                            updateList();
                        },
                        (e) -> {
                            Log.e(TAG, "bg", e);
                        });
        mDisposables.add(d);
    }

    void onUserDrawn(Intent data) {

        // Both the "path" extra, which must name an existing file, and a non-empty "name" extra
        // are required. After that only the name is used, to build the usermade id.
        String ownName = null;
        boolean state = true;

        /* Check extras */
        if (data.hasExtra("path") && new File(data.getStringExtra("path")).exists()) {
            ownName = data.getStringExtra("name");
            if (TextUtils.isEmpty(ownName)) {
                state = false;
            }
        } else {
            state = false;
        }

        if (state == false) {
            Log.d(TAG, "extras error");
            return;
        }

        /* Define the Usermade bg we're about to replace */
        String bgToCreate = "usermade:" + ownName;

        /* Ask cache to forget it */
        BackgroundUtils.sAsyncThumbsCache.remove(bgToCreate);

        // updateList is called in doOnSuccess, before observeOn, so it starts from the io thread.
        // That works because it picks its own schedulers and touches mBgs only on the main thread.
        Disposable d = processBackground(bgToCreate)
                .subscribeOn(Schedulers.io())
                .doOnSuccess((bgId) -> {
                    updateList();
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        (bgId) -> {
                            if (mView != null)
                            mView.onBgCreated(bgId);
                        },
                        e -> {
                            if (mView != null)
                            mView.onError("Error");
                        });
        mDisposables.add(d);
    }


    private void updateList() {
        // Fetches all ids on io and collects them into a fresh list. The sorting and swap happen
        // on the main thread. On error the old list stays and the error is reported.
        Disposable d = SceneManager.getAllBackgrounds()
                .subscribeOn(Schedulers.io())
                .collectInto(new LinkedList<String>(), List::add)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        (l) -> {
                            mBgs.clear();
                            // Clearing and refilling keeps the same list object that size and
                            // getItem read from.
                            mBgs.addAll(l);
                            // Sorting after every load keeps adapter positions stable for a given
                            // set of ids.
                            Collections.sort(mBgs, new BackgroundUtils.BgComparator());
                            if (mView != null)
                            mView.updateUI();
                        },
                        (e) -> {
                            Log.e(TAG, "bgs", e);
                            Crash.report(e);
                        });
        mDisposables.add(d);
    }

    void onBgClicked(String bg) {
        if (mView != null)
            mView.toggleProgress(true);
        // subscribeOn still moves processBackground's work to io even though it comes after
        // observeOn. The progress indicator is hidden on both success and error, but only if a
        // view is still attached.
        Disposable d = processBackground(bg)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(
                (bgId) -> {
                    if (mView != null) {
                        mView.onBgSelected(bgId);
                        mView.toggleProgress(false);
                    }
                },
                (e) -> {
                    if (mView != null) {
                        mView.onError("Cannot process the background " + bg);
                        mView.toggleProgress(false);
                    }
                });
        mDisposables.add(d);
    }

    void delete(String bg) {
        // bg is passed unchanged to makePathToUsermade. The result of File.delete is not checked,
        // so the list is refreshed either way.
        File f = new File(BackgroundData.makePathToUsermade(bg));
        f.delete();
        updateList();
        Log.d(TAG, "Deleted " + bg);
    }

    void info(String bg) {
        // Shows the author from the metadata, or "No data" when getMeta returns null.
        final BackgroundUtils.BgMeta info = BackgroundUtils.getMeta(bg);
        final StringBuilder result = new StringBuilder();
        if (info == null) {
            result.append("No data");
        } else {
            result.append(info.author);
        }
        if (mView != null)
            mView.showBgInfo(result.toString());
    }

    public Single<String> processBackground(String bg) {

        // Returns a cold Single, so nothing runs until someone subscribes. The current scene size
        // is read at that moment, on the subscriber's scheduler. An unknown background type ends
        // in onError with IllegalArgumentException.
        final Single<String> resultMaker =  Single.just(bg)
                .map((bgId) -> {
                    final Scene curScene = SceneManager.getInstance().getCurrentScene();
                    final SceneSize initialSize = curScene.mSize;

                    switch (BackgroundData.getBgType(bg)) {
                        case BG_EMBEDDED:
                            return processEmbeddedBg(bg, initialSize);
                        case BG_USER_MADE:
                            return processUsermade(bg, initialSize);
                        case BG_PACK:
                            return processPackBg(bg, initialSize);
                        default:
                            throw new IllegalArgumentException();
                    }
                });
        return resultMaker;
    }

    private static String processPackBg(String bg, @Nonnull SceneSize baseSceneSize) {

        /* We should have now bg:*.atb in "bg" */
        String scName = Scene.extractSceneName(bg);
        String bgName = Scene.extractOwnName(bg);
        // The scene size is part of the id, so each scene size gets its own cached copy. For
        // example, scene name "pack", own name "sea" and an 800x480 scene give "pack_sea_800x480"
        // and the key "usermade:pack_sea_800x480".
        String contentId = scName + "_" + bgName + "_" + baseSceneSize.w + "x" + baseSceneSize.h;

        String key = "usermade:" + contentId;

        // The pack archive is copied as it is, not rescaled, and only when no copy exists for this
        // id.
        if (!BackgroundUtils.isCached(contentId)) {
            /* We are rewriting the archive */
            BackgroundUtils.copyArchiveToCustomsDir(BackgroundData.pathToExternalPackZip(bg), contentId, true);
        }
        return key;
    }

    public String processEmbeddedBg(String bg, @Nonnull SceneSize baseSceneSize) throws IOException {

        /* We should have now "common:*" or "default:*" in "bg" */
        String sc = Scene.extractSceneName(bg);
        String fileName = Scene.extractOwnName(bg);
        // Built the same way as pack ids, so an embedded background is rendered at most once per
        // scene size.
        String contentId = Scene.extractSceneName(bg) + "_" + Scene.extractOwnName(bg) + "_" + baseSceneSize.w + "x" + baseSceneSize.h;

        String key = "usermade:" + contentId;

        if (!BackgroundUtils.isCached(contentId)) {

            // "common" backgrounds are SVGs, rasterized at exactly the scene size on white. Other
            // scenes load bg.png from assets, bounded by the scene size.
            Bitmap rawBg = "common".equals(Scene.extractSceneName(bg))
                    ? SVGUtils.rasterizeSvgFromAssets(BackgroundData.makePathToOwn(sc, fileName) + "/bg" + ".svg", baseSceneSize.w, baseSceneSize.h, Color.WHITE)
                    : BitmapUtils.getReasonableBitmapFromAssets(BackgroundData.makePathToOwn(sc, fileName) + "/bg.png",
                    baseSceneSize.w, baseSceneSize.h, Bitmap.Config.ARGB_8888);
            Bitmap rawThumb = BackgroundData.getThumb(bg, null);

            /* We are rewriting the archive */
            BackgroundUtils.wrapBitmapIntoArchive(rawBg, rawThumb, contentId, true, Bitmap.CompressFormat.PNG);
        }
        return key;
    }

    private String processUsermade(String bg, @Nonnull SceneSize baseSceneSize) throws Exception {

        /* We should have now "usermade:*" in "bg" */
        String bgName = Scene.extractOwnName(bg);
        // The archive is found by own name. bg.png is checked before bg.jpg, and an archive with
        // neither throws IllegalStateException.
        String fullPath = BackgroundData.makePathToUsermade(bgName);

        String newBgId;

        /* Handle PNG background */
        if (ZipUtils.hasFile(fullPath,"bg.png")) {
            Bitmap rawBg = ZipUtils.getBitmap(fullPath, "bg" + ".png");
            rawBg = coverScene(rawBg, baseSceneSize);
            Bitmap rawThumb = ZipUtils.getBitmap(fullPath, "thumb.png");

            /* We are rewriting the archive */
            newBgId = bgName + "_" + baseSceneSize.w + "x" + baseSceneSize.h;
            String key = "usermade:" + newBgId;
            BackgroundUtils.wrapBitmapIntoArchive(rawBg, rawThumb, newBgId, true, Bitmap.CompressFormat.PNG);

            // Dropping the async cache entry makes the next load read the rewritten archive
            // instead of an older bitmap under the same key.
            BackgroundAsyncCache.getInstance().remove(key);
        } else
            /* Handle JPG background */
        if (ZipUtils.hasFile(fullPath,"bg.jpg")) {
            Bitmap rawBg = ZipUtils.getBitmap(fullPath, "bg.jpg");
            rawBg = coverScene(rawBg, baseSceneSize);
            Bitmap rawThumb = ZipUtils.getBitmap(fullPath, "thumb.png");

            /* We are rewriting the archive */
            newBgId = bgName + "_" + baseSceneSize.w + "x" + baseSceneSize.h;
            String key = "usermade:" + newBgId;
            // JPEG sources are stored as JPEG and PNG sources as PNG.
            BackgroundUtils.wrapBitmapIntoArchive(rawBg, rawThumb, newBgId, true, Bitmap.CompressFormat.JPEG);

            BackgroundAsyncCache.getInstance().remove(key);
        }
        else {
            throw new IllegalStateException();
        }

        return "usermade:" + newBgId;
    }

    /**
     * Backgrounds are drawn in scene units, so the image keeps its aspect ratio at the smallest
     * size that covers the scene. For example, scene 800x480 and a 1000x500 image give 960x480.
     */
    private static Bitmap coverScene(@Nonnull Bitmap rawBg, @Nonnull SceneSize scene) {
        float scale = Math.max((float) scene.w / rawBg.getWidth(), (float) scene.h / rawBg.getHeight());
        // Rounding up means truncation never leaves the image a pixel short of the scene. For a
        // tall 400x600 image in an 800x480 scene, scale = max(2.0, 0.8) = 2.0, giving 800x1200.
        int h = (int) Math.ceil(scale * rawBg.getHeight());
        int w = (int) Math.ceil(scale * rawBg.getWidth());
        return Bitmap.createScaledBitmap(rawBg, w, h, true);
    }

    private String savePickedImageAsBg(@Nonnull Uri uri, boolean applySceneSize) throws IOException {
        String bgId;
        Bitmap rawBg;

        // With applySceneSize, decoding is bounded by the current scene size in ARGB_8888. Without
        // it, the full image is decoded in RGB_565.
        if (applySceneSize) {
            rawBg = BitmapUtils.getReasonableBitmap(uri,
                    SceneManager.getInstance().getCurrentScene().mSize.w,
                    SceneManager.getInstance().getCurrentScene().mSize.h, Bitmap.Config.ARGB_8888);
        } else {
            rawBg = BitmapUtils.getBitmapNoChecks(uri, Bitmap.Config.RGB_565);
        }

        // The archive name comes from the current time in milliseconds, and no thumbnail is
        // passed. The id returned is whatever wrapBitmapIntoArchive gives back.
        bgId = BackgroundUtils.wrapBitmapIntoArchive(rawBg, null, ""+System.currentTimeMillis(), false, Bitmap.CompressFormat.PNG);
        return bgId;
    }

    public int size() {
        return mBgs.size();
    }

    public String getItem(int position) {
        // Positions index the sorted list. An out-of-range position throws
        // IndexOutOfBoundsException, and LinkedList.get walks the list each time.
        return mBgs.get(position);
    }
}
