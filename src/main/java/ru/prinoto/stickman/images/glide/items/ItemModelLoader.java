/*
 * Routes string models beginning with "item:" or "fitem:" to ItemDataFetcher, which chooses the
 * lookup by the same two prefixes.
 */
package ru.prinoto.stickman.images.glide.items;

import android.graphics.Bitmap;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.signature.ObjectKey;

import javax.annotation.Nullable;

public class ItemModelLoader implements ModelLoader<String, Bitmap> {

    public static final String DATA_URI_PREFIX_BY_NAME = "item:";
    public static final String DATA_URI_PREFIX_BY_FILE = "fitem:";

    @Nullable
    @Override
    public LoadData<Bitmap> buildLoadData(@NonNull String model, int width, int height, @NonNull Options options) {
        // Keyed on the whole model string, so "item:x" and "fitem:x" are cached apart; size and
        // options play no part.
        return new LoadData<>(new ObjectKey(model), new ItemDataFetcher(model));
    }

    @Override
    public boolean handles(@NonNull String model) {
        return model.startsWith(DATA_URI_PREFIX_BY_NAME) || model.startsWith(DATA_URI_PREFIX_BY_FILE);
    }
}
