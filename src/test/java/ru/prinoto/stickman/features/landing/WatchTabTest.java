/*
 * Checks two landing-screen links. The Watch tab's group button shows its label and sends a view
 * intent for the group address, while the invite link with nothing stored stays hidden. The Make
 * tab's feature button offers the speech ad when a remote config file enables it, and the ad's try
 * button opens the editor on a demo scene. The config reaches the app through a system property
 * pointing at a temp properties file. tearDown clears the property, deletes the file and resets
 * the speech ad setting, so later tests start without it.
 */
package ru.prinoto.stickman.features.landing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Button;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.lansatro.animation.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;

import ru.prinoto.stickman.AppHarness;
import ru.prinoto.stickman.RemoteConfig;
import ru.prinoto.stickman.SceneManager;
import ru.prinoto.stickman.features.editor.MainEditor;

/**
 * Community and promos: the Watch tab links to the community group, and the Make tab's feature
 * button offers the speech ad when remote config asks for it.
 */
@RunWith(RobolectricTestRunner.class)
public class WatchTabTest {

    /**
     * Temp remote config file. It is non-null only in the test that writes it, which tearDown
     * checks before cleaning up.
     */
    private File mConfig;

    @Test
    public void watchTabOpensTheCommunityGroup() throws Exception {
        Activity landing = AppHarness.launch();
        AppHarness.tap(landing.findViewById(R.id.landing_watch));
        // The button only shows after the tab's content is up.
        AppHarness.idleUntil(() -> landing.findViewById(R.id.do_watch_vk).isShown());

        Button group = landing.findViewById(R.id.do_watch_vk);
        assertEquals("Our VK group", group.getText().toString());
        // No Discord invite is stored, so that link stays hidden.
        assertFalse(landing.findViewById(R.id.do_watch_discord).isShown());

        AppHarness.tap(group);
        Intent view = shadowOf(landing).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // The view intent must carry exactly the stored group address.
        assertEquals(Uri.parse(WatchFragment.VK_GROUP_ORIG), view.getData());
    }

    @Test
    public void featureButtonShowsTheSpeechAdWhenRemoteConfigAsks() throws Exception {
        // The Discord offer comes first in the fetch: valid, for no country.
        mConfig = File.createTempFile("remoteconfig", ".properties");
        try (Writer out = new FileWriter(mConfig, StandardCharsets.UTF_8)) {
            // Each key holds JSON with a countries list. The first offer has an empty list, and
            // the second lists all, so the feature button is expected to show the speech offer.
            out.write("ad_landing_discord={\"countries\":[]}\n");
            out.write("ad_landing_speech={\"countries\":[\"all\"]}\n");
        }
        // Set before launch, so the app's config fetch reads this file.
        System.setProperty("remoteconfig.file", mConfig.getAbsolutePath());

        Activity landing = AppHarness.launch();
        Button feature = landing.findViewById(R.id.landing4_feature);
        AppHarness.idleUntil(feature::isShown);
        assertEquals(landing.getString(R.string.landing_ad_voices), feature.getText().toString());

        AppHarness.tap(feature);
        AppHarness.idleUntil(() -> ((FragmentActivity) landing).getSupportFragmentManager()
                .findFragmentByTag("adspeech") != null);
        DialogFragment ad = (DialogFragment) ((FragmentActivity) landing).getSupportFragmentManager()
                .findFragmentByTag("adspeech");
        // The ad dialog must be both attached under the tag adspeech and actually showing.
        assertTrue(ad.getDialog().isShowing());
        View text = ad.requireView().findViewById(R.id.ad_speech_text);
        assertTrue(AppHarness.shownTexts(text).get(0).startsWith("New: talking characters!"));

        // "Try" opens the demo of a talking figure that the app ships in the editor.
        AppHarness.tap(ad.requireView().findViewById(R.id.ad_speech_try));
        AppHarness.idleUntil(() -> shadowOf(landing).peekNextStartedActivity() != null);
        assertEquals(MainEditor.class.getName(), shadowOf(landing).getNextStartedActivity().getComponent().getClassName());
        // The demo scene's current frame holds two units.
        assertEquals(2, SceneManager.getInstance().getCurrentScene().currentFrame().getUnits().size());
    }

    @After
    public void tearDown() {
        AppHarness.stopApp();
        if (mConfig != null) {
            System.clearProperty("remoteconfig.file");
            mConfig.delete();
            // The speech ad setting lives on the companion object, so it is reset here for later
            // tests.
            RemoteConfig.Companion.setSpeechAdConfig(null);
        }
    }
}
