/*
 * Moves custom .ati files from the shared directory's customs folder into the app's private
 * customs directory, then deletes the source folder. Nothing happens when the source folder is
 * missing or cannot be listed.
 */
package ru.prinoto.stickman.utils;

import android.content.Context;

import com.lansatro.commons.utils.FileUtils;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;

import ru.prinoto.stickman.StickmanApp;

public class Legacy {

    public static void copyCustomsFromSD(Context ctx) {
        File folder = new File(StickmanApp.DIR_TO_SHARE + "/customs");
        File dstFolder = ctx.getDir("customs", 0);

        if (!folder.exists()) {
            return;
        }

        File[] files = folder.listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String filename) {
                return filename.endsWith(".ati");
            }
        });

        // listFiles returns null when the path is not a directory or cannot be read.
        if (files == null) {
            return;
        }

        for (File f: files) {
            try {
                // A failed copy stops the migration and keeps the source folder, so no file is
                // lost.
                FileUtils.copyFile(f, new File(dstFolder, f.getName()), false);
            } catch (IOException e) {
                e.printStackTrace();
                return;
            }
        }

        // Reached only after every file copied; a failed delete is just printed, and the next call
        // finds the folder and runs the migration again.
        try {
            FileUtils.deleteDirectory(folder);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

}
