/*
 * Drives the items editor on Robolectric one screen at a time. A tap starts the next screen, the
 * test waits until the shadow records that start, and then it builds that activity from the
 * recorded intent with setup(), so each screen runs only once the test builds it. Most tests chain
 * openItemsLanding, newItemWithThreeBones and save. These leave the app's landing in the static
 * sLanding, which later taps reuse. tearDown stops the app after every test, so each test begins
 * from its own launch.
 */
package ru.prinoto.stickman.editor2.skeleton;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.lansatro.commons.utils.ZipUtils;
import com.lansatro.fingerpaint.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.List;

import ru.prinoto.stickman.AppHarness;
import ru.prinoto.stickman.ItemPreview;
import ru.prinoto.stickman.SceneManager;
import ru.prinoto.stickman.billing_v3.subs.TrialSubsActivity;
import ru.prinoto.stickman.editor2.AppStatic;
import ru.prinoto.stickman.editor2.ItemsEditorSteps;
import ru.prinoto.stickman.editor2.fingerpaint.FingerPaint;
import ru.prinoto.stickman.editor2.skeleton.landing.EditorLandingActivity;
import ru.prinoto.stickman.editor2.skeleton.model.EditPoint;
import ru.prinoto.stickman.editor2.skeleton.model.EditUnit;
import ru.prinoto.stickman.editor2.skeleton.model.UnitDrawingScene;
import ru.prinoto.stickman.features.editor.MainEditor;
import ru.prinoto.stickman.units.SceneHelper;
import ru.prinoto.stickman.units.Unit;
import ru.prinoto.stickman.units.manifest.Manifest;

/**
 * Items editor, from the app's start: a new item with three bones is saved, listed in the slots,
 * previewed, reopened and used in a cartoon; templates open, or go to the paywall when locked; a
 * slot's copy and delete reach the cartoon's item chooser; the drawer's Save and the save dialog.
 */
@RunWith(RobolectricTestRunner.class)
public class ItemsEditorTest {

    /**
     * Typed into the save dialog; save() builds the archive's file name from it, and the tests
     * find the saved slot's row by it.
     */
    private static final String NAME = "robot";

    /** The app's landing, where the Make tab is. */
    private static Activity sLanding;

    /**
     * Checks the saved archive itself rather than the screens: its point count and its list of
     * pictures.
     */
    @Test
    public void newItemWithThreeBonesIsSavedIntoASlot() throws Exception {
        SkeletonActivity skeleton = newItemWithThreeBones(openItemsLanding());
        File saved = save(skeleton);

        // Splitting on "<point " gives one piece more than there are matches, so 4 points give 5
        // pieces, and 5 minus 1 is the 4 the assertion expects.
        String model = ZipUtils.fetchFileAsByteArray(saved.getAbsolutePath(), "model.xml").toString();
        assertEquals(4, model.split("<point ").length - 1);
        // The drawn picture has to be listed among the archive's assets. The assertion message is
        // the whole text, so a failure shows what was listed instead.
        String assets = ZipUtils.fetchFileAsByteArray(saved.getAbsolutePath(), "assets.xml").toString();
        assertTrue(assets, assets.contains("png"));
    }

    @Test
    public void savedItemIsListedInTheItemsLandingSlots() throws Exception {
        save(newItemWithThreeBones(openItemsLanding()));

        // A fresh items landing is opened after the save, so its slot list is built afresh and
        // must contain the new row.
        EditorLandingActivity again = AppHarness.openItemsLanding(sLanding);
        View slots = again.getSupportFragmentManager().findFragmentById(R.id.open_item_frag).getView();
        // Waits for the row and also for its thumbnail, because the drawable can be set later than
        // the row appears.
        AppHarness.idleUntil(() -> AppHarness.findRow(slots, NAME) != null && ((ImageView) AppHarness
                .findRow(slots, NAME).findViewById(R.id.save_thumb)).getDrawable() != null);
    }

