/*
 * Tests that hand files to EntryActivity as if another app opened them, then check what appears in
 * the app's folders: saved scenes, custom items, user backgrounds and packs. Each file is first
 * made through the app itself, then copied by outside to a temp folder and deleted from the app,
 * so only the import can bring it back. The tests wait on the saved broadcast, a toast text or
 * EntryActivity finishing. openEditor sets mLanding and mEditor, and open uses them to pause
 * whichever activity is in front, as when the user switches to another app.
 */
package ru.prinoto.stickman.features.backup;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.net.Uri;
import android.view.ViewGroup;
import android.webkit.WebView;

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
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import ru.prinoto.stickman.AppHarness;
import ru.prinoto.stickman.EntryActivity;
import ru.prinoto.stickman.ItemPreview;
import ru.prinoto.stickman.SceneManager;
import ru.prinoto.stickman.StickmanApp;
import ru.prinoto.stickman.features.background.BgAnimatorActivity2;
import ru.prinoto.stickman.features.background.chooser.BgChooserFragment;
import ru.prinoto.stickman.features.editor.MainEditor;
import ru.prinoto.stickman.features.help.HtmlTutorial;

/** Opening files from other apps (EntryActivity): scenes, items, backgrounds, backups. */
@RunWith(RobolectricTestRunner.class)
public class ImportBackupTest {

    /**
     * Runs lifecycle calls on activities that AppHarness started, for which the test holds no
     * controller.
     */
    private static final Instrumentation sInstr = ShadowInstrumentation.getInstrumentation();

    private Activity mLanding;
    private MainEditor mEditor;

    @Test
    public void aSavedSceneOpenedFromAnotherAppIsAddedToTheSavedList() throws Exception {
        File saved = AppHarness.saveScene(openEditor(), "shared");
        File copy = outside(saved);
        assertTrue(saved.delete());
        // The listener is registered before the import so that a broadcast sent while
        // EntryActivity runs is not missed.
        AtomicBoolean broadcast = AppHarness.listenForSaved();

        Activity entry = open(copy);
        AppHarness.idleUntil(() -> broadcast.get() && entry.isFinishing());
        assertTrue(saved.isFile());
        // The restored scene must equal the copy byte for byte, not only exist.
        assertArrayEquals(Files.readAllBytes(copy.toPath()), Files.readAllBytes(saved.toPath()));
    }

