/*
 * Builds a user pack end to end. wizardWithMyItem makes items in the items editor and adds them to
 * my pack from the editor's chooser. It deletes some from their slots, opens the pack wizard
 * through Settings and Items, fills in name, version and poster, and moves to the create step. One
 * test installs the built pack through the entry screen, checks which items the manifest knows,
 * then confirms a fresh start still lets the create-pack preference be clicked. The other builds a
 * pack protected by a key, checks the password shown, and opens the file as a file manager would,
 * first with a wrong password, then the right one.
 */
package ru.prinoto.stickman.features.packcreator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Instrumentation;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.preference.Preference;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.lansatro.animation.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;

import java.io.File;
import java.nio.file.Files;

import ru.prinoto.stickman.AppHarness;
import ru.prinoto.stickman.EntryActivity;
import ru.prinoto.stickman.features.editor.MainEditor;
import ru.prinoto.stickman.features.settings.Settings;
import ru.prinoto.stickman.units.manifest.Manifest;

/** The pack creator: the user's own item put into "my pack", built into a pack and installed. */
@RunWith(RobolectricTestRunner.class)
public class PackCreatorTest {

    /**
     * Shared instrumentation, used to pause and stop a screen before the next one is built.
     */
    private static final Instrumentation sInstr = ShadowInstrumentation.getInstrumentation();

    @Test
    public void aPackMadeFromAnItemOfTheUserInstallsBackWithoutOneDeletedFromItsSlot() throws Exception {
        // cap is made and added together with hat, then deleted from its slot before the pack is
        // built.
        PackWizard wizard = wizardWithMyItem("hat", "my.hats", "cap");
        AppHarness.tap(wizard.findViewById(R.id.pack_wizard_install_btn));

        AppHarness.idleUntil(() -> shadowOf(wizard).peekNextStartedActivity() != null);
        Intent install = shadowOf(wizard).getNextStartedActivity();
        assertEquals(EntryActivity.class.getName(), install.getComponent().getClassName());
        Activity entry = Robolectric.buildActivity(EntryActivity.class, install).setup().get();
        // The entry screen finishes once it is done, so the manifest is read only after that.
        AppHarness.idleUntil(entry::isFinishing);
        assertNotNull(Manifest.getInstance().findItemByFullName("my.hats:hat"));
        // The deleted item is missing from the installed pack even though it was added to my pack.
        assertNull(Manifest.getInstance().findItemByFullName("my.hats:cap"));

        // a start loads the packs anew, which no longer know the deleted item; my pack keeps the other
        clickPreference(itemsSettings(AppHarness.launch()).get(), R.string.prefs_create_pack);
    }

