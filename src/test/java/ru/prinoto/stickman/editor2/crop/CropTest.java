/*
 * Opens a new item, picks a generated 200x100 picture that is green on the left and magenta on the
 * right, and lets FingerPaint pass it to CropActivity. It drags the crop's top-right corner to the
 * picture's top middle, applies, confirms the preview, and hands the crop result back to
 * FingerPaint. It then saves the item. The stored bone picture must hold plenty of green and no
 * magenta, which shows that only the left half survived.
 */
package ru.prinoto.stickman.editor2.crop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ru.prinoto.stickman.editor2.ItemsEditorSteps.countColor;
import static ru.prinoto.stickman.editor2.ItemsEditorSteps.drag;
import static ru.prinoto.stickman.editor2.ItemsEditorSteps.drawn;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;

import com.lansatro.fingerpaint.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;

import ru.prinoto.stickman.AppHarness;
import ru.prinoto.stickman.editor2.ItemsEditorSteps;
import ru.prinoto.stickman.editor2.fingerpaint.FingerPaint;
import ru.prinoto.stickman.editor2.fingerpaint.model.PictureFrame;
import ru.prinoto.stickman.editor2.skeleton.SkeletonActivity;

/** Crop: a picture chosen on the skeleton screen, cropped to a part, becomes a bone picture. */
@RunWith(RobolectricTestRunner.class)
public class CropTest {

    /**
     * Both colours are fully opaque, so they match the exact ARGB values countColor compares.
     */
    private static final int GREEN = Color.parseColor("#00AA00");
    private static final int MAGENTA = Color.parseColor("#CC00CC");

    @Test
    public void leftHalfOfAChosenPictureIsCroppedIntoABonePicture() throws Exception {
        SkeletonActivity skeleton = ItemsEditorSteps.openNewItem();
        AppHarness.tap(skeleton.findViewById(R.id.open_sidebar));
        AppHarness.tap(skeleton.findViewById(R.id.editor_choose_img));
        Intent pick = shadowOf(skeleton).getNextStartedActivity();
        // The generated file's URI is returned as the picker's result, just as a gallery app would
        // return it.
        shadowOf(skeleton).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(twoColourPicture())));
        Intent paintIntent = shadowOf(skeleton).getNextStartedActivity();
        FingerPaint paint = Robolectric.buildActivity(FingerPaint.class, paintIntent).setup().get();
        // FingerPaint, given a chosen picture, starts the crop screen on its own; the test waits
        // for that start.
        AppHarness.idleUntil(() -> shadowOf(paint).peekNextStartedActivity() != null);

        Intent cropIntent = shadowOf(paint).getNextStartedActivity();
        CropActivity crop = Robolectric.buildActivity(CropActivity.class, cropIntent).setup().get();
        AppHarness.idleUntil(() -> true);
        View cropView = crop.findViewById(R.id.rect_crop_view);
        // The points are in picture pixels and are mapped into the view before dragging. For a
        // 400x400 view the scale is 2 and the picture is centred 100 px down, so (200, 0) becomes
        // (400, 100) and (100, 0) becomes (200, 100).
        float[] corner = {200, 0};  // top right of the 200 x 100 picture, dragged to its middle
        float[] middle = {100, 0};
        toView(cropView).mapPoints(corner);
        toView(cropView).mapPoints(middle);
        drag(cropView, corner[0], corner[1], middle[0], middle[1]);
        // The first apply opens the preview fragment and the second confirms it, after which the
        // crop screen finishes.
        AppHarness.tap(crop.findViewById(R.id.vector_apply));
        AppHarness.idleUntil(() -> crop.findViewById(R.id.fragment_vector_setup_preview) != null);
        AppHarness.tap(crop.findViewById(R.id.vector_apply));
        AppHarness.idleUntil(crop::isFinishing);

        // Robolectric does not route the crop result on its own, so it is passed to FingerPaint by
        // hand.
        shadowOf(paint).receiveResult(cropIntent, Activity.RESULT_OK, shadowOf(crop).getResultIntent());
        View canvas = ((ViewGroup) paint.findViewById(R.id.raster_frame)).getChildAt(0);
        // The cropped picture appears on the canvas after the result arrives; green pixels show
        // that it has loaded.
        AppHarness.idleUntil(() -> countColor(drawn(canvas), GREEN) > 0);
        AppHarness.tap(paint.findViewById(R.id.do_create_item));
        AppHarness.idleUntil(paint::isFinishing);
        long id = shadowOf(paint).getResultIntent().getLongExtra("id", -1);
        PictureFrame frame = ItemsEditorSteps.storedPicture(id).frontFrame();
        // Over 1000 green pixels and zero magenta show the right half was cut away.
        assertTrue(countColor(frame.mBitmap, GREEN) > 1000);
        assertEquals(0, countColor(frame.mBitmap, MAGENTA));
    }

    @After
    public void tearDown() {
        AppHarness.stopApp();
    }

    /** A 200 x 100 picture, green on the left half and magenta on the right. */
    private static File twoColourPicture() throws Exception {
        // eraseColor fills everything green, and the loop then paints columns 100 to 199 magenta.
        Bitmap bm = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        bm.eraseColor(GREEN);
        for (int y = 0; y < 100; y++) {
            for (int x = 100; x < 200; x++) {
                bm.setPixel(x, y, MAGENTA);
            }
        }
        File file = File.createTempFile("photo", ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bm.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** Where the crop view shows the picture: fitted and centred. */
    private static Matrix toView(View view) {
        Matrix m = new Matrix();
        // CENTER keeps the 2:1 aspect and centres the picture in the view. The test assumes
        // CropActivity places the picture the same way.
        m.setRectToRect(new RectF(0, 0, 200, 100), new RectF(0, 0, view.getWidth(), view.getHeight()),
                Matrix.ScaleToFit.CENTER);
        return m;
    }
}
