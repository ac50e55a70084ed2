/*
 * Robolectric tests that drive the app the way a user does: the landing starts a new cartoon, the
 * editor opens the background or camera screen from its drawer, and synthetic MotionEvents move or
 * pinch the views. Each frame of the scene held by SceneManager is read back as a string. The
 * tests then close the screen, save through the editor, reopen the scene from the landing's Load
 * tab and compare the strings again, so equal lists mean the edits survived the round trip.
 * mLanding and mEditor carry the two activities between the helpers. openEditor must run before
 * openFromDrawer, closeScreen or saveAndReopen, because those pause, stop or restart mEditor.
 */
package ru.prinoto.stickman.features.background;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.android.internal.view.menu.ContextMenuBuilder;
import com.lansatro.animation.R;
import com.lansatro.commons.utils.ZipUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import ru.prinoto.stickman.AppHarness;
import ru.prinoto.stickman.SceneManager;
import ru.prinoto.stickman.StickmanApp;
import ru.prinoto.stickman.features.background.chooser.BgChooserFragment;
import ru.prinoto.stickman.features.camera.CameraAnimatorActivity;
import ru.prinoto.stickman.features.editor.MainEditor;
import ru.prinoto.stickman.features.editor.widgets.presenters.SVPresenter;
import ru.prinoto.stickman.features.editor.widgets.presenters.StickmanViewDrawer;
import ru.prinoto.stickman.units.BackgroundData;
import ru.prinoto.stickman.units.Frame;
import ru.prinoto.stickman.units.Scene;
import ru.prinoto.stickman.units.SceneUndoManager;
import ru.prinoto.stickman.widgets.rangeops.VisualRangeOpsFragment;

/** Background and camera moves made on their screens are saved with the scene and reopen the same. */
@RunWith(RobolectricTestRunner.class)
public class BackgroundCameraTest {

    /**
     * The landing of the current test, set by newCartoon and used again by saveAndReopen to reach
     * the Load tab.
     */
    private Activity mLanding;
    /**
     * Controller of the editor now in front; every openEditor replaces it, so after a reopen the
     * helpers act on the new editor, not the first one.
     */
    private ActivityController<MainEditor> mEditor;

    @Test
    public void builtInBackgroundMovedOnTwoFramesIsSavedAndReopened() throws Exception {
        MainEditor editor = openEditor(newCartoon());
        // Gives the scene a second frame, so bgsOfFrames below returns two entries for the two
        // different moves.
        AppHarness.tap(editor.findViewById(R.id.btn_fwd));

        ActivityController<BgAnimatorActivity2> screen = openFromDrawer(editor, R.id.main_sidebar_bg, BgAnimatorActivity2.class);
        BgAnimatorActivity2 bg = screen.get();
        BgChooserFragment chooser = AppHarness.openBgChooser(bg);
        // Both moves below go through the second thumbnail, which is the one just added from the
        // chooser.
        ViewGroup thumbs = addFromChooser(bg, chooser, "christmas:sky"::equals);

        AppHarness.tap(thumbs.getChildAt(1));
        // Drags by (40, 20) on one frame; btn_back then steps to the other frame, where the second
        // drag is (-30, 50).
        drag(bg.mBgView, 40, 20);
        AppHarness.tap(bg.findViewById(R.id.btn_back));
        AppHarness.tap(thumbs.getChildAt(1));
        drag(bg.mBgView, -30, 50);
        List<String> before = bgsOfFrames();
        // The frame holds a usermade id derived from the pack's sky, not the pack id itself.
        assertTrue(before.get(0).startsWith("usermade:christmas_sky_"));
        // Each entry is "id|move", so the two frames must share the id before the bar and differ
        // only in the move.
        assertNotEquals(before.get(0), before.get(1));
        assertTrue(before.get(1).startsWith(before.get(0).split("\\|")[0] + "|"));
        // Another background on the frame, then Undo: the frame is as it was, every time.
        SceneUndoManager undo = SceneManager.getInstance().getCurrentScene().getUndoManager();
        // Each round waits out the undo throttle, puts the first thumbnail's background on the
        // frame, waits until that change is recorded, then taps Undo, and both frames must match
        // before again.
        for (int i = 0; i < 8; i++) {
            Thread.sleep(1600); // the undo manager keeps at most one snapshot in 1.5 s
            // The count is taken before the tap so the wait below can confirm a new snapshot
            // exists; otherwise Undo could run first and roll back an older state.
            int snapshots = undo.size();
            AppHarness.tap(thumbs.getChildAt(0));
            AppHarness.idleUntil(() -> undo.size() > snapshots);
            AppHarness.tap(bg.findViewById(R.id.bg_btn_undo));
            assertEquals(before, bgsOfFrames());
        }

        closeScreen(screen);
        assertEquals(before, bgsOfFrames());
        // saveAndReopen also clears the in-memory scene, so this compare reads what was loaded
        // from the saved file.
        saveAndReopen(editor, "bg cartoon");
        assertEquals(before, bgsOfFrames());
        // The saved .ats must carry the moved background as "_bgs/<own name>.zip", where the own
        // name comes from the id part before the bar; "bg cartoon" is saved as bg_cartoon.ats.
        String archive = "_bgs/" + Scene.extractOwnName(before.get(0).split("\\|")[0]) + ".zip";
        assertTrue(ZipUtils.hasFile(new File(StickmanApp.SAVED_DIR, "bg_cartoon.ats").getPath(), archive));
    }

