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
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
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

        AppHarness.tap(editor.findViewById(R.id.main_btn_nav));
        AppHarness.tap(editor.findViewById(R.id.main_sidebar_audio));
        ActivityController<SoundMakerActivity> sound = startNext(editor, SoundMakerActivity.class);
        AppHarness.idleUntil(() -> sound.get().getSupportFragmentManager().findFragmentByTag("method") != null);
        SoundMethodDialog method = (SoundMethodDialog) sound.get().getSupportFragmentManager().findFragmentByTag("method");
        AppHarness.tap(method.requireView().findViewById(R.id.audio_method_music));
        ListView songs = method.requireView().findViewById(R.id.audio_method_list);
        assertTrue(songs.isShown());
        assertEquals("Adventure", ((Pair<?, ?>) songs.getAdapter().getItem(0)).second);
        AppHarness.tap(AppHarness.listRow(songs, 0));
        AppHarness.idleUntil(() -> merged.equals(SceneManager.getInstance().getCurrentStage().audio().lastMergedFile.getValue())
                && sound.get().mPlayButton.isShown());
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

    /** Starts the screen that the editor started, the editor pausing behind it. */
    private static <T extends Activity> ActivityController<T> startNext(MainEditor editor, Class<T> cls) {
        AppHarness.idleUntil(() -> shadowOf(editor).peekNextStartedActivity() != null);
        Intent intent = shadowOf(editor).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        sInstr.callActivityOnPause(editor);
        return Robolectric.buildActivity(cls, intent).setup();
    }

    private static byte[] asset(String name) throws Exception {
        try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open(name)) {
            return in.readAllBytes();
        }
    }
}
