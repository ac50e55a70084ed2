/*
 * Declares the archive side of the item editor: pictures move between an item archive and the
 * shared scene through loadAssets and saveAssets, and backgrounds move between a SaveTools.Bg and
 * a file. saveAssets writes into a stream the caller owns and returns text instead of writing
 * assets.xml itself.
 */
package ru.prinoto.stickman.editor2.skeleton;

import io.reactivex.Scheduler;

import java.io.File;
import java.io.IOException;
import java.util.zip.ZipOutputStream;

import javax.annotation.Nonnull;

import ru.prinoto.stickman.editor2.data.SaveItemConfig;
import ru.prinoto.stickman.editor2.fingerpaint.SaveTools;
import ru.prinoto.stickman.editor2.skeleton.model.UnitDrawingScene;

/**
 * Reads and writes the pictures of an item archive and the drawn backgrounds.
 */
public interface IAssetsRepository {

    /**
     * Stores the pictures of the archive src and binds the scene's edges to them.
     */
    void loadAssets(@Nonnull File src, @Nonnull UnitDrawingScene scene, boolean withSVG) throws Exception;

    /**
     * Writes the pictures of the scene's edges into the archive and returns its assets.xml text.
     */
    String saveAssets(@Nonnull UnitDrawingScene scene, @Nonnull SaveItemConfig saveItemConfig,
                      @Nonnull ZipOutputStream zipOutputStream) throws Exception;

    /**
     * Unlike the other methods here, saveBackground declares only IOException, while
     * loadBackground and the two asset methods may throw any Exception.
     */
    void saveBackground(@Nonnull SaveTools.Bg bg, @Nonnull File dst) throws IOException;

    SaveTools.Bg loadBackground(@Nonnull File src) throws Exception;

    /**
     * The scheduler that items are loaded on.
     */
    Scheduler ioScheduler();
}
