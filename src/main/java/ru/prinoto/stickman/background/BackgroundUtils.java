/*
 * Packs a background bitmap and its thumbnail into a zip archive in one of two custom background
 * directories, or copies an existing archive there. It also reads optional JSON metadata from a
 * pack archive. Two thumbnail caches load thumbnails through BackgroundData.getThumb and fall back
 * to a transparent stub bitmap when loading throws an IOException.
 */
package ru.prinoto.stickman.background;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.LruCache;

import com.lansatro.commons.utils.AsyncLruCache;
import com.lansatro.commons.utils.EnvUtils;
import com.lansatro.commons.utils.FileUtils;
import com.lansatro.commons.utils.IOUtils;
import com.lansatro.commons.utils.Stuff;
import com.lansatro.commons.utils.ZipUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import ru.prinoto.stickman.StickmanApp;
import ru.prinoto.stickman.units.BackgroundData;

/**
 * Работа с файлами бэкграунда
 */
public class BackgroundUtils {

    public static final int THUMB_SIZE = 90;
    public static final String ACTION_ITEM_BROADCAST = "bg_thumb_loaded";

    /**
     * Shared transparent 90x90 placeholder returned by the asynchronous cache as both stub and
     * error value.
     */
    public static Bitmap sStubBitmap = Bitmap.createBitmap(THUMB_SIZE, THUMB_SIZE, Bitmap.Config.ARGB_8888);

    static {
        sStubBitmap.eraseColor(0);
    }

    /**
     * When no thumbnail is given, one is made from the full bitmap; on success this returns a
     * "usermade:" id, not a file path, and on any failure it returns null.
     */
    public static String wrapBitmapIntoArchive(Bitmap b, @Nullable Bitmap thumb, String name,boolean readonly, Bitmap.CompressFormat mime) {
        if (thumb == null) {
            thumb = Bitmap.createBitmap(THUMB_SIZE, THUMB_SIZE, Bitmap.Config.ARGB_8888);
            thumb.eraseColor(Color.WHITE);
            Matrix matrix = new Matrix();
            // Scales the shorter side to THUMB_SIZE. For example, 1920x1080 gives 90/1080 ≈ 0.083,
            // so the image becomes 160x90 and only its left 90 pixels land on the white 90x90
            // thumbnail.
            float scale = THUMB_SIZE / (float) Math.min(b.getWidth(), b.getHeight());
            matrix.setScale(scale, scale);
            Canvas c = new Canvas(thumb);
            c.drawBitmap(b, matrix, null);
        }

        String dir = readonly ? StickmanApp.CUSTOM_BG_DIR_RO : StickmanApp.CUSTOM_BG_DIR;
        File zip = new File(dir, name + ".zip");
        ZipOutputStream zipOut = null;
        try {
            // An archive with the same name is replaced, not appended to.
            if (zip.exists()) {
                zip.delete();
            }
            zip.createNewFile();
            FileOutputStream fos = new FileOutputStream(zip);
            zipOut = new ZipOutputStream(new BufferedOutputStream(fos));

            // PNG is lossless and ignores the quality value; 80 is the JPEG quality.
            int setting = mime == Bitmap.CompressFormat.PNG ? 100 : 80;
            String bgname = mime == Bitmap.CompressFormat.PNG ? "bg.png" : "bg.jpg";

            // background
            ZipEntry entry = new ZipEntry(bgname);
            zipOut.putNextEntry(entry);
            b.compress(mime, setting, zipOut);
            zipOut.closeEntry();

            // thumb
            entry = new ZipEntry("thumb.png");
            zipOut.putNextEntry(entry);
            thumb.compress(mime, setting, zipOut);
            zipOut.closeEntry();

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            // Closing the zip stream here finishes the archive on success and releases the file on
            // failure.
            IOUtils.closeQuietly(zipOut);
        }
        return "usermade:" + name;
    }

