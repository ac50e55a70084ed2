/*
 * Describes a saved cartoon by author, name, creation time, audio format, app package and version,
 * content version and speech flag, and converts it to and from JSON with the app-wide Gson
 * instance. loadFromFile reads that JSON from the metadata.txt entry of an archive.
 */
package ru.prinoto.stickman.units;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.lansatro.commons.utils.ZipUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.annotation.Nonnull;

import ru.prinoto.stickman.CartoonStage;
import ru.prinoto.stickman.StickmanApp;

public class SceneMetadata {

    public String mAuthor = "<no author>";
    public String mName = "cartoon_" + System.currentTimeMillis();
    public long mCreatedAt = System.currentTimeMillis();
    public int audioFormat;
    public String mAppName = StickmanApp.sInstance.getPackageName();
    public String mAppVersion;
    public int mContentVersion;
    public boolean speechUsed;

    /**
     * A failed package lookup sets the version to "?" instead of failing construction.
     */
    public SceneMetadata() {
        try {
			PackageInfo pInfo = StickmanApp.sInstance.getPackageManager().getPackageInfo(mAppName, 0);
			mAppVersion = pInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			mAppVersion = "?";
		}

        mContentVersion = 0;
        audioFormat = 1;
    }

    public static SceneMetadata absentMetadata() {
        // Differs from a default instance only in audioFormat, which is 0 instead of 1.
        SceneMetadata noAudioSm = new SceneMetadata();
        noAudioSm.audioFormat = 0;
        return noAudioSm;
    }

    @Override
    public String toString() {
        return StickmanApp.sGson.toJson(this);
    }

    public static SceneMetadata create(String json) {
        return StickmanApp.sGson.fromJson(json, SceneMetadata.class);
    }

    public static SceneMetadata loadFromFile(String fPath) throws IOException {
        ByteArrayOutputStream bo = ZipUtils.fetchFileAsByteArray(fPath, "metadata.txt");
        // A missing or empty entry yields null rather than an exception.
        if (bo == null || bo.size() == 0) {
            return null;
        }
        // Decoded with the platform's default charset.
        String descrJson = new String(bo.toByteArray());
        return StickmanApp.sGson.fromJson(descrJson, SceneMetadata.class);
    }

    public void update(@Nonnull CartoonStage stage) {
        this.speechUsed = stage.audio().mSpeechByDefault;
    }
}