    @Test
    public void aProtectedPackAsksForThePasswordItWasBuiltWith() throws Exception {
        PackWizard wizard = wizardWithMyItem("cap", "my.caps");
        // A long press on share asks for a key, and the key entered makes the pack protected.
        AppHarness.longPress(wizard.findViewById(R.id.pack_wizard_share_btn));
        MaterialDialog key = (MaterialDialog) ShadowDialog.getLatestDialog();
        ((EditText) key.getCustomView()).setText("aeebac170438147e");
        AppHarness.tap(key.getActionButton(DialogAction.POSITIVE));
        // The password the app then shows is read from the first text field of the alert dialog.
        // It must equal makePassword applied to the same key.
        String password = firstEditText(AppHarness.shownDialog(AlertDialog.class).getWindow().getDecorView()).getText().toString();
        assertEquals(PackBuilder.makePassword("aeebac170438147e"), password);

        // The built pack is copied from the app's files into a separate temp folder, so it is
        // opened through an outside file URI.
        File pack = new File(Files.createTempDirectory("downloads").toFile(), "my.caps.atp");
        Files.copy(new File(wizard.getFilesDir(), "create_pack/my.caps.atp").toPath(), pack.toPath());
        // a file manager sends a file of a type it does not know as a stream of bytes
        Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(pack), "application/octet-stream");
        // Confirms the manifest routes such an intent to the entry screen before that screen is
        // built directly.
        assertEquals(EntryActivity.class.getName(),
                wizard.getPackageManager().resolveActivity(view, 0).activityInfo.name);
        // A wrong password still ends with the entry screen finishing, but the item stays unknown
        // to the manifest.
        AppHarness.idleUntil(openWithPassword(view, "wrong")::isFinishing);
        assertNull(Manifest.getInstance().findItemByFullName("my.caps:cap"));
        AppHarness.idleUntil(openWithPassword(view, password)::isFinishing);
        assertNotNull(Manifest.getInstance().findItemByFullName("my.caps:cap"));
    }

    @After
    public void tearDown() {
        AppHarness.stopApp();
    }

    /** Opens the pack as the file manager's intent does and answers its password question. */
    private static Activity openWithPassword(Intent view, String password) {
        // The password question is taken to be the MaterialDialog currently shown after the entry
        // screen is set up.
        Activity entry = Robolectric.buildActivity(EntryActivity.class, view).setup().get();
        MaterialDialog ask = AppHarness.shownDialog(MaterialDialog.class);
        ((EditText) ask.getCustomView()).setText(password);
        AppHarness.tap(ask.getActionButton(DialogAction.POSITIVE));
        return entry;
    }

    /**
     * Makes the item (and the deleted ones) in the items editor, adds them to "my pack" from the
     * editor's item chooser, deletes the deleted ones from their slots, opens the pack creator from
     * the items settings, names the pack, picks its poster, and goes to the last step.
     */
    private static PackWizard wizardWithMyItem(String item, String packName, String... deleted) throws Exception {
        Activity landing = AppHarness.launch();
        // Every item is made first, so all exist before the chooser is opened.
        AppHarness.makeItem(landing, item);
        for (String gone : deleted) {
            AppHarness.makeItem(landing, gone);
        }
        addToMyPack(landing, item, deleted);
        for (String gone : deleted) {
            // Deleted from their slots only after being added, so my pack lists items that are no
            // longer in a slot.
            AppHarness.pickFromSlotMenu(landing, gone, R.string.delete);
        }

        ActivityController<Settings> items = itemsSettings(landing);
        clickPreference(items.get(), R.string.prefs_create_pack);
        // 0 means the intent the preference click already started is used.
        PackWizard wizard = start(items.get(), 0, PackWizard.class).get();
        // The empty marker going away means my pack's items are listed.
        AppHarness.idleUntil(() -> wizard.findViewById(R.id.pack_wizard_items_empty).getVisibility() == View.GONE);

        ((EditText) wizard.findViewById(R.id.pack_wizard_name)).setText(packName);
        ((EditText) wizard.findViewById(R.id.pack_wizard_version)).setText("1");
        ImageView logo = wizard.findViewById(R.id.pack_wizard_logo);
        AppHarness.tap(logo);
        Intent pick = shadowOf(wizard).getNextStartedActivity();
        // The poster pick is answered with a 64 by 64 blue picture as an OK result. Pending
        // started activities are then cleared, so later calls to start see only their own intent.
        shadowOf(wizard).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(AppHarness.picture(64, 64, Color.BLUE)));
        shadowOf(wizard).clearNextStartedActivities();
        AppHarness.idleUntil(() -> logo.getDrawable() != null);
        AppHarness.tap(wizard.findViewById(R.id.step_create));
        return wizard;
    }

    /** Opens the landing's Settings, then its Items. */
    private static ActivityController<Settings> itemsSettings(Activity landing) {
        ActivityController<Settings> settings = start(landing, R.id.landing4_settings, Settings.class);
        clickPreference(settings.get(), R.string.prefs_settings_items);
        return start(settings.get(), 0, Settings.class);
    }

    /** The long-press menu of each item in the chooser's custom folder: "Add to my pack". */
    private static void addToMyPack(Activity landing, String item, String... more) {
        AppHarness.tap(landing.findViewById(R.id.landing4_cartoon));
        ActivityController<MainEditor> editor = AppHarness.startEditor(landing, shadowOf(landing).getNextStartedActivity());
        ViewGroup list = AppHarness.itemChooser(editor.get());
        // Opens the christmas folder and then the custom folder. The item's row is only waited
        // for, because its context menu is opened below instead of tapping it.
        for (String row : new String[] {"christmas", landing.getString(R.string.custom), item}) {
            AppHarness.idleUntil(() -> AppHarness.rowShowing(list, row) != null);
            if (!row.equals(item)) {
                AppHarness.tap(AppHarness.rowShowing(list, row));
            }
        }
        AppHarness.pickFromContextMenu(AppHarness.rowShowing(list, item), landing.getString(R.string.add_to_custompack));
        for (String other : more) {
            AppHarness.idleUntil(() -> AppHarness.rowShowing(list, other) != null);
            AppHarness.pickFromContextMenu(AppHarness.rowShowing(list, other), landing.getString(R.string.add_to_custompack));
        }
        // Goes back to the landing, so settings can be opened from it next.
        AppHarness.backToLanding(editor, landing);
    }

    /** Clicks the button (or takes the screen's last request when 0) and starts the screen asked for. */
    private static <T extends Activity> ActivityController<T> start(Activity from, int button, Class<T> cls) {
        // With 0 nothing is tapped, and the intent already queued is taken.
        if (button != 0) {
            AppHarness.tap(from.findViewById(button));
        }
        Intent next = shadowOf(from).getNextStartedActivity();
        // Fails if the started screen is not the class asked for.
        assertEquals(cls.getName(), next.getComponent().getClassName());
        // The caller is paused and stopped before the new screen is set up.
        sInstr.callActivityOnPause(from);
        sInstr.callActivityOnStop(from);
        ActivityController<T> screen = Robolectric.buildActivity(cls, next).setup();
        AppHarness.idleUntil(() -> true);
        return screen;
    }

    /** Clicks the row of the preference list that has the given title. */
    private static void clickPreference(Activity settings, int title) {
        ListView list = settings.findViewById(android.R.id.list);
        // Scans the adapter's items for a Preference whose title matches. It must be enabled, and
        // the click goes through its row view.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof Preference && settings.getString(title).contentEquals(((Preference) item).getTitle())) {
                assertTrue(((Preference) item).isEnabled());
                AppHarness.tap(AppHarness.listRow(list, i));
                AppHarness.idleUntil(() -> true);
                return;
            }
        }
        // No matching title fails the test and names the missing title.
        throw new AssertionError("no preference " + settings.getString(title));
    }

    /**
     * Depth-first search through child views. Returns the first EditText found, or null if there
     * is none.
     */
    private static EditText firstEditText(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = firstEditText(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
