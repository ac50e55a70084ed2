/*
 * Application class that sets up global state at process start and exposes it through static
 * fields and helpers. onCreate first runs initStaticThings, which resolves and creates every
 * private directory and loads settings from shared preferences. It then copies chosen paths into
 * AppStatic and starts a background chain: purchases first, then analytics, remote config, crash
 * reporting and connections on a dedicated thread, then unpacking of external packs. InitMarker
 * records how far that chain has got. The static paths, settings and sInstance are valid only
 * after onCreate has run.
 */
package ru.prinoto.stickman;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.provider.Settings;

import androidx.lifecycle.ProcessLifecycleOwner;

import com.example.subs3.PurchasesImpl;
import com.google.firebase.FirebaseApp;
import com.google.gson.Gson;
import com.google.inject.internal.Preconditions;
import com.lansatro.commons.utils.BuildType;
import com.lansatro.commons.utils.EnvUtils;
import com.lansatro.commons.utils.IOUtils;
import com.lansatro.commons.utils.Perks;
import com.lansatro.commons.utils.PrefUtils;
import com.lansatro.commons.utils.ScrProps;
import com.lansatro.commons.utils.StaticContextHolder;

import hu.akarnokd.rxjava2.debug.RxJavaAssemblyTracking;

import io.reactivex.Completable;
import io.reactivex.Scheduler;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.Executors;

import ru.prinoto.stickman.editor2.AppStatic;
import ru.prinoto.stickman.editor2.connections.EditorSettings;
import ru.prinoto.stickman.units.manifest.Manifest;
import ru.prinoto.stickman.units.scene.SceneConfig;
import ru.prinoto.stickman.utils.Crash;
import ru.prinoto.stickman.utils.UnhandledRxExceptionHandler;
import ru.prinoto.stickman.utils.UpdatesData;
import ru.prinoto.stickman.utils.analytics2.Analytics2;
import ru.prinoto.stickman.utils.prefs.SharedPreferenceBooleanLiveData;

/**
 * Realizes Singleton pattern more like a global variable holder
 */
public class StickmanApp extends BaseApplication {

    private static final String TAG = "StickmanApp";

    public static Gson sGson = new Gson();

    public final static String ACTION_ASSETS = "stickman.assets";

    public static final String EXT_ITEM = ".ati";
    public static final String EXT_BG = ".zip";
    public static final String EXT_BG_SHARE = ".atb";
    public static final String EXT_SAVED = ".ats";
    public static final String EXT_GIF = ".gif";
    public static final String EXT_MP4 = ".mp4";
    public static final String EXT_BACKUP = ".backup";
    public static final String EXT_ZIP = ".zip";
    public static final String EXT_PACK = ".atp";
    public static final String EXT_OBB = ".obb";

    public static final String BASE64_PUBLIC_KEY ="MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAsSJL7GjB1yHULDGfuwBVGbzcbdg9IhkDdOcz6jFHeY6l8bljJ4mGPOAxYnqjgsumuTiKzqJDACmd8GSwkRJEJecqsfKo4NGXUeD05GDP2UKzXOfZVy2wX7wZirPCqdapYAnESQe7q3REPdQiBZdIQq5DoPMoyYpNPJETJskl+MNxUJQublJLm9r5yZKxMOijGFXeXoYrf7z3boGPFFNW//wdToBzZCOq9LTYcNZeZ9Kjpb8lyfwwkK7AKHhl0b6aZaGBXvRa+Fg7sTgl5bFyJ+fOTDr4DwsMY1EVsdKWBY4OwtnY3o0wzNAeTzq/LjDmUadEqELNnmw8m8Bz9efTMQIDAQAB";
    /**
     * Full path pointing to custom items, can be looked up
     */
    public static String CUSTOM_ITEMS_DIR;
    public static String PACKS_DIR;
    public static String CUSTOM_ITEMS_DIR_RO;
    public static String CUSTOM_BG_DIR;
    public static String CUSTOM_BG_DIR_RO;
    public static String PACKS_SRC_DIR;

