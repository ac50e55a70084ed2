/*
 * Builds a new PackModelLoader whenever Glide asks for one; the loaders keep no resources, so
 * teardown does nothing.
 */
package ru.prinoto.stickman.images.glide.packs;

import android.graphics.Bitmap;

import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;

public class PackModelLoaderFactory implements ModelLoaderFactory<String, Bitmap> {

    @Override
    public ModelLoader<String, Bitmap> build(MultiModelLoaderFactory multiFactory) {
        return new PackModelLoader();
    }

    @Override
    public void teardown() {

    }

}
