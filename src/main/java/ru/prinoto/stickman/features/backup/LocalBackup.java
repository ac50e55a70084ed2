/*
 * Builds and restores zip backups of user content. For export, makeBackupInfoObservable collects
 * scene, item, background and pack files into one stream, and doArchiveBackup writes each file as
 * an entry while passing it on to the caller's observer. For import, restoreBackupTask walks the
 * entries, routes each one by extension to its target directory, and emits running counts as
 * BackupInfo copies. It skips files that already exist and names that resolve outside the target.
 * Backgrounds are .zip files on disk and .atb inside the archive, and packs go through a temp
 * directory and a ProcessPackTask scheduled on Manifest.
 */
package ru.prinoto.stickman.features.backup;

import com.google.inject.internal.Preconditions;
import com.lansatro.commons.utils.FileUtils;
import com.lansatro.commons.utils.IOUtils;
import com.lansatro.commons.utils.ZipUtils;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Enumeration;
import java.util.Objects;
import java.util.concurrent.Callable;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import ru.prinoto.stickman.ExternalPack;
import ru.prinoto.stickman.StickmanApp;
import ru.prinoto.stickman.units.manifest.Manifest;
import ru.prinoto.stickman.units.manifest.pack.PackMeta;

public class LocalBackup {

    public static final String TAG = "stickman.backup";

    /**
     * With checkDate set, an archive that already exists throws TooFrequentException. Otherwise
     * any existing file is replaced. The method returns once the stream is open, and entries are
     * written later, asynchronously.
     */
    static void doArchiveBackup(File archive, boolean checkDate, Observer<File> onNext) throws IOException, TooFrequentException {
        if (checkDate && archive.exists()) {
            throw new TooFrequentException();
        }

        archive.delete();
        boolean created = archive.createNewFile();
        if (!created) {
            // If the file can't be created, this throws before any stream is opened.
            throw new IOException();
        }

        // A single stream is shared by every doOnNext call, which run one at a time, so entries
        // never interleave.
        ZipOutputStream archStream = new ZipOutputStream(Files.newOutputStream(archive.toPath()));

        makeBackupInfoObservable().subscribeOn(Schedulers.io())
                .doOnNext(srcFile -> {
                    // Renames so a restore recognises backgrounds, for example sky.zip becomes
                    // sky.atb. Every ".zip" in the name is replaced.
                    String name = srcFile.getName().replace(".zip", ".atb");
                    ZipEntry entry = new ZipEntry(name);
                    archStream.putNextEntry(entry);
                    try (InputStream cis = Files.newInputStream(srcFile.toPath())) {
                        IOUtils.copyLarge(cis, archStream);
                    }
                    archStream.closeEntry();
                })
                .observeOn(AndroidSchedulers.mainThread())
                .doOnComplete(() -> {
                    IOUtils.closeQuietly(archStream);
                })
                .subscribe(onNext);
    }

