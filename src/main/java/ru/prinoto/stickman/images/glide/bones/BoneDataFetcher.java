/*
 * Fetches bone thumbnails for Glide. It takes the picture id, and the state number when there is
 * one, from the model string, asks the scene's picture repository for the Bitmap, and passes the
 * Bitmap or the failure to Glide's callback.
 */
package ru.prinoto.stickman.images.glide.bones;

import android.graphics.Bitmap;

import androidx.annotation.NonNull;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.data.DataFetcher;

import ru.prinoto.stickman.editor2.skeleton.IBonePictureRepository;
import ru.prinoto.stickman.editor2.skeleton.model.UnitDrawingScene;

/**
 * Reads a bone picture's thumbnail, or the thumbnail of one of its states, from the items
 * editor's picture store.
 */
public class BoneDataFetcher implements DataFetcher<Bitmap> {

    private final String model;

    BoneDataFetcher(String model) {
        this.model = model;
    }

    @Override
    public void loadData(@NonNull Priority priority, @NonNull DataCallback<? super Bitmap> callback) {
        IBonePictureRepository repo = UnitDrawingScene.getInstance().bonePictureRepository();
        try {
            Bitmap r;
            // Any model that is not the state form is read as the thumb form;
            // BoneModelLoader.handles admits only these two prefixes.
            if (model.startsWith(BoneModelLoader.DATA_URI_PREFIX_STATE)) {
                // "bonestate:12+3" is state 3 of picture 12
                String[] parts = model.substring(BoneModelLoader.DATA_URI_PREFIX_STATE.length()).split("\\+");
                // A model with no "+" or with non-numeric parts throws here, and the catch below
                // turns that into a failed load.
                r = repo.loadThumb(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]));
            } else {
                r = repo.loadThumb(Integer.parseInt(model.substring(BoneModelLoader.DATA_URI_PREFIX_THUMB.length())));
            }
            callback.onDataReady(r);
        } catch (Exception e) {
            callback.onLoadFailed(e);
        }
    }

    /**
     * The load finishes in one synchronous call and keeps nothing open, so there is nothing to
     * release or interrupt.
     */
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
