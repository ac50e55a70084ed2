package ru.prinoto.stickman.features.landing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.lansatro.animation.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import ru.prinoto.stickman.AppHarness;
import ru.prinoto.stickman.SceneManager;
import ru.prinoto.stickman.features.editor.MainEditor;

/** The start: the launcher screen waits for start-up, then offers its panels and a new cartoon. */
@RunWith(RobolectricTestRunner.class)
public class LandingActivityTest {

    @Test
    public void newCartoonOpensTheEditorOnAnEmptyScene() throws Exception {
        Activity landing = AppHarness.launch();
        List<String> texts = AppHarness.shownTexts(landing.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.containsAll(List.of(
                landing.getString(R.string.lay_make), landing.getString(R.string.lay_load),
                landing.getString(R.string.lay_watch))));

        AppHarness.tap(landing.findViewById(R.id.landing4_cartoon));
        Intent next = shadowOf(landing).getNextStartedActivity();
        assertEquals(MainEditor.class.getName(), next.getComponent().getClassName());

        MainEditor editor = Robolectric.buildActivity(MainEditor.class, next).setup().get();
        AppHarness.idleUntil(() -> true);
        assertFalse(editor.isFinishing());
        assertTrue(SceneManager.getInstance().getCurrentScene().isEmpty());
    }

    @After
    public void tearDown() {
        AppHarness.stopApp();
    }
}