    /**
     * directory where user saves animation files
     */
    public static String SAVED_DIR;

    public static String INTERNAL_UTIL_1;
    public static String INTERNAL_UTIL_2;
    public static String INTERNAL_AUDIO_DIR;

    public static String DIR_TO_SHARE;

    public static String NETWORK_OPS_DIR;

    public static String BACKUP_SAVED_DIR_SCOPED;

    public static String AUTOSAVED;

    public static String MARKERS;

    public static String MUSIC;

    public static String TEMPLATES_DIR;

    public static String TUTORIAL_DIR;

    public static String CLIPS;
    /**
     * for backups
     */
    public static String INTERNAL_UTIL_BACKUP;

    public static String INTERNAL_TEMP_GENERATE;

    public static String INTERNAL_MOVIES;

    public static String INTERNAL_OBB_UTIL;

    public static final String UNKNOWN_ANDROID_ID = "<unknown>";

    public static String sAndroidId;

    /**
     * Settings shared across the app through getSettings. updateSettings overwrites the
     * preference-backed fields, so the initial values here hold only until that first call.
     */
    public static class AppSettings extends EditorSettings {

        public static int DEFAULT_SKELETON_COLOR = Color.parseColor("#ff7100");

        public final int DEFAULT_MAX_FRAMES = 80;

        public int mSkeletonColor = DEFAULT_SKELETON_COLOR;

        public boolean mShowBg = true;

        public boolean mShowGrid = false;

        public boolean mVibrate = true;

        public boolean mBb = false;

        public Boolean mDev = false;

        public boolean mNotifications = true;

        public boolean mKidsMode = false;

        public String mOnion;

        public boolean mExperimentalFeatures;

        public boolean mShowChunks = false;

        public boolean mHighQualityVideo = false;

        public boolean mShowTips = true;

        public interface PREFS {
            String CHUNKS = "show_chunks";
        }

        public boolean useSpeech() {
            return Perks.has("speech");
        }

        public boolean noAds() {
            return Perks.has("noads_2023");
        }

        /**
         * Config for regular scene
         */
        public SceneConfig mDefaultConfig;

        AppSettings() {
            mDefaultConfig = new SceneConfig();
            // isUnlimitedFrames always returns true, so the default scene config always gets
            // Integer.MAX_VALUE frames and the limit of 80 is never applied here.
            mDefaultConfig.mMaxFramesNumber = isUnlimitedFrames() ? Integer.MAX_VALUE : DEFAULT_MAX_FRAMES;
        }

        @Override
        public Intent getSettingsIntent() {
            return new Intent(sInstance, ru.prinoto.stickman.features.settings.Settings.class);
        }

        private boolean isUnlimitedFrames() {
            return true;
        }
    }

    public InitMarker mInitialized = new InitMarker();

    /**
     * Filled in by the background chain in onCreate: essentials once purchases and service setup
     * have finished, items once external packs are unpacked. isReady needs both.
     */
    public static class InitMarker {
        boolean essentials;

        boolean items;

        private InitMarker() {}

        public boolean isReady() {
            return items && essentials;
        }
    }

    public PurchasesImpl getPurchases() {
        // Throws instead of returning null while mPurchases is still unset.
        Preconditions.checkNotNull(mPurchases);
        return mPurchases;
    }

    public static StickmanApp get(Activity a) {
        return (StickmanApp) a.getApplication();
    }

    PurchasesImpl mPurchases;

