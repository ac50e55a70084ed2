/*
 * Drives the editor through Robolectric to check three things: dragging a figure's point turns its
 * bone, the unit panel's flip and delete change the model and are undone, and a posed two-frame
 * scene comes back unchanged after a save and a reload from the landing's load tab. Each test
 * starts at the landing through newCartoon, which sets mLanding, then openEditor stores the editor
 * controller in mEditor. The save test later needs both fields. The model is always read from the
 * scene manager's current scene, and points are matched by id or by their flat order from
 * allPoints.
 */
package ru.prinoto.stickman.features.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.lansatro.animation.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import ru.prinoto.stickman.AppHarness;
import ru.prinoto.stickman.SceneManager;
import ru.prinoto.stickman.features.editor.widgets.StickmanView;
import ru.prinoto.stickman.units.Frame;
import ru.prinoto.stickman.units.Scene;
import ru.prinoto.stickman.units.UPoint;
import ru.prinoto.stickman.units.Unit;

/** Posing a figure on the canvas, editing it in the unit panel, and keeping the pose in a save. */
@RunWith(RobolectricTestRunner.class)
public class PoseFigureTest {

    /**
     * Landing activity from the latest launch. newCartoon sets it, and openEditor and the reload
     * path read it, so newCartoon must run first.
     */
    private Activity mLanding;
    /**
     * Controller of the editor opened last. The save test hands it to backToLanding.
     */
    private ActivityController<MainEditor> mEditor;

    @Test
    public void draggingAPointOnTheCanvasTurnsItsBone() throws Exception {
        MainEditor editor = openEditor(newCartoon());
        Unit figure = AppHarness.addBuiltInItem(editor, "stickman");
        // The farthest draggable point gives the largest move for a given turn.
        UPoint point = longestBoneEnd(figure);
        // A 40 degree turn about the parent, so the point's distance from its parent stays the
        // same and only its direction changes.
        float[] target = turned(point, 40);

        drag(editor.mStickmanView, point, target);

        // Looked up by id in the scene's current frame, not through the figure reference, so the
        // check is on what the scene holds. The 0.5 tolerance absorbs the trip through view
        // coordinates.
        UPoint moved = scene().currentFrame().getUnits().get(0).findPointById(point.getId());
        assertEquals(target[0], moved.x, 0.5f);
        assertEquals(target[1], moved.y, 0.5f);
    }

    @Test
    public void theUnitPanelFlipsAndDeletesTheSelectedFigure() throws Exception {
        MainEditor editor = openEditor(newCartoon());
        Unit figure = AppHarness.addBuiltInItem(editor, "stickman");
        UPoint point = longestBoneEnd(figure);
        // Captured before the flip. Flipping about the base point maps x to 2*baseX - x and leaves
        // y as it was; for example baseX 100 and x 130 give 70.
        float baseX = figure.getBasePoint().x;
        float x = point.x;
        float y = point.y;
        // Snapshot of every point in every frame, used to check the undo.
        List<float[]> pose = allPoints(scene());

        AppHarness.tap(editor.findViewById(R.id.main_btn_props));
        View list = editor.findViewById(R.id.scene_fragment);
        // The unit list fills in later, so the test waits for a row label before tapping it.
        // Tapping the row selects the figure and brings up its property buttons.
        AppHarness.idleUntil(() -> list.findViewById(R.id.unit_arrange_elem_label) != null);
        AppHarness.tap(list.findViewById(R.id.unit_arrange_elem_label));
        AppHarness.idleUntil(() -> editor.findViewById(R.id.prop_flip).isShown());
        AppHarness.tap(editor.findViewById(R.id.prop_flip));
        AppHarness.idleUntil(() -> true);

        UPoint flipped = scene().currentFrame().getUnits().get(0).findPointById(point.getId());
        assertEquals(2 * baseX - x, flipped.x, 0.01f);
        assertEquals(y, flipped.y, 0.01f);
        // One undo takes each edit back.
        AppHarness.tap(editor.findViewById(R.id.main_btn_undo));
        // The comparison goes by position, so it also relies on undo keeping units and points in
        // the same order.
        assertSamePoints(pose, allPoints(scene()));

        // No reselection happens here: the test relies on the figure still being selected after
        // the undo.
        AppHarness.tap(editor.findViewById(R.id.prop_delete));
        AppHarness.idleUntil(() -> true);
        assertTrue(scene().currentFrame().getUnits().isEmpty());
        AppHarness.tap(editor.findViewById(R.id.main_btn_undo));
        // Undoing the delete brings back exactly one unit.
        assertEquals(1, scene().currentFrame().getUnits().size());
    }

