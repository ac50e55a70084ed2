/*
 * Two finger-paint flows, each building started activities from their intents and handing results
 * back by hand. The first draws red and blue strokes for a new item, undoes the blue one and
 * checks the picker keeps blue when released outside the canvas. It then saves, checks the stored
 * picture and its last command, and attaches the picture to a new bone from the skeleton gallery.
 * The second draws a red background from the background screen, checks the saved zip and selects
 * the new thumbnail. It then edits that background in blue and checks the frame keeps the same
 * background name.
 */
package ru.prinoto.stickman.editor2.fingerpaint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ru.prinoto.stickman.editor2.ItemsEditorSteps.countColor;
import static ru.prinoto.stickman.editor2.ItemsEditorSteps.drag;
import static ru.prinoto.stickman.editor2.ItemsEditorSteps.drawn;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.lansatro.commons.utils.ZipUtils;
import com.lansatro.fingerpaint.R;

import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.List;

import ru.prinoto.stickman.AppHarness;
import ru.prinoto.stickman.SceneManager;
import ru.prinoto.stickman.editor2.ItemsEditorSteps;
import ru.prinoto.stickman.editor2.fingerpaint.commands.PathCommand;
import ru.prinoto.stickman.editor2.fingerpaint.model.PictureFrame;
import ru.prinoto.stickman.editor2.skeleton.EditView;
import ru.prinoto.stickman.editor2.skeleton.SkeletonActivity;
import ru.prinoto.stickman.editor2.skeleton.model.EditEdge;
import ru.prinoto.stickman.editor2.skeleton.model.EditPoint;
import ru.prinoto.stickman.editor2.skeleton.model.EditUnit;
import ru.prinoto.stickman.editor2.skeleton.model.UnitDrawingScene;
import ru.prinoto.stickman.features.background.BgAnimatorActivity2;
import ru.prinoto.stickman.features.background.chooser.BgChooserFragment;
import ru.prinoto.stickman.features.editor.MainEditor;

/** Finger paint: bone pictures drawn for an item, and backgrounds drawn for a cartoon. */
@RunWith(RobolectricTestRunner.class)
public class FingerPaintTest {

    /**
     * Exact values the palette cells use, since tapPaletteColor matches on ColorDrawable colour.
     */
    private static final int RED = Color.parseColor("#FF0000");
    private static final int BLUE = Color.parseColor("#3D3DFF");

    @Test
    public void twoStrokesOneUndoneAreSavedAsBonePictureAndShownOnTheItem() throws Exception {
        SkeletonActivity skeleton = ItemsEditorSteps.openNewItem();
        // single_btn starts FingerPaint for a bone picture of this item.
        AppHarness.tap(skeleton.findViewById(R.id.single_btn));
        Intent paintIntent = shadowOf(skeleton).getNextStartedActivity();
        FingerPaint paint = Robolectric.buildActivity(FingerPaint.class, paintIntent).setup().get();
        AppHarness.idleUntil(() -> true);
        // The drawing view is the first child of raster_frame and is later cast to FingerDrawView.
        View canvas = ((ViewGroup) paint.findViewById(R.id.raster_frame)).getChildAt(0);

        pickBrushColor(paint, RED);
        drag(canvas, 80, 120, 220, 160);
        // Waiting 1.6 s keeps the blue stroke as its own undo step, so one undo removes only blue.
        Thread.sleep(1600); // a stroke right after another joins its undo step
        pickBrushColor(paint, BLUE);
        drag(canvas, 80, 260, 220, 300);
        // Both strokes must show more than 50 pixels of their own colour before the undo.
        assertTrue(countColor(drawn(canvas), RED) > 50 && countColor(drawn(canvas), BLUE) > 50);
        AppHarness.tap(paint.findViewById(R.id.raster_undo));
        // After the undo no blue pixel is left, while red stays.
        assertEquals(0, countColor(drawn(canvas), BLUE));
        // the colour picker, lifted off the canvas, picks nothing
        AppHarness.tap(paint.findViewById(R.id.raster_cpicker));
        // The drag ends 40 px past the right edge, and the brush colour must stay the last picked
        // blue.
        drag(canvas, 150, 140, canvas.getWidth() + 40, 140);
        assertEquals(BLUE, ((FingerDrawView) canvas).mBrushColor);
        AppHarness.tap(paint.findViewById(R.id.do_create_item));
        AppHarness.idleUntil(paint::isFinishing);

        // The result's "id" extra is the stored picture's id; -1 would mean it was missing.
        Intent result = shadowOf(paint).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(paint).getResultCode());
        long id = result.getLongExtra("id", -1);
        PictureFrame frame = ItemsEditorSteps.storedPicture(id).frontFrame();
        assertTrue(countColor(frame.mBitmap, RED) > 50);
        assertEquals(0, countColor(frame.mBitmap, BLUE));
        // The last command must be the red stroke, so the undone blue stroke was not saved.
        assertEquals(RED, ((PathCommand) frame.mCommands.mList.getLast()).mBezierCurve.mStrokeColor);

