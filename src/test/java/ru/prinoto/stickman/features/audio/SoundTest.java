/*
 * Follows a scene's music from the sound screen to the preview and a saved file. The editor starts
 * SoundMakerActivity, and each pick there writes a merged track into the cache file "single". The
 * preview's MediaPlayer must play that file, and a saved and reloaded scene must still name the
 * track and hold its bytes. startNext builds each started screen while the editor is paused
 * through the instrumentation, and the editor is resumed by hand once that screen is destroyed.
 * The landing and the editor controller are kept in fields for backToLanding.
 */
package ru.prinoto.stickman.features.audio;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Instrumentation;
import android.content.Intent;
import android.net.Uri;
import android.util.Pair;
import android.view.View;
import android.widget.ListView;

import com.lansatro.animation.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import ru.prinoto.stickman.AppHarness;
import ru.prinoto.stickman.SceneManager;
import ru.prinoto.stickman.features.editor.MainEditor;
import ru.prinoto.stickman.features.preview.FullPreviewActivity;

/** Music for a scene: picked in the sound screen, each listed song or a file, played by the preview, kept by a save. */
@RunWith(RobolectricTestRunner.class)
public class SoundTest {

    /**
     * Pauses and resumes the editor around each screen it starts, since building another activity
     * does not move the editor's lifecycle.
     */
    private static final Instrumentation sInstr = ShadowInstrumentation.getInstrumentation();

    private Activity mLanding;
    private ActivityController<MainEditor> mEditor;

    @Test
    public void aPickedTrackPlaysInThePreviewAndStaysWithTheSavedScene() throws Exception {
        // The adventure song's bytes, which must end up both merged and saved.
        byte[] track = asset("music/adventure.ogg");
        // The host decodes no audio: it is told how long the merged track plays.
        File merged = new File(RuntimeEnvironment.getApplication().getCacheDir(), "single");
        // Registers a duration of 1500 ms with no preparation delay for the merged file's path.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(merged.getAbsolutePath()),
                new ShadowMediaPlayer.MediaInfo(1500, 0));
        List<ShadowMediaPlayer> players = new ArrayList<>();
        // Collects every MediaPlayer created from here on, so that the preview's player can be
        // found by its data source.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        MainEditor editor = twoFramesWithAFigure();
        AppHarness.tap(editor.findViewById(R.id.main_btn_nav));
        AppHarness.tap(editor.findViewById(R.id.main_sidebar_audio));
        ActivityController<SoundMakerActivity> sound = startNext(editor, SoundMakerActivity.class);

        // A file of the user's first, then each listed song in turn takes its place.
        AppHarness.tap(AppHarness.listRow(musicList(sound.get()), 4)); // Pick a file…
        Intent pick = shadowOf(sound.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        File picked = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.ogg");
        // The picked file holds arbitrary bytes, and only the merge is waited for; each listed
        // song below then replaces it.
        Files.write(picked.toPath(), "a file of the user's".getBytes());
        shadowOf(sound.get()).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        waitForTheMerge();
        // Rows 1, 2, 3 and then 0. Ending on row 0, adventure, leaves the track that the later
        // assertions expect.
        for (int row : new int[] {1, 2, 3, 0}) {
            AppHarness.tap(sound.get().findViewById(R.id.audio_select_btn));
            ListView songs = musicList(sound.get());
            // Each row's item is a Pair whose first value is the song's asset name, so the
            // expected bytes come from music/<name>.ogg.
            byte[] song = asset("music/" + ((Pair<?, ?>) songs.getAdapter().getItem(row)).first + ".ogg");
            AppHarness.tap(AppHarness.listRow(songs, row));
            waitForTheMerge();
            // After the merge the cache file holds exactly that song's bytes, which shows that a
            // pick replaces the track instead of adding to it.
            assertArrayEquals(song, Files.readAllBytes(merged.toPath()));
        }
        assertEquals("adventure", SceneManager.getInstance().getCurrentStage().audio().getClipPoints().iterator().next().audioId);
        assertArrayEquals(track, Files.readAllBytes(merged.toPath()));
        AppHarness.tap(sound.get().findViewById(R.id.audio_apply));
        assertTrue(sound.get().isFinishing());
        // Ends the sound screen's lifecycle before the editor is resumed, as on a real return.
        sound.pause().stop().destroy();
        sInstr.callActivityOnResume(editor);

        AppHarness.tap(editor.findViewById(R.id.main_btn_play));
        ActivityController<FullPreviewActivity> preview = startNext(editor, FullPreviewActivity.class);
        DataSource mergedSource = DataSource.toDataSource(merged.getAbsolutePath());
        // The preview counts as playing once some collected player is STARTED on the merged file.
        AppHarness.idleUntil(() -> players.stream().anyMatch(p ->
                p.getState() == ShadowMediaPlayer.State.STARTED && mergedSource.equals(p.getDataSource())));
        preview.pause().stop().destroy();
        sInstr.callActivityOnResume(editor);

        AppHarness.saveScene(editor, "with music");
        AppHarness.backToLanding(mEditor, mLanding);
        AppHarness.tap(mLanding.findViewById(R.id.landing_load));
        View saved = mLanding.findViewById(R.id.landing4_container);
        // The scene saved as "with music" is listed as "with_music".
        AppHarness.idleUntil(() -> AppHarness.findRow(saved, "with_music") != null);
        // The in-memory scene is emptied first, so the checks below pass only if tapping the row
        // loads the saved scene.
        SceneManager.getInstance().loadEmptyScene();
        AppHarness.tap(AppHarness.findRow(saved, "with_music"));
        AppHarness.idleUntil(() -> shadowOf(mLanding).peekNextStartedActivity() != null);
        StageAudio reopened = SceneManager.getInstance().getCurrentStage().audio();
        assertEquals("adventure", reopened.getClipPoints().iterator().next().audioId);
        // The reloaded stage's single file must again hold the adventure bytes.
        assertArrayEquals(track, Files.readAllBytes(reopened.getSingleFile().toPath()));
    }

