/*
 * Runs one ffmpeg command passed in an intent. If the command succeeds, the service publishes the
 * resulting video to the system media store. onHandleIntent checks the command and puts the
 * service in the foreground with an ongoing notification. It then runs the command through
 * FFmpegWrapper and, on completion, gives the intent's file path to VideoPublisher. On failure it
 * reports the error and shows a toast.
 */
package ru.prinoto.stickman.features.share;

import android.app.IntentService;
import android.app.Notification;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;

import com.google.inject.internal.Preconditions;
import com.lansatro.animation2.R;
import com.lansatro.commons.utils.FFmpegWrapper;

import javax.annotation.Nullable;

import ru.prinoto.stickman.utils.Crash;

public class FfmpegService extends IntentService {

  private static final String TAG = "FfmpegService";

  public static final String EXTRA_COMMAND = "command";

  public FfmpegService() {
    super("FfmpegService");
  }

  @Override
  protected void onHandleIntent(@Nullable Intent intent) {
    Log.d(TAG, "onHandleIntent: starting");
    // Throws IllegalStateException when the intent is null or has no command extra, so a bare
    // start of the service fails before any work begins.
    Preconditions.checkState(intent != null && intent.hasExtra(EXTRA_COMMAND));
    final String command = intent.getStringExtra(EXTRA_COMMAND);
    // An empty command string throws IllegalArgumentException, also before the foreground
    // notification appears.
    Preconditions.checkArgument(!TextUtils.isEmpty(command));
    // Uses notification id 4, which is different from the frames generator's ongoing id 3.
    startForeground(4);

    FFmpegWrapper.execute(getApplicationContext(), command)
            .subscribe(() -> {
                      publishToSystem(intent);
                      stopForeground(true);
                    },
                    e -> {
                      Crash.report(e);
                      Toast.makeText(getApplicationContext(), "Exporting video is not supported on this device", Toast.LENGTH_LONG).show();
                      stopForeground(true);
                    }
            );

  }

  private void publishToSystem(final Intent intent) {
    stopForeground(true);
    VideoPublisher.publishVideo(intent.getStringExtra(VideoPublisher.EXTRA_FILE_PATH));
  }

  /**
   * If the platform refuses the foreground start, the error is only reported and the command still
   * runs, without foreground status.
   */
  private void startForeground(int id) {
    Notification notification = new NotificationCompat.Builder(this, "ongoing")
            .setSmallIcon(R.drawable.icon_gray_small)
            .setContentTitle(getString(R.string.appname))
            .setContentText(getString(R.string.export_processing))
            .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.icon_gray))
            .build();

    try {
      startForeground(id, notification);
    } catch (Exception e) {
      Crash.report(e);
    }
  }
}
