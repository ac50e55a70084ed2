/*
 * Static environment helpers that mostly reach the application through StickmanApp.sInstance, so
 * that instance must be set before they run. They cover external storage checks and dialogs,
 * version, locale and id strings, and screen classification used for orientation. They also start
 * the ErrorReport activity with either a copied file or a dump of the current scene, check and
 * open installs of related packages, and resolve and media-scan image paths.
 */
package ru.prinoto.stickman.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;

import com.lansatro.animation.R;

import java.io.File;
import java.net.URI;
import java.net.URISyntaxException;

import ru.prinoto.stickman.StickmanApp;
import ru.prinoto.stickman.units.Scene;
import ru.prinoto.stickman.units.SceneHelper;

public class EnvUtils {

    /**
     * Fixed report files under the app directory; each path is handed to ErrorReport through the
     * "path" extra.
     */
    public static String sCrashPath = StickmanApp.APP_DIR + "/" + "crashed.ats";
    public static String sReportPath =  StickmanApp.APP_DIR + "/" + "cannot_load.ats";

    public static String getStorage() {
        return Environment.getExternalStorageDirectory().getPath();
    }

    /**
     * With a null listener, the OK button just dismisses the dialog. Because the dialog is not
     * cancelable, OK is the only way to close it.
     */
    public static void showUsbDialog(final Activity act, DialogInterface.OnClickListener listener) {
        AlertDialog dialog = new AlertDialog.Builder(act).setPositiveButton("OK", listener == null ? new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        } : listener).setMessage(act.getString(R.string.turn_off_usb)).setCancelable(false).create();
        dialog.show();
    }

    /**
     * Returns true, after showing the dialog, when storage is not mounted, so true tells the
     * caller to stop.
     */
    public static boolean checkForUsbTurnedOn(Activity act) {
        if (!isStorageAvailable()) {
           showUsbDialog(act, null);
            return true;
        }
        else {
            return false;
        }
    }

    /**
     * Pressing OK finishes the host activity, so the screen closes after the error.
     */
    public static void showNetworkError(final Activity hostActivity) {
        AlertDialog.Builder builder = new AlertDialog.Builder(hostActivity);
        builder.setTitle(R.string.network_error);
        builder.setMessage(R.string.check_conn);
        builder.setNeutralButton("OK", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                hostActivity.finish();
            }
        });

        builder.create().show();
    }

    /**
     * Only the fully mounted state counts; a read-only mount returns false.
     */
    public static boolean isStorageAvailable() {
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    public static String getVersion() {
        Context ctx = StickmanApp.sInstance;

        // Get versionName
        String versionName;
        try {
            PackageInfo pinfo = ctx.getPackageManager().getPackageInfo(
                    ctx.getPackageName(), 0);
            versionName = pinfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // The version is reported as "unknown" rather than failing when the package lookup
            // throws.
            versionName = "unknown";
        }

        return versionName;
    }

    public static String getDeviceId() {
        return  "android_id";
    }

    /**
     * Gives the lowercased country code, for example "US" becomes "us"; it is empty when the
     * locale has no country.
     */
    public static String getLocale() {
        String ret = StickmanApp.sInstance.getResources().getConfiguration().locale.getCountry().toLowerCase();
        return ret;
    }

    /**
     * Reverses the stored Android id, so "abc123" becomes "321cba"; a null id is appended as
     * "null" and comes back as "llun".
     */
    public static String getDi() {
        StringBuilder b = new StringBuilder();
        b.append(StickmanApp.sAndroidId);
        b.reverse();
        return b.toString();
    }

    public static boolean isTablet(Context context) {
        // The shortest side in dp must exceed 550. For example, 1200x1920 px at density 2.0 gives
        // 600 dp, so it counts as a tablet.
        return  (Math.min(ScrProps.screenHeight, ScrProps.screenWidth)/ScrProps.sMetrics.density) > 550;
    }

    public static boolean isLandscape(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * Logs the screen size bucket and density bucket; values outside the listed cases log nothing.
     */
    public static void printConfig(Context context) {
        Configuration config = context.getResources().getConfiguration();
        int size = config.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        switch (size) {
        case Configuration.SCREENLAYOUT_SIZE_SMALL:
            Log.d("scr_size: ", "small");
            break;
        case Configuration.SCREENLAYOUT_SIZE_NORMAL:
            Log.d("scr_size: ", "normal");
            break;
        case Configuration.SCREENLAYOUT_SIZE_LARGE:
            Log.d("scr_size: ", "large");
            break;
        case Configuration.SCREENLAYOUT_SIZE_XLARGE:
            Log.d("scr_size: ", "xlarge");
            break;
        }

        int density = ScrProps.getDensity();
        switch (density) {
        case DisplayMetrics.DENSITY_LOW:
            Log.d("density: ", "low");
            break;
        case DisplayMetrics.DENSITY_MEDIUM:
            Log.d("density: ", "medium");
            break;
        case DisplayMetrics.DENSITY_HIGH:
            Log.d("density: ", "high");
            break;
        case DisplayMetrics.DENSITY_XHIGH:
            Log.d("density: ", "xhigh");
            break;
        }
    }

    public static void sendFileReport(String path) {
        // The file is first copied to sReportPath; if the copy throws, no report screen is
        // started.
        try {
            FileUtils.copyFile(path, sReportPath, true);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        Context ctx = StickmanApp.sInstance;
        Intent i = new Intent(ctx, ErrorReport.class);
        // NEW_TASK is required because the activity is started from the application context rather
        // than from an activity.
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.putExtra("path", sReportPath);
        ctx.startActivity(i);
    }

    public static void dumpAndSendReport() {
        Context ctx = StickmanApp.sInstance;
        Scene scene = StickmanApp.sInstance.mSceneManager.getCurrentScene();

        try {
            // Saves the current scene with a default thumbnail to sCrashPath; on failure the
            // method returns without opening the report.
            SceneHelper.performSaveToPath(sCrashPath, SceneHelper.makeDefaultThumb(), null, scene);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        Intent i = new Intent(ctx, ErrorReport.class);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.putExtra("path", sCrashPath);
        ctx.startActivity(i);
    }

    public static boolean debug() {
        PackageManager pm = StickmanApp.sInstance.getPackageManager();
        try {
            // True only when this package is flagged debuggable; a failed lookup counts as not
            // debuggable.
            ApplicationInfo info = pm.getApplicationInfo("ru.prinoto.stickman", 0);
            return (info.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        }
        catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Asks the media provider for the file path column first. Only when that query returns no
     * cursor is the URI treated as a file URI. The result is null when there is no row or the URI
     * cannot be parsed.
     */
    public static String getRealPathFromURI(Uri imageUri) {
        String uri_path = null;
        String[] filePathColumn = { MediaStore.Images.Media.DATA };

        Cursor cursor = StickmanApp.sInstance.getContentResolver().query(imageUri, filePathColumn, null, null, null);

        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                    uri_path = cursor.getString(columnIndex);
                }
            } finally {
                cursor.close();
            }
        }
        else {
            try {
                File f = new File(new URI(imageUri.toString()));
                uri_path = f.getAbsolutePath();
            } catch (URISyntaxException e) {
                Log.e("EnvUtils", "URI ERROR ", e);
            }
        }
        return uri_path;
    }

    public static boolean isRigidInstalled() {
        try {
            // A successful lookup means the package is installed; NameNotFoundException means it
            // is not.
            StickmanApp.sInstance.getPackageManager().getApplicationInfo("com.lansatro.director", 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static void installRigid(Context ctx) {
        Intent ir = new Intent();
        // Opens the store details page for the package named in the URI.
        ir.setData(Uri.parse("market://details?id=com.lansatro.director"));
        ctx.startActivity(ir);
    }

    public static void installPodzalivka(Context ctx) {
        Intent ir = new Intent();
        ir.setData(Uri.parse("market://details?id=com.lansatro.fingerpaint"));
        ctx.startActivity(ir);
    }

    public static void setOrientation(Activity activity) {
        // Only tablets are forced to landscape; other devices keep whatever orientation was
        // already requested.
        if (EnvUtils.isTablet(activity)) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
    }

    public static void mediascan(String path) {
        // Asks the media scanner to index this single path with no MIME type and no completion
        // callback.
        MediaScannerConnection.scanFile(StickmanApp.sInstance, new String[]{path}, null, null);
    }
}
