package ru.prinoto.stickman.features.share;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.provider.MediaStore;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.lansatro.animation.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import ru.prinoto.stickman.AppHarness;
import ru.prinoto.stickman.SceneManager;
import ru.prinoto.stickman.features.editor.MainEditor;
import ru.prinoto.stickman.units.SceneSize;

/**
 * Export from the editor's drawer: the frames are drawn, ffmpeg (Debian's, put where the app's
 * bundled one lies) encodes the video, the GIF encoder writes the GIF, and the result reaches
 * MediaStore with a "ready" notification.
 */
@RunWith(RobolectricTestRunner.class)
public class ExportTest {

    private final Application mApp = RuntimeEnvironment.getApplication();

    @Test
    public void aTwoFrameSceneExportsToAnMp4WithItsFramesAndSize() throws Exception {
        File published = export(R.id.post_prod_video, MediaStore.Video.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY));
        AppHarness.idleUntil(() -> shadowOf(mApp).peekNextStartedService() != null);
        Intent ffmpeg = shadowOf(mApp).getNextStartedService();
        assertEquals(FfmpegService.class.getName(), ffmpeg.getComponent().getClassName());
        Robolectric.buildService(FfmpegService.class, ffmpeg).create().startCommand(0, 1);
        awaitReadyNotification();

        SceneSize size = SceneManager.getInstance().getCurrentScene().mSize;
        // ffprobe prints the entries in its own order: width, height, then the frames read.
        assertEquals(size.w + "," + size.h + "," + movieFrames(), ffprobe("-select_streams", "v:0", "-count_frames",
                "-show_entries", "stream=nb_read_frames,width,height", "-of", "csv=p=0", published));
    }

    @Test
    public void aTwoFrameSceneExportsToAGifOfEverySecondMovieFrame() throws Exception {
        File published = export(R.id.post_prod_gif, MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY));
        awaitReadyNotification();

        // The GIF takes every second frame of the 60 fps movie.
        assertEquals("" + (movieFrames() + 1) / 2, ffprobe("-count_frames", "-show_entries", "stream=nb_read_frames", "-of", "csv=p=0", published));
    }

    @After
    public void tearDown() {
        AppHarness.stopApp();
    }

    /**
     * Makes a two-frame cartoon, exports it from the drawer with the given button and runs the
     * frames service as the system would; returns the file that MediaStore receives.
     */
    private File export(int button, Uri collection) throws Exception {
        installFfmpeg();
        File published = File.createTempFile("published", ".bin");
        published.deleteOnExit();
        ShadowContentResolver resolver = shadowOf(mApp.getContentResolver());
        resolver.setNextDatabaseIdForInserts(0);
        resolver.registerOutputStreamSupplier(Uri.withAppendedPath(collection, "1"), () -> {
            try {
                return new FileOutputStream(published);
            } catch (FileNotFoundException e) {
                throw new UncheckedIOException(e);
            }
        });

        Activity landing = AppHarness.launch();
        AppHarness.tap(landing.findViewById(R.id.landing4_cartoon));
        MainEditor editor = Robolectric.buildActivity(MainEditor.class,
                shadowOf(landing).getNextStartedActivity()).setup().get();
        AppHarness.idleUntil(() -> true);
        AppHarness.tap(editor.findViewById(R.id.btn_fwd));
        assertEquals(2, SceneManager.getInstance().getCurrentScene().getFramesNumber());

        AppHarness.tap(editor.findViewById(R.id.main_btn_nav));
        AppHarness.tap(editor.findViewById(R.id.main_sidebar_export));
        AppHarness.idleUntil(() -> true);
        answerAgeCheck();
        AppHarness.idleUntil(() -> editor.getSupportFragmentManager().findFragmentByTag("export") != null);
        ShareFragment share = (ShareFragment) editor.getSupportFragmentManager().findFragmentByTag("export");
        AppHarness.tap(share.getView().findViewById(button));

        AppHarness.idleUntil(() -> shadowOf(mApp).peekNextStartedService() != null);
        Intent frames = shadowOf(mApp).getNextStartedService();
        assertEquals(FramesGeneratorService.class.getName(), frames.getComponent().getClassName());
        Robolectric.buildService(FramesGeneratorService.class, frames).create().startCommand(0, 1);
        return published;
    }

    /**
     * The movie that the scene's two frames make: its interframes between them, then the second
     * frame (60 fps, no speed changes).
     */
    private static int movieFrames() {
        return SceneManager.getInstance().getCurrentScene().mConfig.mInterframesNumber + 1;
    }

    /**
     * Where the app asks for the age, the user reads the notice, accepts the picker as it opens,
     * and then gives an adult's birthday.
     */
    private static void answerAgeCheck() {
        Dialog notice = ShadowDialog.getLatestDialog();
        if (!(notice instanceof MaterialDialog) || !notice.isShowing()) {
            return;
        }
        AppHarness.tap(((MaterialDialog) notice).getActionButton(DialogAction.POSITIVE));
        DatePickerDialog today = AppHarness.shownDialog(DatePickerDialog.class);
        // The picker opens on today, which is no age: it asks again.
        AppHarness.tap(today.getButton(DatePickerDialog.BUTTON_POSITIVE));
        AppHarness.idleUntil(() -> ShadowDialog.getLatestDialog() != today);
        DatePickerDialog picker = AppHarness.shownDialog(DatePickerDialog.class);
        picker.updateDate(1990, 0, 1);
        AppHarness.tap(picker.getButton(DatePickerDialog.BUTTON_POSITIVE));
    }

    /** The host setup: Debian's ffmpeg stands where FFmpegWrapper looks for the bundled one. */
    private void installFfmpeg() throws IOException {
        ApplicationInfo info = mApp.getApplicationInfo();
        if (info.nativeLibraryDir == null) {
            info.nativeLibraryDir = Files.createTempDirectory("native").toString();
        }
        File lib = new File(info.nativeLibraryDir, "libffmpeg.so");
        lib.getParentFile().mkdirs();
        if (!lib.exists()) {
            Files.createSymbolicLink(lib.toPath(), Paths.get("/usr/bin/ffmpeg"));
        }
    }

    private void awaitReadyNotification() {
        NotificationManager nm = (NotificationManager) mApp.getSystemService(Context.NOTIFICATION_SERVICE);
        AppHarness.idleUntil(() -> shadowOf(nm).getAllNotifications().stream()
                .anyMatch(n -> "ready".equals(n.getChannelId())));
    }

    private static String ffprobe(Object... args) throws Exception {
        ProcessBuilder pb = new ProcessBuilder("ffprobe", "-v", "error");
        for (Object a : args) {
            pb.command().add(a.toString());
        }
        Process p = pb.redirectErrorStream(true).start();
        String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8).trim();
        assertEquals(out, 0, p.waitFor());
        return out;
    }
}
