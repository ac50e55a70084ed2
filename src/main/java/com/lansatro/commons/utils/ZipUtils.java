/*
 * Gives access to zip archives by path or by stream. Reads by path use java.util.zip.ZipFile and
 * the open helper, which turns a missing entry into FileNotFoundException. Reads by stream walk
 * the entries in order through seek; they leave the caller's stream open but consumed up to the
 * entry read. Name listing goes through Zip4J via entryNames, and whole-archive or encrypted
 * unpacking is handed to Zip4JTools. Entry names are matched exactly as stored, with '/'
 * separating folders.
 */
package com.lansatro.commons.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Function;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.model.FileHeader;

/**
 * Reads single entries of zip archives (scenes, items, backgrounds and packs are all zips) and
 * unpacks them. A missing entry is a FileNotFoundException. Whole archives, which may be
 * password-protected packs, are unpacked through Zip4J.
 */
public class ZipUtils {

    /**
     * The names of the archive's entries. Zip4J reads them from password-protected packs too,
     * which java.util.zip refuses.
     */
    private static List<String> entryNames(String zipPath) throws IOException {
        try {
            List<String> names = new ArrayList<>();
            // getFileHeaders returns a raw list, hence the cast of each header; the archive is
            // opened afresh on every call.
            for (Object header : new net.lingala.zip4j.core.ZipFile(zipPath).getFileHeaders()) {
                names.add(((FileHeader) header).getFileName());
            }
            return names;
        } catch (ZipException e) {
            // Zip4J's ZipException is wrapped so that callers only have to handle IOException.
            throw new IOException(e);
        }
    }

    /**
     * True if the archive has the entry, or a folder of that name.
     */
    public static boolean hasFile(String zipPath, String name) throws IOException {
        for (String entry : entryNames(zipPath)) {
            // The added slash keeps names apart: "img" matches "img" and "img/a.png" but not
            // "images/a.png".
            if (entry.equals(name) || entry.startsWith(name + "/")) {
                return true;
            }
        }
        return false;
    }

    public static boolean hasEntriesStartingWith(String zipPath, String prefix) throws IOException {
        for (String entry : entryNames(zipPath)) {
            // A bare prefix with no slash rule, so "img" does match "images/a.png".
            if (entry.startsWith(prefix)) {
                return true;
            }
        }
        return false;
    }

    /**
     * @return the names of the entries that end with the extension, such as ".name"
     */
    public static Set<String> findWithExtension(String zipPath, String extension) throws IOException {
        Set<String> result = new HashSet<>();
        // A set, so an entry name stored twice is reported once.
        for (String entry : entryNames(zipPath)) {
            if (entry.endsWith(extension)) {
                result.add(entry);
            }
        }
        return result;
    }

    /**
     * Reads the archive from the stream, leaving the stream open.
     */
    public static Set<String> findWithExtension(InputStream archive, String extension) throws IOException {
        Set<String> result = new HashSet<>();
        ZipInputStream zis = new ZipInputStream(archive);
        ZipEntry entry;
        // getNextEntry skips whatever is left of the previous entry, so only names are checked.
        // The loop reads the stream to its end, and the ZipInputStream is never closed, so the
        // caller's stream is not closed with it.
        while ((entry = zis.getNextEntry()) != null) {
            if (entry.getName().endsWith(extension)) {
                result.add(entry.getName());
            }
        }
        return result;
    }

    public static ByteArrayOutputStream fetchFileAsByteArray(String zipPath, String name) throws IOException {
        ByteArrayOutputStream result = new ByteArrayOutputStream();
        // Resources close in reverse order, so the entry stream closes before the archive.
        try (ZipFile zip = new ZipFile(zipPath); InputStream in = open(zip, name)) {
            IOUtils.copyLarge(in, result);
        }
        return result;
    }

    /**
     * Reads the archive from the stream, leaving the stream open.
     */
    public static ByteArrayOutputStream fetchFileAsByteArray(InputStream archive, String name) throws IOException {
        ByteArrayOutputStream result = new ByteArrayOutputStream();
        ZipInputStream zis = seek(archive, name);
        // A ZipInputStream read stops at the end of the current entry, so only the sought entry is
        // copied and later entries stay unread.
        IOUtils.copyLarge(zis, result);
        return result;
    }

    public static String entryAsString(String zipPath, String name) throws IOException {
        return fetchFileAsByteArray(zipPath, name).toString(Formats.UTF_8);
    }

