/*
 * Restores a local backup archive inside a dialog fragment and reports progress as it goes.
 * Confirming the dialog starts LocalBackup.restoreBackupTask on an io thread, and each running
 * count it emits is shown in a progress TextView on the main thread. When the restore ends, the
 * code either shows a success dialog or a "nothing to restore" toast, and both paths end by
 * finishing the host activity. The view must be created before a restore starts, because every
 * callback writes to mProgressInfo.
 */
package ru.prinoto.stickman.features.backup;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Lifecycle;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.afollestad.materialdialogs.MaterialDialog;
import com.lansatro.animation2.R;
import com.lansatro.commons.utils.UIUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.Locale;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import ru.prinoto.stickman.StickmanApp;
import ru.prinoto.stickman.units.manifest.Manifest;
import ru.prinoto.stickman.utils.Crash;
import ru.prinoto.stickman.utils.DialogUtils;
import ru.prinoto.stickman.utils.analytics2.Analytics2;

public class BackupProgressFragment extends DialogFragment {

    public static final String TAG = "backupProgressFrag";

    /**
     * Assigned in onViewCreated and used by every restore callback, so restoreLocalBackup has to
     * run after the view exists.
     */
    private TextView mProgressInfo;
    /**
     * Holds the restore subscription so that onDestroy can drop it.
     */
    private final CompositeDisposable mCompositeDisp = new CompositeDisposable();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Passing null as the parent means the layout's root gets no LayoutParams from its XML
        // layout attributes.
        return inflater.inflate(R.layout.backup_fragment, null);
    }

    @Override
    public void onViewCreated(View rootView, @Nullable Bundle savedInstanceState) {
        mProgressInfo = rootView.findViewById(R.id.backup_progress);
    }

    /**
     * Does nothing unless the activity is at least RESUMED. The dialog has only a positive button,
     * so dismissing it skips the restore.
     */
    public void askForRestoreConfirmation(FragmentActivity a, File src) {
        if (!a.getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) return;

        // The archive's file name fills the placeholder in the confirmation text.
        String m = String.format(Locale.getDefault(), a.getString(R.string.backup_confirm_restore), src.getName());

        new MaterialDialog.Builder(a)
                .title(R.string.backup)
                .content(m)
                .backgroundColor(a.getResources().getColor(com.lansatro.commons.R.color.medium_grey))
                .contentColor(Color.WHITE)
                .positiveColor(a.getResources().getColor(R.color.bright_green))
                .positiveText(android.R.string.yes)
                .onPositive((dialog, which) -> restoreLocalBackup(src))
                .show();
    }

    /**
     * Outside taps can't dismiss this dialog, so the only way out is OK, which finishes the
     * activity.
     */
    private void showSuccessDialog(Activity a, LocalBackup.BackupInfo info) {
        String msg = String.format(a.getString(R.string.backup_dialog_msg_restored), info.name) + "\n";
        msg += readableBackupInfo(info);

        new MaterialDialog.Builder(a)
                .title(R.string.success)
                .content(msg)
                .canceledOnTouchOutside(false)
                .backgroundColor(a.getResources().getColor(com.lansatro.commons.R.color.medium_grey))
                .titleColor(Color.WHITE)
                .contentColor(Color.WHITE)
                .positiveColor(a.getResources().getColor(R.color.bright_blue))
                .positiveText(android.R.string.ok)
                .onPositive((dialog, which) -> a.finish())
                .show();
    }

    /**
     * Every callback runs on the main thread because of observeOn. Emissions carry running totals,
     * so resultInfo ends up holding the final counts by the time onComplete checks it.
     */
    public void restoreLocalBackup(@Nonnull File src) {
        // A final local object lets the lambdas mutate it. After one scene and two items, the last
        // emission and resultInfo both read scenes=1, items=2.
        LocalBackup.BackupInfo resultInfo = new LocalBackup.BackupInfo();

        FragmentActivity a = getActivity();
        // Without an activity there is nowhere to show dialogs, so the method stops before
        // subscribing.
        if (a == null) {
            UIUtils.niceToast(R.string.error, UIUtils.TOAST_KIND.ERROR);
            return;
        }

        Consumer<LocalBackup.BackupInfo> onNext = info -> {
            Log.d(TAG, "accept: " + info.toString());
            mProgressInfo.setText(readableBackupInfo(info));
            resultInfo.set(info);
        };

        Consumer<Throwable> onError = throwable -> {
            Log.e(TAG, "backup error ", throwable);
            // Closing the error dialog finishes the activity.
            DialogUtils.showGeneralErrorDialog(a, a.getString(R.string.error_unknown), null, a::finish, true);

            Analytics2.event("backup_restore_local_fail");
            Crash.report(throwable);
            mProgressInfo.setVisibility(View.GONE);
        };

        // An archive whose entries all already exist, or match no known extension, completes with
        // all counts zero, shows "nothing to restore" instead of the success dialog and closes
        // the screen.
        Action onComplete = () -> {
            if (resultInfo.isEmpty()) {
                Toast.makeText(a, R.string.nothing_to_restore, Toast.LENGTH_LONG).show();
                a.finish();
            } else {
                // Emissions from the restore carry no name, so the archive's name is filled in
                // only here, for the success text.
                resultInfo.name = src.getName();
                showSuccessDialog(a, resultInfo);
                Analytics2.event("backup_restore_local_success", true);

                // A local broadcast of "action_saved" lets in-process receivers for that action
                // react to the restored files.
                Intent repaint = new Intent("action_saved");
                LocalBroadcastManager.getInstance(StickmanApp.sInstance).sendBroadcast(repaint);

                // Starts a manifest reload and discards its result.
                Manifest.getInstance().requestReload().subscribe();
            }

            mProgressInfo.setVisibility(View.GONE);
        };

        // Clears text left over from any earlier run before new counts arrive.
        mProgressInfo.setVisibility(View.VISIBLE);
        mProgressInfo.setText("");

        // restoreBackupTask cleans its temp directory when it is called, on this thread. Only the
        // zip walk runs on io.
        Disposable disp = LocalBackup.restoreBackupTask(src)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(onNext, onError, onComplete);

        mCompositeDisp.add(disp);
    }

    /**
     * The arguments go in the order scenes, items, bgs, packs, which must match the placeholders
     * in backup_info_readable.
     */
    private static String readableBackupInfo(LocalBackup.BackupInfo info) {
        return String.format(Locale.getDefault(), StickmanApp.sInstance.getString(R.string.backup_info_readable),
                info.scenes,
                info.items,
                info.bgs,
                info.packs);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        // Disposing on destroy means a restore still running when the fragment goes away gets
        // no more callbacks, so nothing is touched after the fragment is gone.
        mCompositeDisp.clear();
        super.onDestroy();
    }
}
