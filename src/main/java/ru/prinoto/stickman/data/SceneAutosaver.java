/*
 * Saves the current scene as .ats files in the autosave directory, throttled by a scheduled time
 * kept in whole seconds. A save happens only when the scene is not empty and the scheduled time
 * has passed. Each save moves the schedule forward, deletes the oldest file when more than twelve
 * exist, and hands the write to Manifest's scheduler, returning a Maybe of the written file.
 */
package ru.prinoto.stickman.data;

import android.graphics.Bitmap;

import com.google.common.collect.Ordering;

import io.reactivex.Maybe;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import ru.prinoto.stickman.CartoonStage;
import ru.prinoto.stickman.StickmanApp;
import ru.prinoto.stickman.units.Scene;
import ru.prinoto.stickman.units.SceneHelper;
import ru.prinoto.stickman.units.manifest.Manifest;

public class SceneAutosaver {

    private static final String TAG = "SceneAutosaver";

    private static final long CAPACITY = 12;
    private static final long TIMEOUT_IN_SEC = 3 * 60;
    /**
     * The first launch waits twice the normal timeout, which is 360 seconds.
     */
    private static final long FIRST_LAUNCH_TIMEOUT = TIMEOUT_IN_SEC * 2;

    /**
     * Files are ordered by last-modified time, so min returns the oldest autosave.
     */
    public static final Ordering<File> FILE_ORDERING = Ordering.from(
            (f, f2) -> Long.compare(f.lastModified(), f2.lastModified()));

    private long mScheduledAutosaveTime;

    public static File getDir() {
        return new File(StickmanApp.AUTOSAVED);
    }

    public static List<File> getFiles() {
        return Arrays.asList(getDir().listFiles((dir, filename) -> filename.endsWith(".ats")));
    }

    private long now() {
        return System.currentTimeMillis() / 1000;
    }

    private long secondsLeft() {
        return mScheduledAutosaveTime - now();
    }

    public void scheduleNewAutosaveTime() {
        // Taking the max keeps a later time that is already set, such as the first-launch delay,
        // from being pulled earlier.
        mScheduledAutosaveTime = Math.max(now() + TIMEOUT_IN_SEC, mScheduledAutosaveTime);
    }

    public void scheduleFirstAutosaveTime() {
        mScheduledAutosaveTime = now() + FIRST_LAUNCH_TIMEOUT;
    }

    public boolean hasAny() {
        return !getFiles().isEmpty();
    }

    public boolean canAutosave(Scene scene) {
        if (scene.isEmpty()) {
            return false;
        }

        return now() >= mScheduledAutosaveTime;
    }

    /**
     * @return a Maybe which evaluates to a file with an autosaved scene or no file at all.
     */
    public Maybe<File> autosave(@Nonnull CartoonStage stage, @Nullable Bitmap thumb) {
        if (!canAutosave(stage.scene())) {
            return Maybe.empty();
        }

        List<File> files = getFiles();
        // Only one file is removed per save: with 13 files, the oldest is deleted before the new
        // one is written.
        if (files.size() > CAPACITY) {
            FILE_ORDERING.min(files).delete();
        }
        // The schedule moves before the write runs, so another call in the meantime gets an empty
        // Maybe.
        scheduleNewAutosaveTime();

        final File f = new File(getDir(), "autosaved_at_" + now() + ".ats");

        // The write is deferred to this task; audio is skipped, and the thumbnail is attached only
        // when one is given.
        Callable<File> task = () -> {
            SceneHelper.SaveConfig config = new SceneHelper.SaveConfig();
            config.skipAudio = true;

            if (thumb != null) {
                config.thumb = thumb;
            }

            String destPath = SceneHelper.performSave(stage, config, f);
            return new File(destPath);
        };

        return Manifest.getInstance().schedule(task).toMaybe();
    }
}
