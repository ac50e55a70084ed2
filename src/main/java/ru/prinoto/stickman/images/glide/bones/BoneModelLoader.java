/*
 * Glide first asks handles whether a string is a bone model, then calls buildLoadData to get a
 * BoneDataFetcher for it.
 */
package ru.prinoto.stickman.images.glide.bones;

import android.graphics.Bitmap;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.signature.ObjectKey;

import javax.annotation.Nullable;

/**
 * Routes the items editor's bone picture thumbnails to BoneDataFetcher: "bonethumb:ID" for a
 * picture, "bonestate:ID+STATE" for one state of it. The full model string is the cache key.
 */
public class BoneModelLoader implements ModelLoader<String, Bitmap> {

    static final String DATA_URI_PREFIX_THUMB = "bonethumb:";
    static final String DATA_URI_PREFIX_STATE = "bonestate:";

    @Nullable
    @Override
    public LoadData<Bitmap> buildLoadData(@NonNull String model, int width, int height, @NonNull Options options) {
        // The requested width and height are ignored: the fetcher always reads the stored
        // thumbnail, and the key does not depend on size.
        return new LoadData<>(new ObjectKey(model), new BoneDataFetcher(model));
    }

    @Override
    public boolean handles(@NonNull String model) {
        return model.startsWith(DATA_URI_PREFIX_THUMB) || model.startsWith(DATA_URI_PREFIX_STATE);
    }
}
