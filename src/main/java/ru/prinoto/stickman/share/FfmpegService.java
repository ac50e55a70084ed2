/*
 * Runs an ffmpeg command taken from an incoming intent as a background service job. It copies a
 * bundled ffmpeg binary into app storage when needed, launches it with the intent's command, and
 * blocks the worker thread until the process reports completion. Output lines in ffmpeg's status
 * format are parsed and logged, and all other output is collected and written to a log file. A
 * "Permission denied" line triggers a toast. On completion the service leaves the foreground and
 * fires the intent's optional pending intent, with mLock and mFinished shared between the worker
 * thread and the executor callback.
 */
package ru.prinoto.stickman.share;

import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.google.inject.internal.Preconditions;
import com.lansatro.animation.R;
import com.lansatro.commons.utils.IOUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import ru.prinoto.stickman.StickmanApp;

public class FfmpegService extends IntentService {

    private static final String TAG = "FfmpegService";
    public final static File LOG_FILE = new File(StickmanApp.EXTERNAL_UTIL, "logs.txt");
    private Handler mErrorHandler;

    /**
     * Matches one ffmpeg status line, capturing seven fields in order; "L?size" accepts both
     * "size=" and "Lsize=".
     */
    private final Pattern mPattern = Pattern.compile("frame=(.+) fps=(.+) q=(.+) L?size=(.+) time=(.+) bitrate=(.+) speed=(.+)");
    private final Object mLock = new Object();
    /**
     * Guarded by mLock. It is cleared before each command and set in onFinish, so the wait loop
     * sees completion even if the notify fires before waiting begins.
     */
    private boolean mFinished;

    public FfmpegService() {
        super("FfmpegService");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The handler is bound to the thread running onCreate, and every message shows the same
        // toast whatever it contains.
        mErrorHandler = new Handler(msg -> {
            Toast.makeText(getApplicationContext(), "Exporting video is not supported on this device", Toast.LENGTH_LONG).show();
            return false;
        });
    }

    @Override
    protected void onHandleIntent(@Nullable final Intent intent) {
        Log.d(TAG, "onHandleIntent: starting");
        String command = intent.getStringExtra("command");
        // A missing or empty "command" extra fails here, before any binary is copied or started.
        Preconditions.checkArgument(!TextUtils.isEmpty(command));

        synchronized (mLock) {
            // Reset before launching, so a true left over from an earlier intent cannot end this
            // wait early.
            mFinished = false;
        }
        ffmpegExec(command, intent);

        // Notification id 4 is posted only after the process launch; sendFinalNotification removes
        // it.
        startForeground(4);

        try {
            synchronized (mLock) {
                // The loop rechecks the flag after each wakeup; if onFinish already ran, no wait
                // happens at all.
                while (!mFinished) {
                    mLock.wait();
                }
            }
            Log.d(TAG, "onHandleIntent: notify");
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    private void ffmpegExec(String command, final Intent intent) {
        final File ffmpegFile = new File(getFilesDir(), "ffmpeg");

        // The binary is reinstalled when missing or not executable. An os.arch containing "86"
        // picks the x86 build, for example "x86_64", and anything else picks the ARMv7 build.
        if (!ffmpegFile.exists()
                || !ffmpegFile.canExecute()) {
            try (FileOutputStream out = new FileOutputStream(ffmpegFile)) {
                String binPath;
                if (System.getProperty("os.arch").contains("86")) {
                    binPath = "bin_x86/ffmpeg";
                } else {
                    binPath = "bin_arm7/ffmpeg";
                }
                IOUtils.copyLarge(getAssets().open(binPath), out);
            } catch (Exception e){
                e.printStackTrace();
                // A failed copy aborts handling of this intent with an unchecked exception.
                throw new RuntimeException(e);
            }

            // make executable
            CommandExecutor.executeSimpleInBackground("chmod 111 " + ffmpegFile.getAbsolutePath(),
                    (result) -> {
                        Log.d(TAG, "executeSimpleInBackground(), onResult: " + result);
                        // ffmpeg starts only when chmod yields a non-null result; each result line
                        // is logged as a warning first.
                        if (result != null) {
                            for (String strResult : result) {
                                Log.w(TAG, "chmod " + strResult);
                            }
                            ffmpeg(ffmpegFile, command, intent);
                        }
                    });
        } else {
            ffmpeg(ffmpegFile, command, intent);
        }
    }

    private void ffmpeg(File ffmpegFile, String command, final Intent intent) {
        final StringBuilder logs = new StringBuilder();
        // "-nostdin" goes before the caller's arguments so the process does not read standard
        // input.
        CommandExecutor.executeInBackground(ffmpegFile.getAbsolutePath() + " -nostdin " + command, new CommandExecutor.ProgressCallback() {
            @Override
            public boolean onProgress(long elapsed, @Nullable String line) {
                if (line == null) return true;

                Matcher m = mPattern.matcher(line);
                if (m.matches()) {
                    String frame = m.group(1).trim();
                    String fps = m.group(2).trim();
                    String qPod = m.group(3).trim();
                    String size = m.group(4).trim();
                    String time = m.group(5).trim();
                    String bitrate = m.group(6).trim();
                    String speed = m.group(7).trim();
                    Log.d(TAG, "onProgress(" + elapsed + "), matches: frame=" + frame +
                            ", fps=" + fps + ", q=" + qPod + ", size=" + size +
                            ", time=" + time + ", bitrate=" + bitrate + ", speed=" + speed);
                } else {
                    // Non-status lines accumulate in the buffer. PrintWriter truncates LOG_FILE,
                    // so each write replaces the file with a separator and every line collected so
                    // far.
                    logs.append(line).append("\n");
                    Log.d(TAG, "onProgress(" + elapsed + "), line = " + line);
                    if (line.contains("Permission denied")) {
                        mErrorHandler.obtainMessage().sendToTarget();
                    }

                    try (PrintWriter out = new PrintWriter(LOG_FILE)) {
                        out.println(" ------- ");
                        out.println(logs.toString());
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }

                }
                return true;
            }

            @Override
            public void onFinish() {
                Log.d(TAG, "onFinish()");
                // Cleanup and the pending intent run before the flag is set, so both finish before
                // onHandleIntent can return.
                sendFinalNotification(intent);
                synchronized (mLock) {
                    mFinished = true;
                    mLock.notify();
                }
            }
        });
    }

    private void sendFinalNotification(final Intent intent) {
        // Passing true also removes the ongoing notification.
        stopForeground(true);
        PendingIntent pi = intent.getParcelableExtra("pending");
        if (pi != null) {
            try {
                pi.send();
            } catch (PendingIntent.CanceledException e) {
                Log.e(TAG, "Pending intent was cancelled.");
            }
        }
    }


    private void startForeground(int id) {
        // Uses the "ongoing" channel with the app name and an export-processing message.
        startForeground(id,
                new NotificationCompat.Builder(this, "ongoing")
                        .setSmallIcon(R.drawable.icon_gray_small)
                        .setContentTitle(getString(R.string.appname))
                        .setContentText(getString(R.string.export_processing))
                        .setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.drawable.icon_gray))
                        .build());
    }
}
