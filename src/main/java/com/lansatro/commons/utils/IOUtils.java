/*
 * Moves bytes from a stream into a stream, a file or a String through one loop, copyLarge, which
 * every other method here and in FileUtils and ZipUtils calls. Methods that open a stream
 * themselves close it with try-with-resources, while streams handed in by the caller stay open.
 */
package com.lansatro.commons.utils;

import android.content.res.AssetManager;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Stream copying and reading. The copy methods close neither stream unless they say so.
 */
public class IOUtils {

    private static final int BUFFER_SIZE = 8192;

    /**
     * @return the number of bytes copied
     */
    public static long copyLarge(InputStream in, OutputStream out) throws IOException {
        // One 8192-byte buffer per call; read may return fewer bytes than the buffer holds, so
        // only n bytes are written each time.
        byte[] buffer = new byte[BUFFER_SIZE];
        long count = 0;
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
            // The count is a long, so totals past Integer.MAX_VALUE bytes are counted without
            // overflow.
            count += n;
        }
        // Flushing makes a buffered out pass on all the bytes even though the caller keeps it
        // open.
        out.flush();
        return count;
    }

    /**
     * @return the number of bytes copied, or -1 if more than Integer.MAX_VALUE
     */
    public static int copy(InputStream in, OutputStream out) throws IOException {
        long count = copyLarge(in, out);
        // All the bytes are still copied when -1 is returned; only the count does not fit in an
        // int.
        return count > Integer.MAX_VALUE ? -1 : (int) count;
    }

    /**
     * Writes the stream into the file at path and closes the file.
     *
     * @return the number of bytes copied
     */
    public static long copyFrom(InputStream in, String path) throws IOException {
        // FileOutputStream creates the file or truncates an existing one; in is left open for the
        // caller.
        try (OutputStream out = new FileOutputStream(path)) {
            return copyLarge(in, out);
        }
    }

    /**
     * Copies an asset into the file at path.
     */
    public static void copyFromAssets(AssetManager assets, String assetName, String path) throws IOException {
        try (InputStream in = assets.open(assetName)) {
            copyFrom(in, path);
        }
    }

    /**
     * Writes the whole file into the stream, leaving the stream open.
     */
    public static void fileToStream(File file, OutputStream out) throws IOException {
        try (InputStream in = new FileInputStream(file)) {
            copyLarge(in, out);
        }
    }

    /**
     * Reads the rest of the stream as UTF-8 text.
     */
    public static String toString(InputStream in) throws IOException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        copyLarge(in, baos);
        // The whole stream is held in memory and decoded only once all its bytes are read.
        return baos.toString(Formats.UTF_8);
    }

    public static String getFileAsString(String path) throws IOException {
        try (InputStream in = new FileInputStream(path)) {
            return IOUtils.toString(in);
        }
    }

    /**
     * Closes, ignoring null and any error.
     */
    public static void closeQuietly(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            // Only IOException is swallowed; a runtime exception from close still propagates to
            // the caller.
            closeable.close();
        } catch (IOException e) {
            // ignored on purpose
        }
    }
}