        shadowOf(skeleton).receiveResult(paintIntent, Activity.RESULT_OK, result);
        EditView item = skeleton.findViewById(R.id.editor_view);
        EditUnit unit = item.unit();
        // The base point is in unit coordinates; mMatrix maps it into view pixels for the tap.
        float[] base = {unit.getBasePoint().x, unit.getBasePoint().y};
        item.mMatrix.mapPoints(base);
        // A drag with the same start and end is a tap on the base point, which selects where the
        // new bone goes.
        drag(item, base[0], base[1], base[0], base[1]);
        tapInGallery(skeleton, id);

        // The new point is the last in mPoints, and its upper edge must carry the picture id.
        EditPoint added = unit.mPoints.get(unit.mPoints.size() - 1);
        EditEdge edge = unit.getUpperEdgeOf(added);
        assertEquals(id, edge.getBonePictureId());
        // Drawing the item must then show red pixels from that picture.
        AppHarness.idleUntil(() -> countColor(drawn(item), RED) > 50);
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void backgroundDrawnFromTheBackgroundScreenIsSavedOfferedAndEdited() throws Exception {
        Activity landing = AppHarness.launch();
        AppHarness.tap(landing.findViewById(com.lansatro.animation.R.id.landing4_cartoon));
        ActivityController<MainEditor> editor = Robolectric.buildActivity(MainEditor.class,
                shadowOf(landing).getNextStartedActivity()).setup();
        AppHarness.idleUntil(() -> true);
        AppHarness.tap(editor.get().findViewById(com.lansatro.animation.R.id.main_btn_nav));
        AppHarness.tap(editor.get().findViewById(com.lansatro.animation.R.id.main_sidebar_bg));
        AppHarness.idleUntil(() -> shadowOf(editor.get()).peekNextStartedActivity() != null);
        // Pausing and stopping the editor stands in for it going into the background behind the
        // background screen.
        editor.pause().stop();
        BgAnimatorActivity2 backgrounds = Robolectric.buildActivity(BgAnimatorActivity2.class,
                shadowOf(editor.get()).getNextStartedActivity()).setup().get();
        AppHarness.idleUntil(() -> true);
        BgChooserFragment chooser = AppHarness.openBgChooser(backgrounds);
        AppHarness.tap(chooser.requireView().findViewById(com.lansatro.animation.R.id.bg_draw));

        Intent paintIntent = shadowOf(backgrounds).getNextStartedActivity();
        // The stroke is drawn from (80, 120) to (220, 160).
        Intent result = strokeAndApply(paintIntent, RED, 120);
        File drawn = new File(result.getStringExtra(FingerPaint.EXTRA_PATH));
        // The result's path is a zip whose "bg.png" holds the drawing; over 1000 red pixels must
        // be in it.
        assertTrue(countColor(ZipUtils.getBitmap(drawn, "bg.png"), RED) > 1000);

        shadowOf(backgrounds).receiveResult(paintIntent, Activity.RESULT_OK, result);
        ViewGroup thumbs = (ViewGroup) ((ViewGroup) backgrounds.findViewById(com.lansatro.animation.R.id.recycle_list_cont)).getChildAt(0);
        // Two thumbnails means the new background has joined the list; index 1 is taken as the new
        // one.
        AppHarness.idleUntil(() -> thumbs.getChildCount() == 2);
        AppHarness.tap(thumbs.getChildAt(1));
        String bg = SceneManager.getInstance().getCurrentScene().currentFrame().getBg();
        // The frame's background must be "usermade:" followed by the name FingerPaint returned.
        assertTrue(bg, bg.startsWith("usermade:" + result.getStringExtra(FingerPaint.EXTRA_NAME)));

        AppHarness.tap(backgrounds.findViewById(com.lansatro.animation.R.id.bg_btn_edit));
        Intent editIntent = shadowOf(backgrounds).getNextStartedActivity();
        // The edit intent must point at the same zip file the first drawing saved.
        assertEquals(drawn.getPath(), editIntent.getStringExtra(FingerPaint.EXTRA_EDIT_BG_PATH));
        shadowOf(backgrounds).receiveResult(editIntent, Activity.RESULT_OK, strokeAndApply(editIntent, BLUE, 220));
        View shown = backgrounds.findViewById(com.lansatro.animation.R.id.bg_animator);
        // The shown background must pick up the blue edit.
        AppHarness.idleUntil(() -> countColor(drawn(shown), BLUE) > 100);
        // The edit changes the drawing but not the frame's background name.
        assertEquals(bg, SceneManager.getInstance().getCurrentScene().currentFrame().getBg());
    }

