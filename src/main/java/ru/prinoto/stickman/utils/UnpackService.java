/*
 * IntentService that, on its worker thread, unpacks the embedded packs and copies demos, then asks
 * the manifest to reload and sends the local broadcast "stickman.assets" so listeners can refresh.
 * On Oreo and later it first enters the foreground with a "preparing" notification. It unpacks
 * only when the intent's version extra is 0 or absent. A static helper checks whether a version's
 * ".obbv" file exists in the packs directory.
 */
package ru.prinoto.stickman.utils;

import android.app.IntentService;
import android.app.Notification;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.lansatro.animation.R;
import com.lansatro.commons.utils.EnvUtils;

import java.io.File;
import java.io.IOException;

import ru.prinoto.stickman.ExternalPack;
import ru.prinoto.stickman.StickmanApp;
import ru.prinoto.stickman.units.manifest.Manifest;

@Deprecated
public class UnpackService extends IntentService
{
    public static final String EXTRA_PATH = "extra_path";
    public static final String EXTRA_EXP_VERSION = "extra_version";
    public static final String ACTION_OBB_UNPACKING_READY = "UnpackService.action_unpacking_ready";
    public static final String ACTION_OBB_CHECKING_READY = "UnpackService.action_obb_checking_ready";


    public UnpackService()
    {
        super("UnpackService");
    }

    @Override
    protected void onHandleIntent(Intent intent)
    {
        // A null intent carries no extras to act on, so the call returns before entering the
        // foreground.
        if (intent == null) return;

        if (EnvUtils.isVersionOreo()) {
            startForeground();
        }

        // A missing extra defaults to 0, which selects the embedded-assets branch below.
        int expVer = intent.getIntExtra(EXTRA_EXP_VERSION, 0);

        if (expVer == 0) {    // assets
            unpackAssets();
            if (EnvUtils.isVersionOreo()) {
                // Passing true also removes the "preparing" notification.
                stopForeground(true);
            }
        }
    }

    private void unpackAssets() {
        try
        {
            ExternalPack.unpackAllEmbedded();
            StickmanApp.copyDemosIfNeeded();
        }
        catch (IOException e)
        {
            e.printStackTrace();
            Toast.makeText(this, R.string.error, Toast.LENGTH_SHORT).show();
        }
        // Runs after a failed unpack too, so listeners are still told to reload whatever is on
        // disk.
        Manifest.getInstance().requestReload();
        Intent intent = new Intent("stickman.assets");
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    private void startForeground() {
        NotificationCompat.Builder builder;
        // Posted on the "ongoing" channel; on Oreo and later the notification shows only if that
        // channel exists.
        builder = new NotificationCompat.Builder(this, "ongoing")
                .setSmallIcon(R.drawable.icon_gray_small)
                .setContentTitle(getString(R.string.appname))
                .setContentText(getString(R.string.preparing))
                .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.icon_gray));
        Notification notification = builder.build();

        // Notification id 1 is the one that stopForeground(true) removes again.
        startForeground(1, notification);
    }


    public static boolean isExpansionFileUnpacked(int expVer) {

        // For expVer 3 this checks for PACKS_DIR/3.obbv.
        File obb = new File(StickmanApp.PACKS_DIR, expVer + ".obbv");

        return  obb.exists();

    }
}
