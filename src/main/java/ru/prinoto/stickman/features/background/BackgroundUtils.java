/*
 * Static helpers for background thumbnails, archives and pack metadata. Two thumbnail caches are
 * capped at Integer.MAX_VALUE, so in practice they never evict. Each cache falls back to a
 * transparent 90-pixel stub when loading fails. wrapBitmapIntoArchive writes a zip holding the
 * full image and thumb.png into the writable or read-only custom directory.
 * copyArchiveToCustomsDir puts an existing archive into the same place. BgComparator orders keys
 * by background type, and getMeta reads JSON metadata from pack archives.
 */
package ru.prinoto.stickman.features.background;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.text.TextUtils;
import android.util.LruCache;

import com.lansatro.commons.utils.AsyncLruCache;
import com.lansatro.commons.utils.EnvUtils;
import com.lansatro.commons.utils.FileUtils;
import com.lansatro.commons.utils.GSON;
import com.lansatro.commons.utils.IOUtils;
import com.lansatro.commons.utils.ZipUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Comparator;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import ru.prinoto.stickman.StickmanApp;
import ru.prinoto.stickman.units.BackgroundData;

public class BackgroundUtils {

    public static final String ACTION_ITEM_BROADCAST = "bg_thumb_loaded";

    public static final int THUMB_SIZE = 90;
    /**
     * Fully transparent, so a missing thumbnail draws as nothing.
     */
    public static Bitmap sStubBitmap = Bitmap.createBitmap(THUMB_SIZE, THUMB_SIZE, Bitmap.Config.ARGB_8888);
    static {
        sStubBitmap.eraseColor(Color.argb(0, 0, 0, 0));
    }

    /**
     * Failed loads return the stub rather than throwing.
     */
    public static AsyncLruCache<String, Bitmap> sAsyncThumbsCache = new AsyncLruCache<String, Bitmap>(
            Integer.MAX_VALUE,
            ACTION_ITEM_BROADCAST) {
        @Override
        public Bitmap createValue(String s) {
            try {
                return BackgroundData.getThumb(s, null);
            } catch (IOException e) {
                e.printStackTrace();
            }
            return sStubBitmap;
        }

        @Override
        public Bitmap createStub(String s) {
            return sStubBitmap;
        }
    };


    /**
     * LruCache stores whatever create returns, so a key that failed once keeps the stub until it
     * is removed.
     */
    public static LruCache<String, Bitmap> sThumbsCache = new LruCache<String, Bitmap>(Integer.MAX_VALUE) {

        // A separate transparent stub owned by this cache, distinct from sStubBitmap.
        private Bitmap mStubBitmap;

        {
            mStubBitmap = Bitmap.createBitmap(THUMB_SIZE, THUMB_SIZE, Bitmap.Config.ARGB_8888);
            mStubBitmap.eraseColor(Color.argb(0, 0, 0, 0));
        }

        @Override
        protected Bitmap create(String s) {
            try {
                BitmapFactory.Options options = new BitmapFactory.Options();
                // A sample size of 2 halves each dimension on phones, e.g. a 180x180 thumb decodes
                // to 90x90.
                options.inSampleSize = EnvUtils.isTablet() ? 1 : 2;
                return BackgroundData.getThumb(s, options);
            } catch (IOException e) {
                e.printStackTrace();
            }
            return mStubBitmap;
        }
    };


