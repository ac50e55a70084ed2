package ru.prinoto.stickman.features.editor;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.ViewGroup;

import com.lansatro.animation.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import ru.prinoto.stickman.AppHarness;
import ru.prinoto.stickman.SceneManager;
import ru.prinoto.stickman.units.SceneHelper;
import ru.prinoto.stickman.units.Unit;

/** Adding a figure: the item chooser offers the built-in pack and puts its figure on the frame. */
@RunWith(RobolectricTestRunner.class)
public class AddFigureTest {

    @Test
    public void pickingTheFigureInTheChooserAddsItToTheCurrentFrame() throws Exception {
        Activity landing = AppHarness.launch();
        AppHarness.tap(landing.findViewById(R.id.landing4_cartoon));
        MainEditor editor = Robolectric.buildActivity(MainEditor.class,
                shadowOf(landing).getNextStartedActivity()).setup().get();
        AppHarness.idleUntil(() -> true);
        ViewGroup list = AppHarness.itemChooser(editor);

        AppHarness.idleUntil(() -> AppHarness.rowShowing(list, "christmas") != null);
        AppHarness.tap(AppHarness.rowShowing(list, "christmas"));
        AppHarness.idleUntil(() -> AppHarness.rowShowing(list, "stickman") != null);
        AppHarness.tap(AppHarness.rowShowing(list, "stickman"));

        List<Unit> units = SceneManager.getInstance().getCurrentScene().currentFrame().getUnits();
        AppHarness.idleUntil(() -> !units.isEmpty());
        assertEquals(1, units.size());
        assertEquals("christmas:stickman", SceneHelper.removeNumber(units.get(0).getName()));
        assertEquals(7, units.get(0).getPoints().size());
    }

    @After
    public void tearDown() {
        AppHarness.stopApp();
    }
}
