/*
 * Creates a new SavedModelLoader on each build call; the loaders hold nothing to release, so
 * teardown is left empty.
 */
package ru.prinoto.stickman.images.glide.saved;

import android.graphics.Bitmap;

import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;

public class SavedModelLoaderFactory implements ModelLoaderFactory<String, Bitmap> {

    @Override
    public ModelLoader<String, Bitmap> build(MultiModelLoaderFactory multiFactory) {
        return new SavedModelLoader();
    }

    @Override
    public void teardown() {

    }
}
