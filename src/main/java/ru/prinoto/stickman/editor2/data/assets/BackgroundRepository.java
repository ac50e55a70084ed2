/*
 * Writes a background to a zip file and reads it back as a SaveTools.Bg whose commands refer to
 * bitmaps in SvgBitmapsRepository. Saving writes thumb.png, then bg.png if there is a bitmap, then
 * one PNG per cached bitmap command under svg_embedded/, and bg.svg holding the commands. Loading
 * prefers bg.svg and moves the bitmaps embedded in it into the SVG repository. Otherwise it takes
 * bg.jpg or bg.png and wraps it as a single cached bitmap command. Loading reads neither thumb.png
 * nor the svg_embedded entries.
 */
package ru.prinoto.stickman.editor2.data.assets;

import android.graphics.Bitmap;

import com.caverock.androidsvg.SVGHelper;
import com.google.common.base.Preconditions;
import com.google.common.collect.Iterables;
import com.lansatro.commons.utils.Formats;
import com.lansatro.commons.utils.ZipUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import ru.prinoto.stickman.editor2.fingerpaint.SVGSerializer;
import ru.prinoto.stickman.editor2.fingerpaint.SaveTools;
import ru.prinoto.stickman.editor2.fingerpaint.commands.CachedBitmapCommand;
import ru.prinoto.stickman.editor2.fingerpaint.commands.CommandsQueue;

public class BackgroundRepository {

    private static final String TAG = "BackgroundRepository";

    @Nullable
    private SvgBitmapsRepository mSVGRepo;

    BackgroundRepository(@Nullable SvgBitmapsRepository svgRepo) {
        mSVGRepo = svgRepo;
    }

    /**
     * Write everything about bg into File
     */
    void saveBackground(@Nonnull SaveTools.Bg bg, @Nonnull File dst) throws IOException {
        // Deleting and recreating leaves an empty file for the zip stream to fill.
        if (dst.exists()) {
            dst.delete();
        }
        dst.createNewFile();
        // Try-with-resources closes the ZipOutputStream, which writes the zip's central directory
        // and closes the file.
        try(ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(dst))) {
            ZipEntry e = new ZipEntry("thumb.png");
            zos.putNextEntry(e);
            // compress streams PNG data straight into the open entry, and closeEntry finishes it
            // before the next entry starts.
            bg.mThumb.compress(Bitmap.CompressFormat.PNG, 100, zos);
            zos.closeEntry();

            if (bg.mBitmap != null) {
                e = new ZipEntry("bg.png");
                zos.putNextEntry(e);
                bg.mBitmap.compress(Bitmap.CompressFormat.PNG, 100, zos);
                zos.closeEntry();
            }

            if (bg.mCommands != null) {
                // Only cached commands get a PNG, fetched from the SVG repository by mStoredId;
                // for example, an id "abc" is written to svg_embedded/abc.png.
                for (CachedBitmapCommand cmd : Iterables.filter(bg.mCommands.list(), CachedBitmapCommand.class)) {
                    Bitmap bm = mSVGRepo.loadEmbeddedBitmap(cmd.mStoredId);
                    e = new ZipEntry(makeSvgBitmapFilename(cmd.mStoredId));
                    zos.putNextEntry(e);
                    bm.compress(Bitmap.CompressFormat.PNG, 100, zos);
                    zos.closeEntry();
                }

                e = new ZipEntry("bg.svg");
                zos.putNextEntry(e);
                // bg.svg is written after the bitmap entries and holds the commands themselves,
                // with cached ones still referring to their ids.
                SVGSerializer.save(bg.mCommands, zos);
                zos.closeEntry();
            }
        }
    }

    private String makeSvgBitmapFilename(String identifier) {
        return "svg_embedded/" + identifier + ".png";
    }

    /**
     * Read the background in the form it was saved
     * @param src src file
     * @return return read Bg object
     */
    SaveTools.Bg loadBackground(@Nonnull File src) throws Exception {
        SaveTools.Bg bg = new SaveTools.Bg();

        if (ZipUtils.hasFile(src.getAbsolutePath(), "bg.svg")) {
            // Reads the SVG text as UTF-8 and then turns its non-trivial bitmap commands into
            // cached ones stored in the repository.
            CommandsQueue svg = SVGHelper.readCommandsFromString(ZipUtils.fetchFileAsByteArray(src.getAbsolutePath(), "bg.svg").toString(Formats.UTF_8));
            bg.mCommands = BmCommandsConverters.storeEmbeddedBitmapsOf(svg, mSVGRepo);
        } else {
            Bitmap bm = null;
            // When both images exist, bg.jpg wins over bg.png.
            if (ZipUtils.hasFile(src.getAbsolutePath(), "bg.jpg")) {
                bm = ZipUtils.getBitmap(src, "bg.jpg");
            } else if (ZipUtils.hasFile(src.getAbsolutePath(), "bg.png")) {
                bm = ZipUtils.getBitmap(src, "bg.png");
            }
            // Throws NullPointerException when the zip has neither bg.svg nor one of the two
            // images.
            Preconditions.checkNotNull(bm);
            bg.mCommands = new CommandsQueue(BmCommandsConverters.store(bm, mSVGRepo));
        }
        return bg;
    }

}