    /**
     * Hands the entry's stream to the reader and returns what it returns.
     */
    public static Object fromZip(File zipFile, String name, Function<InputStream, Object> reader) throws IOException {
        try (ZipFile zip = new ZipFile(zipFile); InputStream in = open(zip, name)) {
            // The entry stream closes as soon as apply returns, so the reader must finish with it
            // inside apply; a result that still reads from the stream afterwards would find it
            // closed.
            return reader.apply(in);
        }
    }

    public static Bitmap getBitmap(String zipPath, String name, BitmapFactory.Options options) throws IOException {
        try (ZipFile zip = new ZipFile(zipPath); InputStream in = open(zip, name)) {
            // decodeStream returns null for bytes it cannot decode as an image, so a null Bitmap
            // here means unreadable data; a missing entry throws instead.
            return BitmapFactory.decodeStream(in, null, options);
        }
    }

    public static Bitmap getBitmap(String zipPath, String name) throws IOException {
        return getBitmap(zipPath, name, null);
    }

    public static Bitmap getBitmap(File zipFile, String name, BitmapFactory.Options options) throws IOException {
        return getBitmap(zipFile.getAbsolutePath(), name, options);
    }

    public static Bitmap getBitmap(File zipFile, String name) throws IOException {
        return getBitmap(zipFile.getAbsolutePath(), name, null);
    }

    /**
     * Writes the entry to dst, replacing it.
     */
    public static void unpackFile(String zipPath, String name, File dst) throws IOException {
        // open runs before the FileOutputStream is created, so a missing entry throws while dst is
        // still untouched.
        try (ZipFile zip = new ZipFile(zipPath); InputStream in = open(zip, name);
             OutputStream out = new FileOutputStream(dst)) {
            IOUtils.copyLarge(in, out);
        }
    }

    public static void unpackToFile(String zipPath, String name, String dstPath) throws IOException {
        unpackFile(zipPath, name, new File(dstPath));
    }

    /**
     * @return the file dir/name that the entry was written to
     */
    public static File unpackToDir(String zipPath, String name, String dir) throws IOException {
        // Example: dir "out" and name "img/a.png" give "out/img/a.png", so the folder "out/img" is
        // made first.
        File dst = new File(dir, name);
        // The result of mkdirs is not checked; if the folders still do not exist, opening the file
        // throws.
        dst.getParentFile().mkdirs();
        unpackFile(zipPath, name, dst);
        return dst;
    }

    /**
     * Reads the archive from the stream, leaving the stream open.
     *
     * @return the file dir/name that the entry was written to
     */
    public static File unpackToDir(InputStream archive, String name, String dir) throws IOException {
        File dst = new File(dir, name);
        // The folders are made before the search, so they remain even when seek then finds no such
        // entry.
        dst.getParentFile().mkdirs();
        ZipInputStream zis = seek(archive, name);
        try (OutputStream out = new FileOutputStream(dst)) {
            IOUtils.copyLarge(zis, out);
        }
        return dst;
    }

    /**
     * Unpacks every entry into outDir; password may be null for a plain archive.
     */
    public static void unpackAll(String zipPath, String outDir, String password) throws Exception {
        Zip4JTools.unzip(zipPath, outDir, password);
    }

    public static void unpackAll(String zipPath, String outDir) throws Exception {
        unpackAll(zipPath, outDir, null);
    }

    /**
     * Unpacks one entry of a password-protected archive into outDir.
     */
    public static File unpackEncrypted(String zipPath, String name, String outDir, String password) throws Exception {
        return Zip4JTools.unzipEncryptedFile(zipPath, name, outDir, password);
    }

    private static InputStream open(ZipFile zip, String name) throws IOException {
        // getEntry matches the full name exactly, including case and any folder prefix.
        ZipEntry entry = zip.getEntry(name);
        if (entry == null) {
            throw new FileNotFoundException(name + " is not in " + zip.getName());
        }
        return zip.getInputStream(entry);
    }

    /**
     * @return the zip stream, positioned at the start of the entry
     */
    private static ZipInputStream seek(InputStream archive, String name) throws IOException {
        ZipInputStream zis = new ZipInputStream(archive);
        ZipEntry entry;
        // Entries are scanned forward from the stream's current position; if none matches, the
        // stream has been read to its end by the time the exception is thrown.
        while ((entry = zis.getNextEntry()) != null) {
            if (entry.getName().equals(name)) {
                return zis;
            }
        }
        throw new FileNotFoundException(name + " is not in the archive");
    }
}
