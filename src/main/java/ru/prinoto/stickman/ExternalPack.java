/*
 * Manages content packs on device storage: it maps a pack name and asset kind to paths under
 * StickmanApp.PACKS_DIR, lists installed packs and their backgrounds, and installs packs from .atp
 * zip archives. Installing reads the pack's meta first, because its system name, not the archive's
 * file name, picks the target folder, and packDir keeps that folder inside PACKS_DIR. Packs
 * bundled in the app's assets are reinstalled only when their meta version is newer. The install
 * tasks are handed to Manifest.schedule together with a reload task.
 */
package ru.prinoto.stickman;

import android.text.TextUtils;
import android.util.Log;

import com.google.common.base.Optional;
import com.google.common.base.Predicate;
import com.google.common.collect.Iterables;
import com.google.inject.internal.Preconditions;
import com.lansatro.animation2.R;
import com.lansatro.commons.utils.FileUtils;
import com.lansatro.commons.utils.IOUtils;
import com.lansatro.commons.utils.ZipUtils;

import io.reactivex.Single;

import java.io.File;
import java.io.FileFilter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.greenrobot.eventbus.EventBus;

import ru.prinoto.stickman.units.manifest.Manifest;
import ru.prinoto.stickman.units.manifest.PackException;
import ru.prinoto.stickman.units.manifest.ReloadAllTask;
import ru.prinoto.stickman.units.manifest.ReloadPackTask;
import ru.prinoto.stickman.units.manifest.pack.PackMeta;
import ru.prinoto.stickman.utils.Crash;

public class ExternalPack {

    public static final Set<String> sHiddenPacks = new HashSet<>();

    public static final Set<String> sHiddenItems = new HashSet<>();

    private static final boolean ENFORCE_OVERRIDING = false;

    private static final String TAG = "ext_packs";

    /**
     * PACK has no case in getPath, so it resolves to the pack root, the same as a null kind.
     */
    public enum ASSET {
        PACK, ITEMS, BGS, THUMB, MANIFEST, META, FONTS
    }

    static {
        // Runs when the class loads, so StickmanApp.sInstance must already be set before any
        // member of this class is first used.
        sHiddenPacks.addAll(Arrays.asList(StickmanApp.sInstance.getResources().getStringArray(R.array.hidden_packs)));
        sHiddenItems.addAll(Arrays.asList(StickmanApp.sInstance.getResources().getStringArray(R.array.hidden_items)));
    }

    /**
     * Builds PACKS_DIR/packName plus a fixed suffix per kind; for example pack "a.b" with THUMB
     * gives PACKS_DIR + "/a.b/logo.png". The name is not checked here; packDir does that for
     * install targets.
     */
    public static String getPath(String packName, ASSET what) {
        if (what == null) {
            return StickmanApp.PACKS_DIR + "/" + packName;
        }

        String path = "";
        switch (what) {
            case ITEMS:
                path = "/items";
                break;
            case BGS:
                path = "/bgs";
                break;
            case THUMB:
                path = "/logo.png";
                break;
            case MANIFEST:
                path = "/manifest.xml";
                break;
            case META:
                path = "/meta.txt";
                break;
            case FONTS:
                path = "/fonts";
                break;
        }
        return StickmanApp.PACKS_DIR  + "/" + packName + path;
    }

    public static String getTranslationPath(String packName, String language) {
        return StickmanApp.PACKS_DIR  + "/" + packName + "/translate_" + language + ".xml";
    }

    public static Optional<File> getPackFile(@Nonnull String fullItemName) {
        // The argument must contain a dot or checkArgument throws; a file matches when its name
        // minus ".atp" equals it, so "a.b" finds "a.b.atp". An unlistable PACKS_SRC_DIR gives
        // absent.
        Preconditions.checkArgument(fullItemName.contains("."));
        File[] srcFiles = new File(StickmanApp.PACKS_SRC_DIR).listFiles();
        if (srcFiles == null) {
            return Optional.absent();
        }
        return Iterables.tryFind(Arrays.asList(srcFiles), new Predicate<File>() {
            @Override
            public boolean apply(@Nullable File input) {
                return TextUtils.equals(fullItemName, input.getName().replace(".atp", ""));
            }
        });
    }