    @After
    public void tearDown() {
        AppHarness.stopApp();
    }

    /** Opens the editor from the landing's "new cartoon", adds the built-in figure and a frame. */
    private MainEditor twoFramesWithAFigure() throws Exception {
        mLanding = AppHarness.launch();
        AppHarness.tap(mLanding.findViewById(R.id.landing4_cartoon));
        mEditor = AppHarness.startEditor(mLanding, shadowOf(mLanding).getNextStartedActivity());
        MainEditor editor = mEditor.get();
        AppHarness.addBuiltInItem(editor, "stickman");
        // The forward button adds the second frame, which the frame count then confirms.
        AppHarness.tap(editor.findViewById(R.id.btn_fwd));
        assertEquals(2, SceneManager.getInstance().getCurrentScene().getFramesNumber());
        return editor;
    }

    /** Starts the screen that the editor started, the editor pausing behind it. */
    private static <T extends Activity> ActivityController<T> startNext(MainEditor editor, Class<T> cls) {
        // Checks the started class before building, so a wrong start fails here.
        AppHarness.idleUntil(() -> shadowOf(editor).peekNextStartedActivity() != null);
        Intent intent = shadowOf(editor).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        // The editor is paused before the new screen is set up, in the order a real start gives.
        sInstr.callActivityOnPause(editor);
        return Robolectric.buildActivity(cls, intent).setup();
    }

    /** Waits until the sound screen's "preparing" dialog, shown while it merges the track, is gone. */
    private static void waitForTheMerge() {
        // Takes whichever dialog is latest at the time of the call, so it must be called right
        // after the tap that shows the preparing dialog.
        Dialog merging = ShadowDialog.getLatestDialog();
        AppHarness.idleUntil(() -> !merging.isShowing());
    }

    /** The music list of the sound screen's chooser, opened with its Music button. */
    private static ListView musicList(SoundMakerActivity sound) {
        // The chooser is a fragment tagged "method" that shows after a tap, so it is waited for.
        AppHarness.idleUntil(() -> sound.getSupportFragmentManager().findFragmentByTag("method") != null);
        View method = ((SoundMethodDialog) sound.getSupportFragmentManager().findFragmentByTag("method")).requireView();
        AppHarness.tap(method.findViewById(R.id.audio_method_music));
        return method.findViewById(R.id.audio_method_list);
    }

    /**
     * Reads the whole asset from the app's assets and closes the stream.
     */
    private static byte[] asset(String name) throws Exception {
        try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open(name)) {
            return in.readAllBytes();
        }
    }
}
