package ru.prinoto.stickman.features.editor.widgets.speechbubbles;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.MutableLiveData;

import com.lansatro.animation.R;
import com.lansatro.commons.utils.ZipUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.koin.java.KoinJavaComponent;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowInstrumentation;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.stream.Collectors;

import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.flow.FlowKt;

import lansatro.test_sound.net.AudioLine;
import lansatro.test_sound.net.SpeechAudioProvider;
import lansatro.test_sound.net.TextLine;
import lansatro.test_sound.utils.LanguageDetector;
import ru.prinoto.stickman.AppHarness;
import ru.prinoto.stickman.SceneManager;
import ru.prinoto.stickman.LocalServer;
import ru.prinoto.stickman.SpeechServer;
import ru.prinoto.stickman.features.audio.GeneralAudioRepository;
import ru.prinoto.stickman.features.audio.SoundMakerActivity;
import ru.prinoto.stickman.features.editor.MainEditor;
import ru.prinoto.stickman.features.preview.FullPreviewActivity;
import ru.prinoto.stickman.features.preview.SimplePreviewFragment;
import ru.prinoto.stickman.units.Frame;
import ru.prinoto.stickman.units.SpeechBubble;

/**
 * A speech bubble's text, spoken by the speech server (its local stand-in), kept in the cache, put
 * on the scene's track by the sound screen and lip-synced by the bubble in the preview.
 */
@RunWith(RobolectricTestRunner.class)
public class SpeechTest {

    /** Russian, so that the detected language and the voice are not the defaults. */
    private static final String TEXT = "Привет, я нарисованный человечек";

    private LocalServer mServer;

