/*
 * Editor tests run the way a user works: from the landing to a new cartoon, then frame steps, the
 * frame-ops panel, undo, saving and reopening from the Load tab, deleting a saved scene, and
 * autosave after a clock jump. newCartoon and openEditor store the landing and the editor
 * controller in fields, so backToLanding can return to the landing and a later openEditor can
 * start the reopened scene. scene() reads SceneManager afresh on each call, so checks after a
 * reopen see the loaded scene.
 */
package ru.prinoto.stickman.features.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;


import com.lansatro.animation.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.concurrent.TimeUnit;

import ru.prinoto.stickman.AppHarness;
import ru.prinoto.stickman.SceneManager;
import ru.prinoto.stickman.StickmanApp;
import ru.prinoto.stickman.data.SceneAutosaver;
import ru.prinoto.stickman.units.Scene;

/** The editor's jobs as a user does them: frames, undo, save and autosave. */
@RunWith(RobolectricTestRunner.class)
public class EditorJobsTest {

    private Activity mLanding;
    private ActivityController<MainEditor> mEditor;

    @Test
    public void nextAtTheEndAddsAFrameAndFrameOpsCopyPasteAndDelete() throws Exception {
        MainEditor editor = openEditor(newCartoon());
        Scene scene = scene();
        assertEquals(1, scene.getFramesNumber());

        // At the last frame the forward button adds a frame instead of only moving.
        AppHarness.tap(editor.findViewById(R.id.btn_fwd));
        assertEquals(2, scene.getFramesNumber());

        AppHarness.tap(editor.findViewById(R.id.main_btn_frame));
        View paste = editor.findViewById(R.id.frame_ops_paste);
        AppHarness.tap(editor.findViewById(R.id.frame_ops_copy));
        // Paste is enabled only after a copy, so the test waits for that before tapping it.
        AppHarness.idleUntil(paste::isEnabled);
        AppHarness.tap(paste);
        AppHarness.idleUntil(() -> scene.getFramesNumber() == 3);

        AppHarness.tap(editor.findViewById(R.id.frame_ops_del));
        // Delete removes the current frame, leaving two.
        AppHarness.idleUntil(() -> scene.getFramesNumber() == 2);
    }

    @Test
    public void undoTakesAnAddedFrameAway() throws Exception {
        MainEditor editor = openEditor(newCartoon());
        AppHarness.tap(editor.findViewById(R.id.main_btn_frame));
        // The undo manager keeps at most one snapshot in 1.5 s of the wall clock (which
        // Robolectric leaves running): the user looks for the button first.
        Thread.sleep(1600);
        AppHarness.tap(editor.findViewById(R.id.frame_ops_add));
        AppHarness.idleUntil(() -> scene().getFramesNumber() == 2);

        // Enabled only because the frame add recorded a snapshot, which needed the wait above.
        View undo = editor.findViewById(R.id.main_btn_undo);
        assertTrue(undo.isEnabled());
        AppHarness.tap(undo);
        AppHarness.idleUntil(() -> true);
        assertEquals(1, scene().getFramesNumber());
    }

    @Test
    public void saveWritesTheSceneAndTheLoadTabReopensIt() throws Exception {
        MainEditor editor = openEditor(newCartoon());
        AppHarness.tap(editor.findViewById(R.id.btn_fwd));
        AppHarness.saveScene(editor, "my cartoon");
        // The name's space becomes an underscore, and the file goes to SAVED_DIR with .ats.
        assertTrue(new File(StickmanApp.SAVED_DIR, "my_cartoon.ats").isFile());

        AppHarness.backToLanding(mEditor, mLanding);
        AppHarness.tap(mLanding.findViewById(R.id.landing_load));
        View list = mLanding.findViewById(R.id.landing4_container);
        AppHarness.idleUntil(() -> AppHarness.findRow(list, "my_cartoon") != null);
        // The in-memory scene is emptied so the two frames counted below come from the file.
        SceneManager.getInstance().loadEmptyScene();
        AppHarness.tap(AppHarness.findRow(list, "my_cartoon"));
        AppHarness.idleUntil(() -> shadowOf(mLanding).peekNextStartedActivity() != null);
        openEditor(shadowOf(mLanding).getNextStartedActivity());
        assertEquals(2, scene().getFramesNumber());
    }

    @Test
    public void longPressOnASavedSceneDeletesIt() throws Exception {
        MainEditor editor = openEditor(newCartoon());
        File file = AppHarness.saveScene(editor, "doomed");

        AppHarness.backToLanding(mEditor, mLanding);
        AppHarness.tap(mLanding.findViewById(R.id.landing_load));
        View list = mLanding.findViewById(R.id.landing4_container);
        AppHarness.idleUntil(() -> AppHarness.findRow(list, "doomed") != null);
        AppHarness.longPress(AppHarness.findRow(list, "doomed"));
        AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
        AppHarness.tap(AppHarness.listRow(menu.getListView(), 1)); // open, delete, share
        AppHarness.idleUntil(() -> AppHarness.findRow(list, "doomed") == null);
        // Deleting removes the file on disk, not only the row.
        assertFalse(file.exists());
    }

    /** The autosaver reads System.currentTimeMillis; instrumented, it reads Robolectric's clock. */
    @Test
    public void autosaveComesAfterItsTimeoutAndTheLandingReopensIt() throws Exception {
        MainEditor editor = openEditor(newCartoon());
        AppHarness.tap(editor.findViewById(R.id.btn_fwd));
        assertTrue(SceneAutosaver.getFiles().isEmpty());

        // Moves Robolectric's clock 181 seconds ahead, past the autosave timeout; the next edit
        // then triggers the autosave.
        ShadowLooper.idleMainLooper(181, TimeUnit.SECONDS);
        AppHarness.tap(editor.findViewById(R.id.btn_fwd));
        AppHarness.idleUntil(() -> !SceneAutosaver.getFiles().isEmpty());

        AppHarness.backToLanding(mEditor, mLanding);
        View autosaved = mLanding.findViewById(R.id.landing_autosaved_cont);
        AppHarness.idleUntil(() -> autosaved.isShown() && autosaved.findViewById(R.id.autosaved_slot) != null);
        SceneManager.getInstance().loadEmptyScene();
        AppHarness.tap(autosaved.findViewById(R.id.autosaved_slot));
        AppHarness.idleUntil(() -> shadowOf(mLanding).peekNextStartedActivity() != null);
        openEditor(shadowOf(mLanding).getNextStartedActivity());
        // One starting frame plus two forward taps.
        assertEquals(3, scene().getFramesNumber());
    }

    @After
    public void tearDown() {
        AppHarness.stopApp();
    }

    /**
     * Starts the landing and returns the editor intent its cartoon button sends, keeping the
     * landing for later returns.
     */
    private Intent newCartoon() throws Exception {
        mLanding = AppHarness.launch();
        AppHarness.tap(mLanding.findViewById(R.id.landing4_cartoon));
        return shadowOf(mLanding).getNextStartedActivity();
    }

    /** Starts the editor from the landing's intent, the landing stopping behind it. */
    private MainEditor openEditor(Intent intent) {
        assertEquals(MainEditor.class.getName(), intent.getComponent().getClassName());
        mEditor = AppHarness.startEditor(mLanding, intent);
        return mEditor.get();
    }

    
    /**
     * Read again on each call, because reopening replaces the current scene.
     */
    private static Scene scene() {
        return SceneManager.getInstance().getCurrentScene();
    }
}
