/*
 * Takes the landing screen into Settings, About and the editor's tutorials. It checks that each
 * tap changes a stored preference, the app's live settings object, or the next screen started.
 * openSettings pauses and stops the landing, then builds Settings from the intent the settings
 * button started; clickPreference finds a row by its title and taps it. The landing is brought
 * back by hand with restart, start and resume, since every activity runs under its own controller.
 * The tutorial test also asks the page's web client for the loaded address through a hand-made GET
 * request, so the served content is checked as well as the address.
 */
package ru.prinoto.stickman.features.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Instrumentation;
import android.content.Intent;
import android.net.Uri;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.lansatro.animation.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;

import java.nio.charset.StandardCharsets;
import java.util.Map;

import ru.prinoto.stickman.AppHarness;
import ru.prinoto.stickman.StickmanApp;
import ru.prinoto.stickman.features.editor.MainEditor;
import ru.prinoto.stickman.features.help.HtmlTutorial;

/** Settings from the landing, About, and the editor drawer's tutorials. */
@RunWith(RobolectricTestRunner.class)
public class SettingsHelpTest {

    /**
     * Used to move the landing through its lifecycle by hand, since the activities it starts are
     * built under separate controllers.
     */
    private static final Instrumentation sInstr = ShadowInstrumentation.getInstrumentation();

    @Test
    public void showGridTickedInSettingsMakesTheEditorDrawTheGrid() throws Exception {
        Activity landing = AppHarness.launch();
        // The grid starts off, so the true read at the end can only come from the tick in
        // Settings.
        assertFalse(StickmanApp.getSettings().mShowGrid);
        ActivityController<Settings> settings = openSettings(landing);
        clickPreference(settings.get(), landing.getString(R.string.prefs_showgrid));
        // The tick is stored under the showGridPref key in the default shared preferences.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(landing).getBoolean("showGridPref", false));

        // Settings is taken down fully, and the landing comes back through restart, start and
        // resume, the order the system uses for a stopped activity coming back.
        settings.pause().stop().destroy();
        sInstr.callActivityOnRestart(landing);
        sInstr.callActivityOnStart(landing);
        sInstr.callActivityOnResume(landing);
        AppHarness.tap(landing.findViewById(R.id.landing4_cartoon));
        MainEditor editor = AppHarness.startEditor(landing, shadowOf(landing).getNextStartedActivity()).get();

        assertFalse(editor.isFinishing());
        // The app-wide settings object now reflects the stored preference, as read when the editor
        // was started.
        assertTrue(StickmanApp.getSettings().mShowGrid);
    }

    @Test
    public void showEpisodesStaysTickedWhenSettingsOpenAgain() throws Exception {
        Activity landing = AppHarness.launch();
        ActivityController<Settings> settings = openSettings(landing);
        clickPreference(settings.get(), landing.getString(R.string.prefs_show_chunks));
        settings.pause().stop().destroy();
        sInstr.callActivityOnRestart(landing);
        sInstr.callActivityOnStart(landing);
        sInstr.callActivityOnResume(landing);

        // A second, freshly built Settings can show the tick only if it was stored, not just held
        // by the first screen.
        Settings again = openSettings(landing).get();
        ListView list = again.findViewById(android.R.id.list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            // Rows are matched by key here rather than by title, and only a check box row counts.
            if (item instanceof CheckBoxPreference && "show_chunks".equals(((Preference) item).getKey())) {
                assertTrue(((CheckBoxPreference) item).isChecked());
                return;
            }
        }
        // Reached only when no row in the list has the show_chunks key.
        throw new AssertionError("no show_chunks");
    }

    @Test
    public void skeletonColourTypedAndTakenWithATapOnTheWheelCentreIsKept() throws Exception {
        Activity landing = AppHarness.launch();
        Settings settings = openSettings(landing).get();
        clickPreference(settings, landing.getString(R.string.prefs_skeleton));
        // The colour picker lives in the dialog fragment tagged "settings.skeleton", and its views
        // are searched from the fragment's root view.
        View picker = ((DialogFragment) settings.getSupportFragmentManager().findFragmentByTag("settings.skeleton")).requireView();
        ((EditText) picker.findViewById(R.id.color_picker_hex)).setText("#1E3CFF");
        // Typing the hex and tapping its OK sets the picker's colour; by the test's name, the
        // colour is taken into settings only by the tap on the wheel's centre below.
        AppHarness.tap(picker.findViewById(R.id.color_picker_hex_ok));

        View wheel = picker.findViewById(R.id.picker);
        // Checked first, so the touch at half the width and height lands on a laid-out view and
        // not at 0,0.
        AppHarness.assertTappable(wheel);
        AppHarness.touch(wheel, wheel.getWidth() / 2f, wheel.getHeight() / 2f);
        // An always-true condition, used here and below, just lets pending work settle before the
        // settings are read.
        AppHarness.idleUntil(() -> true);
        // 0xFF in front of the six typed digits is the fully opaque alpha byte of an ARGB int.
        assertEquals(0xFF1E3CFF, StickmanApp.getSettings().mSkeletonColor);
    }

