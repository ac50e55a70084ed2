/*
 * Turns a saved scene file into either an MP4 or a GIF, depending on the intent's format extra.
 * Both paths load the scene into an empty stage and block until the movie is generated. The video
 * path then merges audio and writes every frame as a numbered JPEG into the internal temp
 * directory. It then starts FfmpegService with an ffmpeg argument string that reads those files.
 * The GIF path instead encodes frames in memory, writes the file and publishes it directly. Each
 * path holds the foreground notification while it runs and drops it in a finally block.
 */
package ru.prinoto.stickman.features.share;

import android.app.Notification;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.lansatro.animation2.R;
import com.lansatro.commons.utils.FileUtils;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Locale;
import java.util.concurrent.ExecutionException;

import javax.annotation.Nonnull;

import ru.prinoto.stickman.CartoonStage;
import ru.prinoto.stickman.SceneLoader;
import ru.prinoto.stickman.StickmanApp;
import ru.prinoto.stickman.features.audio.StageAudio;
import ru.prinoto.stickman.features.editor.widgets.presenters.SVPresenter;
import ru.prinoto.stickman.features.editor.widgets.presenters.StickmanViewDrawer;
import ru.prinoto.stickman.features.moviegen.MovieGeneratorUseCase;
import ru.prinoto.stickman.features.share.gif.AnimatedGifEncoder;
import ru.prinoto.stickman.units.Scene;
import ru.prinoto.stickman.units.SceneSize;
import ru.prinoto.stickman.units.scene.SceneConfig;
import ru.prinoto.stickman.utils.Crash;

public class FramesGeneratorService extends CustomIntentService {

  /**
   * The toString() names are sent as the EXTRA_FORMAT value and compared in onHandleIntent, so
   * renaming a constant changes what ShareFragment must send.
   */
  public enum EXPORT_TYPE {
    VIDEO,
    GIF
  }

  private static final String TAG = "FramesGeneratorService";

  public static final String EXTRA_SHARE_DATA = "share_data";
  public static final String EXTRA_PATH = "path";
  public static final String EXTRA_NAME = "name";

  /**
   * Internal, to check video or gif export
   */
  public static final String EXTRA_FORMAT = "format";

  /**
   * Zero-padded to four digits, e.g. index 7 becomes frame0007.jpeg. The same pattern is given to
   * ffmpeg as the image2 input.
   */
  private static final String INTERMEDIATE_FRAME_FORMAT = "frame%04d.jpeg";

  /**
   * Caps GIF length at five seconds of scene time.
   */
  private static final long GIF_LIMIT_MSEC = 5000;

  public static final int ONGOING_NOTIF_ID = 3;

  public FramesGeneratorService() {
    super("frame_generator");
  }

  @Override
  protected void onHandleIntent(Intent intent) {
    final String path = intent.getStringExtra(EXTRA_PATH);
    final String name = intent.getStringExtra(EXTRA_NAME);
    final String format = intent.getStringExtra(EXTRA_FORMAT);
    final Bundle extraData = intent.getBundleExtra(EXTRA_SHARE_DATA);

    // A missing or unknown format fails both checks, and the intent is ignored without any
    // notification.
    if (EXPORT_TYPE.VIDEO.toString().equals(format)) {
      launchVideoConverting(path, name, extraData);
    } else if (EXPORT_TYPE.GIF.toString().equals(format)) {
      launchGifConverting(path, name);
    }
  }

  private void launchVideoConverting(@Nonnull String scenePath, String name, Bundle extraData) {
    startForeground();
    try {
      final CartoonStage stage = CartoonStage.makeEmptyStage();
      SceneLoader.getSceneFromPath(scenePath, stage);
      final Scene scene = generateFrames(stage);
      prepareMergedAudio(stage);
      saveAsImageSequence(scene);
      // The output path comes from StickmanApp.getVideoForName, and launchConvertingIntent derives
      // the same path again for the publisher, so the two must stay in step.
      final String command = buildFFmpegCommand(scene, stage.audio(), StickmanApp.getVideoForName(name));
      launchConvertingIntent(name, command, extraData);
    } catch (Exception e) {
      Log.d(TAG, "converting", e);
    } finally {
      // Runs even after the handoff to FfmpegService, which raises its own notification.
      stopForeground(true);
    }
  }

