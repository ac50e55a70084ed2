/*
 * Accepts models starting with "saved:" or "autosaved:" and passes them whole to SavedDataFetcher,
 * which tells them apart by the text before the first colon.
 */
package ru.prinoto.stickman.images.glide.saved;

import android.graphics.Bitmap;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.signature.ObjectKey;

import javax.annotation.Nullable;

public class SavedModelLoader implements ModelLoader<String, Bitmap> {

    private static final String DATA_URI_PREFIX_AUTO = "autosaved:";
    private static final String DATA_URI_PREFIX = "saved:";

    @Nullable
    @Override
    public LoadData<Bitmap> buildLoadData(@NonNull String model, int width, int height, @NonNull Options options) {
        // The full model string is the cache key; width, height and options are not used.
        return new LoadData<>(new ObjectKey(model), new SavedDataFetcher(model));
    }

    @Override
    public boolean handles(@NonNull String model) {
        return model.startsWith(DATA_URI_PREFIX) || model.startsWith(DATA_URI_PREFIX_AUTO);
    }
}
