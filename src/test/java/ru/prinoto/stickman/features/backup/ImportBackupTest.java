package ru.prinoto.stickman.features.backup;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;
import android.net.Uri;


import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.lansatro.animation.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import ru.prinoto.stickman.AppHarness;
import ru.prinoto.stickman.EntryActivity;
import ru.prinoto.stickman.StickmanApp;
import ru.prinoto.stickman.features.editor.MainEditor;

/** Opening files from other apps (EntryActivity), and a local backup made and restored. */
@RunWith(RobolectricTestRunner.class)
public class ImportBackupTest {

    private static final Instrumentation sInstr = ShadowInstrumentation.getInstrumentation();

    private Activity mLanding;
    private MainEditor mEditor;

    @Test
    public void aSavedSceneOpenedFromAnotherAppIsAddedToTheSavedList() throws Exception {
        File saved = AppHarness.saveScene(openEditor(), "shared");
        File copy = outside(saved);
        assertTrue(saved.delete());
        AtomicBoolean broadcast = AppHarness.listenForSaved();

        Activity entry = open(copy);
        AppHarness.idleUntil(() -> broadcast.get() && entry.isFinishing());
        assertTrue(saved.isFile());
        assertArrayEquals(Files.readAllBytes(copy.toPath()), Files.readAllBytes(saved.toPath()));
    }

    @Test
    public void aZipOfNoKnownKindRestoresNothing() throws Exception {
        AppHarness.launch();
        File zip = File.createTempFile("notes", ".zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(new ZipEntry("notes.txt"));
            out.write("shopping list".getBytes());
            out.closeEntry();
        }
        String[] before = new File(StickmanApp.SAVED_DIR).list();

        Activity entry = open(zip);
        confirmRestore();
        String nothing = entry.getString(R.string.nothing_to_restore);
        AppHarness.idleUntil(() -> nothing.equals(ShadowToast.getTextOfLatestToast()));
        assertArrayEquals(before, new File(StickmanApp.SAVED_DIR).list());
        assertEquals(0, new File(StickmanApp.CUSTOM_ITEMS_DIR).list().length);
    }

    @Test
    public void aFileThatIsNoArchiveIsRefused() throws Exception {
        AppHarness.launch();
        File text = File.createTempFile("notes", ".txt");
        Files.write(text.toPath(), "shopping list".getBytes());

        Activity entry = open(text);
        String unknown = entry.getString(R.string.error_unknown);
        AppHarness.idleUntil(() -> unknown.equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(entry.isFinishing());
    }

    @Test
    public void aBackupOfTwoScenesBringsThemBackAfterTheyAreDeleted() throws Exception {
        MainEditor editor = openEditor();
        File one = AppHarness.saveScene(editor, "one");
        File two = AppHarness.saveScene(editor, "two");

        Activity backup = Robolectric.buildActivity(ShareBackupActivity.class).setup().get();
        File archive = new File(StickmanApp.DIR_TO_SHARE, "BACKUP_1.backup");
        AppHarness.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog);
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        Intent share = shadowOf(backup).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        assertTrue(archive.isFile());

        File copy = outside(archive);
        assertTrue(one.delete() && two.delete());
        AtomicBoolean broadcast = AppHarness.listenForSaved();
        open(copy);
        confirmRestore();
        AppHarness.idleUntil(broadcast::get);
        assertTrue(one.isFile());
        assertTrue(two.isFile());
    }

    @After
    public void tearDown() {
        AppHarness.stopApp();
    }

    /** Starts EntryActivity as another app's VIEW of the file does. */
    private Activity open(File file) {
        if (mLanding != null) {
            sInstr.callActivityOnPause(mEditor != null ? mEditor : mLanding);
        }
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.fromFile(file));
        return Robolectric.buildActivity(EntryActivity.class, view).setup().get();
    }

    /** Waits for the restore question of the backup dialog and answers yes. */
    private static void confirmRestore() {
        AppHarness.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog
                && ShadowDialog.getLatestDialog().isShowing());
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
    }

    private MainEditor openEditor() throws Exception {
        mLanding = AppHarness.launch();
        mLanding.findViewById(R.id.landing4_cartoon).performClick();
        Intent intent = shadowOf(mLanding).getNextStartedActivity();
        sInstr.callActivityOnPause(mLanding);
        sInstr.callActivityOnStop(mLanding);
        mEditor = Robolectric.buildActivity(MainEditor.class, intent).setup().get();
        AppHarness.idleUntil(() -> true);
        return mEditor;
    }

    /** A copy in a folder of no app, as a download or a mail attachment is. */
    private static File outside(File file) throws Exception {
        File dir = Files.createTempDirectory("downloads").toFile();
        File copy = new File(dir, file.getName());
        Files.copy(file.toPath(), copy.toPath(), StandardCopyOption.REPLACE_EXISTING);
        return copy;
    }
}
