/*
 * Throttles autosaves of the current scene into a private app directory of .ati files. autosave
 * returns an empty Maybe while the scene has no edges or the scheduled time is still ahead.
 * Otherwise it deletes the oldest file once the count exceeds capacity, pushes the schedule three
 * minutes ahead, and returns a Maybe that writes the new file through CustomUnitIO only when
 * subscribed.
 */
package ru.prinoto.stickman.editor2.skeleton.model;

import android.content.Context;
import android.graphics.Bitmap;

import com.google.common.collect.Ordering;
import com.lansatro.commons.utils.StaticContextHolder;

import io.reactivex.Maybe;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import javax.annotation.Nonnull;

import ru.prinoto.stickman.editor2.skeleton.data.CustomUnitIO;

public class ItemAutosaver {

    private static final String TAG = "ItemsAutosaver";

    private static final long TIMEOUT_IN_SEC = 60 * 3;
    /**
     * The check is greater-than, so a file is removed only when 13 exist, and the new save brings
     * the count back to 13.
     */
    private static final long CAPACITY = 12;

    /**
     * Orders files by modification time, so min is the oldest.
     */
    public static final Ordering<File> FILE_ORDERING = Ordering
            .from((file, t1) -> Long.compare(file.lastModified(), t1.lastModified()));

    /**
     * Epoch seconds; it starts at 0, so the first eligible autosave runs at once.
     */
    private long mScheduledAutosaveTime;

    public static File getDir(@Nonnull Context ctx) {
        return ctx.getDir("autosaved", Context.MODE_PRIVATE);
    }

    public static List<File> getFiles() {
        return Arrays.asList(getDir(StaticContextHolder.mCtx).listFiles((file, s) -> s.endsWith(".ati")));
    }

    public static boolean hasAny() {
        return getFiles().size() > 0;
    }

    private long now() {
        return System.currentTimeMillis() / 1000L;
    }

    private long secondsLeft() {
        return mScheduledAutosaveTime - now();
    }

    public void scheduleNewAutosaveTime() {
        // max keeps the schedule from moving earlier than an already later time.
        mScheduledAutosaveTime = Math.max(now() + TIMEOUT_IN_SEC, mScheduledAutosaveTime);
    }

    public Maybe<File> autosave(@Nonnull Bitmap thumb) {
        if (!UnitDrawingScene.getInstance().hasEdges()) {
            return Maybe.empty();
        }

        if (now() < mScheduledAutosaveTime) {
            return Maybe.empty();
        }

        if (getFiles().size() > CAPACITY) {
            // remove the oldest
            FILE_ORDERING.min(getFiles()).delete();
        }

        scheduleNewAutosaveTime();

        String name = "item_autosaved_at_" + now();

        File f = new File(getDir(StaticContextHolder.mCtx), name + ".ati");

        // The file name is fixed now, but the save itself runs only when the Maybe is subscribed.
        return Maybe.fromCallable(() -> CustomUnitIO.save(f.getAbsolutePath(),
                "~preview",
                "@",
                thumb,
                true,
                false,
                UnitDrawingScene.getInstance().assetsRepository())
        );
    }

}
