/*
 * Two editor tests that start from the landing's new cartoon and read the current frame's units
 * from SceneManager. The first opens the item chooser, taps the christmas pack and then its
 * stickman row, and checks that a single seven-point figure lands on the frame. The second adds a
 * stickman and a bubble, copies the stickman from its properties panel, pastes it through the
 * units list, and checks that the copy sits in front of both. tearDown stops the app after each
 * test.
 */
package ru.prinoto.stickman.features.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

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
        // Built straight from the landing's intent; unlike startEditor, the landing is not stopped
        // behind it.
        MainEditor editor = Robolectric.buildActivity(MainEditor.class,
                shadowOf(landing).getNextStartedActivity()).setup().get();
        AppHarness.idleUntil(() -> true);
        ViewGroup list = AppHarness.itemChooser(editor);

        // The rows load asynchronously, so each wait comes before its tap: first the pack row,
        // then the figure row inside it.
        AppHarness.idleUntil(() -> AppHarness.rowShowing(list, "christmas") != null);
        AppHarness.tap(AppHarness.rowShowing(list, "christmas"));
        AppHarness.idleUntil(() -> AppHarness.rowShowing(list, "stickman") != null);
        AppHarness.tap(AppHarness.rowShowing(list, "stickman"));

        List<Unit> units = SceneManager.getInstance().getCurrentScene().currentFrame().getUnits();
        AppHarness.idleUntil(() -> !units.isEmpty());
        assertEquals(1, units.size());
        // removeNumber strips the unit's numbering so its name can be compared with the pack id.
        assertEquals("christmas:stickman", SceneHelper.removeNumber(units.get(0).getName()));
        assertEquals(7, units.get(0).getPoints().size());
    }

    @Test
    public void aFigureCopiedInItsPanelIsPastedInFrontFromTheUnitsList() throws Exception {
        Activity landing = AppHarness.launch();
        AppHarness.tap(landing.findViewById(R.id.landing4_cartoon));
        MainEditor editor = AppHarness.startEditor(landing, shadowOf(landing).getNextStartedActivity()).get();
        Unit figure = AppHarness.addBuiltInItem(editor, "stickman");
        AppHarness.addBuiltInItem(editor, "bubble");

        // The units list: a row for each unit, the one in front first, then the paste row.
        AppHarness.tap(editor.findViewById(R.id.main_btn_props));
        RecyclerView list = AppHarness.findRecycler(editor.findViewById(R.id.scene_fragment));
        // Three rows are the two units and the paste row. Row 1 is the stickman, since the bubble,
        // added last, is in front.
        AppHarness.idleUntil(() -> list.getChildCount() == 3);
        AppHarness.tap(list.getChildAt(1).findViewById(R.id.unit_arrange_elem_label));
        AppHarness.idleUntil(() -> editor.findViewById(R.id.prop_copy).isShown());
        AppHarness.tap(editor.findViewById(R.id.prop_copy));
        // After the copy the panel returns to the list, still three rows, and row 2 is the paste
        // row.
        AppHarness.idleUntil(() -> list.isShown() && list.getChildCount() == 3);
        AppHarness.tap(list.getChildAt(2));

        List<Unit> units = SceneManager.getInstance().getCurrentScene().currentFrame().getUnits();
        // The paste gives three units and four rows.
        AppHarness.idleUntil(() -> units.size() == 3 && list.getChildCount() == 4);
        Unit pasted = units.get(2);
        assertEquals(SceneHelper.removeNumber(figure.getName()), SceneHelper.removeNumber(pasted.getName()));
        for (Unit unit : units.subList(0, 2)) {
            // The pasted unit's arrange value is above both others, which puts it in front.
            assertTrue(pasted.getArrange() > unit.getArrange());
        }
    }

    @After
    public void tearDown() {
        AppHarness.stopApp();
    }
}
