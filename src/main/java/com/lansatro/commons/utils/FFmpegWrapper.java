/*
 * Runs a bundled ffmpeg binary as a Completable, so nothing starts until something subscribes. The
 * command runs in the background through CommandExecutor. Each output line is either parsed as a
 * progress status line and logged, or added to a local buffer and checked for a permission error.
 * The Completable finishes when the executor reports that it is done.
 */
package com.lansatro.commons.utils;

import android.content.Context;
import android.util.Log;

import io.reactivex.Completable;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.annotation.Nonnull;

public class FFmpegWrapper {

    private static final String TAG = "FFmpegExecute";

    // Matches ffmpeg's periodic progress status line
    private static final Pattern mPattern = Pattern.compile("frame=(.+) fps=(.+) q=(.+) L?size=(.+) time=(.+) bitrate=(.+) speed=(.+)");

    public static Completable execute(@Nonnull Context context, @Nonnull String command) {
        return Completable.create(emitter -> {
            // The binary is looked up in the app's native library directory as libffmpeg.so. If it
            // is absent, the Completable fails with FileNotFoundException and no process is
            // started.
            File ffmpeg = new File(context.getApplicationInfo().nativeLibraryDir + "/libffmpeg.so");
            if (!ffmpeg.exists()) {
                emitter.onError(new FileNotFoundException("ffmpeg not found"));
            } else {
                StringBuilder logs = new StringBuilder();
                // -nostdin is placed before the caller's arguments so that ffmpeg never waits on
                // standard input.
                CommandExecutor.executeInBackground(ffmpeg.getAbsolutePath() + " -nostdin " + command, new CommandExecutor.ProgressCallback() {
                    @Override
                    public boolean onProgress(long progress, String line) {
                        if (line != null) {
                            Matcher matcher = mPattern.matcher(line);
                            // matches() needs the whole line to fit the pattern, so a status line
                            // with extra text is handled as ordinary output. The optional L lets
                            // both "size=" and "Lsize=" lines match.
                            if (matcher.matches()) {
                                Log.d(TAG, "onProgress(" + progress + "), matches: "
                                        + "frame=" + matcher.group(1).trim() + ", "
                                        + "fps=" + matcher.group(2).trim() + ", "
                                        + "q=" + matcher.group(3).trim() + ", "
                                        + "size=" + matcher.group(4).trim() + ", "
                                        + "time=" + matcher.group(5).trim() + ", "
                                        + "bitrate=" + matcher.group(6).trim() + ", "
                                        + "speed=" + matcher.group(7).trim());
                            } else {
                                // Only non-progress lines are gathered into logs, which lives for
                                // this one execution.
                                logs.append(line).append("\n");
                                Log.d(TAG, "onProgress(" + progress + "), line = " + line);
                                if (line.contains("Permission denied")) {
                                    // The error is signalled while output keeps arriving; RxJava's
                                    // emitter ignores the later onComplete once a terminal event
                                    // has been sent.
                                    emitter.onError(new IOException("Permission denied"));
                                }
                            }
                        }
                        return true;
                    }

                    @Override
                    public void onFinish() {
                        Log.d(TAG, "onFinish()");
                        // Completion is signalled only from the executor's finish callback.
                        emitter.onComplete();
                    }
                });
            }
        });
    }

}
