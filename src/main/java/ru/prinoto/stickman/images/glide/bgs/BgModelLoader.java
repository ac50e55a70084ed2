/*
 * Routes Glide string models that start with "bg:" to BgDataFetcher, one fetcher per request.
 */
package ru.prinoto.stickman.images.glide.bgs;

import android.graphics.Bitmap;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.signature.ObjectKey;

import javax.annotation.Nullable;

public class BgModelLoader implements ModelLoader<String, Bitmap> {

    public static final String DATA_URI_PREFIX = "bg:";

    @Nullable
    @Override
    public LoadData<Bitmap> buildLoadData(@NonNull String model, int width, int height, @NonNull Options options) {
        // The full model string is the cache key, so equal strings share a cached result; the
        // requested width, height and options are ignored.
        return new LoadData<>(new ObjectKey(model), new BgDataFetcher(model));
    }

    @Override
    public boolean handles(@NonNull String model) {
        return model.startsWith(DATA_URI_PREFIX);
    }
}
