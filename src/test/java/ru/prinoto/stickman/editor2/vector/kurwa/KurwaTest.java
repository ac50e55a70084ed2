/*
 * Drives the vector editor on Robolectric in two ways. In the first, a stroke painted in
 * FingerPaint is edited, the result goes back to FingerPaint and is stored as a bone picture,
 * which is then read back. In the second, a bitmap handed through PassBitmapHolder is segmented by
 * the local cut-out server, and the cropped file is decoded. Each activity is built from the
 * intent its caller recorded, and results are delivered by hand. tearDown stops the app and closes
 * the server only when one was started.
 */
package ru.prinoto.stickman.editor2.vector.kurwa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ru.prinoto.stickman.editor2.ItemsEditorSteps.drag;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.lansatro.fingerpaint.R;

import java.io.FileInputStream;
import java.io.InputStream;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import ru.prinoto.stickman.AppHarness;
import ru.prinoto.stickman.LocalServer;
import ru.prinoto.stickman.editor2.ItemsEditorSteps;
import ru.prinoto.stickman.editor2.fingerpaint.FingerPaint;
import ru.prinoto.stickman.editor2.fingerpaint.commands.PathCommand;
import ru.prinoto.stickman.editor2.fingerpaint.model.BonePicture;
import ru.prinoto.stickman.editor2.skeleton.SkeletonActivity;
import ru.prinoto.stickman.editor2.tools.ToolsManager;
import ru.prinoto.stickman.editor2.vector.kurwa.samcut.PassBitmapHolder;

/** The vector editor: a painted stroke opened in it, moved and recoloured there, is saved with the bone picture. */
@RunWith(RobolectricTestRunner.class)
public class KurwaTest {

    /**
     * Opaque red: the colour the stroke is changed to, and the colour of the figure that is cut
     * out.
     */
    private static final int RED = Color.parseColor("#FF0000");

    /**
     * Set only by the segment test and left null otherwise, which tearDown checks.
     */
    private LocalServer mServer;

