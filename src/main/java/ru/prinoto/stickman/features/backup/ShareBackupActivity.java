/*
 * Makes a shareable backup archive as soon as the activity opens, with a bare TextView as its only
 * content. Earlier .backup files in the share directory are deleted, a new numbered archive is
 * chosen, and a DisposableObserver handed to LocalBackup.doArchiveBackup counts each archived file
 * by extension. On completion it shows a dialog offering to share the archive, or a toast if
 * nothing was archived, and posts OnBackupCreatedEvent. The observer is held in a composite
 * disposable that onDestroy clears.
 */
package ru.prinoto.stickman.features.backup;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.lansatro.animation2.R;
import com.lansatro.commons.utils.FileUtils;
import com.lansatro.commons.utils.PrefUtils;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.observers.DisposableObserver;

import java.io.File;
import java.io.IOException;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;

import ru.prinoto.stickman.StickmanApp;
import ru.prinoto.stickman.editor2.BaseActivity;
import ru.prinoto.stickman.editor2.utils.ShareUtils;
import ru.prinoto.stickman.utils.Crash;

public class ShareBackupActivity extends BaseActivity {

    public static final String TAG = "ShareBackupActivity";

    private TextView mProgressInfo;
    private final CompositeDisposable mCompositeDisp = new CompositeDisposable();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mProgressInfo = new TextView(this);

        setContentView(mProgressInfo);

        // Old archives are deleted before the new name is picked, so only the newest .backup file
        // stays in the share directory.
        deleteOldBackups();
        makeBackup();
    }

    @Override
    protected void onDestroy() {
        mCompositeDisp.clear();
        super.onDestroy();
    }

    private File fileForBackup() {
        // The name uses the count read before the increment, plus one: a stored count of 4 gives
        // BACKUP_5.backup.
        int counter = PrefUtils.getCount("backup_counter");
        PrefUtils.increment("backup_counter");

        String name = String.format(Locale.getDefault(), "BACKUP_%d.backup", counter + 1);
        return new File(StickmanApp.DIR_TO_SHARE, name);
    }

    private void deleteOldBackups() {
        FileUtils.deleteFilesWithExtension(new File(StickmanApp.DIR_TO_SHARE), ".backup");
    }

    private void makeBackup() {
        final File archive = fileForBackup();

        final LocalBackup.BackupInfo info = new LocalBackup.BackupInfo();
        info.name = archive.getName();

        DisposableObserver<File> observer = new DisposableObserver<File>() {
            @Override
            public void onNext(File fileSrc) {
                Log.d(TAG, "Archiving " + fileSrc.getName());
                // Extensions are checked as they appear in the archive, where backgrounds already
                // carry .atb.
                if (fileSrc.getName().endsWith(".atb")) {
                    info.bgs++;
                } else if (fileSrc.getName().endsWith(".ati")) {
                    info.items++;
                } else if (fileSrc.getName().endsWith(".ats")) {
                    info.scenes++;
                } else if (fileSrc.getName().endsWith(".atp")) {
                    info.packs++;
                }
                mProgressInfo.setText(readableBackupInfo(info));
            }

            @Override
            public void onError(Throwable e) {
                Toast.makeText(ShareBackupActivity.this, R.string.error, Toast.LENGTH_SHORT).show();
                Crash.report(e);
                Log.d(TAG, "making backup", e);
                mProgressInfo.setVisibility(View.GONE);
            }

            @Override
            public void onComplete() {
                if (info.isEmpty()) {
                    Toast.makeText(ShareBackupActivity.this, R.string.nothing_to_backup, Toast.LENGTH_LONG).show();
                } else {
                    info.name = archive.getName();
                    showSuccessDialog(ShareBackupActivity.this, info);
                    Log.d(TAG, "success " + info);
                }

                mProgressInfo.setVisibility(View.GONE);

                // Posted on every completion, empty or not, but not on error.
                EventBus.getDefault().post(new OnBackupCreatedEvent());
            }
        };

        try {
            mProgressInfo.setText("");
            mProgressInfo.setVisibility(View.VISIBLE);
            // Registered before archiving starts, so onDestroy can stop callbacks from an archive
            // still being written.
            mCompositeDisp.add(observer);
            // With checkDate set to true, an archive file that already exists raises
            // TooFrequentException.
            LocalBackup.doArchiveBackup(archive, true, observer);
        } catch (IOException e) {
            // Covers a failed file creation. Only the progress view is hidden, and no message is
            // shown.
            e.printStackTrace();
            mProgressInfo.setVisibility(View.GONE);
        } catch (LocalBackup.TooFrequentException e) {
            e.printStackTrace();
            Toast.makeText(this, "File system is busy. Wait a minute", Toast.LENGTH_LONG).show();
            mProgressInfo.setVisibility(View.GONE);
        }
    }

    private void showSuccessDialog(Activity a, LocalBackup.BackupInfo info) {
        String msg = String.format(a.getString(R.string.backup_dialog_msg_made), info.name) + "\n";
        msg += readableBackupInfo(info);

        new MaterialDialog.Builder(a)
                .title(R.string.success)
                .content(msg)
                .canceledOnTouchOutside(false)
                .backgroundColor(a.getResources().getColor(com.lansatro.commons.R.color.medium_grey))
                .titleColor(Color.WHITE)
                .contentColor(Color.WHITE)
                .positiveColor(a.getResources().getColor(R.color.bright_blue))
                .positiveText(R.string.share)
                .onPositive((dialog, which) -> {
                    try {
                        // The shared file is found again by name inside DIR_TO_SHARE, which is
                        // where fileForBackup placed the archive.
                        ShareUtils.shareZip(this, new File(StickmanApp.DIR_TO_SHARE, info.name));
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(this, R.string.error, Toast.LENGTH_SHORT).show();
                    }
                })
                .show();
    }

    /**
     * Same format and argument order as in BackupProgressFragment: scenes, items, bgs, packs.
     */
    private static String readableBackupInfo(LocalBackup.BackupInfo info) {
        return String.format(Locale.getDefault(), StickmanApp.sInstance.getString(R.string.backup_info_readable),
                info.scenes,
                info.items,
                info.bgs,
                info.packs);
    }

}
