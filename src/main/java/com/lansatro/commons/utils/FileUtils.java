/*
 * Copies files, empties and removes folder trees, deletes files by suffix, reads a file into
 * memory, and checks or repairs file names. Byte copying goes through IOUtils.copyLarge, and this
 * class closes both streams. cleanDirectory and deleteDirectory call each other to walk a tree
 * depth-first, so a folder is always emptied before its own delete. isGoodFileName and
 * cleanFilename share ILLEGAL_CHARS and the rule that characters below space are rejected.
 */
package com.lansatro.commons.utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * File copying, folder cleaning and file-name checks.
 */
public class FileUtils {

    /**
     * Characters that a file name may not hold.
     */
    private static final String ILLEGAL_CHARS = "/\\:*?\"<>|";

    /**
     * Copies src to dst. When dst exists and overwrite is false, dst is left as it is.
     */
    public static void copyFile(File src, File dst, boolean overwrite) throws IOException {
        // The check runs before either stream opens, so a skipped copy never touches src; with
        // overwrite true, an existing dst is truncated by FileOutputStream.
        if (dst.exists() && !overwrite) {
            return;
        }
        // Resources open left to right: a missing src throws FileNotFoundException before dst is
        // opened, so dst is then neither created nor truncated.
        try (InputStream in = new FileInputStream(src); OutputStream out = new FileOutputStream(dst)) {
            IOUtils.copyLarge(in, out);
        }
    }

    public static void copyFile(String src, String dst, boolean overwrite) throws IOException {
        copyFile(new File(src), new File(dst), overwrite);
    }

    public static boolean exists(File file) {
        return file.exists();
    }

    public static boolean exists(String path) {
        return new File(path).exists();
    }

    /**
     * Deletes everything inside the folder and keeps the folder.
     */
    public static void cleanDirectory(File dir) throws IOException {
        File[] children = dir.listFiles();
        // listFiles gives null when dir is not a folder or cannot be read; that counts as nothing
        // to clean and raises no error.
        if (children == null) {
            return;
        }
        for (File child : children) {
            if (child.isDirectory()) {
                // Subfolders go through deleteDirectory, which cleans them first; the first file
                // that will not delete stops the walk with an IOException, and what was already
                // deleted stays deleted.
                deleteDirectory(child);
            } else if (!child.delete()) {
                throw new IOException("Cannot delete " + child);
            }
        }
    }

    public static void cleanDirectory(String dir) throws IOException {
        cleanDirectory(new File(dir));
    }

    /**
     * Deletes the folder with everything inside it.
     */
    public static void deleteDirectory(File dir) throws IOException {
        // Emptying comes first because File.delete removes only empty folders; the exists check
        // lets a folder that is already gone pass without error.
        cleanDirectory(dir);
        if (dir.exists() && !dir.delete()) {
            throw new IOException("Cannot delete " + dir);
        }
    }

    /**
     * Deletes the files in dir whose names end with the extension, such as ".backup".
     */
    public static void deleteFilesWithExtension(File dir, String extension) {
        File[] files = dir.listFiles((d, name) -> name.endsWith(extension));
        if (files == null) {
            return;
        }
        for (File f : files) {
            // The delete result is not checked, so a file that stays is passed over without an
            // error; the suffix match is case-sensitive, so "x.BACKUP" does not match ".backup".
            f.delete();
        }
    }

    public static ByteArrayOutputStream fileAsBAOS(File file) throws IOException {
        ByteArrayOutputStream result = new ByteArrayOutputStream();
        try (InputStream in = new FileInputStream(file)) {
            IOUtils.copyLarge(in, result);
        }
        return result;
    }

    /**
     * True for a non-blank name without path separators, reserved characters or control
     * characters.
     */
    public static boolean isGoodFileName(String name) {
        if (name == null || name.trim().isEmpty()) {
            return false;
        }
        for (int i = 0; i < name.length(); i++) {
            char c = name.charAt(i);
            // Characters below ' ' are the control codes 0 to 31. Example: "a:b" stops at ':' and
            // gives false, while " x " passes because only a name that is blank after trimming is
            // rejected.
            if (c < ' ' || ILLEGAL_CHARS.indexOf(c) >= 0) {
                return false;
            }
        }
        return true;
    }

    /**
     * Replaces each character that isGoodFileName rejects with '_'.
     */
    public static String cleanFilename(String name) {
        StringBuilder result = new StringBuilder(name.length());
        for (int i = 0; i < name.length(); i++) {
            char c = name.charAt(i);
            // Same test as isGoodFileName, character for character, so the length never changes:
            // "a:b?.txt" becomes "a_b_.txt".
            result.append(c < ' ' || ILLEGAL_CHARS.indexOf(c) >= 0 ? '_' : c);
        }
        return result.toString();
    }
}