    @Test
    @Config(qualifiers = "w640dp-h360dp-xhdpi")
    public void aPhotoPutOnTheFrameCoversTheScene() throws Exception {
        MainEditor editor = openEditor(newCartoon());
        BgAnimatorActivity2 bg = openFromDrawer(editor, R.id.main_sidebar_bg, BgAnimatorActivity2.class).get();
        BgChooserFragment chooser = AppHarness.openBgChooser(bg);
        AppHarness.tap(chooser.requireView().findViewById(R.id.bg_pick));
        // bg_pick starts an image picker; the test answers that intent itself with a 240×160 red
        // picture.
        Intent pick = shadowOf(bg).getNextStartedActivity();
        shadowOf(bg).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(AppHarness.picture(240, 160, Color.RED)));
        AppHarness.tap(addFromChooser(bg, chooser, id -> id.startsWith("usermade:")).getChildAt(1));

        // The frame as the movie and the video draw it, at the scene's size.
        Scene scene = SceneManager.getInstance().getCurrentScene();
        // Draws the frame from the scene data at scale 1, the way the movie and the video draw it,
        // rather than from the editing view.
        StickmanViewDrawer drawer = new StickmanViewDrawer(SVPresenter.fromScene(scene));
        // The photo loads asynchronously, so the test waits until the top-left pixel is red and
        // then takes a fresh screenshot.
        AppHarness.idleUntil(() -> drawer.screenshot(scene.currentFrame(), 1).getPixel(1, 1) == Color.RED);
        Bitmap frame = drawer.screenshot(scene.currentFrame(), 1);
        int w = scene.mSize.w;
        int h = scene.mSize.h;
        // With the top-left already red, the other three corners, each one pixel in from the
        // edges, must be red too, so gray bands left by a fitted photo would fail.
        for (int[] corner : new int[][] {{w - 2, 1}, {1, h - 2}, {w - 2, h - 2}}) {
            assertEquals(Color.RED, frame.getPixel(corner[0], corner[1]));
        }

