/*
 * Fetches pack thumbnails for Glide from a "pack:" model. A name containing a dot is treated as an
 * external pack and resolved through ExternalPack's thumbnail path, and any other name is read
 * from the bundled assets. Any exception yields a blank bitmap instead of a failure.
 */
package ru.prinoto.stickman.images.glide.packs;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import androidx.annotation.NonNull;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.data.DataFetcher;
import com.lansatro.commons.utils.IOUtils;

import java.io.InputStream;

import ru.prinoto.stickman.ExternalPack;
import ru.prinoto.stickman.StickmanApp;

public class PackDataFetcher implements DataFetcher<Bitmap> {

    private final String model;

    PackDataFetcher(String model) {
        this.model = model;
    }

    @Override
    public void loadData(@NonNull Priority priority, @NonNull DataCallback<? super Bitmap> callback) {
        try {
            Bitmap backgroundBM;
            String name = model.replace(PackModelLoader.DATA_URI_PREFIX, "");
            // Example: "pack:forest" has no dot, so it opens "scenes/forest/thumb_hdpi.png" from
            // the app assets.
            if (name.contains(".")) {
                backgroundBM = BitmapFactory.decodeFile(ExternalPack.getPath(name, ExternalPack.ASSET.THUMB));
            } else {
                InputStream is = StickmanApp.sInstance.getAssets().open("scenes/" + name + "/thumb_hdpi.png");
                backgroundBM = BitmapFactory.decodeStream(is);
                IOUtils.closeQuietly(is);
            }
            callback.onDataReady(backgroundBM);
        } catch (Exception e) {
            e.printStackTrace();
            // A new 256x256 RGB_565 bitmap is made for each failure, so the request still
            // completes with data.
            callback.onDataReady(Bitmap.createBitmap(256, 256, Bitmap.Config.RGB_565));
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

}
