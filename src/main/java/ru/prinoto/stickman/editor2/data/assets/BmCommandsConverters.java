/*
 * Rewrites command queues between bitmap commands that hold a Bitmap and cached commands that name
 * one in SvgBitmapsRepository. Each converter builds a new queue that keeps the order of the
 * source. Other commands are added as the same instances. Moving to the cached form drops trivial
 * bitmap commands and takes the id from SvgBitmapsRepository.generateId. convertToStoredBitmaps
 * hands the bitmaps back to its caller without writing them, while storeEmbeddedBitmapsOf and
 * store write them into the repository. Converting back loads each bitmap by id.
 */
package ru.prinoto.stickman.editor2.data.assets;

import android.graphics.Bitmap;
import android.util.Pair;

import com.google.common.collect.FluentIterable;

import java.util.LinkedList;
import java.util.List;

import javax.annotation.Nonnull;

import ru.prinoto.stickman.editor2.fingerpaint.commands.BitmapCommand;
import ru.prinoto.stickman.editor2.fingerpaint.commands.CachedBitmapCommand;
import ru.prinoto.stickman.editor2.fingerpaint.commands.CommandsQueue;
import ru.prinoto.stickman.editor2.fingerpaint.commands.ICommand;
import ru.prinoto.stickman.editor2.fingerpaint.model.PictureFrame;

/**
 * Conversions between commands holding a bitmap ({@link BitmapCommand}) and commands
 * referring to a stored bitmap by identifier ({@link CachedBitmapCommand}).
 */
public class BmCommandsConverters {
    private static final String TAG = "LegacyConverters";

    /**
     * Requires a non-null mCommands; returns true as soon as any command is a cached bitmap
     * command.
     */
    static boolean hasStoredBitmapCommands(@Nonnull PictureFrame pictureFrame) {
        return FluentIterable.from(pictureFrame.mCommands.list())
                .anyMatch(iCommand -> iCommand instanceof CachedBitmapCommand);
    }

    static boolean hasEmbeddedBitmapCommands(@Nonnull PictureFrame pictureFrame) {
        return FluentIterable.from(pictureFrame.mCommands.list())
                .anyMatch(iCommand -> iCommand instanceof BitmapCommand);
    }

    /**
     * Replaces the frame's queue with the converted copy, mutating the frame.
     */
    static void convertToEmbeddedBitmaps(@Nonnull PictureFrame frame,
                                         @Nonnull SvgBitmapsRepository svgRepo) {
        frame.mCommands = convertToEmbeddedBitmaps(frame.mCommands, svgRepo);
    }

    public static CommandsQueue convertToEmbeddedBitmaps(@Nonnull CommandsQueue commands,
                                                   @Nonnull SvgBitmapsRepository svgRepo) {
        // Cached commands become bitmap commands carrying the same transform; all others are kept
        // as the same instances.
        CommandsQueue newCommands = new CommandsQueue();
        for (ICommand cmd : commands.list()) {
            if (cmd instanceof CachedBitmapCommand) {
                newCommands.add(convertToEmbedded((CachedBitmapCommand) cmd, svgRepo));
            } else {
                newCommands.add(cmd);
            }
        }
        return newCommands;
    }

    /**
     * Replaces the non-trivial bitmap commands of the frame with cached ones; trivial ones are dropped
     * @param frame
     * @return the bitmaps of the replaced commands with their identifiers
     */
    static List<SaveAssetsRepositoryImpl.NamedSvgBitmap> convertToStoredBitmaps(@Nonnull PictureFrame frame) {
        // The frame's queue is replaced, but nothing goes into the repository here; the caller
        // gets each new id paired with its Bitmap so it can write them itself.
        List<SaveAssetsRepositoryImpl.NamedSvgBitmap> storedBitmaps = new LinkedList<>();
        CommandsQueue newCommands = new CommandsQueue();
        for (ICommand cmd : frame.mCommands.list()) {
            if (cmd instanceof BitmapCommand) {
                BitmapCommand bm = (BitmapCommand) cmd;
                if (bm.isTrivial()) {
                    continue;
                }
                Pair<CachedBitmapCommand, Bitmap> p = convertToStored(bm);
                newCommands.add(p.first);
                storedBitmaps.add(new SaveAssetsRepositoryImpl.NamedSvgBitmap(p.first.mStoredId, p.second));
            } else {
                newCommands.add(cmd);
            }
        }
        frame.mCommands = newCommands;
        return storedBitmaps;
    }

    private static Pair<CachedBitmapCommand, Bitmap> convertToStored(@Nonnull BitmapCommand cmd) {

        // The id comes only from the bitmap, and the transform is copied, so placement survives
        // the change of form.
        String id = SvgBitmapsRepository.generateId(cmd.mBitmap);
        CachedBitmapCommand newCmd = new CachedBitmapCommand(id);
        newCmd.mTransform.set(cmd.mTransform);

        return new Pair<>(newCmd, cmd.mBitmap);
    }

    /**
     * Stores the bitmaps of non-trivial bitmap commands in the repository and replaces those
     * commands with cached ones; trivial ones are dropped
     * @param commandsQueue
     */
    public static CommandsQueue storeEmbeddedBitmapsOf(@Nonnull CommandsQueue commandsQueue, @Nonnull SvgBitmapsRepository svgRepo) {
        // Unlike convertToStoredBitmaps, this writes each bitmap into svgRepo at once and leaves
        // the source queue untouched.
        CommandsQueue newQueue = new CommandsQueue();
        for (ICommand command: commandsQueue.list()) {
            if (command instanceof BitmapCommand) {
                BitmapCommand bmCmd = (BitmapCommand) command;
                if (!bmCmd.isTrivial()) {
                    // As in convertToStored, the transform of the original command is carried
                    // over here.
                    CachedBitmapCommand cached = store(bmCmd.mBitmap, svgRepo);
                    cached.mTransform.set(bmCmd.mTransform);
                    newQueue.add(cached);
                }
            } else {
                newQueue.add(command);
            }
        }
        return newQueue;
    }

    /**
     * The returned command has a default transform; callers that need placement copy it
     * themselves, as storeEmbeddedBitmapsOf does.
     */
    public static CachedBitmapCommand store(@Nonnull Bitmap bitmap,
                                            @Nonnull SvgBitmapsRepository svgRepo) {
        String id = SvgBitmapsRepository.generateId(bitmap);
        svgRepo.storeEmbeddedBitmap(bitmap, id);
        return new CachedBitmapCommand(id);
    }

    private static BitmapCommand convertToEmbedded(@Nonnull CachedBitmapCommand cmd,
                                                   @Nonnull SvgBitmapsRepository svgRepo) {
        // Loads the bitmap by stored id and copies the cached command's transform onto the new
        // bitmap command.
        Bitmap bm = svgRepo.loadEmbeddedBitmap(cmd.mStoredId);
        BitmapCommand bm2 = new BitmapCommand(bm);
        bm2.mTransform.set(cmd.mTransform);
        return bm2;
    }
}
