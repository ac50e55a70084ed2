/*
 * Builds a deferred Single that fetches an item's thumbnail and saves it as a PNG file, then emits
 * that file. Nothing runs until subscription, and the work runs on whichever scheduler the
 * subscriber chooses.
 */
package ru.prinoto.stickman.features.share;

import android.graphics.Bitmap;

import io.reactivex.Single;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import javax.annotation.Nonnull;

import ru.prinoto.stickman.StickmanApp;
import ru.prinoto.stickman.images.glide.items.ItemDataFetcher;
import ru.prinoto.stickman.units.manifest.Item;

/**
 * Writes an item's thumbnail as a PNG into the shared files folder, ready to be sent.
 */
public class ItemThumb {

    /**
     * The file is written when the Single is subscribed; it is named after the item's system name.
     */
    public Single<File> generate(@Nonnull Item item) {
        return Single.fromCallable(() -> {
            Bitmap thumb = ItemDataFetcher.getThumb(item);
            // FileOutputStream truncates an existing file, so sharing the same item again
            // overwrites the earlier PNG.
            File file = new File(StickmanApp.DIR_TO_SHARE, item.mSystemName + ".png");
            try (OutputStream os = new FileOutputStream(file)) {
                // PNG is lossless, so the quality argument has no effect; try-with-resources
                // closes the stream even if compress throws, and any exception fails the Single.
                thumb.compress(Bitmap.CompressFormat.PNG, 100, os);
            }
            return file;
        });
    }
}