    @Test
    public void aZipOfNoKnownKindRestoresNothing() throws Exception {
        AppHarness.launch();
        File zip = zipOf("notes.txt", "shopping list");
        // SAVED_DIR is listed before the open so the check after it shows that nothing was added.
        String[] before = new File(StickmanApp.SAVED_DIR).list();

        Activity entry = open(zip);
        // An unknown zip is handled as a backup: it asks whether to restore, and only after yes
        // does the "nothing to restore" toast appear.
        confirmRestore();
        String nothing = entry.getString(R.string.nothing_to_restore);
        AppHarness.idleUntil(() -> nothing.equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(entry.isFinishing());
        assertArrayEquals(before, new File(StickmanApp.SAVED_DIR).list());
        assertEquals(0, new File(StickmanApp.CUSTOM_ITEMS_DIR).list().length);
    }

    @Test
    public void aPackThatDoesNotInstallClosesItsScreen() throws Exception {
        AppHarness.launch();
        // A zip holding only a manifest entry; EntryActivity must finish and leave PACKS_SRC_DIR
        // empty.
        Activity entry = open(zipOf("manifest.xml", "<manifest/>"));
        AppHarness.idleUntil(entry::isFinishing);
        assertEquals(0, new File(StickmanApp.PACKS_SRC_DIR).list().length);
    }

    @Test
    public void aFileThatIsNoArchiveIsRefused() throws Exception {
        AppHarness.launch();
        // A plain text file, not a zip, which must end in the unknown-error toast.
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

        // Started with no intent; the positive button of its dialog writes BACKUP_1.backup to
        // DIR_TO_SHARE and starts a share chooser.
        Activity backup = Robolectric.buildActivity(ShareBackupActivity.class).setup().get();
        File archive = new File(StickmanApp.DIR_TO_SHARE, "BACKUP_1.backup");
        AppHarness.tap(AppHarness.shownDialog(MaterialDialog.class).getActionButton(DialogAction.POSITIVE));
        Intent share = shadowOf(backup).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        assertTrue(archive.isFile());

        File copy = outside(archive);
        // Both scenes are deleted so only the restore can bring them back.
        assertTrue(one.delete() && two.delete());
        AtomicBoolean broadcast = AppHarness.listenForSaved();
        open(copy);
        confirmRestore();
        AppHarness.idleUntil(broadcast::get);
        assertTrue(one.isFile());
        assertTrue(two.isFile());
    }

    @Test
    public void anItemMadeInTheItemsEditorOpensFromAnotherAppIntoTheCustomItems() throws Exception {
        Activity landing = AppHarness.launch();
        File item = AppHarness.makeItem(landing, "hat");
        File copy = outside(item);
        assertTrue(item.delete());

        // openAsFileManagerDoes pauses nothing itself, so the landing is paused here first.
        sInstr.callActivityOnPause(landing);
        Activity entry = openAsFileManagerDoes(copy);
        AppHarness.idleUntil(entry::isFinishing);
        Intent preview = shadowOf(entry).getNextStartedActivity();
        assertEquals(ItemPreview.class.getName(), preview.getComponent().getClassName());
        // The item opens in ItemPreview under the id "@:hat", and the file written to the app
        // equals the outside copy.
        assertEquals("@:hat", preview.getStringExtra("item"));
        assertArrayEquals(Files.readAllBytes(copy.toPath()), Files.readAllBytes(item.toPath()));

        // the preview's scale dialog opens the help page on the default scale, which the app ships
        ItemPreview shown = Robolectric.buildActivity(ItemPreview.class, preview).setup().get();
        // The preview loads its item asynchronously; an empty frame means it is not ready yet.
        AppHarness.idleUntil(() -> !SceneManager.getInstance().getCurrentScene().currentFrame().getUnits().isEmpty());
        AppHarness.tap(shown.findViewById(R.id.item_preview_scale));
        AppHarness.tap(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_scale_help));
        HtmlTutorial help = Robolectric.buildActivity(HtmlTutorial.class, shadowOf(shown).getNextStartedActivity()).setup().get();
        // The tutorial's content view has a WebView as its first child.
        String url = shadowOf((WebView) ((ViewGroup) help.findViewById(android.R.id.content)).getChildAt(0)).getLastLoadedUrl();
        // Drops the app-assets URL prefix to get the asset path; open throws if that asset is
        // missing, so the test fails either way.
        assertNotNull(help.getAssets().open(url.replace("https://appassets.androidplatform.net/assets/", "")));
    }

    @Test
    public void twoBackgroundsSharedFromTheBackgroundScreenComeBackWhenOpened() throws Exception {
        MainEditor editor = openEditor();
        AppHarness.tap(editor.findViewById(R.id.main_btn_nav));
        AppHarness.tap(editor.findViewById(R.id.main_sidebar_bg));
        AppHarness.idleUntil(() -> shadowOf(editor).peekNextStartedActivity() != null);
        // Pauses and stops the editor before the screen is built, as openFromDrawer does in the
        // camera tests.
        sInstr.callActivityOnPause(editor);
        sInstr.callActivityOnStop(editor);
        BgAnimatorActivity2 screen = Robolectric.buildActivity(BgAnimatorActivity2.class,
                shadowOf(editor).getNextStartedActivity()).setup().get();
        BgChooserFragment chooser = AppHarness.openBgChooser(screen);

        List<File> shared = new ArrayList<>();
        // For each colour: pick a photo, wait for its zip, share it from the chooser's context
        // menu, and copy the .atb written to DIR_TO_SHARE out of the app.
        for (int color : new int[] {Color.RED, Color.GREEN}) {
            AppHarness.tap(chooser.requireView().findViewById(R.id.bg_pick));
            Intent pick = shadowOf(screen).getNextStartedActivity();
            shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(AppHarness.picture(80, 60, color)));
            // The new count is held in a local so the lambda can read it. The newest zip sits at
            // index count − 1: after red, count is 1 and index 0.
            int count = shared.size() + 1;
            AppHarness.idleUntil(() -> userBackgrounds().size() == count);
            // The id is "usermade:" plus the zip's name without ".zip", and the shared file is the
            // same name with ".atb".
            String bg = "usermade:" + userBackgrounds().get(count - 1).getName().replace(".zip", "");
            AppHarness.pickFromContextMenu(AppHarness.chooserCell(chooser, bg::equals), screen.getString(R.string.share));
            shared.add(outside(new File(StickmanApp.DIR_TO_SHARE, bg.replace("usermade:", "") + ".atb")));
        }
        // With both zips gone, only the two shared files can restore them.
        for (File bg : userBackgrounds()) {
            assertTrue(bg.delete());
        }

