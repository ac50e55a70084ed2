/*
 * Shows a one-time what's-new dialog for the effects feature. maybeShow applies three checks in
 * order: skip when the running version equals the first installed version, skip unless the running
 * version is 60 or 61, and skip when the tag is already in the whatsnew.tips string set. Only
 * after all three pass does it show the dialog and record the tag, so later calls on the same
 * install return early.
 */
package ru.prinoto.stickman.widgets;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.lansatro.animation.R;
import com.lansatro.commons.utils.EnvUtils;
import com.lansatro.commons.utils.PrefUtils;

import java.util.HashSet;
import java.util.Set;

import javax.annotation.Nullable;

public class WhatsNewFragment extends DialogFragment {

    private static String TAG = "WhatsNewFragment";
    private Button mWatchTutorial;
    /**
     * Version codes in which the dialog may appear; any other version returns before preferences
     * are read.
     */
    private static int[] IN_VERSIONS = {60, 61};
    private static String WHATSNEW_TAG = "effects";
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null root and no attachment; the DialogFragment puts the returned view
        // into its dialog.
        return inflater.inflate(R.layout.whatsnew, null);
    }

    public static void maybeShow(FragmentActivity activity) {

        //exclude recently installed app instance
        if (EnvUtils.getVersionCode() == PrefUtils.getFirstInstalledVersion()) {
            Log.d(TAG, "not showing on the freshly installed version");
            return;
        }

        boolean isTargetVersion = false;

        // Example: an install first made at 55 and now running 60 passes the first check and
        // matches here, while a fresh install at 60 was already stopped above.
        for (int targetCode : IN_VERSIONS) {
            if (EnvUtils.getVersionCode() == targetCode) {
                isTargetVersion = true;
                break;
            }
        }

        if (!isTargetVersion) {
            Log.d(TAG, "not showing on this version");
            return;
        }

        // copy: the set returned by SharedPreferences must not be modified
        Set<String> shownTips = new HashSet<>(PrefUtils.getPrefs().getStringSet("whatsnew.tips", new HashSet<>()));
        if (shownTips.contains(WHATSNEW_TAG)) {
            Log.d(TAG, "has been shown already");
            return;
        }

        DialogFragment dialog = new WhatsNewFragment();
        // show commits its fragment transaction asynchronously, so the tag below is recorded
        // before the dialog actually appears.
        dialog.show(activity.getSupportFragmentManager(), "whatsnew");

        shownTips.add(WHATSNEW_TAG);
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // a repeat call sees the tag even before the write finishes.
        PrefUtils.getPrefs().edit().putStringSet("whatsnew.tips", shownTips).apply();
    }
    
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
    }
}
