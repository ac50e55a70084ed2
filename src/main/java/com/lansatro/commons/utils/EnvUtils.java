/*
 * Static helpers that read either the StaticContextHolder context or the context they are given.
 * The helpers that start activities catch ActivityNotFoundException: one reports the failure to
 * the user, and the others return false so the caller can choose what to do.
 */
package com.lansatro.commons.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Vibrator;
import android.util.Log;

import androidx.fragment.app.Fragment;

/**
 * Facts about the device and the installed app (version, screen class, memory), and starting
 * other apps' activities without crashing when none can handle the intent.
 */
public class EnvUtils {

    private static final String TAG = "EnvUtils";

    /**
     * The package name of the Play store, compared with the name of the installer.
     */
    private static final String PLAY_STORE = "com.android.vending";

    /**
     * @return the installed version code, or 0 if the package cannot be read
     */
    @SuppressWarnings("deprecation")
    public static int getVersionCode() {
        PackageInfo info = packageInfo();
        // versionCode is deprecated in favour of a long version code on newer Android, hence the
        // warning suppression.
        return info == null ? 0 : info.versionCode;
    }

    /**
     * @return the installed version name, or "unknown"
     */
    public static String getVersionName() {
        PackageInfo info = packageInfo();
        return info == null ? "unknown" : info.versionName;
    }

    private static PackageInfo packageInfo() {
        Context ctx = StaticContextHolder.mCtx;
        try {
            // Flags 0 asks for no extra package data.
            return ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * True when the shorter screen side is over 550 dp; for example 1200 px at density 2.0 is
     * 600 dp.
     */
    public static boolean isTablet() {
        return ScrProps.minDim() / ScrProps.sMetrics.density > 550;
    }

    public static boolean isLandscape(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    public static boolean isLandscape() {
        return isLandscape(StaticContextHolder.mCtx);
    }

    public static boolean isLandPhone(Context context) {
        // A phone here means any screen that isTablet rejects.
        return !isTablet() && isLandscape(context);
    }

    public static boolean isPortPhone(Context context) {
        return !isTablet() && !isLandscape(context);
    }

    public static boolean isVersionOreo() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }

    public static boolean isVersionPie() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.P;
    }

    public static boolean hasVibrator() {
        Vibrator vibrator = (Vibrator) StaticContextHolder.mCtx.getSystemService(Context.VIBRATOR_SERVICE);
        // A missing service counts as having no vibrator.
        return vibrator != null && vibrator.hasVibrator();
    }

    /**
     * @return the device's total memory in megabytes
     */
    public static long memoryMb() {
        ActivityManager am = (ActivityManager) StaticContextHolder.mCtx.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(info);
        // Converts bytes to megabytes by dividing twice by 1024, rounding down: 3,221,225,472
        // bytes gives 3072.
        return info.totalMem / 1024 / 1024;
    }

    /**
     * False when the app is installed on external storage.
     */
    public static boolean isInInternalMemory(Context context) {
        // Tests one bit of the flags, which is set when the app lives on external storage.
        return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_EXTERNAL_STORAGE) == 0;
    }

    /**
     * True when the Play store installed this app.
     */
    @SuppressWarnings("deprecation")
    public static boolean verifyInstallerId(Context context) {
        // The installer name is null for an app installed outside a store, and equals then gives
        // false.
        return PLAY_STORE.equals(context.getPackageManager().getInstallerPackageName(context.getPackageName()));
    }

    /**
     * Starts the activity; when no app handles the intent, shows an error toast instead of
     * crashing.
     */
    public static void startActivitySafely(Context context, Intent intent) {
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.e(TAG, "no activity for " + intent, e);
            // The failure is both logged and passed to UIUtils.unknownError; no return value tells
            // the caller it happened.
            UIUtils.unknownError(e);
        }
    }

    /**
     * @return false when no app handles the intent, so that the caller can try another
     */
    public static boolean startActivityForResultSafely(Activity activity, Intent intent, int requestCode) {
        try {
            activity.startActivityForResult(intent, requestCode);
            return true;
        } catch (ActivityNotFoundException e) {
            Log.e(TAG, "no activity for " + intent, e);
            // Shows nothing to the user, unlike startActivitySafely; the caller decides what to
            // show.
            return false;
        }
    }

    /**
     * @return false when no app handles the intent, so that the caller can try another
     */
    public static boolean startActivityForResultSafely(Fragment fragment, Intent intent, int requestCode) {
        try {
            // Works like the Activity form, but the result returns to the fragment's
            // onActivityResult.
            fragment.startActivityForResult(intent, requestCode);
            return true;
        } catch (ActivityNotFoundException e) {
            Log.e(TAG, "no activity for " + intent, e);
            return false;
        }
    }
}