        sInstr.callActivityOnPause(screen);
        for (File atb : shared) {
            // Each open must add exactly one background before the next file is opened.
            int count = userBackgrounds().size() + 1;
            Activity entry = openAsFileManagerDoes(atb);
            AppHarness.idleUntil(() -> userBackgrounds().size() == count && entry.isFinishing());
        }
        List<String> restored = new ArrayList<>();
        for (File bg : userBackgrounds()) {
            // Arrays.toString turns each file's bytes into a string, so List.contains below
            // compares contents rather than array identity.
            restored.add(Arrays.toString(Files.readAllBytes(bg.toPath())));
        }
        for (File atb : shared) {
            assertTrue(restored.contains(Arrays.toString(Files.readAllBytes(atb.toPath()))));
        }
    }

    @After
    public void tearDown() {
        AppHarness.stopApp();
    }

    /** Starts EntryActivity as another app's VIEW of the file does. */
    private Activity open(File file) {
        // mLanding is set only by openEditor, so tests that call launch() directly pause nothing
        // here.
        if (mLanding != null) {
            sInstr.callActivityOnPause(mEditor != null ? mEditor : mLanding);
        }
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.fromFile(file));
        return Robolectric.buildActivity(EntryActivity.class, view).setup().get();
    }

    /**
     * Starts EntryActivity as a file manager's VIEW of the file does: a file of a type it does not
     * know goes as a stream of bytes, to the activity the manifest offers for it.
     */
    private static Activity openAsFileManagerDoes(File file) {
        // The octet-stream type and the assert on resolveActivity check that the manifest sends
        // such a file to EntryActivity.
        Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(file), "application/octet-stream");
        ResolveInfo app = StickmanApp.sInstance.getPackageManager().resolveActivity(view, 0);
        assertEquals(EntryActivity.class.getName(), app.activityInfo.name);
        return Robolectric.buildActivity(EntryActivity.class, view).setup().get();
    }

    /** A zip of one text file. */
    private static File zipOf(String entry, String text) throws Exception {
        File zip = File.createTempFile("download", ".zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(new ZipEntry(entry));
            out.write(text.getBytes());
            out.closeEntry();
        }
        return zip;
    }

    /** The backgrounds that the user made, in the order they were made. */
    private static List<File> userBackgrounds() {
        File[] zips = new File(StickmanApp.CUSTOM_BG_DIR).listFiles((dir, name) -> name.endsWith(".zip"));
        List<File> out = new ArrayList<>(Arrays.asList(zips));
        // Sorting by name gives the creation order that the loop above relies on when it takes the
        // last file as the newest.
        out.sort(Comparator.comparing(File::getName));
        return out;
    }

    /** Waits for the restore question of the backup dialog and answers yes. */
    private static void confirmRestore() {
        AppHarness.tap(AppHarness.shownDialog(MaterialDialog.class).getActionButton(DialogAction.POSITIVE));
    }

    private MainEditor openEditor() throws Exception {
        mLanding = AppHarness.launch();
        AppHarness.tap(mLanding.findViewById(R.id.landing4_cartoon));
        mEditor = AppHarness.startEditor(mLanding, shadowOf(mLanding).getNextStartedActivity()).get();
        return mEditor;
    }

    /** A copy in a folder of no app, as a download or a mail attachment is. */
    private static File outside(File file) throws Exception {
        // A new temp folder on every call keeps copies from colliding, and the copy keeps its name
        // and extension.
        File dir = Files.createTempDirectory("downloads").toFile();
        File copy = new File(dir, file.getName());
        Files.copy(file.toPath(), copy.toPath(), StandardCopyOption.REPLACE_EXISTING);
        return copy;
    }
}