    /**
     * Returns the destination path on success and null if the copy throws; an existing zip of that
     * name is overwritten.
     */
    public static String copyArchiveToCustomsDir(String pathToArchive, String name, boolean readonly) {
        String destdir = readonly ? StickmanApp.CUSTOM_BG_DIR_RO : StickmanApp.CUSTOM_BG_DIR;
        String pathToZip = new File(destdir, name + ".zip").getAbsolutePath();
        try {
            FileUtils.copyFile(pathToArchive, pathToZip, true);
            return pathToZip;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String wrapBitmapIntoArchive(
            @Nonnull Bitmap bitmap,
            @Nullable Bitmap bitmapThumb,
            String sceneTitle,
            boolean readonly,
            Bitmap.CompressFormat format)
            throws IOException
    {

        // A thumbnail is generated only when the caller passes none.
        if (bitmapThumb == null) {
            bitmapThumb = Bitmap.createBitmap(BackgroundUtils.THUMB_SIZE, BackgroundUtils.THUMB_SIZE, Bitmap.Config.ARGB_8888);
            bitmapThumb.eraseColor(0xFFFFFFFF);

            Matrix m = new Matrix();
            // Scaling by the shorter side makes that side exactly 90, e.g. 1080x1920 gives scale
            // 0.0833 and 90x160. The part past 90 pixels falls outside the canvas, so the top-left
            // square is kept.
            float scale = ((float) BackgroundUtils.THUMB_SIZE) / Math.min(bitmap.getWidth(), bitmap.getHeight());
            m.setScale(scale, scale);


            // fill the thumbnail
            Canvas c = new Canvas(bitmapThumb);
            c.drawBitmap(bitmap, m, null);
        }

        String destdir = readonly ? StickmanApp.CUSTOM_BG_DIR_RO : StickmanApp.CUSTOM_BG_DIR;

        File zipfile = new File(destdir, sceneTitle + ".zip");
        // The old archive is deleted first, so the new zip holds only the two entries written
        // below.
        if (zipfile.exists()) {
            zipfile.delete();
        }
        zipfile.createNewFile();


        try (ZipOutputStream os = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(zipfile)))) {
            // Quality 100 for PNG and 80 for the other formats; the same value is used for both
            // entries.
            int quality = format == Bitmap.CompressFormat.PNG ? 100 : 80;

            // БОЛЬШОЙ
            String filename = format == Bitmap.CompressFormat.PNG ? "bg.png" : "bg.jpg";
            os.putNextEntry(new ZipEntry(filename));
            bitmap.compress(format, quality, os);
            os.closeEntry();

            // Маленький
            os.putNextEntry(new ZipEntry("thumb.png"));
            // The thumb is compressed in the given format even though the entry name always ends
            // in .png.
            bitmapThumb.compress(format, quality, os);
            os.closeEntry();
        }
        // The returned key names the background by its title with the user-made prefix.
        return "usermade:" + sceneTitle;
    }

    public static class BgComparator implements Comparator<String> {

        @Override
        public int compare(String bg1, String bg2) {
            // Values range from 0 to 3, so the subtraction cannot overflow. The order is user-made
            // first, then embedded, then pack, then everything else.
            return val(bg1) - val(bg2);
        }

        private int val(String s) {
            final BackgroundData.BG_TYPE type = BackgroundData.getBgType(s);
            switch (type) {
                case BG_USER_MADE: return 0;
                case BG_EMBEDDED: return 1;
                case BG_PACK: return 2;
                default: return 3;
            }
        }
    }

    public static class BgMeta {
        /**
         * Both fields default to "", so fields missing from the JSON stay empty.
         */
        String name = "";
        public String author = "";

        public String toJson() {
            return GSON.instance.toJson(this);
        }

        public static BgMeta fromJson(String json) {
            try {
                // Any parse error gives an empty BgMeta instead of an exception.
                return GSON.instance.fromJson(json, BgMeta.class);
            } catch (Exception e) {
                e.printStackTrace();
                return new BgMeta();
            }
        }
    }

    public static BgMeta getMeta(String bgstring) {
        // Returns null for non-pack keys, a missing zip, a missing or empty bgmeta.txt, or any
        // exception.
        if (BackgroundData.getBgType(bgstring) != BackgroundData.BG_TYPE.BG_PACK) {
            return null;
        }
        try {
            File file = new File(BackgroundData.pathToExternalPackZip(bgstring));
            if (!file.exists()) {
                return null;
            }
            String text = null;
            if (ZipUtils.hasFile(file.getAbsolutePath(), "bgmeta.txt")) {
                text = (String) ZipUtils.fromZip(file, "bgmeta.txt", (is) -> {
                    try {
                        return IOUtils.toString(is);
                    } catch (IOException e) {
                        e.printStackTrace();
                    } finally {
                        // The entry stream is closed here whether or not reading succeeds.
                        IOUtils.closeQuietly(is);
                    }
                    return "";
                });
            }
            // The emptiness check keeps an empty or absent text from reaching the JSON parser.
            return !TextUtils.isEmpty(text) ? BgMeta.fromJson(text) : null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static boolean isCached(String pack) {
        // Only the read-only directory is checked; a copy in the writable directory is not
        // counted.
        return new File(StickmanApp.CUSTOM_BG_DIR_RO, pack + ".zip").exists();
    }
}