    @Test
    public void theBubbleTextIsSpokenCachedPutOnTheSceneTrackAndLipSynced() throws Exception {
        mServer = SpeechServer.start();
        // jlangdetect reads its profiles on first use; the dialog's detection of the old text must
        // not end after that of the typed text, as the last result wins.
        new LanguageDetector().detectLang(TEXT);
        MainEditor editor = editorWithABubble();
        AppHarness.tap(editor.findViewById(R.id.main_btn_props));
        View list = editor.findViewById(R.id.scene_fragment);
        AppHarness.idleUntil(() -> list.findViewById(R.id.unit_arrange_elem_label) != null);
        AppHarness.tap(list.findViewById(R.id.unit_arrange_elem_label));
        AppHarness.idleUntil(() -> editor.findViewById(R.id.prop_set_text).isShown());
        AppHarness.tap(editor.findViewById(R.id.prop_set_text));
        AppHarness.idleUntil(() -> speechDialog(editor.getSupportFragmentManager()) != null);
        View dialog = speechDialog(editor.getSupportFragmentManager()).requireView();

        ((EditText) dialog.findViewById(R.id.bubble_text)).setText(TEXT);
        TextView tryIt = dialog.findViewById(R.id.speech_try);
        AppHarness.idleUntil(() -> "ru".contentEquals(((TextView) dialog.findViewById(R.id.speech_lang)).getText()));
        AppHarness.tap(tryIt);
        AppHarness.idleUntil(() -> "Stop".contentEquals(tryIt.getText()));

        File spoken = new File(RuntimeEnvironment.getApplication().getCacheDir(), new TextLine(TEXT, "m", "ru").id() + ".mp3");
        assertTrue(spoken.isFile());
        assertTrue("not a spoken line", voicedSeconds(spoken) > 0.3);
        // The server got the text as typed: the line is its voice's reading of it.
        assertArrayEquals(espeak("ru+m3", TEXT), Files.readAllBytes(spoken.toPath()));
        AppHarness.tap(dialog.findViewById(R.id.speech_apply));
        AppHarness.idleUntil(() -> true);
        SpeechBubble bubble = (SpeechBubble) SceneManager.getInstance().getCurrentScene().currentFrame().getUnits().get(0);
        assertEquals(TEXT, bubble.getMeta().text);
        List<GeneralAudioRepository.SpeechToSave> cached = SceneManager.getInstance().getCurrentStage().audio().collectSpeechFiles();
        assertEquals(1, cached.size());
        assertEquals(new TextLine(TEXT, "m", "ru"), cached.get(0).getSrc());
        assertEquals(spoken, cached.get(0).getFile());

        // The line's visemes, which AzureAudioProvider keeps beside its audio, go with the saved scene.
        File visemes = new File(spoken.getParentFile(), new TextLine(TEXT, "m", "ru").id() + ".visemes");
        assertTrue(visemes.isFile());
        File saved = AppHarness.saveScene(editor, "spoken");
        assertTrue(ZipUtils.hasFile(saved.getPath(), "viseme_v1/" + visemes.getName()));

        // Lines asked for together come once each, also when one is cached and the stored token
        // has run out before the other is fetched.
        RuntimeEnvironment.getApplication().getSharedPreferences("azure_credentials", Context.MODE_PRIVATE)
                .edit().putString("token", "run out").commit();
        List<TextLine> lines = Arrays.asList(new TextLine(TEXT, "m", "ru"), new TextLine("Пока", "m", "ru"));
        List<? extends AudioLine> fetched = BuildersKt.<List<? extends AudioLine>>runBlocking(Dispatchers.getIO(), (scope, done) ->
                FlowKt.toList(KoinJavaComponent.<SpeechAudioProvider>get(SpeechAudioProvider.class).getAudio(lines),
                        new ArrayList<AudioLine>(), done));
        assertEquals(2, fetched.size());
        assertEquals(new HashSet<>(lines), fetched.stream().map(AudioLine::getSrc).collect(Collectors.toSet()));

        // The sound screen puts the line on the scene's track from the cache: the server is gone.
        mServer.close();
        mServer = null;
        installFfmpeg();
        // Five frames: the preview's movie lasts about as long as the line.
        for (int i = 0; i < 4; i++) {
            AppHarness.tap(editor.findViewById(R.id.btn_fwd));
        }
        AppHarness.tap(editor.findViewById(R.id.main_btn_nav));
        AppHarness.tap(editor.findViewById(R.id.main_sidebar_audio));
        AppHarness.idleUntil(() -> shadowOf(editor).peekNextStartedActivity() != null);
        ShadowInstrumentation.getInstrumentation().callActivityOnPause(editor);
        ActivityController<SoundMakerActivity> soundScreen = Robolectric.buildActivity(SoundMakerActivity.class,
                shadowOf(editor).getNextStartedActivity()).setup();
        SoundMakerActivity sound = soundScreen.get();
        AppHarness.idleUntil(() -> sound.getSupportFragmentManager().findFragmentByTag("method") != null);
        View method = ((DialogFragment) sound.getSupportFragmentManager().findFragmentByTag("method")).requireView();
        AppHarness.idleUntil(() -> method.findViewById(R.id.audio_method_gen).isShown());
        AppHarness.tap(method.findViewById(R.id.audio_method_gen));
        MutableLiveData<File> track = SceneManager.getInstance().getCurrentStage().audio().lastMergedFile;
        AppHarness.idleUntil(() -> track.getValue() != null && sound.mPlayButton.isShown());
        File merged = new File(RuntimeEnvironment.getApplication().getCacheDir(), "merged.wav");
        assertEquals(merged, track.getValue());
        assertTrue(voicedSeconds(merged) >= voicedSeconds(spoken) * 0.9);

        // The preview moves the bubble's mouth with the line: its state over the movie's frames
        // follows the visemes the server read from the audio.
        AppHarness.tap(sound.findViewById(R.id.audio_apply));
        soundScreen.pause().stop().destroy();
        ShadowInstrumentation.getInstrumentation().callActivityOnResume(editor);
        AppHarness.tap(editor.findViewById(R.id.main_btn_play));
        AppHarness.idleUntil(() -> shadowOf(editor).peekNextStartedActivity() != null);
        ShadowInstrumentation.getInstrumentation().callActivityOnPause(editor);
        FullPreviewActivity preview = Robolectric.buildActivity(FullPreviewActivity.class,
                shadowOf(editor).getNextStartedActivity()).setup().get();
        SimplePreviewFragment shown = (SimplePreviewFragment) preview.getSupportFragmentManager().findFragmentById(R.id.container);
        AppHarness.idleUntil(() -> shown.mOverlayCont.isShown()
                && preview.getString(R.string.tap_to_replay).contentEquals(shown.mTap.getText()));
        Set<Integer> mouths = new TreeSet<>();
        for (Frame frame : SceneManager.getInstance().getCurrentStage().getMovieOrThrow().getFrames()) {
            mouths.add(frame.getUnits().get(0).getAssetsState());
        }
        assertEquals(new TreeSet<>(Arrays.asList(0, 1, 2, 3)), mouths);
    }