    /** Two frames and a posed figure survive save and reopen. */
    @Test
    public void aSavedPoseReopensFromTheLoadTab() throws Exception {
        MainEditor editor = openEditor(newCartoon());
        AppHarness.addBuiltInItem(editor, "stickman");
        // btn_fwd adds a second frame, and the wait confirms it. The drag below then poses the
        // figure in that frame, which the check at the end reads as index 1.
        AppHarness.tap(editor.findViewById(R.id.btn_fwd));
        AppHarness.idleUntil(() -> scene().getFramesNumber() == 2);
        UPoint point = longestBoneEnd(scene().currentFrame().getUnits().get(0));
        float[] target = turned(point, 40);
        drag(editor.mStickmanView, point, target);
        // Taken before saving and covering both frames, so the reload check also covers the
        // untouched first frame.
        List<float[]> before = allPoints(scene());

        AppHarness.saveScene(editor, "posed");

        AppHarness.backToLanding(mEditor, mLanding);
        AppHarness.tap(mLanding.findViewById(R.id.landing_load));
        View list = mLanding.findViewById(R.id.landing4_container);
        AppHarness.idleUntil(() -> AppHarness.findRow(list, "posed") != null);
        // Empties the in-memory scene before loading, so the checks below can only pass on data
        // read back from the save.
        SceneManager.getInstance().loadEmptyScene();
        AppHarness.tap(AppHarness.findRow(list, "posed"));
        // Tapping the row ends in a started editor intent. The test waits for it, then opens it
        // with openEditor, which replaces mEditor.
        AppHarness.idleUntil(() -> shadowOf(mLanding).peekNextStartedActivity() != null);
        openEditor(shadowOf(mLanding).getNextStartedActivity());

        assertEquals(2, scene().getFramesNumber());
        assertSamePoints(before, allPoints(scene()));
        // Save and load keep the point's id, so the same lookup finds the posed point in the
        // second frame.
        UPoint posed = scene().getFrameByIndex(1).getUnits().get(0).findPointById(point.getId());
        assertEquals(target[0], posed.x, 0.5f);
        assertEquals(target[1], posed.y, 0.5f);
    }

    @After
    public void tearDown() {
        AppHarness.stopApp();
    }

    /**
     * Launches the landing, taps new cartoon and returns the editor intent it started. Setting
     * mLanding here is what openEditor and the save test rely on.
     */
    private Intent newCartoon() throws Exception {
        mLanding = AppHarness.launch();
        AppHarness.tap(mLanding.findViewById(R.id.landing4_cartoon));
        return shadowOf(mLanding).getNextStartedActivity();
    }

        /** Starts the editor from the landing's intent, the landing stopping behind it. */
    private MainEditor openEditor(Intent intent) {
        mEditor = AppHarness.startEditor(mLanding, intent);
        return mEditor.get();
    }

    
    /** The draggable point farthest from its parent, so that turning it is well defined. */
    private static UPoint longestBoneEnd(Unit unit) {
        // Skips the base point, points the frame marks as not draggable, and points with no
        // parent. A tie keeps the first point found, and null comes back if no point qualifies.
        UPoint best = null;
        for (UPoint p : unit.getPoints()) {
            if (!p.isBase() && Frame.canBeDragged(p) && p.getParent() != null
                    && (best == null || p.distance(p.getParent()) > best.distance(best.getParent()))) {
                best = p;
            }
        }
        return best;
    }

    /** Where the point lands when its bone turns by the angle about the parent. */
    private static float[] turned(UPoint p, double degrees) {
        // A plain 2D rotation of the bone vector about the parent. For a parent at (0,0) and a
        // point at (10,0), 90 degrees gives (0,10).
        double a = Math.toRadians(degrees);
        float dx = p.x - p.getParent().x;
        float dy = p.y - p.getParent().y;
        return new float[] {
                (float) (p.getParent().x + dx * Math.cos(a) - dy * Math.sin(a)),
                (float) (p.getParent().y + dx * Math.sin(a) + dy * Math.cos(a))};
    }

    /** A finger down on the point, moved to the target and lifted, in view coordinates. */
    private static void drag(StickmanView view, UPoint from, float[] to) {
        // The presenter converts scene coordinates to view pixels, because touch events are
        // dispatched in view space.
        float[] start = view.mStickmanPresenter.sceneToView(new float[] {from.x, from.y});
        float[] end = view.mStickmanPresenter.sceneToView(to);
        // All four events share one down time, which makes them one gesture.
        long down = SystemClock.uptimeMillis();
        touch(view, down, MotionEvent.ACTION_DOWN, start);
        // A midpoint move comes before the final one, so the point travels through an intermediate
        // position instead of jumping.
        touch(view, down, MotionEvent.ACTION_MOVE,
                new float[] {(start[0] + end[0]) / 2, (start[1] + end[1]) / 2});
        touch(view, down, MotionEvent.ACTION_MOVE, end);
        touch(view, down, MotionEvent.ACTION_UP, end);
        AppHarness.idleUntil(() -> true);
    }

    private static void touch(View view, long downTime, int action, float[] xy) {
        // obtain takes an event from the pool, so it is recycled once dispatched. The meta state
        // is 0.
        MotionEvent event = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, xy[0], xy[1], 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /**
     * Flattens points in frame order, then unit order, then point order. assertSamePoints compares
     * by this position.
     */
    private static List<float[]> allPoints(Scene scene) {
        List<float[]> out = new ArrayList<>();
        for (int i = 0; i < scene.getFramesNumber(); i++) {
            for (Unit u : scene.getFrameByIndex(i).getUnits()) {
                for (UPoint p : u.getPoints()) {
                    out.add(new float[] {p.x, p.y});
                }
            }
        }
        return out;
    }

    private static void assertSamePoints(List<float[]> expected, List<float[]> actual) {
        // Sizes are checked first, so an added or lost point fails here instead of in the indexed
        // loop.
        assertEquals(expected.size(), actual.size());
        for (int i = 0; i < expected.size(); i++) {
            assertEquals(expected.get(i)[0], actual.get(i)[0], 0.01f);
            assertEquals(expected.get(i)[1], actual.get(i)[1], 0.01f);
        }
    }

    private static Scene scene() {
        // Re-read on every call, so the scene loaded after the reload is the one seen.
        return SceneManager.getInstance().getCurrentScene();
    }
}
