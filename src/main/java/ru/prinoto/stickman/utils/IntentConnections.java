/*
 * Central factory of Intents for the app's screens, so callers need not know activity classes or
 * extra keys. The paywall and landing intents go through withTask so any Context can start them;
 * the preview and drawing intents skip it and add no new-task flag. The one asynchronous entry,
 * the item-editing variant, first loads an archive into the shared UnitDrawingScene.
 */
package ru.prinoto.stickman.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.lansatro.animation2.R;
import com.lansatro.commons.utils.EnvUtils;

import io.reactivex.Single;

import java.io.File;

import ru.prinoto.stickman.StickmanApp;
import ru.prinoto.stickman.billing_v3.subs.SalePlanner;
import ru.prinoto.stickman.billing_v3.subs.TrialSubsActivity;
import ru.prinoto.stickman.editor2.fingerpaint.FingerPaint;
import ru.prinoto.stickman.editor2.skeleton.SkeletonActivity;
import ru.prinoto.stickman.editor2.skeleton.landing.EditorLandingActivity;
import ru.prinoto.stickman.editor2.skeleton.model.UnitDrawingScene;
import ru.prinoto.stickman.features.preview.FullPreviewActivity;

/**
 * Intents that open the app's screens from other parts of the app.
 */
public class IntentConnections {

    /**
     * The paywall; during a sale it opens on the sale offer. Only a scheduled sale is asked
     * about: the planner starts the sale it is asked about once its scheduled start has passed.
     */
    public static Intent purchase(Context ctx) {
        Intent intent = purchaseNew(ctx);
        // The && short-circuits, so shouldShow is called only when a sale is scheduled; the extra
        // is always set, and false when no sale applies.
        intent.putExtra(TrialSubsActivity.EXTRA_SALE, SalePlanner.isScheduled() && SalePlanner.shouldShow());
        return intent;
    }

    /**
     * The paywall with its regular offers.
     */
    public static Intent purchaseNew(Context ctx) {
        return withTask(ctx, new Intent(ctx, TrialSubsActivity.class));
    }

    public static Intent itemsEditor(Context ctx) {
        return withTask(ctx, new Intent(ctx, EditorLandingActivity.class));
    }

    /**
     * Loads the custom item from its archive at path into the item editor, and gives the intent
     * that edits its pictures; the editor saves it back under the same name and path.
     */
    public static Single<Intent> itemsEditor(Context ctx, String name, String path) {
        UnitDrawingScene scene = UnitDrawingScene.getInstance();
        // Nothing runs until the Single is subscribed. The load finishes first; only if it
        // succeeds are the source name and path written to the scene, so a failed load leaves them
        // unchanged and the Single emits the error.
        return scene.processLoad(new File(path), true)
                .andThen(Single.fromCallable(() -> {
                    // These fields belong to the scene singleton, so every other user of the scene
                    // sees them.
                    scene.mSrcName = name;
                    scene.mSrcPath = path;
                    return new Intent(ctx, SkeletonActivity.class)
                            .putExtra(SkeletonActivity.EXTRA_EDIT_BITMAPS_ONLY, true);
                }));
    }

    /**
     * Full-screen preview of frames start to end.
     */
    public static Intent play(Context ctx, boolean closeOnFinish, boolean noAds, int start, int end) {
        // start and end are passed as given; nothing here checks their order or range.
        return new Intent(ctx, FullPreviewActivity.class)
                .putExtra(FullPreviewActivity.EXTRA_AUTOEXIT, closeOnFinish)
                .putExtra(FullPreviewActivity.EXTRA_NOADS, noAds)
                .putExtra(FullPreviewActivity.EXTRA_START, start)
                .putExtra(FullPreviewActivity.EXTRA_END, end);
    }

    /**
     * Draws a new background into the custom backgrounds folder.
     */
    public static Intent drawNewBackground(Context ctx) {
        return new Intent(ctx, FingerPaint.class)
                .setAction(FingerPaint.ACTION_NEW_BG)
                .putExtra(FingerPaint.EXTRA_TARGET_BG_DIR, StickmanApp.CUSTOM_BG_DIR);
    }

    /**
     * Edits the drawn background name stored at atbPath, in place.
     */
    public static Intent editBackground(Context ctx, String name, String atbPath) {
        return new Intent(ctx, FingerPaint.class)
                .setAction(FingerPaint.ACTION_EDIT_BG)
                .putExtra(FingerPaint.EXTRA_EDIT_BG_NAME, name)
                .putExtra(FingerPaint.EXTRA_EDIT_BG_PATH, atbPath);
    }

    public static void showPrivacyPolicy(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_VIEW,
                Uri.parse(activity.getString(R.string.privacy_policy_url)));
        EnvUtils.startActivitySafely(activity, intent);
    }

    /**
     * Started from a context that is no activity, such as the application, an activity needs a
     * new task.
     */
    private static Intent withTask(Context ctx, Intent intent) {
        // Example: an Application context gets FLAG_ACTIVITY_NEW_TASK added, while an Activity's
        // intent is left as it is and joins the caller's task.
        if (!(ctx instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }
}
