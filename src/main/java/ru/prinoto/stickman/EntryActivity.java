/*
 * Takes a file opened or shared into the app, copies it to an internal temp file, inspects its zip
 * entries to tell what kind of content it is, and installs it as an item, saved scene, pack (plain
 * or password-protected), background or backup. onCreate waits for the manifest's queued tasks,
 * copies the intent's URI, and dispatches the copy on the main thread. If the intent carries no
 * URI, a file picker opens instead, and its result is put back into the intent before the activity
 * is recreated. Item, scene and pack installs run as Callable tasks through Manifest.schedule,
 * some followed by a reload task. File names built from archive contents pass through
 * checkFileName before anything is written into app directories.
 */
package ru.prinoto.stickman;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.widget.EditText;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.common.base.Optional;
import com.google.inject.internal.Preconditions;
import com.lansatro.animation2.R;
import com.lansatro.commons.utils.FileUtils;
import com.lansatro.commons.utils.IOUtils;
import com.lansatro.commons.utils.UIUtils;
import com.lansatro.commons.utils.Zip4JTools;
import com.lansatro.commons.utils.ZipUtils;

import io.reactivex.Maybe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.Callable;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.greenrobot.eventbus.EventBus;

import ru.prinoto.stickman.editor2.BaseActivity;
import ru.prinoto.stickman.editor2.skeleton.data.CustomUnitIO;
import ru.prinoto.stickman.editor2.skeleton.model.UnitMeta;
import ru.prinoto.stickman.features.backup.BackupProgressFragment;
import ru.prinoto.stickman.features.landing.SavedFragment;
import ru.prinoto.stickman.features.preview.FullPreviewActivity;
import ru.prinoto.stickman.units.SceneHelper;
import ru.prinoto.stickman.units.SceneMetadata;
import ru.prinoto.stickman.units.manifest.Manifest;
import ru.prinoto.stickman.units.manifest.PackException;
import ru.prinoto.stickman.units.manifest.ReloadAllTask;
import ru.prinoto.stickman.units.manifest.ReloadCustomPackTask;
import ru.prinoto.stickman.units.manifest.pack.PackMeta;
import ru.prinoto.stickman.utils.Crash;
import ru.prinoto.stickman.utils.analytics2.Analytics2;

/**
 * Shows only an empty frame and finishes itself once the import completes or fails.
 */
public class EntryActivity extends BaseActivity {

    private static final String TAG = "entry_act";