    @Override
    public void onCreate() {
        super.onCreate();

        // Must run first, because it sets sInstance, the directory paths and sSettings, which the
        // later steps and the AppStatic copies read.
        initStaticThings();

        Manifest.getInstance();

        PrefUtils.recordFirstInstalledVersion();

        PrefUtils.recordFirstInstalledTimestamp();

        new KoinModules().start(this);

        sAndroidId = Settings.Secure.getString(getContentResolver(),
                Settings.Secure.ANDROID_ID);

        // ANDROID_ID can be null, so a fixed placeholder keeps sAndroidId non-null for later
        // readers.
        if (sAndroidId == null)
            sAndroidId = UNKNOWN_ANDROID_ID;

        // These copy paths resolved by initDirs, so they must stay after initStaticThings.
        AppStatic.INTERNAL_UTIL_DIR = INTERNAL_UTIL_1;
        AppStatic.DIR_TO_SHARE = DIR_TO_SHARE;
        AppStatic.TEMPLATES_DIR = TEMPLATES_DIR;
        AppStatic.CUSTOM_ITEMS_DIR = CUSTOM_ITEMS_DIR;
        AppStatic.CUSTOM_ITEMS_DIR_RO = CUSTOM_ITEMS_DIR_RO;

        UpdatesData.recordUpdate();

        // Notification channels exist only from Android 8.0 on, so older versions skip creating
        // them.
        if (EnvUtils.isVersionOreo()) {
            createNotificationChannels();
        }

        RxJavaAssemblyTracking.enable();

        // One named thread runs the essentials block and every later step in sequence, off the
        // main thread.
        Scheduler essentialsScheduler = Schedulers.from(
                Executors.newSingleThreadExecutor(runnable -> new Thread(runnable, "essentials_thread")));

        Completable essentials = Completable.fromAction(() -> {
            FirebaseApp.initializeApp(StickmanApp.this);
            Analytics2.init(StickmanApp.this);
            RemoteConfig.fetchAll();

            Crash.initCrashReporting(StickmanApp.this);
            InitStickmanHelper.setupConnections(StickmanApp.this);
        });

        // Each step starts only after the previous one completes, and the flags are set in that
        // order, so items is never true before essentials. subscribe has no error callback, so if
        // a step fails the later steps and flags are skipped and the error goes to the global Rx
        // error handler.
        InitStickmanHelper.tryFetchPurchases(StickmanApp.this)
                .observeOn(essentialsScheduler)
                .andThen(essentials)
                .andThen(Completable.fromAction(() -> mInitialized.essentials = true))
                // deferred: the manifest queues its tasks at once, and unpacking must not run before
                // the purchases that it checks exist
                .andThen(Completable.defer(() -> ExternalPack.unpackAllAsync().ignoreElement()))
                .subscribe(() -> mInitialized.items = true);
    }

    public void updateSettings() {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);

        sSettings.mShowBg = pref.getBoolean("showbgPref", true);
        sSettings.mShowGrid = pref.getBoolean("showGridPref", false);
        // The color is stored as a decimal string, so the default is DEFAULT_SKELETON_COLOR turned
        // into a string. A non-numeric stored value makes parseInt throw.
        sSettings.mSkeletonColor = Integer.parseInt(pref.getString("skeletonPref", AppSettings.DEFAULT_SKELETON_COLOR + ""));
        sSettings.mVibrate = pref.getBoolean("vibroPref", true);
        sSettings.mDarkDrawBg = pref.getBoolean("drawBgDark", false);
        sSettings.mBb = pref.getBoolean("bbPref", false);
        sSettings.mDev = pref.getBoolean("dev", false);
        // The preference stores the opposite flag, so it is negated: noNotif true means
        // notifications are off.
        sSettings.mNotifications = !pref.getBoolean("noNotif", false);
        sSettings.mKidsMode = pref.getBoolean("kidsMode", false);
        sSettings.mFullScreen = pref.getBoolean("fullScreen", true);
        sSettings.mExperimentalFeatures = pref.getBoolean("experimental", true);
        sSettings.mHighQualityVideo = pref.getBoolean("high_video_quality", false);
        sSettings.mShowTips = pref.getBoolean("show_tips", true);

