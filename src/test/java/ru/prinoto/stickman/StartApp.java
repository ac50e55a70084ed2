/*
 * Launches the app under Robolectric at a fixed 360x640 dp xhdpi screen, with the speech stub
 * running. It prints the activity class and every text found under its decor view, then saves a
 * PNG of the window through AppHarness.
 */
package ru.prinoto.stickman;

import android.app.Activity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;

/**
 * The README's start command (not one of the tests): starts the app at its launcher screen,
 * prints the texts it shows and writes target/screenshots/landing.png.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    private LocalServer mSpeech;

    /** The speech server's local stand-in, named to the app through remote config. */
    @Before
    public void setUp() throws Exception {
        // The server must be running and its config written before AppHarness.launch reads the
        // remote config.
        mSpeech = SpeechServer.start();
    }

    @After
    public void tearDown() throws Exception {
        // The server is closed, which clears the config property, before the app is stopped.
        mSpeech.close();
        AppHarness.stopApp();
    }

    @Test
    public void start() throws Exception {
        Activity activity = AppHarness.launch();
        // Uses the class name of whatever activity launch returned, not a fixed one.
        System.out.println("Screen " + activity.getClass().getName() + " shows:");
        for (String text : AppHarness.shownTexts(activity.getWindow().getDecorView())) {
            System.out.println("  " + text);
        }
        File png = AppHarness.savePng(activity, "landing");
        System.out.println("Picture of the window: " + png.getAbsolutePath());
    }
}
