/*
 * Sized loading works in two passes: it first reads only the bounds, then picks a power-of-two
 * sample size and decodes, and finally scales down exactly. The sized loaders open the stream
 * twice because the bounds pass uses it up. StaticContextHolder.mCtx supplies the content
 * resolver, the assets, and the cache and debug folders.
 */
package com.lansatro.commons.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.IntBuffer;

/**
 * Loading pictures at a size that fits memory, comparing and saving bitmaps, and a shared 1x1
 * transparent bitmap that stands in for a missing picture.
 */
public class BitmapUtils {

    /**
     * One shared instance, so a caller that draws on it or recycles it changes it for every other
     * user.
     */
    public static final Bitmap pixel = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);

    /**
     * Decodes the picture no larger than needed to cover width x height (halving while both sides
     * stay at least that big), then scales it down to fit inside width x height.
     *
     * @param config pixel format, or null for the default
     */
    public static Bitmap getReasonableBitmap(Uri uri, int width, int height, Bitmap.Config config) throws IOException {
        Context ctx = StaticContextHolder.mCtx;
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        // With inJustDecodeBounds set, the decode returns no bitmap and only fills outWidth and
        // outHeight. The real decode therefore has to open the stream again.
        bounds.inJustDecodeBounds = true;
        try (InputStream in = ctx.getContentResolver().openInputStream(uri)) {
            BitmapFactory.decodeStream(in, null, bounds);
        }
        BitmapFactory.Options options = sampled(bounds, width, height, config);
        try (InputStream in = ctx.getContentResolver().openInputStream(uri)) {
            // fitInside is still needed, because sampling only halves and can leave the picture up
            // to twice the target size.
            return fitInside(decode(in, options), width, height);
        }
    }

    /**
     * As getReasonableBitmap, for a picture in the app's assets.
     */
    public static Bitmap getReasonableBitmapFromAssets(String assetPath, int width, int height, Bitmap.Config config) throws IOException {
        Context ctx = StaticContextHolder.mCtx;
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        try (InputStream in = ctx.getAssets().open(assetPath)) {
            BitmapFactory.decodeStream(in, null, bounds);
        }
        BitmapFactory.Options options = sampled(bounds, width, height, config);
        try (InputStream in = ctx.getAssets().open(assetPath)) {
            return fitInside(decode(in, options), width, height);
        }
    }

    /**
     * Decodes the picture at its full size.
     */
    public static Bitmap getBitmapNoChecks(Uri uri, Bitmap.Config config) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Unlike the sized loaders, this method neither samples nor scales, so a large picture is
        // decoded at its full pixel count.
        options.inPreferredConfig = config;
        try (InputStream in = StaticContextHolder.mCtx.getContentResolver().openInputStream(uri)) {
            return decode(in, options);
        }
    }

    /**
     * Scales the bitmap down, keeping its proportions, so that it has at most maxPixels pixels.
     * A bitmap already small enough comes back as it is.
     */
    public static Bitmap resizeToPixels(Bitmap bitmap, long maxPixels) {
        // The product is taken as a long so that large sizes do not overflow int.
        long pixels = (long) bitmap.getWidth() * bitmap.getHeight();
        if (pixels <= maxPixels) {
            return bitmap;
        }
        // The square root is used because scaling both sides by k scales the pixel count by k
        // squared. For example, 4000x3000 (12,000,000 pixels) with a limit of 3,000,000 gives k =
        // 0.5 and a 2000x1500 bitmap.
        double k = Math.sqrt((double) maxPixels / pixels);
        // Truncation keeps the result at or under the limit, except where the minimum of 1 raises
        // a side.
        int w = Math.max(1, (int) (bitmap.getWidth() * k));
        int h = Math.max(1, (int) (bitmap.getHeight() * k));
        return Bitmap.createScaledBitmap(bitmap, w, h, true);
    }

    /**
     * True when both are null, or both have the same size, format and pixels.
     */
    public static boolean same(Bitmap a, Bitmap b) {
        if (a == null || b == null) {
            // Here at least one of them is null, so this is true only when both are.
            return a == b;
        }
        return a.sameAs(b);
    }

    /**
     * A hash of the size and pixels; 0 for null.
     */
    public static int checksum(Bitmap bitmap) {
        if (bitmap == null) {
            return 0;
        }
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        // Mixing in the size makes bitmaps with the same pixel values but a different shape, such
        // as 2x3 and 3x2, usually hash differently.
        return 31 * (31 * bitmap.getWidth() + bitmap.getHeight()) + IntBuffer.wrap(pixels).hashCode();
    }

    /**
     * Saves the bitmap as a PNG in the cache folder under the given name.
     *
     * @return the path of the file
     */
    public static String tempSave(Bitmap bitmap, String name) throws IOException {
        // A file with the same name is overwritten.
        File file = new File(StaticContextHolder.mCtx.getCacheDir(), name + ".png");
        try (OutputStream out = new FileOutputStream(file)) {
            // Quality 100 is ignored for PNG, which is lossless.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getAbsolutePath();
    }

    /**
     * Saves the bitmap as a JPEG under the given name in the debug folder, where debugFrom reads.
     */
    public static void debugSaveJpg(Bitmap bitmap, String name) {
        try (OutputStream out = new FileOutputStream(new File(debugDir(), name))) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            // A failed write is only printed; the caller is not told.
            e.printStackTrace();
        }
    }

    /**
     * @return the picture of that name in the debug folder, or null
     */
    public static Bitmap debugFrom(String name) {
        // decodeFile returns null when the file is missing or cannot be decoded.
        return BitmapFactory.decodeFile(new File(debugDir(), name).getAbsolutePath());
    }

    /**
     * The app's external files folder, which a developer can reach over USB.
     */
    private static File debugDir() {
        return StaticContextHolder.mCtx.getExternalFilesDir(null);
    }

    private static BitmapFactory.Options sampled(BitmapFactory.Options bounds, int width, int height, Bitmap.Config config) {
        int sample = 1;
        // Doubles the sample size while one more halving would still leave both sides at least the
        // target. For a 4000x3000 picture and a 1000x1000 target: the sample becomes 2, stops at 2
        // because 3000/4 = 750 is below 1000, and the decode gives 2000x1500.
        while (bounds.outWidth / (sample * 2) >= width && bounds.outHeight / (sample * 2) >= height) {
            sample *= 2;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        if (config != null) {
            options.inPreferredConfig = config;
        }
        return options;
    }

    private static Bitmap decode(InputStream in, BitmapFactory.Options options) throws IOException {
        Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
        // decodeStream returns null for data it cannot read. Turning that into an IOException lets
        // callers handle it like any read failure.
        if (bitmap == null) {
            throw new IOException("Cannot decode the picture");
        }
        return bitmap;
    }

    private static Bitmap fitInside(Bitmap bitmap, int width, int height) {
        // The smaller ratio keeps the whole picture inside the box. For example, 2000x1500 into
        // 1000x1000 gives min(0.5, 0.667) = 0.5, which makes it 1000x750.
        float k = Math.min((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
        // Never scales up; a picture that already fits is returned as it is.
        if (k >= 1f) {
            return bitmap;
        }
        int w = Math.max(1, Math.round(bitmap.getWidth() * k));
        int h = Math.max(1, Math.round(bitmap.getHeight() * k));
        return Bitmap.createScaledBitmap(bitmap, w, h, true);
    }
}