    @Test
    public void previewShowsTheItemOnItsOwnStage() throws Exception {
        SkeletonActivity skeleton = newItemWithThreeBones(openItemsLanding());
        // The preview is reached through the sidebar; the wait below holds until the tap's
        // activity start has been recorded.
        AppHarness.tap(skeleton.findViewById(R.id.open_sidebar));
        AppHarness.tap(skeleton.findViewById(R.id.editor_preview));
        AppHarness.idleUntil(() -> shadowOf(skeleton).peekNextStartedActivity() != null);
        Intent intent = shadowOf(skeleton).getNextStartedActivity();
        ItemPreview preview = Robolectric.buildActivity(ItemPreview.class, intent).setup().get();
        // The item is checked in SceneManager's current frame, which the built preview fills,
        // rather than in the preview's views.
        List<Unit> units = SceneManager.getInstance().getCurrentScene().currentFrame().getUnits();
        AppHarness.idleUntil(() -> !units.isEmpty());
        // 4 points are the ones newItemWithThreeBones built, so the preview shows that item and
        // not some other one.
        assertEquals(4, units.get(0).getPoints().size());
        assertEquals(View.VISIBLE, preview.findViewById(com.lansatro.animation.R.id.item_preview_scale).getVisibility());
    }

    @Test
    public void savedItemReopensFromItsSlotWithItsBonesAndPictures() throws Exception {
        save(newItemWithThreeBones(openItemsLanding()));

        EditorLandingActivity again = AppHarness.openItemsLanding(sLanding);
        View slots = again.getSupportFragmentManager().findFragmentById(R.id.open_item_frag).getView();
        AppHarness.idleUntil(() -> AppHarness.findRow(slots, NAME) != null);
        // Tapping the saved row starts the skeleton editor for it; that recorded intent is then
        // built into a real activity.
        AppHarness.tap(AppHarness.findRow(slots, NAME));
        AppHarness.idleUntil(() -> shadowOf(again).peekNextStartedActivity() != null);
        SkeletonActivity reopened = Robolectric.buildActivity(SkeletonActivity.class,
                shadowOf(again).getNextStartedActivity()).setup().get();

        EditUnit unit = ((EditView) reopened.findViewById(R.id.editor_view)).unit();
        // The reopened item must keep 4 points and 3 edges. Only the two bones that were added
        // with the drawn picture carry one, so 2 of the 3 edges have a picture.
        assertEquals(4, unit.mPoints.size());
        assertEquals(3, unit.mEdges.size());
        assertEquals(2, unit.mEdges.stream().filter(e -> !e.hasNoPicture()).count());
        RecyclerView gallery = AppHarness.findRecycler(reopened.findViewById(R.id.bones_list));
        // The bones gallery is rebuilt with two rows. The second row is the drawn picture, and the
        // wait also covers its image, which loads after the row.
        AppHarness.idleUntil(() -> gallery.getChildCount() == 2
                && ((ImageView) gallery.getChildAt(1).findViewById(R.id.item_view)).getDrawable() != null);
    }

    @Test
    public void savedItemIsAddedToACartoonFromTheItemChooser() throws Exception {
        save(newItemWithThreeBones(openItemsLanding()));

        // A cartoon is started from the same landing, which shows whether the saved item reaches
        // the main editor's chooser.
        AppHarness.tap(sLanding.findViewById(com.lansatro.animation.R.id.landing4_cartoon));
        MainEditor editor = Robolectric.buildActivity(MainEditor.class,
                shadowOf(sLanding).getNextStartedActivity()).setup().get();
        AppHarness.idleUntil(() -> true);
        ViewGroup list = AppHarness.itemChooser(editor);
        // The chooser is walked down one row at a time, each row awaited before its tap, and it
        // ends on the saved item, which places it in the frame.
        for (String row : new String[]{"christmas", "Custom", NAME}) {
            AppHarness.idleUntil(() -> AppHarness.rowShowing(list, row) != null);
            AppHarness.tap(AppHarness.rowShowing(list, row));
        }

        List<Unit> units = SceneManager.getInstance().getCurrentScene().currentFrame().getUnits();
        AppHarness.idleUntil(() -> !units.isEmpty());
        // Once SceneHelper.removeNumber has stripped the unit's number, the name must be "@:" plus
        // the saved name. 4 points confirm that it is the three-bone item.
        assertEquals("@:" + NAME, SceneHelper.removeNumber(units.get(0).getName()));
        assertEquals(4, units.get(0).getPoints().size());
    }