        // Unlike the one-time reads above, mShowChunks follows later changes to the preference
        // through this LiveData observer, which is tied to the process lifecycle.
        new SharedPreferenceBooleanLiveData(pref, AppSettings.PREFS.CHUNKS, false)
                .observe(ProcessLifecycleOwner.get(), next -> getSettings().mShowChunks = next);
    }

    public boolean shouldAskCrashReporting() {
        // These build types never ask.
        if (BuildType.isAmazon() || BuildType.isHuaweiFree()) {
            return false;
        }
        // Asks only until a choice is stored. setCrashReporting writes this key, and after that
        // this returns false.
        return !PreferenceManager.getDefaultSharedPreferences(this).contains("crashReporting");
    }

    public void setCrashReporting(boolean allow) {
        PreferenceManager.getDefaultSharedPreferences(this)
                .edit().putBoolean("crashReporting", allow).apply();
    }

    public void setAnalytics(boolean allow) {
        PreferenceManager.getDefaultSharedPreferences(this)
                .edit().putBoolean("analyticsReporting", allow).apply();
    }

    private void initStaticThings() {
        // Set before anything else, because later static helpers reach the application context
        // through these fields.
        sInstance = this;
        StaticContextHolder.mCtx = sInstance;

        BuildType.init("full");

        ScrProps.initialize(this);

        initDirs();

        // sSettings must exist before updateSettings, which writes its fields.
        sSettings = new AppSettings();
        updateSettings();

        sVibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);

        // Sends Rx errors that no subscriber handles to UnhandledRxExceptionHandler instead of the
        // default handler.
        RxJavaPlugins.setErrorHandler(UnhandledRxExceptionHandler::accept);
    }

    public static AppSettings getSettings() {
        return sSettings;
    }

    public static String getSaveArchiveName(String name) {
        // Strips the extension first so it is never doubled: both foo and foo.ats give
        // SAVED_DIR/foo.ats.
        name = name.replace(EXT_SAVED, "");
        return SAVED_DIR + "/" + name + EXT_SAVED;
    }

    public static String getVideoForName(String name) {
        return DIR_TO_SHARE + "/" + name + EXT_MP4;
    }

    public static String getGifForName(String name) {
        return DIR_TO_SHARE + "/" + name + EXT_GIF;
    }

    private void initDirs() {
        // getDir with mode 0 returns an app-private directory, creating it if needed, and only its
        // absolute path is kept.
        CUSTOM_ITEMS_DIR = getDir("customs", 0).getAbsolutePath();
        CUSTOM_ITEMS_DIR_RO = getDir("customs_ro", 0).getAbsolutePath();
        SAVED_DIR = getDir("saved", 0).getAbsolutePath();
        NETWORK_OPS_DIR = getDir("net_ops", 0).getAbsolutePath();
        INTERNAL_AUDIO_DIR = getDir("audio", 0).getAbsolutePath();
        PACKS_DIR = getDir("packs", 0).getAbsolutePath();
        PACKS_SRC_DIR = getDir("packs_src", 0).getAbsolutePath();
        MARKERS = getDir("markers", 0).getAbsolutePath();
        MUSIC = getDir("music", 0).getAbsolutePath();
        CUSTOM_BG_DIR = getDir("bgs", 0).getAbsolutePath();
        CUSTOM_BG_DIR_RO = getDir("bgs_ro", 0).getAbsolutePath();
        TEMPLATES_DIR = getDir("templates", 0).getAbsolutePath();
        INTERNAL_UTIL_1 = getDir("util1", 0).getAbsolutePath();
        INTERNAL_UTIL_2 = getDir("util2", 0).getAbsolutePath();
        INTERNAL_UTIL_BACKUP = getDir("util_backup", 0).getAbsolutePath();
        INTERNAL_OBB_UTIL = getDir("obb_util", 0).getAbsolutePath();
        INTERNAL_TEMP_GENERATE = getDir("temp_generate", 0).getAbsolutePath();
        INTERNAL_MOVIES = getDir("movies", 0).getAbsolutePath();
        TUTORIAL_DIR = getDir("tutorials", 0).getAbsolutePath();
        CLIPS = getDir("clips", 0).getAbsolutePath();
        AUTOSAVED = getDir("autosaved", 0).getAbsolutePath();
        // The share directory and the backup folder under it are plain paths, not from getDir, so
        // they depend on the loop below to be created.
        DIR_TO_SHARE = getFilesDir().getAbsolutePath();
        BACKUP_SAVED_DIR_SCOPED = new File(DIR_TO_SHARE, "backups_scoped").getAbsolutePath();

        String[] dirs = {
                SAVED_DIR,
                BACKUP_SAVED_DIR_SCOPED,
                CUSTOM_ITEMS_DIR,
                CUSTOM_ITEMS_DIR_RO,
                INTERNAL_AUDIO_DIR,
                PACKS_DIR,
                PACKS_SRC_DIR,
                MARKERS,
                MUSIC,
                CUSTOM_BG_DIR,
                CUSTOM_BG_DIR_RO,
                TEMPLATES_DIR,
                INTERNAL_UTIL_1,
                INTERNAL_UTIL_2,
                INTERNAL_UTIL_BACKUP,
                INTERNAL_TEMP_GENERATE,
                TUTORIAL_DIR,
                CLIPS,
                AUTOSAVED,
                DIR_TO_SHARE
        };

        // mkdirs also creates missing parent folders, which the backup folder inside the share
        // directory needs.
        for (String dirPath : dirs) {
            File dir = new File(dirPath);
            if (!dir.exists()) {
                dir.mkdirs();
            }
        }
    }

    /**
     * Copies every file under the demos asset folder into SAVED_DIR once, records their names for
     * getDemos, and writes the marker last. If a copy throws, no marker exists and the next call
     * retries.
     */
    public static void copyDemosIfNeeded() throws IOException {
        // marker file tells that the demos were already copied
        File marker = new File(SAVED_DIR, ".demos56");

        if (marker.exists())
            return;

        Set<String> newDemos = new HashSet<>();

        final AssetManager assetManager = sInstance.getAssets();
        String[] demos = assetManager.list("demos");

        for (String s : demos) {
            newDemos.add(s);
            IOUtils.copyFromAssets(assetManager, "demos/" + s, SAVED_DIR + "/" + s);
        }

        // The stored set is what getDemos returns later. Until it has been written, getDemos gives
        // an empty set.
        PreferenceManager
                .getDefaultSharedPreferences(sInstance)
                .edit()
                .putStringSet("demos", newDemos)
                .apply();

        marker.createNewFile();
    }

    public static Set<String> getDemos() {
        return PreferenceManager
                .getDefaultSharedPreferences(sInstance)
                .getStringSet("demos", Collections.emptySet());
    }

    /**
     * Global app settings
     */
    private static AppSettings sSettings;

    private static Vibrator sVibrator;

    public static StickmanApp sInstance;

    public static File getCustomItemsDir() {
        return new File(CUSTOM_ITEMS_DIR);
    }

    public static File getCustomROItemsDir() {
        return new File(CUSTOM_ITEMS_DIR_RO);
    }

    public static void vibrate(long time) {
        // Uses the service fetched in initStaticThings, so it depends on onCreate having run.
        sVibrator.vibrate(time);
    }

    private void createNotificationChannels() {
        // Create the NotificationChannel
        NotificationManager mNotificationManager =
                (NotificationManager) getSystemService(NotificationManager.class);

        // The ongoing channel gets minimum importance, and the ready channel gets high importance
        // so the finished-video notice stands out.
        int importance = NotificationManager.IMPORTANCE_MIN;
        NotificationChannel mChannel = new NotificationChannel("ongoing", "ongoing", importance);
        mChannel.setDescription("Ongoing notification");
        mNotificationManager.createNotificationChannel(mChannel);

        importance = NotificationManager.IMPORTANCE_HIGH;
        mChannel = new NotificationChannel("ready", "ready", importance);
        mChannel.setDescription("Video is ready");
        mNotificationManager.createNotificationChannel(mChannel);
    }

    /**
     * Replaces the process default locale and the base context's resource configuration with the
     * given language code.
     */
    private void setLang(String lang) {
        Locale locale = new Locale(lang);
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getBaseContext().getResources().updateConfiguration(config,
                getBaseContext().getResources().getDisplayMetrics());
    }
}
