/*
 * Drives the app through Robolectric as a user would: from the landing screen to a three-frame
 * scene, then into the full preview screen. It checks what the preview plays and what the speed
 * screen writes back into the scene. Each test first calls threeFrames, which fills the landing
 * and editor fields. openPreview then builds a FullPreviewActivity from the last intent the editor
 * started and pauses the editor, so it must follow a tap that starts one. The screens share state
 * only through the SceneManager singleton, which the tests read to compare movie lengths and speed
 * points. tearDown stops the app after every test.
 */
package ru.prinoto.stickman.features.preview;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.lansatro.animation.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowInstrumentation;

import ru.prinoto.stickman.AppHarness;
import ru.prinoto.stickman.SceneManager;
import ru.prinoto.stickman.editor2.DrawingSurface;
import ru.prinoto.stickman.features.editor.MainEditor;
import ru.prinoto.stickman.features.effects.varspeed.VariableSpeedView;
import ru.prinoto.stickman.units.Frame;
import ru.prinoto.stickman.units.Scene;
import ru.prinoto.stickman.units.SceneUndoManager;
import ru.prinoto.stickman.units.speed.SpeedPoint;
import ru.prinoto.stickman.widgets.rangeops.VisualRangeOpsFragment;

/** The editor's preview jobs as a user does them: play the frames, and change their speed. */
@RunWith(RobolectricTestRunner.class)
public class PreviewTest {

    /**
     * Each activity here is built by its own controller, so nothing else pauses or resumes the
     * editor when the preview comes and goes; this instrumentation does it by hand.
     */
    private static final Instrumentation sInstr = ShadowInstrumentation.getInstrumentation();

    /**
     * Both are set by threeFrames at the start of each test, and openPreview reads mEditor's
     * started intents, so no helper below works before threeFrames has run.
     */
    private Activity mLanding;
    private MainEditor mEditor;

    @Test
    public void playShowsThreeFramesToTheEndAndGoesBack() throws Exception {
        threeFrames();
        AppHarness.tap(mEditor.findViewById(R.id.main_btn_play));
        FullPreviewActivity preview = openPreview();
        // The preview's container holds the fragment for the mode the editor asked for; the cast
        // fails if play opened a different one.
        SimplePreviewFragment fragment = (SimplePreviewFragment) preview.getSupportFragmentManager()
                .findFragmentById(com.lansatro.animation.R.id.container);

        // The replay prompt comes back once the movie has played to its last frame.
        AppHarness.idleUntil(() -> fragment.mOverlayCont.isShown()
                && preview.getString(R.string.tap_to_replay).contentEquals(fragment.mTap.getText()));
        // The scene has three drawn frames, so a movie longer than three means frames were added
        // between them rather than the drawn ones being played alone.
        Scene movie = fragment.mPresenter.getMovieSync();
        assertTrue(movie.getFramesNumber() > 3);
        assertTrue(movie.isEnd());

        // Back must finish the preview rather than leave it on the stack behind the editor.
        preview.onBackPressed();
        assertTrue(preview.isFinishing());
    }

    @Test
    public void speedChangeOnTheFramesIsKeptAndUndone() throws Exception {
        threeFrames();
        // The undo manager keeps at most one snapshot in 1.5 s of the wall clock: the user looks
        // for the drawer first.
        Thread.sleep(1600);
        VarSpeedFragment fragment = openSpeedEffects();
        FullPreviewActivity preview = (FullPreviewActivity) fragment.requireActivity();
        // Movie length before the change, read from the current stage; speeding the end up should
        // make the movie shorter.
        int before = SceneManager.getInstance().getCurrentStage().getMovieOrThrow().getFramesNumber();

        dragTheLastFrame(fragment, 0.5f);
        AppHarness.tap(fragment.mVSApply);
        AppHarness.idleUntil(() -> fragment.mVSPlay.isShown());
        // Faster playback leaves fewer frames, so after Apply the rebuilt movie must be shorter
        // than before.
        assertTrue(SceneManager.getInstance().getCurrentStage().getMovieOrThrow().getFramesNumber() < before);

        preview.onBackPressed();
        // Finishing the preview does not resume the editor here, since it runs under its own
        // controller, so it is resumed by hand before the scene is read.
        sInstr.callActivityOnResume(mEditor);
        Scene scene = SceneManager.getInstance().getCurrentScene();
        SpeedPoint[] points = scene.mSpeedModifier.mPoints;
        // The last speed point sits on index 2, the third and last frame of the scene.
        assertEquals(2, points[points.length - 1].index);
        // Half way up the curve is expected to read near 0.6; the tolerance accepts anything from
        // 0.55 to 0.65.
        assertEquals(0.6f, points[points.length - 1].speedValue, 0.05f);

        // Undo in the editor takes the whole speed change back.
        AppHarness.tap(mEditor.findViewById(R.id.main_btn_undo));
        // For three frames getFineSpeedValues yields two values, and both back at exactly 1 mean
        // no speed change is left after the editor's undo.
        assertArrayEquals(new float[] {1f, 1f}, scene.mSpeedModifier.getFineSpeedValues(3), 0f);
    }