    @Test
    public void lockedTemplateGoesToThePaywallAndStaysLockedWhileAFreeOneOpens() throws Exception {
        EditorLandingActivity items = openItemsLanding();
        RecyclerView templates = AppHarness.findRecycler(items.findViewById(R.id.open_template_frag));
        // Exactly two template rows are expected. Each is sorted as locked or free by whether its
        // lock icon shows, and both kinds must be present.
        AppHarness.idleUntil(() -> templates.getChildCount() == 2);
        View locked = null;
        View free = null;
        for (int i = 0; i < 2; i++) {
            View row = templates.getChildAt(i);
            if (row.findViewById(R.id.template_lock).getVisibility() == View.VISIBLE) {
                locked = row;
            } else {
                free = row;
            }
        }
        assertNotNull(locked);
        assertNotNull(free);

        // Tapped twice, so that a repeated tap on a locked template also goes to TrialSubsActivity
        // and the lock still shows after each tap.
        for (int i = 0; i < 2; i++) {
            AppHarness.tap(locked.findViewById(R.id.template_icon));
            AppHarness.idleUntil(() -> true);
            // getNextStartedActivity removes the start it returns, so the second pass checks the
            // start made by the second tap and not the first one again.
            assertEquals(TrialSubsActivity.class.getName(),
                    shadowOf(items).getNextStartedActivity().getComponent().getClassName());
            assertEquals(View.VISIBLE, locked.findViewById(R.id.template_lock).getVisibility());
        }

        AppHarness.tap(free.findViewById(R.id.template_icon));
        AppHarness.idleUntil(() -> shadowOf(items).peekNextStartedActivity() != null);
        assertEquals(SkeletonActivity.class.getName(),
                shadowOf(items).getNextStartedActivity().getComponent().getClassName());
        // After the free template's tap, UnitDrawingScene holds a unit with 2 points.
        assertEquals(2, UnitDrawingScene.getInstance().unit().mPoints.size());
    }

    @Test
    public void aCopyOfAnItemGoesIntoACartoonAsItself() throws Exception {
        // The copy entry opens a naming dialog. The copy is saved under the typed name, and its
        // row then appears in the landing's slots.
        EditorLandingActivity items = pickFromTheSlotMenuOfANewItem(R.string.copy);
        MaterialDialog copy = (MaterialDialog) ShadowDialog.getLatestDialog();
        copy.getInputEditText().setText("crane two");
        AppHarness.tap(copy.getActionButton(DialogAction.POSITIVE));
        AppHarness.idleUntil(() -> AppHarness.findRow(slots(items), "crane two") != null);

        // The copy is added through the cartoon's item chooser. Manifest maps the unit's full name
        // back to an item whose human name is the copy's, not "crane".
        itemChooserOfANewCartoon("christmas", "Custom", "crane two");
        List<Unit> units = SceneManager.getInstance().getCurrentScene().currentFrame().getUnits();
        AppHarness.idleUntil(() -> !units.isEmpty());
        assertEquals("crane two", Manifest.getInstance().findItemByFullName(units.get(0).getName()).mHumanName);
    }

    @Test
    public void theDrawersSaveWritesTheOpenedItemOverItsSlot() throws Exception {
        // Builds its own item with AppHarness.makeItem and keeps the file it returns, so that file
        // can be checked at the end.
        sLanding = AppHarness.launch();
        File crane = AppHarness.makeItem(sLanding, "crane");
        EditorLandingActivity items = AppHarness.openItemsLanding(sLanding);
        AppHarness.idleUntil(() -> AppHarness.findRow(slots(items), "crane") != null);
        AppHarness.tap(AppHarness.findRow(slots(items), "crane"));
        AppHarness.idleUntil(() -> shadowOf(items).peekNextStartedActivity() != null);
        SkeletonActivity skeleton = Robolectric.buildActivity(SkeletonActivity.class,
                shadowOf(items).getNextStartedActivity()).setup().get();

        // Save from the drawer shows the same "slots" dialog as Save as, but over the item that
        // was opened from its slot.
        View slots = slotsFromDrawer(skeleton, R.id.editor_save);
        AppHarness.idleUntil(() -> AppHarness.findRow(slots, "crane") != null);
        AppHarness.tap(AppHarness.findRow(slots, "crane"));
        // Two confirmations in a row, each taken from the latest dialog, since the tap on the
        // first one shows the second.
        AppHarness.tap(((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE));
        AppHarness.tap(((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE));
        // Afterwards the list holds a "crane_copy" row, and the file that makeItem wrote for
        // "crane" no longer exists.
        AppHarness.idleUntil(() -> AppHarness.findRow(slots, "crane_copy") != null);
        assertFalse(crane.exists());
    }

    @Test
    public void anItemDeletedFromItsSlotLeavesTheCartoonsItemChooser() throws Exception {
        EditorLandingActivity items = pickFromTheSlotMenuOfANewItem(R.string.delete);
        // The row vanishing shows the delete has gone through before the cartoon is opened.
        AppHarness.idleUntil(() -> AppHarness.findRow(slots(items), "crane") == null);

        ViewGroup list = itemChooserOfANewCartoon("christmas");
        // Waits for a row of the christmas group first, so the list has loaded before the check
        // for no Custom row; on an unloaded list that check would pass anyway.
        AppHarness.idleUntil(() -> AppHarness.rowShowing(list, "bubble") != null);
        assertNull(AppHarness.rowShowing(list, "Custom"));
    }

    @Test
    public void thePackNameKeepsSaveOffWhileTheItemHasNoName() throws Exception {
        // A new item from ItemsEditorSteps goes straight to Save as, with no bones or picture
        // added.
        View slots = slotsFromDrawer(ItemsEditorSteps.openNewItem(), R.id.editor_save_as);
        AppHarness.idleUntil(() -> slots.findViewById(R.id.empty_slot_btn) != null);
        AppHarness.tap(slots.findViewById(R.id.empty_slot_btn));
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.prompt_edit)).setText("");
        ((EditText) dialog.findViewById(R.id.save_item_pack)).setText("my.hats");
        // The name is empty while the pack name is not, and the positive button must stay
        // disabled.
        assertFalse(dialog.getActionButton(DialogAction.POSITIVE).isEnabled());
    }