    /**
     * Kinds of incoming file. getType chooses one from the archive's entries, and processLocalCopy
     * switches on it.
     */
    public enum TYPE {
        ERROR, ITEM, SAVED, PACK, BG, BACKUP
    }
    /**
     * Holds the onCreate subscription so onStop can dispose it.
     */
    private final CompositeDisposable mDisposables = new CompositeDisposable();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.empty_frame);

        // The copy starts only after the manifest's queued tasks complete. subscribeOn keeps the
        // wait and the copy off the main thread, and observeOn returns the file to the main
        // thread, because processLocalCopy shows dialogs and starts activities.
        Disposable disposable = Manifest.getInstance().onAllTasksCompleted()
                .subscribeOn(Schedulers.newThread())
                .andThen(copyFileFromUri())
                .observeOn(AndroidSchedulers.mainThread())
                // in doOnSuccess, a file it can't process reaches the error handler below
                .doOnSuccess((file) -> processLocalCopy(this, file))
                .subscribe((file) -> { },
                (error) -> {
                    // Any failure in the wait, the copy or the dispatch is reported, logged and
                    // toasted, and then the screen closes.
                    Crash.report(error);
                    Log.e(TAG, "entry", error);
                    Toast.makeText(this, R.string.error_unknown, Toast.LENGTH_SHORT).show();
                    finish();
                }, this::pickFiles);

        mDisposables.add(disposable);
    }

    private Maybe<File> copyFileFromUri() {
        // No URI yields an empty Maybe, which leads to pickFiles through the onComplete callback
        // in onCreate.
        if (getIntent().getData() == null) {
            return Maybe.empty();
        }

        // fromCallable defers the copy until subscription, so it runs on the background thread
        // chosen in onCreate.
        return Maybe.fromCallable(() -> {
            File temp;
            try (InputStream is = StickmanApp.sInstance.getContentResolver().openInputStream(getIntent().getData())) {
                // Every import uses the same fixed temp name. The old file is deleted and
                // recreated, so the previous import's copy is replaced.
                temp = new File(StickmanApp.INTERNAL_UTIL_2, "~temp");
                temp.delete();
                temp.createNewFile();
                // Copies the whole content stream into the temp file.
                IOUtils.copyLarge(is, Files.newOutputStream(temp.toPath()));
            }
            return temp;
        });
    }

    private static void processLocalCopy(FragmentActivity a, File srcFile) throws Exception {
        TYPE type = getType(srcFile);
        switch (type) {
            case SAVED:
                processSaved(a, srcFile);
                break;
            case ITEM:
                processItem(a, srcFile);
                break;
            case PACK:
                // An encrypted pack needs a password first. The dialog continues asynchronously,
                // so this returns at once and the pack installs from the dialog's OK handler.
                if (Zip4JTools.isEncrypted(srcFile.getAbsolutePath())) {
                    askPassword(a, srcFile);
                } else {
                    processPack(a, srcFile);
                }
                break;
            case BG:
                // The background copy is synchronous, so the screen can close right away. The
                // other branches close it from their own callbacks.
                processBg(srcFile);
                a.finish();
                break;
            case BACKUP:
                // This branch does not finish the activity. The backup fragment carries the flow
                // on.
                processBackup(a, srcFile);
                break;
        }
    }

    /** An encrypted pack installs with the password that its author was shown when it was built. */
    private static void askPassword(FragmentActivity a, File srcFile) {
        EditText password = new EditText(a);
        new MaterialDialog.Builder(a)
                .title(R.string.pack_password_long)
                .customView(password, false)
                .positiveText(android.R.string.ok)
                .onPositive((d, w) -> processEncryptedPack(a, srcFile, password.getText().toString().trim()))
                .show();
    }

    /**
     * Shows the progress fragment, then asks it to confirm the restore 1.5 s later. The delay is
     * posted to a Handler on the calling thread, which is the main thread when reached from
     * onCreate.
     */
    private static void processBackup(FragmentActivity a, File srcFile) {
        BackupProgressFragment f = new BackupProgressFragment();
        f.show(a.getSupportFragmentManager(), "aa");
        new Handler().postDelayed(() -> {
            f.askForRestoreConfirmation(a, srcFile);
        }, 1500);
    }

    private static void processBg(File srcFile) throws IOException {
        // the copy is always named ~temp, so the name is made unique as a picked photo's is
        String name = String.valueOf(System.currentTimeMillis());
        // Overwrites any file with the same name. The result is named by the current milliseconds
        // plus .zip.
        FileUtils.copyFile(srcFile, new File(StickmanApp.CUSTOM_BG_DIR, name + ".zip"), true);
        UIUtils.niceToast(R.string.bg_copied, UIUtils.TOAST_KIND.SUCCESS);
        Analytics2.event("entry_bg", false);
    }

    /**
     * Resolves the item's name, rejects items whose metadata names a pack other than "@", copies
     * the archive into the custom items directory as .ati, and returns the full name "@:" plus
     * name.
     */
    private static class ProcessItemTask implements Callable<String> {
        private static final boolean OVERRIDE = true;

        File mSrcFile;

        ProcessItemTask(File srcFile) {
            mSrcFile = srcFile;
        }

        @Override
        public String call() throws Exception {
            // With the ~temp copy and no .name entry, getName falls back to the file name, giving
            // "~temp". An empty name stops the task with IllegalStateException.
            String name = getName(mSrcFile.getAbsolutePath());
            Preconditions.checkState(!TextUtils.isEmpty(name), "Name cannot be empty");

            Optional<UnitMeta> packMeta = CustomUnitIO.loadMetaFromArchive(mSrcFile.getAbsolutePath());
            // Missing metadata is accepted. Only metadata naming another pack is refused, with
            // that pack's name in the message.
            if (packMeta.isPresent() && ! "@".equals(packMeta.get().pack)) {
                throw new IllegalStateException("Error: item belongs to pack " + packMeta.get().pack);
            }

            String extension = ".ati";
            // checkFileName throws for names containing a path separator, such as "../x.ati".
            File destFile = new File(StickmanApp.getCustomItemsDir(), checkFileName(name + extension));

            if (destFile.exists()) {
            }
            // OVERRIDE replaces an existing item file with the same name.
            FileUtils.copyFile(mSrcFile, destFile, OVERRIDE);

            Crash.breadcrumb("copied " + name + " meta: " + packMeta);

            // The full name is pack, colon, item. For an item named hero this is "@:hero", which
            // processItem then looks up in the manifest.
            return "@:" + name;
        }
    }

    /**
     * Names the scene from its metadata, copies it into SAVED_DIR as .ats, and sends a local
     * "action_saved" broadcast. The Boolean result tells processSaved whether to open the full
     * preview.
     */
    private static class ProcessSavedSceneTask implements Callable<Boolean> {
        File mSrcFile;

        ProcessSavedSceneTask(File srcFile) {
            mSrcFile = srcFile;
        }

        @Override
        public Boolean call() throws Exception {
            long start = System.currentTimeMillis();
            SceneMetadata sm = SceneHelper.readMetadata(mSrcFile.getAbsolutePath());
            // If no metadata can be read, the current milliseconds become the scene name.
            String name = sm == null ? (System.currentTimeMillis() + "") : sm.mName;

            File destFile = new File(StickmanApp.SAVED_DIR, checkFileName(name + ".ats"));
            FileUtils.copyFile(mSrcFile, destFile, true);
            Intent intent = new Intent("action_saved");
            // A local broadcast reaches only receivers in this process that are registered for
            // "action_saved".
            LocalBroadcastManager.getInstance(StickmanApp.sInstance).sendBroadcast(intent);
            return false;
        }
    }

    /**
     * Rejects empty names, ".", "..", and any name that File.getName would shorten. For example,
     * "a/b.ats" becomes "b.ats", so it throws IOException. Any other name is returned unchanged.
     */
    private static String checkFileName(String fileName) throws IOException {
        if (fileName.isEmpty() || ".".equals(fileName) || "..".equals(fileName)
                || !fileName.equals(new File(fileName).getName())) {
            throw new IOException("Invalid file name: " + fileName);
        }
        return fileName;
    }

    /**
     * Prefers the first entry ending in .name that the set iterates, with the suffix removed, so
     * "hero.name" gives "hero". Otherwise it uses the file's own name with ".ati" removed.
     */
    public static String getName(String localPath) throws IOException {
        Set<String> names = ZipUtils.findWithExtension(localPath, ".name");
        if (!names.isEmpty()) {
            String name = names.iterator().next();
            name = name.replaceAll(".name", "");
            return name;
        } else {
            return new File(localPath).getName().replace(".ati", "");
        }
    }

    /**
     * Copies the scene, then reloads the custom pack. The result is observed on the main thread,
     * and failures are handed to SavedFragment.onLoadingError.
     */
    public static Disposable processSaved(Activity a, File srcFile) {
        Manifest m = Manifest.getInstance();
        return m.schedule(new ProcessSavedSceneTask(srcFile), new ReloadCustomPackTask(m)).observeOn(
                AndroidSchedulers.mainThread()).subscribe(o -> {
            // On true, the full preview opens without ads. The toast, event and finish follow in
            // either case.
            boolean open = o;
            if (open) {
                Intent intent = new Intent(a, FullPreviewActivity.class);
                intent.putExtra("no_ads", true);
                a.startActivity(intent);
                a.finish();
            }

            UIUtils.niceToast(R.string.scene_copied, UIUtils.TOAST_KIND.SUCCESS);
            Analytics2.event("entry_saved", false);
            a.finish();
        }, throwable -> {
            SavedFragment.onLoadingError(a, throwable);
        });
    }

    /**
     * The copy task is followed by ReloadCustomPackTask, so the manifest can be checked for the
     * new item when the result arrives on the main thread.
     */
    public static Disposable processItem(Activity a, File srcFile) {
        Manifest m = Manifest.getInstance();
        return m.schedule(new ProcessItemTask(srcFile), new ReloadCustomPackTask(m))
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(it -> {
                    String packName = "@";

                    // The state of pack "@" is written to the log and the crash breadcrumbs for
                    // diagnosis.
                    String state = Manifest.getInstance().getPack(packName).toString();
                    Log.e("manif_queue", "on subscr " + state);
                    Log.e(TAG, state);

                    Crash.breadcrumb(state);

                    String itTxt = it;
                    Preconditions.checkState(Manifest.getInstance().findItemByFullName(itTxt) != null);

                    // Opens the item preview with the full name returned by the task, such as
                    // "@:hero", in the "item" extra.
                    Intent i = new Intent(a, ItemPreview.class);
                    i.putExtra("item", itTxt);
                    a.startActivity(i);
                    a.finish();

                    UIUtils.niceToast(R.string.item_copied, UIUtils.TOAST_KIND.SUCCESS);

                    Analytics2.event("entry_item", false);
                }, throwable -> {
                    Log.e(TAG, "custom item", throwable);
                    Toast.makeText(a, R.string.error, Toast.LENGTH_SHORT).show();
                    Crash.report(throwable);
                    a.finish();
                });
    }

    /**
     * Reads a pack's metadata, keeps a copy of the archive under PACKS_SRC_DIR as sysName.atp,
     * then unpacks it. A non-empty password selects the encrypted path.
     */
    private static class ProcessPackTask implements Callable<PackMeta> {

        File mSrcFile;
        @Nullable String mPassword;

        ProcessPackTask(File srcFile, @Nullable String password) {
            mSrcFile = srcFile;
            mPassword = password;
        }

        @Override
        public PackMeta call() throws Exception {

            long startTime = System.currentTimeMillis();

            PackMeta meta;
            // An empty or null password takes the plain path, where metadata is read straight from
            // the archive.
            if (TextUtils.isEmpty(mPassword)) {
                meta = PackMeta.extractFromPack(mSrcFile.getAbsolutePath());

                // The copy is made before unpacking and is named from the pack's sysName, which
                // checkFileName validates inside copySrc.
                copySrc(mSrcFile, meta.mSysName);
                ExternalPack.doUnpack(mSrcFile);
            } else {
                // Only meta.txt is decrypted into INTERNAL_UTIL_1 at first, so sysName is known
                // before the full unpack.
                File metaExtracted = ZipUtils.unpackEncrypted(mSrcFile.getAbsolutePath(), "meta.txt", StickmanApp.INTERNAL_UTIL_1, mPassword);
                meta = PackMeta.getFromFile(metaExtracted.getAbsolutePath());

                // Unreadable metadata fails the task and reaches the error handler in
                // processEncryptedPack.
                if (meta == null) throw new IllegalStateException("Cannot read meta");
                Log.d(TAG, "Got enc meta " + meta.toString());
                copySrc(mSrcFile, meta.mSysName);
                ExternalPack.doUnpack(mSrcFile, meta.mSysName, mPassword);
            }

            return meta;
        }

        void copySrc(@Nonnull File src, @Nonnull String sysName) throws IOException {
            FileUtils.copyFile(src, new File(StickmanApp.PACKS_SRC_DIR, checkFileName(sysName + ".atp")), true);
        }
    }

    /**
     * Confirms the install with the pack's sysName and version, then reloads all packs. A pack
     * named by a PackException during the reload is posted as PackError on the EventBus and queued
     * for deletion.
     */
    private static Disposable onNewPackInstalled(@Nonnull Activity a, @Nonnull PackMeta meta) {
        UIUtils.niceToast(String.format(Locale.getDefault(), a.getString(R.string.installed_pack_msg), meta.mSysName, meta.version), UIUtils.TOAST_KIND.SUCCESS);
        Analytics2.event("entry_pack", false);

        Manifest m = Manifest.getInstance();
        // reload all packs, then close the activity
        return m.schedule(new ReloadAllTask(m, e -> {
            if (e instanceof PackException) {
                String pack = ((PackException) e).mFaultyPack;
                Log.e(TAG, "unpacking", e);
                EventBus.getDefault().post(new ExternalPack.PackError(pack));
                m.requestDeletingPack(pack);
            }
        })).subscribe(i -> a.finish());
    }

    /**
     * A null password sends the task down the plain path. Any failure shows the generic error and
     * closes the screen.
     */
    public static Disposable processPack(@Nonnull Activity a, @Nonnull File srcFile) {
        return Manifest.getInstance().schedule(new ProcessPackTask(srcFile, null))
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe( meta -> {
                    onNewPackInstalled(a, meta);
                }, throwable -> {
                    UIUtils.unknownError(throwable);
                    a.finish();
                });
    }

    /**
     * pbtext is the trimmed dialog text. An empty entry also takes the plain path of
     * ProcessPackTask.
     */
    public static Disposable processEncryptedPack(@Nonnull Activity a, @Nonnull File srcFile, String pbtext) {
        return Manifest.getInstance().schedule(new ProcessPackTask(srcFile, pbtext))
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((meta) -> onNewPackInstalled(a, meta), (e) -> {
                    String msg = e.getMessage();

                    // A wrong password is detected only by "Password" in the message; other errors
                    // are logged silently. Either way the screen closes.
                    if (!TextUtils.isEmpty(msg) && msg.contains("Password")) {
                        UIUtils.niceToast("Wrong password", UIUtils.TOAST_KIND.ERROR);
                    } else {
                        Log.e(TAG, "entry", e);
                    }
                    a.finish();
                });
    }

    /**
     * The checks run in order, so the first match wins. An archive with both model.xml and
     * assets.xml is ITEM, and one with model.xml and bg.png is SAVED. An archive that matches none
     * of the checks is treated as BACKUP.
     */
    private static TYPE getType(File f) throws IOException {
        if (!ZipUtils.findWithExtension(f.getAbsolutePath(), ".name").isEmpty() ||
                ZipUtils.hasFile(f.getAbsolutePath(), "assets.xml") ||
                ZipUtils.hasFile(f.getAbsolutePath(), "svg")) {
            return TYPE.ITEM;
        }
        if (ZipUtils.hasFile(f.getAbsolutePath(), "manifest.xml")) {
            return TYPE.PACK;
        }
        if (ZipUtils.hasFile(f.getAbsolutePath(), "model.xml")) {
            return TYPE.SAVED;
        }

        if (ZipUtils.hasFile(f.getAbsolutePath(), "bg.svg") || ZipUtils.hasFile(f.getAbsolutePath(), "bg.jpg")
                || ZipUtils.hasFile(f.getAbsolutePath(), "bg.png")) {
            return TYPE.BG;
        }
        return TYPE.BACKUP;
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Disposing stops the wait or copy if the screen stops before they finish.
        mDisposables.dispose();
    }

    private void pickFiles() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
        intent.setType("application/*");
        startActivityForResult(intent, 2);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A picked URI is stored in this activity's intent, and recreate() runs onCreate again,
        // where copyFileFromUri now finds data. A cancelled or empty pick closes the screen.
        if (getIntent() != null && resultCode == RESULT_OK && data != null) {
            getIntent().setData(data.getData());
            recreate();
        } else {
            finish();
        }
    }
}
