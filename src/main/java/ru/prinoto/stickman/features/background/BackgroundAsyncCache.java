/*
 * Process-wide cache of background bitmaps holding up to four entries, built on AsyncLruCache with
 * BgLoadedEvent::new passed as its event factory. Until a value is created, callers receive the
 * shared stub bitmap. doCreate rasterises a square vector icon, sized to the shorter screen side,
 * for the key "%". Any other key must be a user-made background, whose image is read from its zip
 * archive.
 */
package ru.prinoto.stickman.features.background;

import android.graphics.Bitmap;
import android.util.Log;

import com.caverock.androidsvg.SVGUtils;
import com.google.inject.internal.Preconditions;
import com.lansatro.commons.utils.AsyncLruCache;
import com.lansatro.commons.utils.BitmapUtils;
import com.lansatro.commons.utils.ScrProps;
import com.lansatro.commons.utils.ZipUtils;

import java.io.File;
import java.io.IOException;

import javax.annotation.Nonnull;

import ru.prinoto.stickman.features.background.event.BgLoadedEvent;
import ru.prinoto.stickman.units.BackgroundData;
import ru.prinoto.stickman.units.Scene;

public class BackgroundAsyncCache {

    private static final String TAG = "BackgroundAsyncCache";

    private static BackgroundAsyncCache sInstance = new BackgroundAsyncCache();

    /**
     * The instance is created eagerly when the class loads; this getter only returns it.
     */
    public synchronized static BackgroundAsyncCache getInstance() {
        return sInstance;
    }

    private static final int CAPACITY = 4;
    private static final Bitmap sStub = BitmapUtils.pixel;

    private final AsyncLruCache<String, Bitmap> mAsyncCache = new AsyncLruCache<String, Bitmap>(
            BgLoadedEvent::new,
            CAPACITY
    ) {
        @Override
        public Bitmap createValue(String s) {
            return doCreate(s);
        }

        @Override
        public Bitmap createStub(String s) {
            return sStub;
        }
    };

    private BackgroundAsyncCache() {}

    private Bitmap doCreate(String s) {
        Log.d(TAG, "creating " + s);

        // For a 1080x1920 screen, side is 1080, so the icon is rendered at 1080x1080.
        if (s.equals("%")) {
            int side = Math.min(ScrProps.screenWidth, ScrProps.screenHeight);
            return SVGUtils.rasterSVG(side, side, "vector_icon_bw.svg", 0, 1f);
        }
        BackgroundData.BG_TYPE type = BackgroundData.getBgType(s);
        // Any other background type throws IllegalArgumentException here, before any file access.
        Preconditions.checkArgument(type == BackgroundData.BG_TYPE.BG_USER_MADE);

        Bitmap bgBitmap = null;
        try {
            File file = new File(BackgroundData.makePathToUsermade(Scene.extractOwnName(s)));
            // Falls back to the read-only directory when the writable copy is absent.
            if (!file.exists()) {
                file = new File(BackgroundData.makePathToUsermadeRO(Scene.extractOwnName(s)));
            }
            // bg.png takes priority when the archive holds both images.
            if (ZipUtils.hasFile(file.getAbsolutePath(), "bg.png")) {
                bgBitmap = ZipUtils.getBitmap(file, "bg.png");
            } else if (ZipUtils.hasFile(file.getAbsolutePath(), "bg.jpg")) {
                bgBitmap = ZipUtils.getBitmap(file, "bg.jpg");
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        // A missing image entry or an IOException both yield the stub, never null.
        return bgBitmap == null ? sStub : bgBitmap;
    }

    public Bitmap get(@Nonnull String s) {
        return mAsyncCache.get(s);
    }

    public void remove(@Nonnull String s) {
        mAsyncCache.remove(s);
    }

}