    @After
    public void tearDown() {
        // Runs after every test, whether it passed or failed.
        AppHarness.stopApp();
    }

    /** "Save" or "Save as" from the drawer: the slots dialog it opens. */
    private static View slotsFromDrawer(SkeletonActivity skeleton, int button) {
        // The drawer is opened first, so that the Save or Save as button inside it can take the
        // tap.
        AppHarness.openDrawer(skeleton.findViewById(R.id.open_sidebar), skeleton.findViewById(R.id.editor_drawer_layout));
        AppHarness.tap(skeleton.findViewById(button));
        // Both buttons show a fragment tagged "slots". The dialog window's decor view is returned
        // because the rows sit in that window and not in the activity.
        DialogFragment slots = (DialogFragment) skeleton.getSupportFragmentManager().findFragmentByTag("slots");
        assertNotNull(slots);
        return slots.requireDialog().getWindow().getDecorView();
    }

    /** The slots list of the items editor's landing. */
    private static View slots(EditorLandingActivity items) {
        // Looked up on every call, including the calls inside waits, so it always reads the
        // fragment's current view.
        return items.getSupportFragmentManager().findFragmentById(R.id.open_item_frag).getView();
    }

    /**
     * A new item "crane" made from the app's start, then the items editor's landing and the entry
     * of the menu that the item's "more" button opens.
     */
    private static EditorLandingActivity pickFromTheSlotMenuOfANewItem(int entry) throws Exception {
        sLanding = AppHarness.launch();
        AppHarness.makeItem(sLanding, "crane");
        // pickFromSlotMenu is handed sLanding, the "crane" row and the menu entry to tap, and it
        // returns the items landing the tests then search.
        return AppHarness.pickFromSlotMenu(sLanding, "crane", entry);
    }

    /** A new cartoon from the landing, and its item chooser after a tap on each row in turn. */
    private static ViewGroup itemChooserOfANewCartoon(String... rows) {
        // Relies on sLanding having been set by a launch earlier in the same test.
        AppHarness.tap(sLanding.findViewById(com.lansatro.animation.R.id.landing4_cartoon));
        MainEditor editor = Robolectric.buildActivity(MainEditor.class,
                shadowOf(sLanding).getNextStartedActivity()).setup().get();
        AppHarness.idleUntil(() -> true);
        ViewGroup list = AppHarness.itemChooser(editor);
        for (String row : rows) {
            // Each row is waited for before its tap, because it shows only after the tap on the
            // row before it.
            AppHarness.idleUntil(() -> AppHarness.rowShowing(list, row) != null);
            AppHarness.tap(AppHarness.rowShowing(list, row));
        }
        return list;
    }

    /** The app's start, and the items editor's landing from its Make tab. */
    private static EditorLandingActivity openItemsLanding() throws Exception {
        // Sets sLanding, which later helpers and taps reuse.
        sLanding = AppHarness.launch();
        return AppHarness.openItemsLanding(sLanding);
    }