    /**
     * Returns the absolute path of the copy, or null if the copy throws an IOException.
     */
    public static String copyArchiveToCustomsDir(String fpath, String fname, boolean readonly) {
        String dir = readonly ? StickmanApp.CUSTOM_BG_DIR_RO : StickmanApp.CUSTOM_BG_DIR;
        File newpath = new File(dir, fname + ".zip");
        try {
            FileUtils.copyFile(fpath, newpath.getAbsolutePath(), true);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        return newpath.getAbsolutePath();
    }

    /**
     * Returns null for non-pack backgrounds, a missing archive, a missing bgmeta.txt or empty
     * content. Malformed JSON instead yields an empty BgMeta from fromJson.
     */
    @Nullable
    public static BgMeta getMeta(String path) {
        if (BackgroundData.getBgType(path) != BackgroundData.BG_TYPE.BG_PACK) {
            return null;
        }
        try {
            File f = new File(BackgroundData.pathToExternalPackZip(path));
            boolean hasMeta = f.exists() && ZipUtils.hasFile(f.getAbsolutePath(), "bgmeta.txt");
            if (!hasMeta) {
                return null;
            }
            // The reader closes the entry stream itself and turns read errors into "", which the
            // emptiness check below maps to null.
            String json = ZipUtils.fromZip(f, "bgmeta.txt", in -> {
                try {
                    return IOUtils.toString(in);
                } catch (IOException e) {
                    e.printStackTrace();
                    return "";
                } finally {
                    IOUtils.closeQuietly(in);
                }
            });
            if (TextUtils.isEmpty(json)) {
                return null;
            }
            return BgMeta.fromJson(json);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Keep
    public static class BgMeta {
        String name = "";
        String author = "";

        public String toJson() {
            return Stuff.sGson.toJson(this);
        }

        public static BgMeta fromJson(String bgMetaJson) {
            try {
                return Stuff.sGson.fromJson(bgMetaJson, BgMeta.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return new BgMeta();
        }
    }

    /**
     * Only the read-only directory is checked, not CUSTOM_BG_DIR.
     */
    public static boolean isCached(String path) {
        return new File(StickmanApp.CUSTOM_BG_DIR_RO, path + ".zip").exists();
    }

    /**
     * Keyed by background path; the capacity of Integer.MAX_VALUE and the broadcast action name
     * are passed to AsyncLruCache.
     */
    public static AsyncLruCache<String, Bitmap> sAsyncThumbsCache =
            new AsyncLruCache<String, Bitmap>(Integer.MAX_VALUE, ACTION_ITEM_BROADCAST) {

                @Override
                public Bitmap createValue(@NonNull String key) {
                    try {
                        return BackgroundData.getThumb(key, null);
                    } catch (IOException e) {
                        e.printStackTrace();
                        return sStubBitmap;
                    }
                }

                @Override
                public Bitmap createStub(@NonNull String key) {
                    return sStubBitmap;
                }
            };

    /**
     * LruCache counts each entry as size 1 by default, so with this capacity entries are
     * effectively never evicted. get() calls create() on a miss.
     */
    public static LruCache<String, Bitmap> sThumbsCache = new LruCache<String, Bitmap>(Integer.MAX_VALUE) {

        // This cache has its own transparent placeholder, separate from sStubBitmap.
        private Bitmap mStubBitmap = Bitmap.createBitmap(THUMB_SIZE, THUMB_SIZE, Bitmap.Config.ARGB_8888);
        {
            mStubBitmap.eraseColor(0);
        }

        @Override
        protected Bitmap create(String key) {
            try {
                BitmapFactory.Options options = new BitmapFactory.Options();
                // On non-tablets each dimension is halved while decoding, so a 90x90 thumbnail
                // comes out as 45x45.
                options.inSampleSize = EnvUtils.isTablet() ? 1: 2;
                return BackgroundData.getThumb(key, options);
            } catch (IOException e) {
                e.printStackTrace();
                return mStubBitmap;
            }
        }
    };

}
