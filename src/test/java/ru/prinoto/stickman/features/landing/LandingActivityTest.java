/*
 * Checks the landing screen. One test confirms it shows its make, load and watch labels and that
 * new cartoon opens the editor on an empty scene. The other confirms that panels still hidden by
 * start-up appear when the screen comes back after start-up ended while it was stopped. That case
 * is staged by switching the app's private item-loading flag through reflection.
 */
package ru.prinoto.stickman.features.landing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;

import com.lansatro.animation.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;

import ru.prinoto.stickman.AppHarness;
import ru.prinoto.stickman.SceneManager;
import ru.prinoto.stickman.StickmanApp;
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
        // The started intent must target the editor class.
        assertEquals(MainEditor.class.getName(), next.getComponent().getClassName());

        // The editor is built straight from the captured intent. It must not finish at once, and
        // the scene must be empty.
        MainEditor editor = Robolectric.buildActivity(MainEditor.class, next).setup().get();
        AppHarness.idleUntil(() -> true);
        assertFalse(editor.isFinishing());
        assertTrue(SceneManager.getInstance().getCurrentScene().isEmpty());
    }

    @Test
    public void aStartLeftWhileLoadingShowsItsPanelsOnReturn() throws Exception {
        AppHarness.idleUntil(() -> StickmanApp.sInstance.mInitialized.isReady());
        // items is private in InitMarker, so it is set through reflection. Clearing it after
        // start-up makes the new landing start as if items were still loading.
        Field items = StickmanApp.InitMarker.class.getDeclaredField("items");
        items.setAccessible(true);
        items.setBoolean(StickmanApp.sInstance.mInitialized, false);
        ActivityController<LandingActivity> landing = Robolectric.buildActivity(LandingActivity.class).setup();
        // Home while it loads: the start-up ends while the screen is stopped
        landing.pause().saveInstanceState(new Bundle()).stop();
        // Start-up ends while the screen is stopped. A second of idle time on the main looper lets
        // whatever follows from that run before the screen comes back.
        items.setBoolean(StickmanApp.sInstance.mInitialized, true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        // Restarts and resumes the same screen. The panels must then become visible and the new
        // cartoon button tappable.
        landing.start().resume();
        View panels = landing.get().findViewById(R.id.landing4_btns_panel);
        AppHarness.idleUntil(() -> panels.getVisibility() == View.VISIBLE);
        AppHarness.assertTappable(landing.get().findViewById(R.id.landing4_cartoon));
    }

    @After
    public void tearDown() {
        AppHarness.stopApp();
    }
}