    @After
    public void tearDown() {
        AppHarness.stopApp();
    }

    /** Opens finger paint, draws a stroke in the colour from (80, y), taps OK and returns its result. */
    private static Intent strokeAndApply(Intent paintIntent, int color, int y) {
        FingerPaint paint = Robolectric.buildActivity(FingerPaint.class, paintIntent).setup().get();
        AppHarness.idleUntil(() -> true);
        pickBrushColor(paint, color);
        drag(((ViewGroup) paint.findViewById(R.id.raster_frame)).getChildAt(0), 80, y, 220, y + 40);
        AppHarness.tap(paint.findViewById(R.id.do_create_item));
        AppHarness.idleUntil(paint::isFinishing);
        return shadowOf(paint).getResultIntent();
    }

    /** Opens the brush panel, taps the colour in its palette and closes the panel. */
    private static void pickBrushColor(FingerPaint paint, int color) {
        // The palette is inside the brush panel, so the panel is toggled open before the tap and
        // closed after.
        AppHarness.tap(paint.findViewById(R.id.toggle_brush_sett));
        ItemsEditorSteps.tapPaletteColor(paint.findViewById(R.id.color_frag), color);
        AppHarness.tap(paint.findViewById(R.id.toggle_brush_sett));
    }

    /** Taps the thumbnail of the picture in the skeleton screen's gallery, below its "new" row. */
    private static void tapInGallery(SkeletonActivity skeleton, long id) {
        // The ids are read on the io scheduler, in the order the repository gives them.
        List<Long> ids = Single.fromCallable(() -> UnitDrawingScene.getInstance().bonePictureRepository().getAvailableBonePictures())
                .subscribeOn(Schedulers.io()).blockingGet();
        // Position 0 is the "new" row, so gallery positions are list indexes plus one. An id
        // missing from the list gives indexOf -1 and lands on position 0.
        int position = ids.indexOf(id) + 1;
        RecyclerView gallery = AppHarness.findRecycler(skeleton.findViewById(R.id.bones_list));
        // Waits until the adapter holds every picture plus the "new" row, so the computed position
        // matches.
        AppHarness.idleUntil(() -> gallery.getAdapter().getItemCount() == ids.size() + 1);
        gallery.scrollToPosition(position);
        // Waits until the scroll has bound a holder at that position before tapping inside it.
        AppHarness.idleUntil(() -> gallery.findViewHolderForAdapterPosition(position) != null);
        AppHarness.tap(gallery.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.item_view));
    }
}