  private void startForeground() {
    Notification notification = new NotificationCompat.Builder(this, "ongoing")
            .setSmallIcon(R.drawable.icon_gray_small)
            .setContentTitle(getString(R.string.appname))
            .setContentText(getString(R.string.export_processing))
            .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.icon_gray))
            .build();

    try {
      startForeground(ONGOING_NOTIF_ID, notification);
    } catch (Exception e) {
      Crash.report(e);
    }
  }

  private void launchConvertingIntent(String name, String command, Bundle extraData) {
    final String videoPath = StickmanApp.getVideoForName(name);
    final Intent intent = new Intent(this, FfmpegService.class);

    intent.putExtra(FfmpegService.EXTRA_COMMAND, command);
    intent.putExtra(VideoPublisher.EXTRA_FILE_PATH, videoPath);
    intent.putExtra(EXTRA_SHARE_DATA, extraData);

    startService(intent);
  }

  /**
   * The subscription only drives generation: progress values are ignored and errors are printed.
   * get() on the movie future blocks until the movie is ready and surfaces a failure as
   * ExecutionException.
   */
  private Scene generateFrames(@Nonnull CartoonStage stage) throws ExecutionException, InterruptedException {
    final MovieGeneratorUseCase useCase = new MovieGeneratorUseCase(stage);
    useCase.buildObservable().subscribe(new Observer<Integer>() {
      @Override
      public void onSubscribe(Disposable d) {
      }

      @Override
      public void onNext(Integer i) {

      }

      @Override
      public void onError(Throwable e) {
        e.printStackTrace();
      }

      @Override
      public void onComplete() {
        Log.d(TAG, "Completed generateFrames");
      }
    });
    return useCase.getMovie().get();
  }

  private void saveAsImageSequence(@Nonnull Scene scene) throws Exception {
    // Empties the temp directory first so that frames left from an earlier, longer scene are not
    // read by ffmpeg as a continuation of this sequence.
    cleanTempImages();

    final SVPresenter presenter = SVPresenter.fromScene(scene);
    final StickmanViewDrawer drawer = new StickmanViewDrawer(presenter);
    final int framesNum;

    presenter.getDrawingConfig().mIsPreview = true;

    final SceneSize rs = scene.mSize;
    // One bitmap at scene size is reused for every frame, and each draw overwrites it.
    final Bitmap bmp = Bitmap.createBitmap(rs.w, rs.h, Bitmap.Config.ARGB_8888);

    framesNum = scene.getFramesNumber();

    for (int i = 0; i < framesNum; i ++) {

      // Thread.interrupted() clears the flag, and throwing lets a cancelled export stop between
      // frames.
      if (Thread.interrupted()) {
        throw new InterruptedException();
      }

      scene.setCurrentIndex(i);

      drawer.drawFrameOn(bmp, 1);

      final File frFile = new File(StickmanApp.INTERNAL_TEMP_GENERATE, String.format(Locale.US, INTERMEDIATE_FRAME_FORMAT, i));
      frFile.createNewFile();

      try (final FileOutputStream out = new FileOutputStream(frFile)) {
        // Quality 95 on the 0–100 JPEG scale.
        bmp.compress(Bitmap.CompressFormat.JPEG, 95, out);
      }

    }

  }

  private void launchGifConverting(String scenePath, @Nonnull String name) {
    startForeground();
    try {
      final CartoonStage stage = CartoonStage.makeEmptyStage();
      SceneLoader.getSceneFromPath(scenePath, stage);
      final Scene scene = generateFrames(stage);

      File result = saveGifToPath(scene, name);
      // Publishes only when the GIF file was actually written.
      if (result.exists()) {
        VideoPublisher.publishGif(result);
      }
    } catch (Exception e) {
      Log.d(TAG, "gif converting", e);
    } finally {
      stopForeground(true);
    }
  }

  private File saveGifToPath(@Nonnull Scene scene, @Nonnull String name) throws Exception {
    final SVPresenter presenter = SVPresenter.fromScene(scene);
    final StickmanViewDrawer drawer = new StickmanViewDrawer(presenter);

    presenter.getDrawingConfig().mIsPreview = true;

    final ByteArrayOutputStream bos = new ByteArrayOutputStream();
    final AnimatedGifEncoder encoder = new AnimatedGifEncoder();
    encoder.setQuality(80);

    // Half the scene FPS, because the loop below keeps only every second frame, so playback speed
    // matches the scene.
    encoder.setFrameRate(SceneConfig.FPS / 2.0f);

    encoder.setSize(scene.mSize.w, scene.mSize.h);
    encoder.start(bos);

    // The number of frames that fit in the five-second cap, or fewer for a shorter scene. For
    // example, a 40-frame scene with an FPS of 24 gives min(120, 40) = 40, so frames 0, 2, … 38
    // are encoded, 20 in all.
    int limit = (int) Math.min(GIF_LIMIT_MSEC * SceneConfig.FPS / 1000f, scene.getFramesNumber());
    Log.d("Gif", "limit: " + limit + ", fr: " + SceneConfig.FPS);
    // every second frame is taken
    for (int i = 0; i < limit; i += 2) {
      scene.setFrame(i);
      final Bitmap frame = drawer.screenshot(scene.currentFrame(), 1);
      encoder.addFrame(frame);
    }

    encoder.finish();

    File file = new File(StickmanApp.getGifForName(name));
    // The whole GIF sits in memory until this single write, which replaces any file of that name.
    try (FileOutputStream fos = new FileOutputStream(file)) {
      fos.write(bos.toByteArray());
    }

    return file;
  }

  /**
   * Failures are printed and ignored, so the export continues. buildFFmpegCommand then checks
   * lastMergedFile to decide whether to add an audio input.
   */
  private void prepareMergedAudio(@Nonnull CartoonStage stage) {
    try {
      stage.audio().mergeAudioBlocking(stage.getMovie().get());

    } catch (Throwable e) {
      e.printStackTrace();
    }
  }

  /**
   * Builds ffmpeg arguments without the program name: an optional audio input, the JPEG sequence
   * at 60 frames per second, -y to overwrite, MPEG-4 at quality scale 1 (high-quality setting) or
   * 8, and a duration of playtime plus one second. For example, 2500 ms gives "-t 3.50". Locale.US
   * keeps the decimal point a dot on every device.
   */
  private String buildFFmpegCommand(@Nonnull Scene scene, @Nonnull StageAudio stageAudio, @Nonnull String videoPath) {
    final File mergedAudio = stageAudio.lastMergedFile.getValue();
    String action = "";
    // With no merged file, only the image input is given and the video has no sound.
    if (mergedAudio != null) {
      action += "-i " + mergedAudio.getAbsolutePath() + " ";
    }
    action += "-f image2 -r 60"
            + " -i " + StickmanApp.INTERNAL_TEMP_GENERATE + "/" + INTERMEDIATE_FRAME_FORMAT + " -y ";

    action += String.format(Locale.US, "-c:v mpeg4 -qscale:v %d -t %.2f %s",
            StickmanApp.getSettings().mHighQualityVideo ? 1 : 8,
            scene.playtimeInMs() / 1000f + 1,
            videoPath);

    return action;
  }

  private static void cleanTempImages() {
    try {
      FileUtils.cleanDirectory(new File(StickmanApp.INTERNAL_TEMP_GENERATE));
    } catch (IOException e) {
      e.printStackTrace();
    }
  }

  /**
   * Returning null means the service cannot be bound and is only driven by started intents.
   */
  @Override
  public IBinder onBind(Intent intent) {
    return null;
  }
}
