/*
 * Copies a finished export into the shared media store and announces it with a notification.
 * publishVideo and publishGif both go through doPublish. doPublish inserts a MediaStore row in the
 * video or image collection and streams the file into it. showVideoFileNotification then posts a
 * notification that opens the new item. All calls block and use the application instance as
 * context.
 */
package ru.prinoto.stickman.features.share;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.core.app.NotificationCompat;

import com.google.inject.internal.Preconditions;
import com.lansatro.animation2.R;
import com.lansatro.commons.utils.IOUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Random;

import javax.annotation.Nonnull;

import ru.prinoto.stickman.StickmanApp;

public class VideoPublisher {

  public static final String EXTRA_FILE_PATH = "share.service.filepath";

  public static final String TAG = "ShareService";


  /**
   * Blocking operation, publishes video file to system
   * @param filepath path of the video file
   */
  public static void publishVideo(@Nonnull String filepath) {
    final File file = new File(filepath);

    // A missing file, such as when ffmpeg produced no output, returns quietly with no
    // notification.
    if (!file.exists()) {
      return;
    }

    final Uri uri = doPublish(file, FramesGeneratorService.EXPORT_TYPE.VIDEO);
    showVideoFileNotification(uri, FramesGeneratorService.EXPORT_TYPE.VIDEO);
    // The private copy is deleted after publishing, whereas publishGif keeps its source file.
    file.delete();
  }

  private static Uri doPublish(@Nonnull File sourceFile, @Nonnull FramesGeneratorService.EXPORT_TYPE type) {
    final ContentResolver resolver = StickmanApp.sInstance.getContentResolver();
    final Uri targetColletion = type == FramesGeneratorService.EXPORT_TYPE.VIDEO ? MediaStore.Video.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY) :
            MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY);

    ContentValues values = new ContentValues();
    // The millisecond prefix keeps names distinct across exports, as in "<millis>_name.mp4".
    values.put(MediaStore.MediaColumns.DISPLAY_NAME, System.currentTimeMillis() + "_" + sourceFile.getName());
    values.put(MediaStore.MediaColumns.MIME_TYPE, type == FramesGeneratorService.EXPORT_TYPE.VIDEO ? "video/mp4" : "image/gif");

    Uri uri = resolver.insert(targetColletion, values);
    // Throws if the resolver did not create the row, before any bytes are copied.
    Preconditions.checkNotNull(uri);

    try (OutputStream outputStream = resolver.openOutputStream(uri);
         FileInputStream inputStream = new FileInputStream(sourceFile)) {
      IOUtils.copyLarge(inputStream, outputStream);
    } catch (IOException e) {
      // IO errors are rethrown unchecked, so callers see a RuntimeException instead of
      // IOException.
      throw new RuntimeException(e);
    }

    return uri;
  }

  public static void publishGif(@Nonnull File sourceFile) {
    final Uri uri = doPublish(sourceFile, FramesGeneratorService.EXPORT_TYPE.GIF);
    showVideoFileNotification(uri, FramesGeneratorService.EXPORT_TYPE.GIF);
  }

  static void showVideoFileNotification(Uri uri, @Nonnull FramesGeneratorService.EXPORT_TYPE type) {
    Context ctx = StickmanApp.sInstance;
    final NotificationManager nm = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
    final Intent intent = new Intent(Intent.ACTION_VIEW, uri);

    intent.setDataAndType(uri, type == FramesGeneratorService.EXPORT_TYPE.VIDEO ? "video/mp4" : "image/gif");

    // FLAG_IMMUTABLE supplies the mutability flag that newer Android versions require and keeps
    // the view intent fixed.
    final PendingIntent pendingIntent = PendingIntent.getActivity(ctx, new Random().nextInt(), intent, PendingIntent.FLAG_IMMUTABLE);

    final NotificationCompat.Builder notBuilder = new NotificationCompat.Builder(ctx, "ready")
            .setSmallIcon(R.drawable.icon_gray_small)
            .setContentTitle(ctx.getString(R.string.appname))
            .setContentText(ctx.getString(R.string.video_ready))
            .setContentIntent(pendingIntent)
            .setAutoCancel(true)
            .setSound(Uri.parse("android.resource://" + ctx.getPackageName() + "/" + R.raw.sound))
            .setLargeIcon(BitmapFactory.decodeResource(ctx.getResources(), R.drawable.icon_gray));
    // A random id lets several ready notifications stay side by side instead of replacing one
    // another, unless two ids happen to collide.
    int nid = new Random().nextInt();
    nm.notify(nid, notBuilder.build());
  }
}
