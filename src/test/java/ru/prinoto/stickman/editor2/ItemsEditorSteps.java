/*
 * Shared steps for the items-editor tests. openNewItem goes from launch through
 * EditorLandingActivity to a new SkeletonActivity, building each started activity from its intent.
 * drag and tapPaletteColor send input and then idle the looper. drawn and countColor turn a view
 * into pixels the tests can count. storedPicture reads a saved bone picture back through the app's
 * repository.
 */
package ru.prinoto.stickman.editor2;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.lansatro.fingerpaint.R;

import io.reactivex.schedulers.Schedulers;

import org.robolectric.Robolectric;

import ru.prinoto.stickman.AppHarness;
import ru.prinoto.stickman.editor2.fingerpaint.model.BonePicture;
import ru.prinoto.stickman.editor2.skeleton.SkeletonActivity;
import ru.prinoto.stickman.editor2.skeleton.landing.EditorLandingActivity;
import ru.prinoto.stickman.editor2.skeleton.model.UnitDrawingScene;

/** Steps the items editor tests share: reaching the skeleton screen from the start, touches, colours. */
public final class ItemsEditorSteps {

    private ItemsEditorSteps() {
    }

    /** Starts the app, opens the items editor from the landing and makes a new item there. */
    public static SkeletonActivity openNewItem() throws Exception {
        Activity landing = AppHarness.launch();
        // The landing button's id comes from the animation module's R; the later ids come from
        // fingerpaint's R.
        AppHarness.tap(landing.findViewById(com.lansatro.animation.R.id.landing4_items));
        EditorLandingActivity items = Robolectric.buildActivity(EditorLandingActivity.class,
                shadowOf(landing).getNextStartedActivity()).setup().get();
        AppHarness.idleUntil(() -> true);
        AppHarness.tap(items.findViewById(R.id.land_editor_new));
        // The new-item tap starts the skeleton screen asynchronously, so the test waits for a
        // start intent before taking it.
        AppHarness.idleUntil(() -> shadowOf(items).peekNextStartedActivity() != null);
        SkeletonActivity skeleton = Robolectric.buildActivity(SkeletonActivity.class,
                shadowOf(items).getNextStartedActivity()).setup().get();
        AppHarness.idleUntil(() -> true);
        return skeleton;
    }

    /** One finger down, moved in a few steps to the end point, and up; a tap when both are equal. */
    public static void drag(View view, float x0, float y0, float x1, float y1) {
        // t is both the down time of the gesture and the time of its first event.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
        // Eight moves, 20 ms apart, each a linear step toward the end. From x0 = 80 to x1 = 220
        // the first move is at 97.5 and the eighth at 220.
        for (int i = 1; i <= 8; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE,
                    x0 + (x1 - x0) * i / 8, y0 + (y1 - y0) * i / 8, 0));
        }
        // Up comes at t + 200, 40 ms after the last move.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, x1, y1, 0));
        AppHarness.idleUntil(() -> true);
    }

    /** Taps the cell of the colour in the palette that the view holds. */
    public static void tapPaletteColor(View palette, int color) {
        RecyclerView grid = AppHarness.findRecycler(palette);
        AppHarness.idleUntil(() -> grid.getChildCount() > 0);
        // Checks only the cells now attached to the grid. Every cell whose ColorDrawable matches
        // is tapped, and nothing happens when none match.
        for (int i = 0; i < grid.getChildCount(); i++) {
            View cell = grid.getChildAt(i);
            if (cell.getBackground() instanceof ColorDrawable && ((ColorDrawable) cell.getBackground()).getColor() == color) {
                AppHarness.tap(cell);
            }
        }
        AppHarness.idleUntil(() -> true);
    }

    /** The bone picture as the app stored it, read through the app's own open database. */
    public static BonePicture storedPicture(long id) {
        // The load runs on the io scheduler, and blockingGet holds the test thread until it gives
        // the picture.
        return UnitDrawingScene.getInstance().bonePictureRepository().loadBonePicture(id)
                .subscribeOn(Schedulers.io()).blockingGet();
    }

    /** The view drawn into a bitmap of its size. */
    public static Bitmap drawn(View view) {
        // A view of zero width or height makes createBitmap throw, so the view must be laid out
        // first.
        Bitmap bm = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bm));
        return bm;
    }

    /**
     * Counts pixels whose full ARGB value equals the colour, alpha included, so an anti-aliased
     * edge pixel does not count.
     */
    public static int countColor(Bitmap bm, int color) {
        int n = 0;
        for (int y = 0; y < bm.getHeight(); y++) {
            for (int x = 0; x < bm.getWidth(); x++) {
                n += bm.getPixel(x, y) == color ? 1 : 0;
            }
        }
        return n;
    }
}
