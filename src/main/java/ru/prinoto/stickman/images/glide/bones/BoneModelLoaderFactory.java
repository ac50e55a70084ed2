/*
 * Glide calls build to get the loader; BoneModelLoader keeps no state, so a fresh instance per
 * call shares nothing.
 */
package ru.prinoto.stickman.images.glide.bones;

import android.graphics.Bitmap;

import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;

/**
 * Registers BoneModelLoader with Glide; it holds no resources, so teardown does nothing.
 */
public class BoneModelLoaderFactory implements ModelLoaderFactory<String, Bitmap> {

    @Override
    public ModelLoader<String, Bitmap> build(MultiModelLoaderFactory multiFactory) {
        return new BoneModelLoader();
    }

    @Override
    public void teardown() {

    }
}
