/*
 * Subscription helpers built on a stored "mon_subs" flag. isSubs reads the flag and debugSwitchSub
 * overwrites it. showPaidExportWarningMaybe leaves early when subscription mode is off or when the
 * purchases object reports entitlement to all perks. Otherwise, for a long enough scene, it passes
 * the paid-export warning to DialogUtils.oneShot under the key "paid_exp_warn".
 */
package ru.prinoto.stickman.utils;

import android.app.Activity;

import com.example.subs3.IPurchases;
import com.lansatro.commons.utils.PrefUtils;

import javax.annotation.Nonnull;

import ru.prinoto.stickman.StickmanApp;
import ru.prinoto.stickman.units.Scene;

public class Monetization {

    public static final String PREF_SUBS = "mon_subs";

    private static final String TAG = "monetization";

    public static boolean isSubs() {
        return PrefUtils.getBoolean(PREF_SUBS, false);
    }

    public static boolean longEnoughForPaywall(Scene scene) {
        // A scene counts as long only with three or more chunks. Zero to two chunks never reach
        // the warning.
        return scene.mChunks.size() > 2;
    }

    public static void showPaidExportWarningMaybe(@Nonnull final Scene scene, @Nonnull final Activity activity) {
        if (!isSubs()) {
            return;
        }

        // Entitled users are skipped before the scene length is looked at.
        if (StickmanApp.sInstance.getPurchases().isEntitledToBlocking(IPurchases.AVAILABLE_PERKS.ALL)) {
            return;
        }

        if (longEnoughForPaywall(scene)) {
            DialogUtils.oneShot(activity, "paid_exp_warn", () -> DialogUtils.paidExportWarning(activity));
        }
    }

    public static boolean decideOnSubs() {
        return true;
    }

    public static void debugSwitchSub(boolean newVal) {
        PrefUtils.writeBoolean(PREF_SUBS, newVal);
    }
}