        // the photo deleted, the cell that showed it offers no menu for another background
        BgChooserFragment again = AppHarness.openBgChooser(bg);
        View photo = AppHarness.chooserCell(again, id -> id.startsWith("usermade:"));
        AppHarness.pickFromContextMenu(photo, bg.getString(R.string.delete));
        // The deletion updates the presenter first; the wait leaves three items.
        AppHarness.idleUntil(() -> again.mPresenter.size() == 3);
        RecyclerView grid = (RecyclerView) photo.getParent();
        // Also waits until no layout pass is running, so each child is bound to its current item
        // before its position is read.
        AppHarness.idleUntil(() -> grid.getChildCount() == 3 && !grid.isComputingLayout());
        for (int i = 0; i < grid.getChildCount(); i++) {
            View cell = grid.getChildAt(i);
            // The adapter position maps the view to the presenter's item, because recycled views
            // need not be in list order.
            String shown = again.mPresenter.getItem(grid.getChildAdapterPosition(cell));
            BackgroundData.BG_TYPE type = BackgroundData.getBgType(shown);
            // Only cells that are neither user-made nor from a pack are checked; each must build
            // an empty context menu, and the failure message is that cell's id.
            if (type != BackgroundData.BG_TYPE.BG_USER_MADE && type != BackgroundData.BG_TYPE.BG_PACK) {
                ContextMenuBuilder menu = new ContextMenuBuilder(bg);
                cell.createContextMenu(menu);
                assertEquals(shown, 0, menu.size());
            }
        }
    }

    @Test
    public void cameraZoomTweenedOverARangeIsSavedAndReopened() throws Exception {
        MainEditor editor = openEditor(newCartoon());
        AppHarness.tap(editor.findViewById(R.id.btn_fwd));

        // The editor's forward tap above gave two frames; the screen opens on one of them.
        ActivityController<CameraAnimatorActivity> screen = openFromDrawer(editor, R.id.main_sidebar_camera, CameraAnimatorActivity.class);
        CameraAnimatorActivity cam = screen.get();
        // Spreads two fingers from 100 to 200 pixels apart, a zoom-in, on the current frame.
        pinch(cam.mCameraView, 100, 200);
        AppHarness.tap(cam.findViewById(R.id.btn_fwd));
        pinch(cam.mCameraView, 100, 200);
        // Three frames: the editor's forward tap added one and the camera screen's forward tap
        // added another.
        assertEquals(3, SceneManager.getInstance().getCurrentScene().getFramesNumber());
        AppHarness.tap(cam.findViewById(R.id.cam_btn_tween));
        AppHarness.idleUntil(() -> true);
        VisualRangeOpsFragment range = (VisualRangeOpsFragment) cam.getSupportFragmentManager().findFragmentByTag("range");
        // the range opens on the current frame: its pins are pulled out to the first and the last
        AppHarness.assertTappable(range.mRangeBar);
        // Each drag starts at the bar's centre, where both pins sit, and moves half the width, so
        // one pin reaches the right end and the other the left end.
        drag(range.mRangeBar, range.mRangeBar.getWidth() / 2f, 0);
        drag(range.mRangeBar, -range.mRangeBar.getWidth() / 2f, 0);
        AppHarness.tap(range.mOk);
        AppHarness.idleUntil(() -> true);

        List<Float> zoom = new ArrayList<>();
        for (Frame f : SceneManager.getInstance().getCurrentScene().getFrames()) {
            zoom.add(f.mCameraMove.scale);
        }
        // The first frame was never pinched, so its scale stays 1. The next two must grow by more
        // than 0.05 each step, and the message prints the whole list.
        assertEquals(1f, zoom.get(0), 0.001f);
        assertTrue(zoom.toString(), zoom.get(1) > 1.05f && zoom.get(2) > zoom.get(1) + 0.05f);
        List<String> before = camerasOfFrames();

        closeScreen(screen);
        saveAndReopen(editor, "camera cartoon");
        assertEquals(before, camerasOfFrames());
    }

    @After
    public void tearDown() {
        AppHarness.stopApp();
    }

    /**
     * Only starts the landing and captures the intent the cartoon button sends; the editor is
     * started by openEditor.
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

    /** Opens the screen through the editor's drawer button, the editor stopping behind it. */
    private <T extends FragmentActivity> ActivityController<T> openFromDrawer(MainEditor editor, int button, Class<T> cls) {
        // Opens the drawer, taps the given button and waits for the start intent, because the
        // editor posts it later.
        AppHarness.tap(editor.findViewById(R.id.main_btn_nav));
        AppHarness.tap(editor.findViewById(button));
        AppHarness.idleUntil(() -> shadowOf(editor).peekNextStartedActivity() != null);
        Intent intent = shadowOf(editor).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        // Pauses and stops the editor before the new screen starts, in the order Android uses when
        // one activity covers another.
        mEditor.pause().stop();
        ActivityController<T> screen = Robolectric.buildActivity(cls, intent).setup();
        AppHarness.idleUntil(() -> true);
        return screen;
    }

    /** Leaves the screen with back, the editor coming to the front again. */
    private void closeScreen(ActivityController<? extends FragmentActivity> screen) {
        // onBackPressed runs the screen's own leave path before the controller takes it through
        // pause, stop and destroy.
        screen.get().onBackPressed();
        screen.pause().stop().destroy();
        // The editor returns through restart and resume, as it does when the activity on top of it
        // finishes.
        mEditor.restart().resume();
        AppHarness.idleUntil(() -> true);
    }

    /** Saves through the drawer's save and name dialog, then reopens the scene from the Load tab. */
    private void saveAndReopen(MainEditor editor, String name) {
        AppHarness.saveScene(editor, name);

        AppHarness.backToLanding(mEditor, mLanding);
        AppHarness.tap(mLanding.findViewById(R.id.landing_load));
        View list = mLanding.findViewById(R.id.landing4_container);
        // The saved file's name has underscores for spaces: "bg cartoon" becomes bg_cartoon.
        String file = name.replace(' ', '_');
        AppHarness.idleUntil(() -> AppHarness.findRow(list, file) != null);
        // Emptying the in-memory scene first means everything checked after the reopen comes from
        // the file.
        SceneManager.getInstance().loadEmptyScene();
        AppHarness.tap(AppHarness.findRow(list, file));
        AppHarness.idleUntil(() -> shadowOf(mLanding).peekNextStartedActivity() != null);
        openEditor(shadowOf(mLanding).getNextStartedActivity());
    }

    /**
     * Taps the chooser's background that the test picks, once it is listed, and closes the chooser;
     * returns the screen's thumbnails, the new one second.
     */
    private static ViewGroup addFromChooser(BgAnimatorActivity2 bg, BgChooserFragment chooser, Predicate<String> which) {
        AppHarness.tap(AppHarness.chooserCell(chooser, which));
        // The thumbnails are the first child of recycle_list_cont.
        ViewGroup thumbs = (ViewGroup) ((ViewGroup) bg.findViewById(R.id.recycle_list_cont)).getChildAt(0);
        // Two thumbnails: the one the screen starts with and the one just added, which is index 1.
        AppHarness.idleUntil(() -> thumbs.getChildCount() == 2);
        chooser.dismiss();
        return thumbs;
    }


    private static List<String> bgsOfFrames() {
        List<String> out = new ArrayList<>();
        for (Frame f : SceneManager.getInstance().getCurrentScene().getFrames()) {
            // The bar separates the id from the serialized move; the first test splits on it to
            // compare ids.
            out.add(f.getBg() + "|" + f.mBgMove.serialize());
        }
        return out;
    }

    private static List<String> camerasOfFrames() {
        List<String> out = new ArrayList<>();
        for (Frame f : SceneManager.getInstance().getCurrentScene().getFrames()) {
            out.add(f.mCameraMove.serialize());
        }
        return out;
    }

    /** One finger down, moved by (dx, dy) in a few steps, and up. */
    private static void drag(View view, float dx, float dy) {
        // Starts at the view's centre. For dx = 40, the four moves are at +10, +20, +30 and +40,
        // 20 ms apart, and the up comes at 100 ms at the full offset.
        long t = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f;
        float y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 4; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE, x + dx * i / 4, y + dy * i / 4, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
        AppHarness.idleUntil(() -> true);
    }

    /** Two fingers on a level line, spread from one distance apart to another. */
    private static void pinch(View view, float fromSpan, float toSpan) {
        // Both fingers sit on the centre line at cx ± span/2. For 100 to 200, the gap grows by
        // 12.5 in each of eight steps, 20 ms apart.
        long t = SystemClock.uptimeMillis();
        float cx = view.getWidth() / 2f;
        float cy = view.getHeight() / 2f;
        view.dispatchTouchEvent(event(t, t, MotionEvent.ACTION_DOWN, cx, cy, fromSpan, 1));
        // The second finger's down and up carry pointer index 1 in the action's index bits, as
        // Android encodes multi-touch.
        view.dispatchTouchEvent(event(t, t + 10, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), cx, cy, fromSpan, 2));
        for (int i = 1; i <= 8; i++) {
            view.dispatchTouchEvent(event(t, t + 10 + 20 * i, MotionEvent.ACTION_MOVE, cx, cy, fromSpan + (toSpan - fromSpan) * i / 8, 2));
        }
        view.dispatchTouchEvent(event(t, t + 200, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), cx, cy, toSpan, 2));
        // The second finger lifts first, then the last finger ends the gesture with ACTION_UP.
        view.dispatchTouchEvent(event(t, t + 210, MotionEvent.ACTION_UP, cx, cy, toSpan, 1));
        AppHarness.idleUntil(() -> true);
    }

    /**
     * Builds a finger event with pointer ids 0 and up. Pointer 0 is placed span/2 left of the
     * centre and pointer 1 span/2 right of it, at full pressure, with precision 1 and every other
     * field 0.
     */
    private static MotionEvent event(long down, long time, int action, float cx, float cy, float span, int pointers) {
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[pointers];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[pointers];
        for (int i = 0; i < pointers; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = cx + (i == 0 ? -span / 2 : span / 2);
            coords[i].y = cy;
            coords[i].pressure = 1;
            coords[i].size = 1;
        }
        return MotionEvent.obtain(down, time, action, pointers, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }
}
