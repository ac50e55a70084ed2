/*
 * Plugs the app's own image sources into Glide. Glide calls registerComponents once at startup.
 * Each factory added there builds a loader that claims String models with its own prefix and
 * decodes them straight into a Bitmap, with no stream in between. The prefixes do not overlap, so
 * at most one of these loaders accepts any given string.
 */
package ru.prinoto.stickman.images.glide;

import android.content.Context;
import android.graphics.Bitmap;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Registry;
import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.module.AppGlideModule;

import ru.prinoto.stickman.images.glide.bgs.BgModelLoaderFactory;
import ru.prinoto.stickman.images.glide.bones.BoneModelLoaderFactory;
import ru.prinoto.stickman.images.glide.items.ItemModelLoaderFactory;
import ru.prinoto.stickman.images.glide.packs.PackModelLoaderFactory;
import ru.prinoto.stickman.images.glide.saved.SavedModelLoaderFactory;

/**
 * The app's Glide module: registers the loaders for the "saved:"/"autosaved:", "bg:",
 * "item:"/"fitem:", "pack:" and "bonethumb:"/"bonestate:" String models, which decode straight to
 * Bitmaps.
 */
@GlideModule
public class StickmanGlideModule extends AppGlideModule {

    @Override
    public void registerComponents(@NonNull Context context, @NonNull Glide glide, @NonNull Registry registry) {
        // Prepended, so these prefixed Strings reach the app's loaders before Glide's own String
        // (URI, file path) loaders.
        registry.prepend(String.class, Bitmap.class, new SavedModelLoaderFactory());
        // Each prepend goes in front of the earlier ones, so the bone loader, added last, is asked
        // first; with disjoint prefixes this order never changes which loader answers.
        registry.prepend(String.class, Bitmap.class, new BgModelLoaderFactory());
        registry.prepend(String.class, Bitmap.class, new ItemModelLoaderFactory());
        registry.prepend(String.class, Bitmap.class, new PackModelLoaderFactory());
        registry.prepend(String.class, Bitmap.class, new BoneModelLoaderFactory());
    }
}