    @Test
    public void undoIsShownAgainOnceTheSpeedPreviewHasPlayed() throws Exception {
        threeFrames();
        Thread.sleep(1600); // the editor's snapshot of the speeds on opening is kept
        VarSpeedFragment fragment = openSpeedEffects();
        SceneUndoManager undo = SceneManager.getInstance().getCurrentScene().getUndoManager();
        // Opening the speed screen left a snapshot of the speeds to restore, and the sleep above
        // is what lets it be kept.
        assertTrue(undo.hasToRestore(SceneUndoManager.WHAT.SPEED_EFFECTS));

        AppHarness.tap(fragment.mUndoBtn);
        // One undo tap uses that snapshot, so nothing of this kind is left to restore.
        assertFalse(undo.hasToRestore(SceneUndoManager.WHAT.SPEED_EFFECTS));
    }

    @Test
    public void undoOnTheSpeedScreenTakesTheLastChangeBackToBeApplied() throws Exception {
        threeFrames();
        Thread.sleep(1600); // the editor's snapshot of the speeds on opening is kept
        VarSpeedFragment fragment = openSpeedEffects();
        // The length is measured before the change, to be compared once the change is undone and
        // applied again.
        int before = SceneManager.getInstance().getCurrentStage().getMovieOrThrow().getFramesNumber();
        Thread.sleep(1600); // and so is the change's
        dragTheLastFrame(fragment, 0.5f);
        AppHarness.tap(fragment.mVSApply);
        // The undo button shows again only once the applied change has been taken in.
        AppHarness.idleUntil(() -> fragment.mUndoBtn.isShown());

        AppHarness.tap(fragment.mUndoBtn);
        Scene scene = SceneManager.getInstance().getCurrentScene();
        // After the undo the speeds are flat again, with both values at 1.
        assertArrayEquals(new float[] {1f, 1f}, scene.mSpeedModifier.getFineSpeedValues(3), 0f);
        // The curve shows the speeds again: touching its end leaves them as they are.
        dragTheLastFrame(fragment, 1f);
        assertArrayEquals(new float[] {1f, 1f}, scene.mSpeedModifier.getFineSpeedValues(3), 0f);
        AppHarness.tap(fragment.mVSApply);
        AppHarness.idleUntil(() -> fragment.mVSPlay.isShown());
        // Applying the untouched curve rebuilds the movie at its first length, so the undo reached
        // the movie and not only the speed values.
        assertEquals(before, SceneManager.getInstance().getCurrentStage().getMovieOrThrow().getFramesNumber());
    }

    @Test
    public void longPressOnPlayPlaysOnlyTheFramesChosenInTheRangeDialog() throws Exception {
        threeFrames();
        AppHarness.longPress(mEditor.findViewById(R.id.main_btn_play));
        // The long press opens the range dialog under the "play" tag instead of starting the
        // preview at once, which the next line checks.
        AppHarness.idleUntil(() -> mEditor.getSupportFragmentManager().findFragmentByTag("play") != null);
        assertNull("the press also played the whole scene", shadowOf(mEditor).peekNextStartedActivity());
        VisualRangeOpsFragment range = (VisualRangeOpsFragment) mEditor.getSupportFragmentManager().findFragmentByTag("play");

        // Frames 2..3: the left pin dragged from the first of the three ticks to the middle one.
        View bar = range.mRangeBar;
        AppHarness.assertTappable(bar);
        // 12 dp turned into pixels with the screen density, at half the bar's height, is where the
        // left pin starts; at density 1.5 that is 18 px from the left edge.
        float[] from = {12 * bar.getResources().getDisplayMetrics().density, bar.getHeight() / 2f};
        // The middle of the bar's width, at the same height, is taken as the second of the three
        // ticks.
        float[] to = {bar.getWidth() / 2f, from[1]};
        // Down, move and up at these points make one drag, and each event is built fresh by touch.
        touch(bar, MotionEvent.ACTION_DOWN, from);
        touch(bar, MotionEvent.ACTION_MOVE, to);
        touch(bar, MotionEvent.ACTION_UP, to);
        AppHarness.idleUntil(range.mOk::isShown);
        AppHarness.tap(range.mOk);

        SimplePreviewFragment fragment = (SimplePreviewFragment) openPreview().getSupportFragmentManager()
                .findFragmentById(com.lansatro.animation.R.id.container);
        // The presenter builds its movie off the main thread's first pass, so the test waits until
        // one is there before reading its frames.
        AppHarness.idleUntil(() -> fragment.mPresenter.getMovieSync() != null);
        for (Frame frame : fragment.mPresenter.getMovieSync().getFrames()) {
            // Every played frame, the added ones included, must report origin index 1; a frame
            // made from scene frame 0 would fail here.
            assertEquals("a frame made from outside the range", 1, frame.mOriginFrameIndex);
        }
    }