    /**
     * Runs synchronously on the calling thread, including the listing and the background copies.
     * Any listed directory that is missing or unreadable makes listFiles return null, and
     * requireNonNull then throws NullPointerException.
     */
    private static Observable<File> makeBackupInfoObservable() {
        // Scene files starting with "demo_" or "~" are left out.
        FilenameFilter scenes = (dir, name) -> name.endsWith(".ats") && !name.startsWith("demo_") && !name.startsWith("~");
        Observable<File> scenesStream = Observable.fromArray(Objects.requireNonNull(new File(StickmanApp.SAVED_DIR).listFiles(scenes)));
        Observable<File> itemsStream = Observable.fromArray(Objects.requireNonNull(new File(StickmanApp.CUSTOM_ITEMS_DIR).listFiles((dir, name) -> name.endsWith(".ati"))));

        // backgrounds are copied with the .atb extension before archiving
        File backupBgDir = new File(StickmanApp.CUSTOM_BG_DIR, "renamed");
        backupBgDir.mkdir();
        try {
            // Removes copies from an earlier run so stale backgrounds aren't archived. A failure
            // here is only printed.
            FileUtils.cleanDirectory(backupBgDir);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // With no scheduler this subscribe runs inline, so all copies exist before bgStream lists
        // the directory.
        Observable.fromArray(Objects.requireNonNull(new File(StickmanApp.CUSTOM_BG_DIR).listFiles((dir, name) -> {
            return name.endsWith(".zip");
        })))
                .subscribe(f -> {
                    File newFile = new File(backupBgDir, f.getName().replace(".zip", ".atb"));
                    FileUtils.copyFile(f, newFile, true);
                });
        Observable<File> bgStream = Observable.fromArray(Objects.requireNonNull(backupBgDir.listFiles((dir, name) -> {
            return name.endsWith(".atb");
        })));

        Observable<File> packsStream = Observable.fromArray(Objects.requireNonNull(new File(StickmanApp.PACKS_SRC_DIR).listFiles((dir, name) -> name.endsWith(".atp"))));

        // Emits all four groups as one stream of files to archive.
        return Observable.mergeArray(scenesStream, itemsStream, bgStream, packsStream);
    }

    /**
     * checkState throws IllegalStateException unless srcFile is an existing regular file. The temp
     * directory is cleaned right away, not on subscribe. Each emission is a copy of the shared
     * counters, so the consumer can keep it while counting goes on.
     */
    static Observable<BackupInfo> restoreBackupTask(File srcFile) {
        Preconditions.checkState(srcFile.exists() && srcFile.isFile());

        File tempDir = new File(StickmanApp.INTERNAL_UTIL_BACKUP);
        try {
            FileUtils.cleanDirectory(tempDir);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }

        final BackupInfo result = new BackupInfo();

        return Observable.create(observableEmitter -> {

            // try-with-resources closes the zip whether the walk completes or fails.
            try (ZipFile zipFile = new ZipFile(srcFile)) {
                Enumeration<? extends ZipEntry> entries = zipFile.entries();
                while (entries.hasMoreElements()) {
                    ZipEntry entry = entries.nextElement();

                    // Scene entries starting with "~" are skipped here as on export, but "demo_"
                    // entries are not filtered.
                    if (entry.getName().endsWith(".ats") && !entry.getName().startsWith("~")) {
                        File exDst = new File(StickmanApp.SAVED_DIR, entry.getName());
                        // An entry such as "../x.ats" resolves outside SAVED_DIR and is rejected.
                        // An existing scene is neither overwritten nor counted.
                        if (isInsideDir(new File(StickmanApp.SAVED_DIR), exDst) && !exDst.exists()) {
                            ZipUtils.unpackToDir(srcFile.getAbsolutePath(), entry.getName(), StickmanApp.SAVED_DIR);
                            result.scenes++;
                            observableEmitter.onNext(result.copy());
                        }
                    } else if (entry.getName().endsWith(".ati")) {
                        File exDst = new File(StickmanApp.CUSTOM_ITEMS_DIR, entry.getName());
                        if (isInsideDir(new File(StickmanApp.CUSTOM_ITEMS_DIR), exDst) && !exDst.exists()) {
                            ZipUtils.unpackToDir(srcFile.getAbsolutePath(), entry.getName(), StickmanApp.CUSTOM_ITEMS_DIR);
                            result.items++;
                            observableEmitter.onNext(result.copy());
                        }
                    } else if (entry.getName().endsWith(".atb")) {
                        // An entry sky.atb is written to CUSTOM_BG_DIR/sky.zip as that exact file,
                        // rather than unpacked into a directory.
                        File exDst = new File(StickmanApp.CUSTOM_BG_DIR, entry.getName().replace(".atb", ".zip"));
                        if (isInsideDir(new File(StickmanApp.CUSTOM_BG_DIR), exDst) && !exDst.exists()) {
                            ZipUtils.unpackToFile(srcFile.getAbsolutePath(), entry.getName(), exDst.getAbsolutePath());
                            result.bgs++;
                            observableEmitter.onNext(result.copy());
                        }
                    } else if (entry.getName().endsWith(".atp")) {
                        // Packs are first extracted to the temp directory, because their final
                        // name comes from the pack's own metadata.
                        File dst = new File(tempDir, entry.getName());
                        if (!isInsideDir(tempDir, dst)) {
                            continue;
                        }
                        ZipUtils.unpackToFile(srcFile.getAbsolutePath(), entry.getName(), dst.getAbsolutePath());

                        // Blocks the emitter's thread until Manifest runs the task. The pack is
                        // counted whether or not it was already installed.
                        PackMeta packMeta = (PackMeta) Manifest.getInstance().schedule(new ProcessPackTask(dst)).blockingGet();

                        result.packs++;
                        observableEmitter.onNext(result.copy());
                    }
                }

                observableEmitter.onComplete();
            } catch (Exception e) {
                // tryOnError doesn't throw if the subscriber has already disposed.
                observableEmitter.tryOnError(e);
            }
        });
    }

    /**
     * Canonical paths resolve ".." and symlinks. The trailing separator keeps base /a/b from
     * accepting /a/bc/x.
     */
    private static boolean isInsideDir(File dir, File f) throws IOException {
        String base = dir.getCanonicalPath();
        if (!base.endsWith(File.separator)) {
            base += File.separator;
        }
        return f.getCanonicalPath().startsWith(base);
    }

    /**
     * Thrown by doArchiveBackup when checkDate is set and the archive file already exists.
     */
    static class TooFrequentException extends Exception {
    }

    /**
     * Counts of archived or restored files per kind. Callers fill in name.
     */
    public static class BackupInfo {
        public String name;
        public int scenes;
        public int items;
        public int bgs;
        public int packs;

        @Override
        public String toString() {
            // Serialised with the app's shared Gson instance, which the fragment uses for logging.
            return StickmanApp.sGson.toJson(this);
        }

        /**
         * Ignores name, so an info that has only a name still counts as empty.
         */
        public boolean isEmpty() {
            return scenes == 0 && items == 0 && bgs == 0 && packs == 0;
        }

        /**
         * Emitting a snapshot keeps later increments from changing an object the subscriber
         * already holds.
         */
        BackupInfo copy() {
            BackupInfo b = new BackupInfo();
            b.set(this);
            return b;
        }

        public void set(BackupInfo b) {
            this.name = b.name;
            this.scenes = b.scenes;
            this.items = b.items;
            this.bgs = b.bgs;
            this.packs = b.packs;
        }
    }

    private static class ProcessPackTask implements Callable<PackMeta> {

        File mSrcFile;

        /**
         * Because this is true, call copies and unpacks even when a pack with the same mSysName is
         * already registered.
         */
        static boolean OVERRIDE = true;

        ProcessPackTask(File srcFile) {
            mSrcFile = srcFile;
        }

        @Override
        public PackMeta call() throws Exception {
            // The destination name comes from metadata read out of the pack, so it is checked with
            // isInsideDir before anything is copied.
            PackMeta packMeta = PackMeta.extractFromPack(mSrcFile.getAbsolutePath());
            boolean alreadyThere = Manifest.getInstance().getPack(packMeta.mSysName) != null;
            if (!alreadyThere || OVERRIDE) {
                File dst = new File(StickmanApp.PACKS_SRC_DIR, packMeta.mSysName + ".atp");
                if (!isInsideDir(new File(StickmanApp.PACKS_SRC_DIR), dst)) {
                    throw new IOException("Invalid pack name: " + packMeta.mSysName);
                }
                // The pack is copied into PACKS_SRC_DIR under its system name, then unpacked from
                // the temp copy.
                FileUtils.copyFile(mSrcFile, dst, true);
                ExternalPack.doUnpack(mSrcFile);
            }

            return packMeta;
        }
    }
}
