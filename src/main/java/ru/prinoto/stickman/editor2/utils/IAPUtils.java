/*
 * Detects which edition of the Stickman app is installed and helps move its in-app purchases into
 * this app. isStickmanInstalled probes the paid package before the free one, so a device with both
 * reports PAID. For the free app, sendMigrateIAPRequest sends a request broadcast to its receiver.
 * For the paid app, migrateFromPaid unlocks directly when the signatures match. All methods use
 * the shared context in StaticContextHolder.mCtx.
 */
package ru.prinoto.stickman.editor2.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;
import android.widget.Toast;

import com.lansatro.commons.utils.StaticContextHolder;

public class IAPUtils {
    private static final String TAG = "skeleton.IAPUtils";

    public static final String STICKMAN_FREE_PKG = "ru.prinoto.stickman";
    public static final String STICKMAN_PAID_PKG = "com.lansatro.animation";
    public static final String STICKMAN_IAP_PULL_FILTER = "ru.prinoto.stickman.utils.IAPReceiver";
    public static final String STICKMAN_IAP_PULL_ACTIVITY = "ru.prinoto.stickman.utils.RestoreIAPActivity";

    public static final String ANSWER_BROADCAST = "ru.prinoto.stickman.iap.answer";
    public static final String REQUEST_BROADCAST = "ru.prinoto.stickman.iap.request";
    public static final String EXTRA_IAPS = "iaps";

    public static STICKMAN_STATE isStickmanInstalled() {
        PackageManager packageManager = StaticContextHolder.mCtx.getPackageManager();
        try {
            // Only whether this throws matters; the returned info is discarded, so the package
            // merely existing yields PAID.
            packageManager.getPackageInfo(STICKMAN_PAID_PKG, PackageManager.GET_META_DATA);
            return STICKMAN_STATE.PAID;
        } catch (PackageManager.NameNotFoundException e) {
            Log.d(TAG, "no paid version");
        }
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(STICKMAN_FREE_PKG, PackageManager.GET_META_DATA);
            // free versions older than 105 can't hand over their purchases
            if (packageInfo.versionCode >= 105)
                return STICKMAN_STATE.FREE;
            else
                return STICKMAN_STATE.TOO_OLD;
        } catch (PackageManager.NameNotFoundException e) {
            Log.d(TAG, "no free version");
        }
        // Reached only when both lookups threw NameNotFoundException.
        return STICKMAN_STATE.NONE;
    }


    public static void sendMigrateIAPRequest() {
        Intent intent = new Intent(REQUEST_BROADCAST);
        // setClassName makes the intent explicit, so only that receiver class in the free package
        // gets it; no answer is awaited here.
        intent.setClassName(IAPUtils.STICKMAN_FREE_PKG, IAPUtils.STICKMAN_IAP_PULL_FILTER);
        StaticContextHolder.mCtx.sendBroadcast(intent);
    }

    /**
     * Runs unlockCallback on the calling thread and returns true only on SIGNATURE_MATCH. Any
     * other result, including the paid package being absent, returns false without calling it.
     */
    public static boolean migrateFromPaid(Runnable unlockCallback) {
        Context context = StaticContextHolder.mCtx;
        int sigCheck = context.getPackageManager().checkSignatures(context.getPackageName(), STICKMAN_PAID_PKG);
        if (sigCheck == PackageManager.SIGNATURE_MATCH) {
            Toast.makeText(context, "unlocked via paid version", Toast.LENGTH_SHORT).show();
            unlockCallback.run();
            return true;
        }
        return false;
    }

    /**
     * TOO_OLD means the free package exists but its versionCode is below 105.
     */
    public enum STICKMAN_STATE {
        FREE, PAID, TOO_OLD, NONE
    }

}
