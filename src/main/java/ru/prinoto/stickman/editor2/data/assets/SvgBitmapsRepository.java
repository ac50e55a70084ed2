/*
 * Stores bitmaps as PNG bytes in the svg_embedded table and reads them back by a string id. Each
 * instance opens its own database through BonesDatabase.build and reaches the table only through
 * svgDao. Writes compress a Bitmap to PNG before the insert or update. Reads either decode the
 * full bitmap or only its width and height. An id comes from the caller or from generateId, and
 * storeEmbeddedBitmap(Bitmap) returns the id it used so the caller can load the bitmap later.
 */
package ru.prinoto.stickman.editor2.data.assets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.util.Locale;

import javax.annotation.Nonnull;

import ru.prinoto.stickman.editor2.data.db.BonesDatabase;
import ru.prinoto.stickman.editor2.data.db.SvgBitmapDTO;
import ru.prinoto.stickman.editor2.data.db.SvgDAO;

public class SvgBitmapsRepository {

    private static final String TAG = "SvgBitmapsRepository";

    private BonesDatabase mBonesDatabase;

    public SvgBitmapsRepository(Context ctx) {
        mBonesDatabase = BonesDatabase.build(ctx);
    }

    /**
     * Loads the row for dbId and decodes all of its stored PNG bytes into a new Bitmap.
     */
    public Bitmap loadEmbeddedBitmap(@Nonnull String dbId) {
        return toBitmap(dao().load(dbId).bitmap);
    }

    /**
     * Returns {width, height} read from the stored PNG without decoding its pixels.
     */
    public int[] loadEmbeddedBitmapBounds(@Nonnull String dbId) {
        return bounds(dao().load(dbId).bitmap);
    }

    public void storeEmbeddedBitmap(@Nonnull Bitmap bm, @Nonnull String strId) {
        SvgBitmapDTO dto = new SvgBitmapDTO();
        dto.bitmap = toBytes(bm);
        dto.storedBmId = strId;
        dao().insert(dto);
    }

    /**
     * Stores under an id from generateId and returns that id, since the caller has no other way to
     * learn it.
     */
    public String storeEmbeddedBitmap(@Nonnull Bitmap bm) {
        SvgBitmapDTO dto = new SvgBitmapDTO();
        dto.bitmap = toBytes(bm);
        dto.storedBmId = generateId(bm);
        dao().insert(dto);
        return dto.storedBmId;
    }

    /**
     * Joins the size and the current time in milliseconds. For example, a 200x100 bitmap at millis
     * 123456 gives "svg_bm_200x100_123456".
     */
    public static String generateId(@Nonnull Bitmap bitmap) {
        return String.format(Locale.getDefault(), "svg_bm_%dx%d_%d", bitmap.getWidth(), bitmap.getHeight(), System.currentTimeMillis());
    }

    /**
     * Replaces the stored bytes of the row with id strId with the new PNG encoding.
     */
    public void updateEmbeddedBitmap(@Nonnull Bitmap bm, @Nonnull String strId) {
        dao().update(strId, toBytes(bm));
    }

    public String[] allIds() {
        return mBonesDatabase.svgDao().allIds();
    }

    private SvgDAO dao() {
        return mBonesDatabase.svgDao();
    }

    private static Bitmap toBitmap(@Nonnull byte[] ba) {
        return BitmapFactory.decodeByteArray(ba, 0, ba.length);
    }

    /**
     * With inJustDecodeBounds set, the decode call allocates no pixels and only fills outWidth and
     * outHeight. The platform reports -1 for both when the bytes can't be decoded.
     */
    private static int[] bounds(@Nonnull byte[] ba) {
        int[] a = new int[2];
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(ba, 0, ba.length, opts);
        a[0] = opts.outWidth;
        a[1] = opts.outHeight;
        return a;
    }

    /**
     * PNG is lossless and the platform ignores the quality value 100 for it, so a bitmap read back
     * from toBytes keeps the same pixels.
     */
    private static byte[] toBytes(@Nonnull Bitmap bitmap) {
        ByteArrayOutputStream bas = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, bas);
        return bas.toByteArray();
    }

    public void clear() {
        dao().clear();
    }

    public long count() {
        return dao().count();
    }
}
