/*
 * Builds one ACTION_SEND chooser for a zip, with the content URI taken from the FileProvider
 * authority in BuildConfig.
 */
package ru.prinoto.stickman.editor2.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;

import com.lansatro.animation2.BuildConfig;
import com.lansatro.fingerpaint.R;

import java.io.File;

/**
 * Sends a file from the shared folder (the app's files/ dir) to another app through the
 * FileProvider.
 */
public class ShareUtils {

    /**
     * Opens the system chooser to send the zip archive; the receiving app gets read access only.
     */
    public static void shareZip(Context ctx, File file) {
        // FileProvider.getUriForFile throws IllegalArgumentException for a file outside the paths
        // its configuration exposes.
        final Uri uri = FileProvider.getUriForFile(ctx, BuildConfig.FILES_AUTHORITY, file);
        final Intent intent = new Intent(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.setType("application/zip");
        // Without this flag the receiving app could not open the content URI.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        ctx.startActivity(Intent.createChooser(intent, ctx.getText(R.string.share)));
    }
}
