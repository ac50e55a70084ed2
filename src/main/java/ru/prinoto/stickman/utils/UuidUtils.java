/*
 * Supplies a lasting identifier, looked up first in private shared preferences, then in uuid.txt
 * under the shared directory, and otherwise generated as a random UUID. A value not already in
 * preferences is written to both preferences and the text file, so the file can restore it
 * whenever preferences are empty.
 */
package ru.prinoto.stickman.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.lansatro.commons.utils.StaticContextHolder;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.util.UUID;

import ru.prinoto.stickman.StickmanApp;

public class UuidUtils {

    private static final File SD_TEXT_FILE = new File(StickmanApp.DIR_TO_SHARE,  "uuid.txt");

    private static final String PREF = "sourcenext.rtcount";
    private static final String PREF_UUID = "sourcenext.rtcount.UUID";
    private static final String TAG = PREF;

    public static String getUUID() {
        Context ctx = StaticContextHolder.mCtx;
        // Without a context in the holder the literal "<error>" is returned and nothing is stored.
        if (ctx == null) return "<error>";

        String id = getFromPrefs(ctx);
        if (TextUtils.isEmpty(id)) {

            id = getFromSD();

            if (!TextUtils.isEmpty(id)) {
                Log.d(TAG, "from sdcard: " + id);
            } else {
                id = genNewId();
                Log.d(TAG, "gen new uuid: " + id);
            }

            // An id read from the file is stored as well, which rewrites the file with the same
            // text.
            commit(ctx, id);

        } else {
            Log.d(TAG, "from prefs: " + id);
        }

        // Reading the file appends a newline, which trim() strips: "abc\n" from uuid.txt is
        // returned as "abc", while the untrimmed text is what commit stored.
        return id.trim();
    }

    private static void commit(Context ctx, String id) {
        SharedPreferences.Editor editor =
                ctx.getSharedPreferences(PREF,
                        Context.MODE_PRIVATE)
                        .edit();

        // apply() writes to disk asynchronously, but later reads through the same preferences
        // already see the value.
        editor.putString(PREF_UUID, id).apply();
        Log.d(TAG, "Committed to prefs");

        //commit to sdcard for persistants

        try {
            // The old file is removed and recreated so only the current id remains; any failure,
            // such as no storage access, is printed and the preference copy still stands.
            SD_TEXT_FILE.delete();
            SD_TEXT_FILE.createNewFile();

            PrintWriter w;
            w = new PrintWriter(SD_TEXT_FILE);
            w.print(id);
            w.close();

            Log.d(TAG, "Committed to sdcard");
            return;
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private static String genNewId() {
        return UUID.randomUUID().toString();
    }

    private static String getFromSD() {
        try {
            // A missing file gives an empty string, which makes getUUID generate a new id.
            if (!SD_TEXT_FILE.exists()) {
                return "";
            }

            return UuidUtils.getStringFromFile(SD_TEXT_FILE.getAbsolutePath());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    private static String getFromPrefs(Context ctx) {
        SharedPreferences prefs =
                ctx.getSharedPreferences(PREF,
                        Context.MODE_PRIVATE);
        return prefs.getString(PREF_UUID, "");
    }

    private static String getStringFromFile(String filePath) throws Exception {
        File fl = new File(filePath);
        FileInputStream fin = new FileInputStream(fl);
        String ret = UuidUtils.convertStreamToString(fin);
        //Make sure you close all streams.
        fin.close();
        return ret;
    }

    private static String convertStreamToString(InputStream is)
            throws Exception {
        BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
        StringBuilder sb = new StringBuilder();
        String line = null;
        while ((line = reader.readLine()) != null) {
            // Every line, including the last, gets a trailing newline.
            sb.append(line).append("\n");
        }
        reader.close();
        return sb.toString();
    }

}