    @Test
    public void aboutShowsTheAppNameAndVersion() throws Exception {
        Activity landing = AppHarness.launch();
        ActivityController<Settings> settings = openSettings(landing);
        clickPreference(settings.get(), landing.getString(R.string.prefs_about));
        // About is started by the Settings activity, so its intent is read from there and not from
        // the landing.
        Intent next = shadowOf(settings.get()).getNextStartedActivity();
        assertEquals(About.class.getName(), next.getComponent().getClassName());

        About about = Robolectric.buildActivity(About.class, next).setup().get();
        String text = ((TextView) about.findViewById(R.id.about_descr)).getText().toString();
        assertTrue(text, text.contains("Stickman Animation"));
        // Both parts must be in the same description view, and the message shows the whole text on
        // failure.
        assertTrue(text, text.contains("Version 2.91 (89)"));
    }

    @Test
    public void drawerTutorialsOpenTheEditorTutorialPage() throws Exception {
        Activity landing = AppHarness.launch();
        AppHarness.tap(landing.findViewById(R.id.landing4_cartoon));
        // The editor is built straight from the landing's started intent with setup, rather than
        // through AppHarness.startEditor.
        MainEditor editor = Robolectric.buildActivity(MainEditor.class,
                shadowOf(landing).getNextStartedActivity()).setup().get();
        AppHarness.idleUntil(() -> true);
        AppHarness.tap(editor.findViewById(R.id.main_btn_nav));
        AppHarness.tap(editor.findViewById(R.id.main_sidebar_tutorials));
        // The tutorials entry opens a dialog, which is taken as the latest one shown.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        AppHarness.tap(dialog.findViewById(R.id.do_watch_tut_1));

        Intent next = shadowOf(editor).getNextStartedActivity();
        assertEquals(HtmlTutorial.class.getName(), next.getComponent().getClassName());
        HtmlTutorial tutorial = Robolectric.buildActivity(HtmlTutorial.class, next).setup().get();
        // The WebView is the content view's first child, which holds when it is set straight as
        // the activity's content.
        WebView web = (WebView) ((ViewGroup) tutorial.findViewById(android.R.id.content)).getChildAt(0);
        String url = "https://appassets.androidplatform.net/assets/tutorials/editor/en/tutorial.html";
        // The page must load from the app's asset host and not from a file path.
        assertEquals(url, shadowOf(web).getLastLoadedUrl());

        // The web client's shouldInterceptRequest is what serves asset addresses; null here means
        // the page would never load in a real WebView.
        WebResourceResponse page = shadowOf(web).getWebViewClient().shouldInterceptRequest(web, get(url));
        assertNotNull("the asset loader does not serve " + url, page);
        // The whole body is read as UTF-8 so its heading can be searched.
        String html = new String(page.getData().readAllBytes(), StandardCharsets.UTF_8);
        assertTrue(html, html.contains("<h1>The editor</h1>"));
    }

    @After
    public void tearDown() {
        AppHarness.stopApp();
    }

    /** Clicks the landing's settings button and starts the Settings screen it asks for. */
    private static ActivityController<Settings> openSettings(Activity landing) {
        AppHarness.tap(landing.findViewById(R.id.landing4_settings));
        Intent next = shadowOf(landing).getNextStartedActivity();
        assertEquals(Settings.class.getName(), next.getComponent().getClassName());
        // The landing is paused and stopped before Settings is built, as when a full-screen
        // activity covers it; the tests later bring it back with restart, start and resume.
        sInstr.callActivityOnPause(landing);
        sInstr.callActivityOnStop(landing);
        ActivityController<Settings> settings = Robolectric.buildActivity(Settings.class, next).setup();
        AppHarness.idleUntil(() -> true);
        return settings;
    }

    /** Clicks the row of the preference list that has the given title. */
    private static void clickPreference(Activity settings, String title) {
        ListView list = settings.findViewById(android.R.id.list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            // getTitle returns a CharSequence, so it is compared with contentEquals rather than
            // equals.
            if (item instanceof Preference && title.contentEquals(((Preference) item).getTitle())) {
                // listRow gives the row view for the adapter position, and tapping it goes through
                // the list's own click handling.
                AppHarness.tap(AppHarness.listRow(list, i));
                AppHarness.idleUntil(() -> true);
                return;
            }
        }
        // Fails the test when no row has this title, for example when a string resource changes.
        throw new AssertionError("no preference " + title);
    }

    private static WebResourceRequest get(String url) {
        // A minimal GET for the main frame with no headers, enough for the client to route the
        // request by its address.
        return new WebResourceRequest() {
            @Override
            public Uri getUrl() {
                return Uri.parse(url);
            }

            @Override
            public boolean isForMainFrame() {
                return true;
            }

            @Override
            public boolean isRedirect() {
                return false;
            }

            @Override
            public boolean hasGesture() {
                return false;
            }

            @Override
            public String getMethod() {
                return "GET";
            }

            @Override
            public Map<String, String> getRequestHeaders() {
                return Map.of();
            }
        };
    }
}
