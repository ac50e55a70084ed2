package ru.prinoto.stickman.images.glide.saved;

import android.content.Context;
import android.graphics.Bitmap;

import androidx.annotation.NonNull;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.data.DataFetcher;
import com.lansatro.commons.utils.ZipUtils;

import java.io.File;
import java.io.IOException;

import ru.prinoto.stickman.StickmanApp;

public class SavedDataFetcher implements DataFetcher<Bitmap> {

    private final String model;

    SavedDataFetcher(String model) {
        this.model = model;
    }

    @Override
    public void loadData(@NonNull Priority priority, @NonNull DataCallback<? super Bitmap> callback) {
        try {
            Bitmap r;

            String[] parts = model.split(":");
            // Compared without the colon because split drops it; anything after a second colon is
            // not used.
            if ("autosaved".equals(parts[0])) {
                r = ZipUtils.getBitmap(new File(StickmanApp.sInstance.getDir("autosaved", Context.MODE_PRIVATE), parts[1]).getAbsolutePath(), "thumb.png");
            } else {
                String name = model.split(":")[1];
                r = ZipUtils.getBitmap(new File(StickmanApp.getSaveArchiveName(name)).getAbsolutePath(), "thumb_big.png");
            }
            callback.onDataReady(r);
        } catch (IOException e) {
            e.printStackTrace();
            // An IOException still completes the request, with a blank 256x256 bitmap.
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