    @Test
    public void curveEditedInTheVectorEditorIsSavedWithThePicture() throws Exception {
        SkeletonActivity skeleton = ItemsEditorSteps.openNewItem();
        AppHarness.tap(skeleton.findViewById(R.id.single_btn));
        FingerPaint paint = Robolectric.buildActivity(FingerPaint.class,
                shadowOf(skeleton).getNextStartedActivity()).setup().get();
        AppHarness.idleUntil(() -> true);
        View canvas = ((ViewGroup) paint.findViewById(R.id.raster_frame)).getChildAt(0);
        // A stroke from (80,120) to (220,160).
        drag(canvas, 80, 120, 220, 160);

        AppHarness.tap(paint.findViewById(R.id.raster_temp_editor));
        // (150,140) is that stroke's midpoint, so this zero-length drag acts as a tap on the
        // stroke.
        drag(canvas, 150, 140, 150, 140); // a tap on the stroke opens it in the vector editor
        Intent kurwaIntent = shadowOf(paint).getNextStartedActivity();
        KurwaActivity kurwa = Robolectric.buildActivity(KurwaActivity.class, kurwaIntent).setup().get();
        AppHarness.idleUntil(() -> true);

        View view = kurwa.findViewById(R.id.kurwa);
        // Bounds of the curve the bezier tool opened, copied into a new RectF so that later edits
        // of the curve cannot change these numbers.
        RectF before = new RectF(ToolsManager.bezierTool().mCommand.mCurve.getBoundingBox().update());
        View move = kurwa.findViewById(R.id.kurwa_transform);
        // the first visit's tip lies over the tools until it is tapped away
        AppHarness.tap(kurwa.findViewById(R.id.kurwa_tip));
        AppHarness.assertTappable(move);
        // The transform button is pressed before the drag on the view and released after it, so
        // the drag of 60 pixels each way moves the curve.
        long t = SystemClock.uptimeMillis();
        move.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0)); // held while dragging
        drag(view, 100, 100, 160, 160);
        move.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_UP, 5, 5, 0));
        AppHarness.tap(kurwa.findViewById(R.id.kurwa_stroke_color));
        AppHarness.idleUntil(() -> true);
        // Red is picked from the palette that the stroke-colour button opened.
        ItemsEditorSteps.tapPaletteColor(kurwa.findViewById(R.id.kurwa_side_color_tools), RED);
        AppHarness.tap(kurwa.findViewById(R.id.kurwa_apply));
        AppHarness.idleUntil(kurwa::isFinishing);

        // The vector editor's result is delivered to FingerPaint against the intent that started
        // it, and only then is the picture saved.
        shadowOf(paint).receiveResult(kurwaIntent, Activity.RESULT_OK, shadowOf(kurwa).getResultIntent());
        AppHarness.tap(paint.findViewById(R.id.do_create_item));
        AppHarness.idleUntil(paint::isFinishing);
        // The stored picture's id, or -1 if the extra is missing.
        long id = shadowOf(paint).getResultIntent().getLongExtra("id", -1);
        BonePicture saved = ItemsEditorSteps.storedPicture(id);
        // The edited line is the last command of the front frame. Its path is rebuilt before its
        // bounds are read.
        PathCommand line = (PathCommand) saved.frontFrame().mCommands.mList.getLast();
        line.mBezierCurve.updatePath(true);
        RectF after = new RectF(line.mBezierCurve.getBoundingBox().update());
        assertEquals(RED, line.mBezierCurve.mStrokeColor);
        // A 60-pixel move on both axes should give dx above 50, an equal shift down, and an
        // unchanged width, which means the curve moved without being scaled.
        float dx = after.left - before.left;
        assertTrue("moved by " + dx, dx > 50);
        assertEquals(dx, after.top - before.top, 0.5f);
        assertEquals(before.width(), after.width(), 0.5f);
    }

    /**
     * The segment cut: the line placed across a figure is sent to the segment service, and the
     * figure it outlines is cut out. No screen of the app opens the vector editor in this mode
     * yet, so the test opens it with the picture as the mode's caller would hand it.
     */
    @Test
    public void segmentServiceOutlinesTheFigureUnderTheLineWhichIsThenCutOut() throws Exception {
        mServer = CutoutServer.start();
        Activity landing = AppHarness.launch();
        // A 120x90 white picture with a red rectangle from (30,20) to (90,70), which is 60 by 50.
        Bitmap picture = Bitmap.createBitmap(120, 90, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.WHITE);
        new Canvas(picture).drawRect(30, 20, 90, 70, paint(RED));
        // The picture is passed through a static field, so it must be set before the activity is
        // built.
        PassBitmapHolder.bitmap = picture;
        KurwaActivity kurwa = Robolectric.buildActivity(KurwaActivity.class,
                new Intent(landing, KurwaActivity.class).putExtra(KurwaActivity.EXTRA_SEGMENT_BM, true)).setup().get();
        AppHarness.idleUntil(() -> true);

        AppHarness.tap(kurwa.findViewById(R.id.kurwa_segment));
        View apply = kurwa.findViewById(R.id.kurwa_apply);
        // Apply only becomes enabled later, so the test waits for that before tapping it.
        AppHarness.idleUntil(apply::isEnabled);
        AppHarness.tap(apply);
        AppHarness.idleUntil(kurwa::isFinishing);

        Bitmap cut;
        // The "crop" extra is a file path. The decoded cut must be the rectangle, 60x50 within 2
        // pixels, and red at (30,25), which lies inside it.
        try (InputStream in = new FileInputStream(shadowOf(kurwa).getResultIntent().getStringExtra("crop"))) {
            cut = BitmapFactory.decodeStream(in);
        }
        assertEquals(60, cut.getWidth(), 2);
        assertEquals(50, cut.getHeight(), 2);
        assertEquals(RED, cut.getPixel(30, 25));
    }

    @After
    public void tearDown() {
        AppHarness.stopApp();
        // Only the segment test starts a server.
        if (mServer != null) {
            mServer.close();
        }
    }

    private static Paint paint(int color) {
        Paint p = new Paint();
        p.setColor(color);
        return p;
    }
}
