/*
 * Loads item thumbnails for Glide from one of two model forms. "item:" followed by an item's full
 * name is looked up in the Manifest singleton and read through its items repository, while
 * "fitem:" followed by an archive path has that archive's "thumb.png" entry decoded. The result
 * goes to the callback synchronously, and an IOException is reported as a load failure.
 */
package ru.prinoto.stickman.images.glide.items;

import android.graphics.Bitmap;
import android.graphics.Color;

import androidx.annotation.NonNull;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.data.DataFetcher;
import com.lansatro.commons.utils.BitmapUtils;
import com.lansatro.commons.utils.ZipUtils;

import java.io.IOException;

import ru.prinoto.stickman.units.manifest.Item;
import ru.prinoto.stickman.units.manifest.Manifest;

public class ItemDataFetcher implements DataFetcher<Bitmap> {

    private static final int DEFAULT_THUMB_SIZE = 90;
    private static final Bitmap sDefThumb = Bitmap.createBitmap(DEFAULT_THUMB_SIZE, DEFAULT_THUMB_SIZE, Bitmap.Config.RGB_565);
    static {
        sDefThumb.eraseColor(Color.RED);
    }
    private final String model;

    ItemDataFetcher(String model) {
        this.model = model;
    }

    @Override
    public void loadData(Priority priority, DataCallback<? super Bitmap> callback) {
        Bitmap r = null;
        try {
            // "fitem:" does not start with "item:", so the order of the two checks does not
            // matter; a model matching neither leaves r null, which is passed on as is.
            if (model.startsWith(ItemModelLoader.DATA_URI_PREFIX_BY_NAME)) {
                r = byFullname(model.replace(ItemModelLoader.DATA_URI_PREFIX_BY_NAME, ""));
            } else if (model.startsWith(ItemModelLoader.DATA_URI_PREFIX_BY_FILE)) {
                r = fromFile(model.replace(ItemModelLoader.DATA_URI_PREFIX_BY_FILE, ""));
            }
            callback.onDataReady(r);
        } catch (IOException e) {
            e.printStackTrace();
            callback.onLoadFailed(e);
        }
    }

    @Override
    public void cleanup() {
    }

    @Override
    public void cancel() {
    }

    @NonNull
    @Override
    public Class<Bitmap> getDataClass() {
        return Bitmap.class;
    }

    @NonNull
    @Override
    public DataSource getDataSource() {
        return DataSource.LOCAL;
    }

    private Bitmap byFullname(String fullname) throws IOException {
        Item item = Manifest.getInstance().findItemByFullName(fullname);
        if (item == null) {
            // This exception is not an IOException, so loadData does not catch it and it leaves
            // that method instead of reaching the callback.
            throw new IllegalStateException();
        }
        return getThumb(item);
    }

    /**
     * Repository IOExceptions are caught here and replaced by BitmapUtils.pixel, so a failed
     * repository read does not reach onLoadFailed.
     */
    public static Bitmap getThumb(Item item) {
        try {
            return Manifest.getInstance().itemsRepository().getThumb(item);
        } catch (IOException e) {
            e.printStackTrace();
            return BitmapUtils.pixel;
        }
    }

    private static Bitmap fromFile(String file) throws IOException {
        return ZipUtils.getBitmap(file, "thumb.png");
    }
}
