package ru.prinoto.stickman.features.audio;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;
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
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ru.prinoto.stickman.AppHarness;
import ru.prinoto.stickman.SceneManager;
import ru.prinoto.stickman.features.editor.MainEditor;
import ru.prinoto.stickman.features.preview.FullPreviewActivity;

/** Music for a scene: picked in the sound screen, played by the preview, kept by a save. */
@RunWith(RobolectricTestRunner.class)
public class SoundTest {

    private static final Instrumentation sInstr = ShadowInstrumentation.getInstrumentation();

    private Activity mLanding;
    private ActivityController<MainEditor> mEditor;

    @Test
    public void aPickedTrackPlaysInThePreviewAndStaysWithTheSavedScene() throws Exception {
        byte[] track = asset("music/adventure.ogg");
        // The host decodes no audio: it is told how long the merged track plays.
        File merged = new File(RuntimeEnvironment.getApplication().getCacheDir(), "single");
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(merged.getAbsolutePath()),
                new ShadowMediaPlayer.MediaInfo(1500, 0));
        List<ShadowMediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        MainEditor editor = twoFramesWithAFigure();

        // Each other listed song becomes the track; "delete" takes it off again before the next.
        for (int row : new int[] {1, 2, 3}) {
            ActivityController<SoundMakerActivity> sound = openSoundScreen(editor);
            pickSong(sound, row, merged);
            AppHarness.tap(sound.get().findViewById(R.id.audio_select_btn));
            AppHarness.tap(method(sound).requireView().findViewById(R.id.audio_method_delete));
            assertTrue(sound.get().isFinishing());
            sound.pause().stop().destroy();
            sInstr.callActivityOnResume(editor);
        }
        ActivityController<SoundMakerActivity> sound = openSoundScreen(editor);
        pickSong(sound, 0, merged);
        assertArrayEquals(track, Files.readAllBytes(merged.toPath()));
        AppHarness.tap(sound.get().findViewById(R.id.audio_apply));
        assertTrue(sound.get().isFinishing());
        sound.pause().stop().destroy();
        sInstr.callActivityOnResume(editor);

        AppHarness.tap(editor.findViewById(R.id.main_btn_play));
        ActivityController<FullPreviewActivity> preview = startNext(editor, FullPreviewActivity.class);
        DataSource mergedSource = DataSource.toDataSource(merged.getAbsolutePath());
        AppHarness.idleUntil(() -> players.stream().anyMatch(p ->
                p.getState() == ShadowMediaPlayer.State.STARTED && mergedSource.equals(p.getDataSource())));
        preview.pause().stop().destroy();
        sInstr.callActivityOnResume(editor);

        AppHarness.saveScene(editor, "with music");
        AppHarness.backToLanding(mEditor, mLanding);
        AppHarness.tap(mLanding.findViewById(R.id.landing_load));
        View saved = mLanding.findViewById(R.id.landing4_container);
        AppHarness.idleUntil(() -> AppHarness.findRow(saved, "with_music") != null);
        SceneManager.getInstance().loadEmptyScene();
        AppHarness.tap(AppHarness.findRow(saved, "with_music"));
        AppHarness.idleUntil(() -> shadowOf(mLanding).peekNextStartedActivity() != null);
        StageAudio reopened = SceneManager.getInstance().getCurrentStage().audio();
        assertEquals("adventure", reopened.getClipPoints().iterator().next().audioId);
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
        AppHarness.tap(editor.findViewById(R.id.btn_fwd));
        assertEquals(2, SceneManager.getInstance().getCurrentScene().getFramesNumber());
        return editor;
    }

    /** Opens the sound screen from the editor's drawer. */
    private static ActivityController<SoundMakerActivity> openSoundScreen(MainEditor editor) {
        AppHarness.tap(editor.findViewById(R.id.main_btn_nav));
        AppHarness.drawUntil(editor, () -> editor.findViewById(R.id.main_sidebar_audio).isShown());
        AppHarness.tap(editor.findViewById(R.id.main_sidebar_audio));
        AppHarness.drawUntil(editor, () -> !editor.findViewById(R.id.main_sidebar_audio).isShown());
        return startNext(editor, SoundMakerActivity.class);
    }

    /** The sound screen's chooser, once it shows. */
    private static SoundMethodDialog method(ActivityController<SoundMakerActivity> sound) {
        AppHarness.idleUntil(() -> sound.get().getSupportFragmentManager().findFragmentByTag("method") != null);
        return (SoundMethodDialog) sound.get().getSupportFragmentManager().findFragmentByTag("method");
    }

    /** Picks the song of the chooser's row; waits until the merged track is that song's file. */
    private static void pickSong(ActivityController<SoundMakerActivity> sound, int row, File merged) throws Exception {
        SoundMethodDialog method = method(sound);
        AppHarness.tap(method.requireView().findViewById(R.id.audio_method_music));
        ListView songs = method.requireView().findViewById(R.id.audio_method_list);
        byte[] song = asset("music/" + ((Pair<?, ?>) songs.getAdapter().getItem(row)).first + ".ogg");
        // Issue 21: the chooser is 80 px wide, and its last row (Space) is not laid out in the window.
        if (row != 3) {
            AppHarness.assertTappable(songs.getChildAt(row));
        }
        songs.performItemClick(songs.getChildAt(row), row, row);
        AppHarness.idleUntil(() -> merged.equals(SceneManager.getInstance().getCurrentStage().audio().lastMergedFile.getValue())
                && sound.get().mPlayButton.isShown() && Arrays.equals(song, read(merged)));
    }

    /** Starts the screen that the editor started, the editor pausing behind it. */
    private static <T extends Activity> ActivityController<T> startNext(MainEditor editor, Class<T> cls) {
        AppHarness.idleUntil(() -> shadowOf(editor).peekNextStartedActivity() != null);
        Intent intent = shadowOf(editor).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        sInstr.callActivityOnPause(editor);
        return Robolectric.buildActivity(cls, intent).setup();
    }

    private static byte[] read(File file) {
        try {
            return Files.readAllBytes(file.toPath());
        } catch (IOException e) {
            return null;
        }
    }

    private static byte[] asset(String name) throws Exception {
        try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open(name)) {
            return in.readAllBytes();
        }
    }
}
