/*
 * Supplies Glide with a fresh ItemModelLoader per build call; nothing is shared between loaders,
 * so teardown is empty.
 */
package ru.prinoto.stickman.images.glide.items;

import android.graphics.Bitmap;

import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;

public class ItemModelLoaderFactory implements ModelLoaderFactory<String, Bitmap> {

    @Override
    public ModelLoader<String, Bitmap> build(MultiModelLoaderFactory multiFactory) {
        return new ItemModelLoader();
    }

    @Override
    public void teardown() {

    }
}