    @After
    public void tearDown() {
        // Stops the app that AppHarness.launch started in each test, so no scene or activity
        // carries over into the next test.
        AppHarness.stopApp();
    }

    /** Opens the editor from the landing's "new cartoon" and makes three frames with "next". */
    private void threeFrames() throws Exception {
        mLanding = AppHarness.launch();
        AppHarness.tap(mLanding.findViewById(R.id.landing4_cartoon));
        mEditor = AppHarness.startEditor(mLanding, shadowOf(mLanding).getNextStartedActivity()).get();
        // Each forward tap on the last frame adds a new one, so two taps take the new cartoon's
        // single frame to three.
        AppHarness.tap(mEditor.findViewById(R.id.btn_fwd));
        AppHarness.tap(mEditor.findViewById(R.id.btn_fwd));
        assertEquals(3, SceneManager.getInstance().getCurrentScene().getFramesNumber());
    }

    /** Opens speed effects from the editor's drawer and waits until the first run of its movie has ended. */
    private VarSpeedFragment openSpeedEffects() {
        AppHarness.tap(mEditor.findViewById(R.id.main_btn_nav));
        AppHarness.tap(mEditor.findViewById(R.id.main_sidebar_varspeeds));
        VarSpeedFragment fragment = (VarSpeedFragment) openPreview().getSupportFragmentManager()
                .findFragmentById(com.lansatro.animation.R.id.container);
        AppHarness.idleUntil(() -> fragment.mVSPlay.isShown());
        return fragment;
    }

    /** Starts the preview from the intent the editor started, the editor pausing behind it. */
    private FullPreviewActivity openPreview() {
        // The editor may start the preview only after queued work runs, hence the wait; peek
        // leaves the intent in place for the get that follows.
        AppHarness.idleUntil(() -> shadowOf(mEditor).peekNextStartedActivity() != null);
        Intent intent = shadowOf(mEditor).getNextStartedActivity();
        assertEquals(FullPreviewActivity.class.getName(), intent.getComponent().getClassName());
        // The editor is paused before the preview is set up, the order the system would use, so
        // the editor's pause work is done before the preview reads the scene.
        sInstr.callActivityOnPause(mEditor);
        ActivityController<FullPreviewActivity> preview = Robolectric.buildActivity(FullPreviewActivity.class, intent).setup();
        return preview.get();
    }

    /**
     * Drags the curve's end (the last frame, at speed 1) to the part of its height given, 0.5 for
     * half way up (frames 0-2 get faster), 1 for a touch that leaves it, and waits for Apply.
     */
    private static void dragTheLastFrame(VarSpeedFragment fragment, float part) {
        VariableSpeedView speeds = fragment.mVarSpeedView;
        DrawingSurface surface = speeds.mVectorSurface;
        // Points start in the curve's own units: speedToY gives the y of speed 1 for the view's
        // height, and part scales that y toward 0, so 0.5 halves it and 1 leaves it unchanged.
        float[] from = {2 * 50f, VariableSpeedView.speedToY(1f, speeds.getHeight())};
        float[] to = {from[0], from[1] * part};
        // mMatrix takes curve units into the surface's pixels, where the touch events must land;
        // both points are mapped after scaling, so the drag keeps its proportion.
        surface.mMatrix.mapPoints(from);
        surface.mMatrix.mapPoints(to);
        touch(surface, MotionEvent.ACTION_DOWN, from);
        touch(surface, MotionEvent.ACTION_MOVE, to);
        touch(surface, MotionEvent.ACTION_UP, to);
        // Apply shows once the drag has changed the curve, so waiting for it also waits for the
        // change.
        AppHarness.idleUntil(fragment.mVSApply::isShown);
    }

    private static void touch(View view, int action, float[] at) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are both taken as the current uptime, with no meta keys held.
        MotionEvent event = MotionEvent.obtain(now, now, action, at[0], at[1], 0);
        view.dispatchTouchEvent(event);
        // The event is recycled once dispatch has returned, since nothing holds on to it after
        // that.
        event.recycle();
    }
}