    /**
     * "New item", a picture drawn for the bones, then two bones added by tapping a point and the
     * picture: the new item's own bone and these two.
     */
    private static SkeletonActivity newItemWithThreeBones(EditorLandingActivity items) {
        AppHarness.tap(items.findViewById(R.id.land_editor_new));
        AppHarness.idleUntil(() -> shadowOf(items).peekNextStartedActivity() != null);
        SkeletonActivity skeleton = Robolectric.buildActivity(SkeletonActivity.class,
                shadowOf(items).getNextStartedActivity()).setup().get();
        AppHarness.idleUntil(() -> true);

        // The single button starts FingerPaint. Its intent is kept so that FingerPaint's result
        // can later be matched to it.
        AppHarness.tap(skeleton.findViewById(R.id.single_btn));
        Intent paintIntent = shadowOf(skeleton).getNextStartedActivity();
        FingerPaint paint = Robolectric.buildActivity(FingerPaint.class, paintIntent).setup().get();
        AppHarness.idleUntil(() -> true);
        View canvas = ((ViewGroup) paint.findViewById(R.id.raster_frame)).getChildAt(0);
        // One stroke from (80,120) to (220,160) becomes the bones' picture.
        stroke(canvas, 80, 120, 220, 160);
        AppHarness.tap(paint.findViewById(R.id.do_create_item));
        AppHarness.idleUntil(paint::isFinishing);
        // The two activities were built separately, so FingerPaint's result is handed to the
        // skeleton editor by hand, against the intent that started FingerPaint.
        shadowOf(skeleton).receiveResult(paintIntent, Activity.RESULT_OK, shadowOf(paint).getResultIntent());

        EditView editor = skeleton.findViewById(R.id.editor_view);
        RecyclerView gallery = AppHarness.findRecycler(skeleton.findViewById(R.id.bones_list));
        // Waits until both the adapter and the laid-out rows number two, so that getChildAt(1)
        // exists below.
        AppHarness.idleUntil(() -> gallery.getAdapter().getItemCount() == 2 && gallery.getChildCount() == 2);
        // Each pass taps the unit's current last point and then the picture. The last point is
        // read anew each pass, so the second pass starts from whatever point the first one left
        // last, and after two passes there are 3 edges.
        for (int i = 0; i < 2; i++) {
            EditUnit unit = editor.unit();
            tapPoint(editor, unit.mPoints.get(unit.mPoints.size() - 1));
            AppHarness.tap(gallery.getChildAt(1).findViewById(R.id.item_view));
        }
        assertEquals(3, editor.unit().mEdges.size());
        return skeleton;
    }

    /** "Save as", the first free slot, and the name in the save dialog. */
    private static File save(SkeletonActivity skeleton) {
        AppHarness.tap(skeleton.findViewById(R.id.open_sidebar));
        // Save as from the sidebar shows the fragment tagged "slots", which is looked up by that
        // tag.
        AppHarness.tap(skeleton.findViewById(R.id.editor_save_as));
        AppHarness.idleUntil(() -> true);
        DialogFragment slots = (DialogFragment) skeleton.getSupportFragmentManager().findFragmentByTag("slots");
        assertNotNull(slots);
        // Waits for an empty slot button; the first one found is tapped.
        AppHarness.idleUntil(() -> slots.getView().findViewById(R.id.empty_slot_btn) != null);
        AppHarness.tap(slots.getView().findViewById(R.id.empty_slot_btn));
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.prompt_edit)).setText(NAME);
        AppHarness.tap(dialog.getActionButton(DialogAction.POSITIVE));
        // The row named after NAME showing means the save has finished. The returned path is built
        // from NAME and is not checked to exist here.
        AppHarness.idleUntil(() -> AppHarness.findRow(slots.getView(), NAME) != null);
        return new File(AppStatic.CUSTOM_ITEMS_DIR, NAME + ".ati");
    }

    private static void tapPoint(EditView editor, EditPoint point) {
        // The point is in the unit's own coordinates. mMatrix maps it to view pixels, so (10,20)
        // under a scale of 2 and a shift of (5,5) becomes (25,45), which is where the touch lands.
        float[] at = {point.x, point.y};
        editor.mMatrix.mapPoints(at);
        AppHarness.touch(editor, at[0], at[1]);
        AppHarness.idleUntil(() -> true);
    }

    private static void stroke(View view, float x0, float y0, float x1, float y1) {
        // One gesture: a down at the start, eight moves at 20 ms steps along the line and an up at
        // 200 ms. For (80,120) to (220,160), move 4 is at (150,140), the midpoint.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
        for (int i = 1; i <= 8; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE,
                    x0 + (x1 - x0) * i / 8, y0 + (y1 - y0) * i / 8, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, x1, y1, 0));
        AppHarness.idleUntil(() -> true);
    }
}
