/*
 * Hands every string model beginning with "pack:" to a new PackDataFetcher.
 */
package ru.prinoto.stickman.images.glide.packs;

import android.graphics.Bitmap;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.signature.ObjectKey;

import javax.annotation.Nullable;

public class PackModelLoader implements ModelLoader<String, Bitmap> {

    public static final String DATA_URI_PREFIX = "pack:";

    @Nullable
    @Override
    public LoadData<Bitmap> buildLoadData(@NonNull String model, int width, int height, @NonNull Options options) {
        // The whole model string is the cache key, so each pack name is cached once regardless of
        // the requested width, height or options.
        return new LoadData<>(new ObjectKey(model), new PackDataFetcher(model));
    }

    @Override
    public boolean handles(@NonNull String model) {
        return model.startsWith(DATA_URI_PREFIX);
    }
}