    public static List<String> getPacks() {
        File file = new File(StickmanApp.PACKS_DIR);
        File[] files = file.listFiles(new FileFilter() {
            @Override
            public boolean accept(File pathname) {
                // Only directories whose name contains a dot count as packs; a missing or
                // unreadable PACKS_DIR yields an empty list, not null.
                return pathname.isDirectory() && pathname.getName().contains(".");
            }
        });

        List<String> packs = new LinkedList<>();
        if (files == null) {
            return packs;
        }

        for (File f : files) {
            packs.add(f.getName());
        }

        return packs;
    }



    /**
     * Returns "pack:name" ids for each .zip in the pack's bgs folder, e.g. forest.zip in pack a.b
     * gives "a.b:forest"; a missing or empty folder gives an empty list.
     */
    public static List<String> getPackBgs(String packName) {
        List<String> result = new ArrayList<>();

        File bgsDir = new File(getPath(packName, ASSET.BGS));
        if (!bgsDir.exists()) {
            return result;
        }
        String[] ls = bgsDir.list(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String filename) {
                return filename.endsWith(".zip");
            }
        });
        if (ls == null || ls.length <= 0) {
            return result;
        }
        for (String file : ls) {
            result.add(packName + ":" + file.replaceAll(".zip", ""));
        }

        return result;
    }

    public static PackMeta doUnpack(@Nonnull File zipFile) throws Exception {
        // The target folder comes from mSysName in the archive's meta, so the archive's own file
        // name does not matter.
        PackMeta meta = PackMeta.extractFromPack(zipFile.getAbsolutePath());
        Log.e(TAG, "Got meta.. " + meta.mSysName);
        File outDirName = packDir(meta.mSysName);
        ZipUtils.unpackAll(zipFile.getAbsolutePath(), outDirName.getAbsolutePath());
        return meta;
    }

    static PackMeta doUnpack(File zipFile, String packSysName, String folder) throws Exception {
        File outDir = packDir(packSysName);
        ZipUtils.unpackAll(zipFile.getAbsolutePath(), outDir.getAbsolutePath(), folder);
        // Here the caller names the pack, and the meta is read back from the unpacked meta.txt
        // rather than from the archive.
        return PackMeta.getFromFile(ExternalPack.getPath(packSysName, ExternalPack.ASSET.META));
    }

    /**
     * Canonical paths resolve ".." and links, so a name like "../x" lands outside PACKS_DIR and is
     * refused. Appending File.separator to the base also rejects a name resolving to PACKS_DIR
     * itself or to a sibling whose path merely starts with it.
     */
    private static File packDir(String packName) throws IOException {
        String base = new File(StickmanApp.PACKS_DIR).getCanonicalPath();
        File dir = new File(getPath(packName, ASSET.PACK)).getCanonicalFile();
        if (!dir.getPath().startsWith(base + File.separator)) {
            throw new IOException("Invalid pack name: " + packName);
        }
        return dir;
    }

    private static class UnpackAllEmbeddedTask implements Callable<Boolean> {

        @Override
        public Boolean call() throws Exception {
            long start = System.currentTimeMillis();
            unpackAllEmbedded();
            StickmanApp.copyDemosIfNeeded();
            return true;
        }
    }

    private static class UnpackEmbeddedTask implements Callable<Boolean> {

        String mPackName;

        public UnpackEmbeddedTask(String packName) {
            mPackName = packName;
        }

        @Override
        public Boolean call() throws Exception {
            // Not forced, so the version check in unpackEmbedded still decides.
            unpackEmbedded(mPackName, false);
            return true;
        }
    }

    public static void unpackAllEmbedded() throws IOException {
        // Emptying INTERNAL_UTIL_1 first clears temp archives and meta files left by earlier runs.
        // Each asset under packs is named name.atp; the suffix is stripped to get the pack name.
        FileUtils.cleanDirectory(StickmanApp.INTERNAL_UTIL_1);
        String[] packs = StickmanApp.sInstance.getAssets().list("packs");
        for (String pack : packs) {
            unpackEmbedded(pack.replace(".atp", ""), ENFORCE_OVERRIDING);
        }
    }

    /**
     * Synchronized on the class, so single-pack and all-pack installs never overlap. Failures are
     * reported to Crash instead of thrown, so the calling tasks still return true.
     */
    private static synchronized void unpackEmbedded(String packName, boolean override) {
        long s = -1;
        try {
            Log.d(TAG, "unpacking " + packName + " from " + Thread.currentThread());

            // A missing or unreadable meta leaves the installed version at 0, so a bundled pack
            // with a positive version installs.
            int oldVer = 0;
            String meta = getPath(packName, ASSET.META);
            if (new File(meta).exists()) {
                PackMeta packMeta = PackMeta.getFromFile(meta);
                if (packMeta != null) {
                    oldVer = packMeta.version;
                }
            }

            String assetName = "packs/" + packName + ".atp";
            InputStream inputStream = StickmanApp.sInstance.getAssets().open(assetName);
            // Only meta.txt is pulled out of the bundled archive, enough to compare versions.
            File metaTmp = ZipUtils.unpackToDir(inputStream, "meta.txt", StickmanApp.INTERNAL_UTIL_1);
            inputStream.close();

            int newVer = 0;
            PackMeta packMetaTmp = PackMeta.getFromFile(metaTmp.getAbsolutePath());
            if (packMetaTmp != null) {
                newVer = packMetaTmp.version;
            }

            // Example: installed version 3 and bundled 3 is skipped with a log line; bundled 4
            // replaces the installed pack.
            if (override || newVer > oldVer) {
                File tmpFile = new File(StickmanApp.INTERNAL_UTIL_1, "~temp_pack_" + packName + ".atp");
                tmpFile.delete();
                tmpFile.createNewFile();
                // The first stream was closed after the meta read, so the asset is opened again
                // and copied to a temp file that doUnpack can read by path.
                InputStream is = StickmanApp.sInstance.getAssets().open(assetName);
                s = IOUtils.copyFrom(is, tmpFile.getAbsolutePath());
                is.close();

                try {
                    // A failed delete of the old pack is only logged; unpacking goes ahead over
                    // whatever is left.
                    doDeletePack(packName);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                doUnpack(tmpFile);
            }
            else {
                Log.e(TAG, "Ignoring pack " + packName);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // s stays -1 when the failure comes before the copy, otherwise it holds what copyFrom
            // returned.
            Crash.breadcrumb("copied " + s);
            Crash.report(e);
        }
    }

    public static void doDeletePack(String packName) throws IOException {
        // A null kind gives the pack root, so the whole pack folder is removed.
        File root = new File(getPath(packName, null));
        FileUtils.deleteDirectory(root);
    }

    public static Single<Boolean> scheduleUnpacking(String packName) {
        Manifest manifest = Manifest.getInstance();
        return manifest.schedule(new UnpackEmbeddedTask(packName),
                new ReloadPackTask(manifest, packName));
    }

    public static Single<Boolean> unpackAllAsync() {
        Manifest manifest = Manifest.getInstance();
        return manifest.schedule(new UnpackAllEmbeddedTask(),
                new ReloadAllTask(manifest, throwable -> {
                    if (throwable instanceof PackException) {
                        String faultyPack = ((PackException) throwable).mFaultyPack;
                        Log.e(TAG, "unpacking", throwable);
                        EventBus.getDefault().post(new PackError(faultyPack));
                    }
                }));
    }

    public static class PackError {
        public final String mFaultyPack;

        public PackError(String faultyPack) {
            mFaultyPack = faultyPack;
        }
    }
}