    @After
    public void tearDown() throws Exception {
        AppHarness.stopApp();
        if (mServer != null) {
            mServer.close();
        }
    }

    /** Opens the editor from the landing's "new cartoon" and adds the built-in speech bubble. */
    private static MainEditor editorWithABubble() throws Exception {
        Activity landing = AppHarness.launch();
        AppHarness.tap(landing.findViewById(R.id.landing4_cartoon));
        MainEditor editor = AppHarness.startEditor(landing, shadowOf(landing).getNextStartedActivity()).get();
        AppHarness.addBuiltInItem(editor, "bubble");
        return editor;
    }

    /** The host setup: Debian's ffmpeg stands where FFmpegWrapper looks for the bundled one. */
    private static void installFfmpeg() throws Exception {
        ApplicationInfo info = RuntimeEnvironment.getApplication().getApplicationInfo();
        if (info.nativeLibraryDir == null) {
            info.nativeLibraryDir = Files.createTempDirectory("native").toString();
        }
        File lib = new File(info.nativeLibraryDir, "libffmpeg.so");
        lib.getParentFile().mkdirs();
        if (!lib.exists()) {
            Files.createSymbolicLink(lib.toPath(), Paths.get("/usr/bin/ffmpeg"));
        }
    }

    /** The speech dialog, wherever the unit panel showed it. */
    private static EditSpeechFragment speechDialog(FragmentManager fm) {
        for (Fragment f : fm.getFragments()) {
            if (f instanceof EditSpeechFragment && f.getView() != null) {
                return (EditSpeechFragment) f;
            }
            EditSpeechFragment inner = speechDialog(f.getChildFragmentManager());
            if (inner != null) {
                return inner;
            }
        }
        return null;
    }

    /** The WAV that Debian's espeak-ng makes of the text in the voice. */
    private static byte[] espeak(String voice, String text) throws Exception {
        File wav = File.createTempFile("espeak", ".wav");
        Process p = new ProcessBuilder("espeak-ng", "-v", voice, "-w", wav.getPath(), text).start();
        assertEquals(0, p.waitFor());
        return Files.readAllBytes(wav.toPath());
    }

    /** Seconds of the WAV's 16-bit samples that are louder than a whisper. */
    private static double voicedSeconds(File wav) throws Exception {
        ByteBuffer b = ByteBuffer.wrap(Files.readAllBytes(wav.toPath())).order(ByteOrder.LITTLE_ENDIAN);
        assertEquals("RIFF", new String(b.array(), 0, 4, "US-ASCII"));
        assertEquals("WAVE", new String(b.array(), 8, 4, "US-ASCII"));
        int rate = b.getInt(24);
        int loud = 0;
        for (int i = 44; i + 1 < b.limit(); i += 2) {
            if (Math.abs(b.getShort(i)) > 1000) {
                loud++;
            }
        }
        return loud / (double) rate;
    }
}
