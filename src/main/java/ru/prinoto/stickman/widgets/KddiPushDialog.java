/*
 * Shows a title-less dialog asking whether to receive push notifications and keeps the answer in
 * the default shared preferences. Two static checks tell callers whether to show it at launch:
 * only while notifications are off and the launch flag has not been stored as false.
 * mOnAppLaunchMode picks the buttons: on, later and never again in launch mode, otherwise on and
 * off. On or off stores the choice, informs mCallback, then dismisses, and each dismissal runs
 * mOnDismissCallback.
 */
package ru.prinoto.stickman.widgets;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.lansatro.animation.R;

import ru.prinoto.stickman.StickmanApp;

public class KddiPushDialog extends DialogFragment {

    private static final String KDDI_PUSH_SETTINGS_ENABLE = "keyPrefIsReceiveNotification";
    private static final String KDDI_PUSH_SETTINGS_SHOW_ON_LAUNCH = "kddi_push_show_launch";
    /**
     * Initialised when the class loads, so StickmanApp.sInstance must already be set before any
     * member of this class is first used.
     */
    private static SharedPreferences sPrefs =
            PreferenceManager.getDefaultSharedPreferences(StickmanApp.sInstance);

    public interface Callback {
        void onToggled(boolean turnedOn);
    }

    public Callback mCallback;
    /**
     * Read only in onViewCreated, so it has to be set before the view is created to affect which
     * buttons are visible.
     */
    public boolean mOnAppLaunchMode = true;
    public Runnable mOnDismissCallback;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.kddi_notif_setting, null);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Outside touches do not close the dialog, leaving the buttons as the intended way to
        // answer.
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (mOnDismissCallback != null) {
            mOnDismissCallback.run();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        view.findViewById(R.id.kddi_notif_on).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleNotifications(true);
                dismiss();
            }
        });

        View settOff = view.findViewById(R.id.kddi_notif_off);
        settOff.setVisibility(mOnAppLaunchMode ? View.GONE : View.VISIBLE);
        settOff.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleNotifications(false);
                dismiss();
            }
        });

        View later = view.findViewById(R.id.kddi_notif_later);
        later.setVisibility(mOnAppLaunchMode ? View.VISIBLE : View.GONE);
        later.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        View neverAgain = view.findViewById(R.id.kddi_notif_never_again);
        neverAgain.setVisibility(mOnAppLaunchMode ? View.VISIBLE : View.GONE);
        neverAgain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the launch flag changes, so shouldShowDialogOnLaunch returns false from now
                // on while the notification setting itself stays as it was.
                sPrefs.edit().putBoolean(KDDI_PUSH_SETTINGS_SHOW_ON_LAUNCH, false).apply();
                Log.d("KddiPushDialog", "never again");
                dismiss();
            }
        });
    }

    public static boolean isNotificationsOn() {
        return sPrefs.getBoolean(KDDI_PUSH_SETTINGS_ENABLE, false);
    }

    public static boolean shouldShowDialogOnLaunch() {
        if (isNotificationsOn()) {
            return false;
        }
        // Defaults to true, so with nothing stored yet and notifications off the dialog is shown
        // at launch.
        return sPrefs.getBoolean(KDDI_PUSH_SETTINGS_SHOW_ON_LAUNCH, true);
    }

    private void toggleNotifications(boolean on) {
        Log.d("KddiPushDialog", "notif is " + on);
        // apply writes to disk in the background but updates the in-memory preferences at once, so
        // isNotificationsOn sees the new value immediately.
        sPrefs.edit().putBoolean(KDDI_PUSH_SETTINGS_ENABLE, on).apply();
        if (mCallback != null) {
            mCallback.onToggled(on);
        }
    }
}
