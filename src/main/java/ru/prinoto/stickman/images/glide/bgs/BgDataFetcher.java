/*
 * Produces background thumbnails for Glide. The model string, minus its "bg:" prefix, is passed to
 * BackgroundData.getThumb, and the bitmap goes straight to the callback on the calling thread.
 * When making the thumbnail throws, a shared transparent placeholder is returned instead.
 */
package ru.prinoto.stickman.images.glide.bgs;

import android.graphics.Bitmap;
import android.graphics.Color;

import androidx.annotation.NonNull;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.data.DataFetcher;

import ru.prinoto.stickman.units.BackgroundData;

public class BgDataFetcher implements DataFetcher<Bitmap> {

    private static final int THUMB_SIZE = 90;
    private final String model;
    /**
     * Created once per class and returned for every failed load, so any change to it shows in all
     * of them.
     */
    private static Bitmap sStubBitmap = Bitmap.createBitmap(THUMB_SIZE, THUMB_SIZE, Bitmap.Config.ARGB_8888);
    static {
        sStubBitmap.eraseColor(Color.TRANSPARENT);
    }

    BgDataFetcher(String model) {
        this.model = model;
    }

    @Override
    public void loadData(@NonNull Priority priority, @NonNull DataCallback<? super Bitmap> callback) {
        // For "bg:night" the call is create("night").
        callback.onDataReady(create(model.replace(BgModelLoader.DATA_URI_PREFIX, "")));
    }

    @Override
    public void cleanup() {

    }

    @Override
    public void cancel() {

    }

    public static Bitmap create(String model) {
        try {
            return BackgroundData.getThumb(model, null);
        } catch (Exception e) {
            e.printStackTrace();
            return sStubBitmap;
        }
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
}
