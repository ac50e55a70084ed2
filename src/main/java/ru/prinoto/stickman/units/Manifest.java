/*
 * Builds and indexes the catalogue of placeable items from several sources: the common pack and
 * native packs read from asset manifests, external packs read from files, custom items listed from
 * two directories, and a user-defined pack whose full names are kept in preferences. A single
 * Manifest holds these in a map from pack name to Pack, and most lookups are synchronized on that
 * one instance. Reloads, config clears and preparation are queued as messages to a background
 * HandlerThread, so they run one at a time in the order posted. Each Pack is a set of top-level
 * entries (loose items and folders) that fold rebuilds from its parsed item list and folder map.
 * Items gain a full name only when prepared (parsed from the manifest, unlocked, rewarded or
 * custom), and items lacking one count as locked.
 */
package ru.prinoto.stickman.units;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.support.annotation.WorkerThread;
import android.text.TextUtils;
import android.util.Log;
import android.util.Xml;
import android.widget.Toast;

import com.google.inject.internal.Preconditions;
import com.lansatro.commons.utils.FileUtils;
import com.lansatro.commons.utils.IOUtils;
import com.lansatro.commons.utils.PrefUtils;
import com.lansatro.commons.utils.ZipUtils;
import com.lansatro.newvp.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import org.xmlpull.v1.XmlPullParser;

import ru.prinoto.stickman.ExternalPack;
import ru.prinoto.stickman.SceneManager;
import ru.prinoto.stickman.StickmanApp;
import ru.prinoto.stickman.editor2.skeleton.CustomUnitIO;
import ru.prinoto.stickman.editor2.skeleton.UnitMeta;
import ru.prinoto.stickman.utils.DbUtils;
import ru.prinoto.stickman.utils.ManifestUtils;

/**
 * Holds the single shared catalogue; getInstance returns the eagerly created instance, whose
 * constructor starts the loader thread.
 */
public class Manifest {

    private static final String TAG = "Stickman.Manif";

    public static final String PACK_USER_DEFINED = "~userpack";
    public static final String PACK_CUSTOM_ITEMS = "@";

    public static final String ACTION_RELOADED = "manifest.reloaded";

    private static Manifest sInstance = new Manifest();
    private Map<String, Pack> mPacks = new HashMap<>();

    private LoadingHandlerThread mHandlerThread;

    /**
     * Translated display name of the custom folder, set from the common pack at the start of each
     * doReload and used as both folder key and item mDir for custom items.
     */
    private static String CUSTOM_DIR_NAME;

    public Config mCurrentConfig;

    /**
     * Message codes handled by the loader thread's handler.
     */
    private static final int POST_RELOAD = 0;
    private static final int POST_CLEAR = 1;
    private static final int POST_PREPARE = 2;

    /**
     * Base of every entry that can appear in a pack listing; entries sort ascending by mWeight, so
     * with the shown weights Navigate (-5) comes first, then RewardAdItem (-4), Dir (0),
     * AuthorAdItem (1), Item (2), ConfigItem (4), SearchItem (5) and EditorAdItem (6).
     */
    public abstract static class IItem implements Comparable<IItem> {

        public boolean isItem() {
            return false;
        }

        int mWeight;

        @Override
        public int compareTo(IItem another) {
            // Plain subtraction is enough because all weights are small constants and cannot
            // overflow.
            return this.mWeight - another.mWeight;
        }
    }

    /**
     * A folder in a pack listing; folders are equal and hash by name alone, so a set keeps one Dir
     * per name.
     */
    public static class Dir extends IItem {

        public boolean isItem() {
            return false;
        }

        public Dir(String dirName) {
            mWeight = 0;
            mDirName = dirName;
        }

        public String mDirName = "";
        public List<Item> mItems = new LinkedList<>();

        @Override
        public int compareTo(IItem another) {
            int res = super.compareTo(another);

            if (res == 0) {
                // The cast relies on weight 0 being used only by Dir among the shown entry types.
                Dir item = (Dir)another;
                // When two folders tie on weight, the folder named CUSTOM_DIR_NAME sorts first;
                // any other pair compares equal and keeps its order.
                res = Boolean.compare(item.mDirName.equals(CUSTOM_DIR_NAME), mDirName.equals(CUSTOM_DIR_NAME));
            }

            return res;
        }

        @Override
        public boolean equals(Object obj) {
            // An exact class check, so a subclass of Dir never equals a Dir.
            if (obj == null || obj.getClass() != Dir.class) {
                return false;
            }
            return mDirName.equals(((Dir)obj).mDirName);
        }

        @Override
        public int hashCode() {
            return mDirName.hashCode();
        }

        /**
         * Linear scan of the folder's items by system name; false for an empty folder.
         */
        public boolean has(String siname) {
            for (Item im: mItems) {
                if (im.mSystemName.equals(siname)) {
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * One placeable item; its constructor is private, so only Manifest creates items (in parse and
     * makeCustomItemByName), starting as OWN with weight 2.
     */
    public static class Item extends IItem {

        public boolean isItem() {
            return true;
        }

        public enum TYPE {
            OWN, COMMON, CUSTOM, EXTERNAL
        }

        public String mPackName;
        public TYPE mType;
        public String mSystemName;
        public String mHumanName;
        /**
         * Null until the item is prepared; getLockedItems treats a null value as locked, and
         * compareTo sorts such items after prepared ones.
         */
        public String mFullName;
        public boolean mIsFaceable = false;
        public boolean mMultiframed = false;
        public boolean mDefaultKinematics = false;
        /**
         * Translated folder name; empty means the item sits at the top level of its pack.
         */
        public String mDir = "";
        public float mScale = 1;
        public int mFaceLength = 100;
        public boolean mHidden = false;
        public boolean mReadOnly = false;
        public String mAuthor;

        private Item() {
            mWeight = 2;
            mType = TYPE.OWN;
        }

        @Override
        public int hashCode() {
            // Equality and hashing use makeFullName, not mFullName, so a locked item still equals
            // its prepared twin and two items with the same pack, type and system name collapse
            // into one in a set.
            return makeFullName().hashCode();
        }

        @Override
        public boolean equals(Object obj) {
            if (!(obj instanceof Item)) {
                return false;
            } else {
                return makeFullName().equals(((Item)obj).makeFullName());
            }
        }

        @Override
        public int compareTo(IItem another) {
            int res = super.compareTo(another);

            if (res == 0) {
                Item item = (Item)another;

                // Among equal weights, prepared items (non-null full name) sort before locked
                // ones; two prepared or two locked items compare equal.
                if (this.mFullName == null && item.mFullName != null) {
                    res = 1;
                } else if (item.mFullName == null && this.mFullName != null) {
                    res = -1;
                }
            }

            return res;
        }

        public String getFullName() {
            return mFullName;
        }

        /**
         * Preparing an item means caching its computed full name; this is what moves it out of the
         * locked list.
         */
        void setFullName() {
            mFullName = makeFullName();
        }

        /**
         * Builds the key used for lookups: an OWN item "tree" in pack "forest" gives
         * "forest:tree", a CUSTOM item "bob" gives "@:bob", and a COMMON item gives just "tree".
         */
        public String makeFullName() {
            String result = "";

            switch (mType) {
                case OWN:
                case EXTERNAL:
                    result = mPackName + ":" + mSystemName;
                    break;
                case CUSTOM:
                    result = PACK_CUSTOM_ITEMS+ ":" + mSystemName;
                    break;
                case COMMON:
                    result = mSystemName;
                    break;
                default:
                    result = "<error>";
                    break;
            }
            return result;
        }

        public boolean isInSet() {
            return !TextUtils.isEmpty(mDir);
        }

        /**
         * Resolves where the item's data lives; OWN and COMMON yield relative paths with the frame
         * number stripped, while EXTERNAL and CUSTOM yield .ati file paths.
         */
        public String getFullPath() {
            String path = "";

            switch (mType) {
                case EXTERNAL:
                    path = ExternalPack.getPath(mPackName, ExternalPack.ASSET.ITEMS) + "/" + mSystemName + ".ati";
                    break;
                case OWN:
                    path = "scenes/" + mPackName + "/" + SceneHelper.removeNumber(mSystemName);
                    break;
                case CUSTOM:

                    // A custom item is looked up first in the writable directory and only falls
                    // back to the read-only directory when no writable copy exists.
                    File cnr = new File(StickmanApp.getCustomItemsDir() + "/" + mSystemName + ".ati");
                    if (cnr.exists()) {
                        path = cnr.getAbsolutePath();
                    } else {
                        path = StickmanApp.getCustomROItemsDir() + "/" + mSystemName + ".ati";
                    }
                    break;
                case COMMON:
                    path = "items/" + SceneHelper.removeNumber(mSystemName);
                    break;
                default:
                    path = null;
                    break;
            }
            return path;
        }

        /**
         * Marks a custom item read-only when its file exists only in the read-only directory; with
         * files in both directories, or only in the writable one, it stays editable.
         */
        void updateReadOnlyStatus() {

            if (mType != TYPE.CUSTOM) {
                return;
            }

            File cnr = new File(StickmanApp.getCustomItemsDir() + "/" + mSystemName + ".ati");
            File cr = new File(StickmanApp.getCustomROItemsDir() + "/" + mSystemName + ".ati");

            mReadOnly = !cnr.exists() && cr.exists();
        }
    }

    /**
     * Non-item listing entries below carry only a weight that fixes their position when a listing
     * is sorted.
     */
    public static class ConfigItem extends IItem {

        public ConfigItem() {
            mWeight = 4;
        }

        @Override
        public boolean isItem() {
            return false;
        }
    }

    public static class EditorAdItem extends IItem {

        public EditorAdItem() {
            mWeight = 6;
        }

        @Override
        public boolean isItem() {
            return false;
        }
    }

    public static class AuthorAdItem extends IItem {

        public AuthorAdItem() {
            mWeight = 1;
        }

        @Override
        public boolean isItem() {
            return false;
        }
    }


    public static class RewardAdItem extends IItem {

        public RewardAdItem() {
            mWeight = -4;
        }

        @Override
        public boolean isItem() {
            return false;
        }

        @Override
        public boolean equals(Object obj) {
            // Every RewardAdItem is equal to every other and hashes to one constant, so a set
            // holds at most one of them.
            return obj.getClass() == RewardAdItem.class;
        }

        @Override
        public int hashCode() {
            return -4;
        }


    }

    public static class Navigate extends IItem {

        /**
         * Like RewardAdItem, all Navigate entries are equal with a constant hash, so a listing set
         * keeps just one.
         */
        public boolean mBackToPacks; // otherwise, back to prev folder

        public Navigate(boolean backToPacks) {
            mWeight = -5;
            mBackToPacks = backToPacks;
        }

        @Override
        public boolean isItem() {
            return false;
        }

        @Override
        public boolean equals(Object obj) {
            return obj instanceof Navigate;
        }

        @Override
        public int hashCode() {
            return mWeight;
        }
    }

    public static class SearchItem extends IItem {

        public SearchItem() {
            mWeight = 5;
        }

        @Override
        public boolean isItem() {
            return false;
        }
    }

    /**
     * A pack is both the parsed data (mItems, mFolders) and, as a HashSet, the top-level view
     * built from it by fold.
     */
    public static class Pack extends HashSet<IItem> {
        public Map<String, Dir> mFolders = new HashMap<>(); // from XML
        public List<Item> mItems = new LinkedList<>(); // from XML

        /**
         * Both flags come from attributes of the manifest tag in parse.
         */
        public float mDefScale = 1f;
        public boolean mUseCommonBg = true;

        private SuperManifestTranslator mTranslator;
        public String mName;

        public boolean mExternal;

        Pack(String name, boolean external) {
            mName = name;

            mExternal = external;
            mTranslator = new SuperManifestTranslator(mName, mExternal);
        }

        /**
         * The custom pack name goes through the full translate fallback chain, the user pack uses
         * a fixed label, and other packs use only their own translator's "pack_name", falling back
         * to the raw pack name.
         */
        public String getTranslatedName() {
            if (PACK_CUSTOM_ITEMS.equals(mName)) {
                return translate("custom");
            } else if (PACK_USER_DEFINED.equals(mName)) {
                return "User pack";
            } else {
                String res = mTranslator.translate("pack_name");
                return res == null ? mName : res;
            }
        }

        /**
         * Uses super.clear so only the top-level view is emptied, not mItems or mFolders as this
         * class's clear would do; items with a folder name not in mFolders are left out of the
         * view, and Dir lists are appended to without being reset.
         */
        synchronized void fold() {
            super.clear();
            for (Item im : mItems) {
                if (im.isInSet()) {
                    Dir folder = mFolders.get(im.mDir);
                    if (folder != null) { // Встречаются плоские паки с флагом 'set'
                        folder.mItems.add(im);
                    }
                } else {
                    this.add(im);
                }
            }
            this.addAll(mFolders.values());
        }

        /*
            translate a. from current pack b. from common pack c. from string value
         */
        public String translate(String key) {
            String last = mTranslator.translate(key);
            if (last != null) {
                return last;
            }

            if (!mName.equals("common")) {
                // Requires the common pack to be in the map already, which doReload arranges by
                // putting it first.
                Pack common = Manifest.getInstance().getPack("common");
                last = common.translate(key);
            }

            return last != null ? last : key;
        }


        /**
         * Matches on the computed full name, so locked items are found too; packs whose items live
         * only in the set and not in mItems never match here.
         */
        public synchronized Item findByFullName(String fullname) {
            for (Item im: mItems) {
                if (fullname.equals(im.makeFullName())) {
                    return im;
                }
            }
            return null;
        }

        /**
         * Empties the view and the parsed data together, used before a pack is refilled from
         * scratch.
         */
        @Override
        public synchronized void clear() {
            super.clear();
            mFolders.clear();
            mItems.clear();
        }

        /**
         * Returns the items that no preparation step has given a full name.
         */
        public synchronized List<Item> getLockedItems() {
            List<Item> locked = new LinkedList<>();
            for (Item im: mItems) {
                if (im.mFullName == null) {
                    locked.add(im);
                }
            }

            return locked;
        }
    }

    /**
     * The set of pack names currently selected; an inner class because it filters names through
     * the enclosing Manifest's getPack.
     */
    public class Config extends HashSet<String> {
        public boolean mShowVkAd = false;
        public boolean mUserDefinedPack = false;

        public Config() {
            clear(true);
        }

        /**
         * Keeps the custom and common packs and adds only names that exist in the map.
         */
        public void setConfig(String... packs) {
            clear(true);
            for (String name : packs) {
                if (getPack(name) != null) {
                    add(name);
                }
            }
        }

        /**
         * Unlike the varargs form, this calls HashSet.clear, so the two default packs are not kept
         * unless the collection names them.
         */
        public void setConfig(Collection<String> packs) {
            clear();
            for (String name : packs) {
                if (getPack(name) != null) {
                    add(name);
                }
            }
        }

        public void clear(boolean defaultPacks) {
            super.clear();

            if (defaultPacks) {
                add(PACK_CUSTOM_ITEMS);
                add("common");
            }
        }

        @Override
        public boolean isEmpty() {
            // Only the two defaults counts as empty: {"@", "common"} is empty, {"@", "common",
            // "forest"} is not; the && pair binds before ||.
            return size() == 2 && contains(PACK_CUSTOM_ITEMS) && contains("common") || super.isEmpty();
        }

        /**
         * Selecting the user pack drops the defaults, leaving the user pack as the only member.
         */
        public void setUserDefinedPack() {
            clear(false);
            add(PACK_USER_DEFINED);
        }

        public boolean isUserDefinedPack() {
            return contains(PACK_USER_DEFINED);
        }
    }

    public static synchronized Manifest getInstance() {
        return sInstance;
    }


    private Manifest() {
        mCurrentConfig = new Config();
        mHandlerThread = new LoadingHandlerThread("manifestLoader");
        // Starting here guarantees the handler exists before any post method can send to it.
        mHandlerThread.start();
        mUnlocked = false;
    }

    boolean mUnlocked;

    native boolean prepareItems(String scenePath, Object[] units, int mask);

    /**
     * Skips packs without a stored verify string; otherwise prepares every parsed item of the pack
     * by caching its full name.
     */
    private void preparePack(String packName) {
        if (TextUtils.isEmpty(DbUtils.getVerifyString(StickmanApp.sInstance, packName))) {
            return;
        }
        Pack pack = getPack(packName);
        pack.mItems.toArray();
        for (Item im: pack.mItems) {
            im.setFullName();
        }
    }

    /**
     * Queues prepareAll on the loader thread.
     */
    public void postPrepare() {
        mHandlerThread.mHandler.obtainMessage(POST_PREPARE).sendToTarget();
    }

    /**
     * Prepares every pack reported unlocked, then prepares each reward item individually so it is
     * usable even if its pack stays locked.
     */
    private synchronized void prepareAll() {

        for (Pack pack: mPacks.values()) {

            if (DbUtils.isUnlocked(StickmanApp.sInstance, pack.mName)) {
                preparePack(pack.mName);
            }
        }

        for (String fullname: ManifestUtils.getRewardItems()) {
            Manifest.Item item = findItemByFullName(fullname);
            if (item != null) {
                item.setFullName();
            }
        }
    }

    /**
     * Resolves the stored full names, silently dropping any that no longer match a loaded item.
     */
    public Set<Item> getUserDefinedPack() {
        Set<Item> packItems = new HashSet<>();
        for (String fullname: PrefUtils.getStringSet("user_defined_pack")) {
            Item item = findItemByFullName(fullname);
            if (item != null) {
                packItems.add(item);
            }
        }
        return packItems;
    }

    /**
     * Read-modify-write of the stored set; adding a name already present leaves it unchanged.
     */
    public void addItemToUDF(String fullname) {
        Set<String> set = PrefUtils.getStringSet("user_defined_pack");
        set.add(fullname);
        PrefUtils.writeStringSet("user_defined_pack", set);
    }

    public void removeItemFromUDF(String fullname) {
        Set<String> set = PrefUtils.getStringSet("user_defined_pack");
        set.remove(fullname);
        PrefUtils.writeStringSet("user_defined_pack", set);
    }

    public boolean isItemInUDF(String fullname) {
        return PrefUtils.getStringSet("user_defined_pack").contains(fullname);
    }

    /**
     * A name not in the map yields a null element at its position.
     */
    public Pack[] getPacks(Collection<String> subset)  {
        List<Pack> result = new ArrayList<>(subset.size());
        for (String packName: subset) {
            result.add(getPack(packName));
        }
        return result.toArray(new Pack[0]);
    }

    /**
     * Clears and refills the caller's list; the query is lowercased, trimmed and quoted, so "tr"
     * matches "tree" or "Tree" but not "street", and a blank query returns an empty list.
     */
    public synchronized List<Item> search(String searchString, List<Item> result) {
        result.clear();
        String pr = searchString.toLowerCase().trim();

        if (TextUtils.isEmpty(pr)) {
            return result;
        }

        Pattern pattern = Pattern.compile(Pattern.quote(pr) + ".*");

        // Covers the parsed items of every pack, custom ones included; hidden items are skipped
        // and an item is added once even if both names match.
        for (Map.Entry<String, Pack> entry: mPacks.entrySet()) {
            for (Item im : entry.getValue().mItems) {

                if (im.mHidden) {
                    continue;
                }

                if (pattern.matcher(im.mSystemName.toLowerCase()).matches()) {
                    result.add(im);
                } else if (!TextUtils.isEmpty(im.mHumanName) && pattern.matcher(im.mHumanName.toLowerCase()).matches()) {
                    result.add(im);
                }
            }
        }
        return result;
    }

    public Set<String> getPacksNames() {
        return mPacks.keySet();
    }

    public synchronized Pack getPack(String name) {
        return mPacks.get(name);
    }

    @WorkerThread
    public synchronized void doReload()  {

        mPacks.clear();

        // собираем паки
        Pack common = obtainNativePack("common");
        mPacks.put("common", common);

        // Must follow loading the common pack, since custom items and custom-folder sorting depend
        // on this name.
        CUSTOM_DIR_NAME = common.translate("custom");

        // External packs and native packs that fail to load are skipped.
        for (String external: ExternalPack.getPacks()) {
            Pack pack = obtainExternalPack(external);
            if (pack != null) {
                mPacks.put(external, pack);
            }
        }

        for (String packName: SceneManager.getNativePacks()) {
            Pack pack = obtainNativePack(packName);
            if (pack != null) {
                mPacks.put(packName, pack);
            }
        }

        // The custom pack must be in the map before updateCustomPack, which fetches it by name.
        mPacks.put(PACK_CUSTOM_ITEMS, obtainCustomPack());
        updateCustomPack();

        // Filled after the custom pack so stored full names of custom items can resolve.
        mPacks.put(PACK_USER_DEFINED, obtainUserDefinedPack());
        updateUserDefinedPack();

        // Hiding listed items runs after all packs exist so names from any pack resolve; unknown
        // names are ignored.
        for (String hidden: ExternalPack.sHiddenItems) {
            Item item = findItemByFullName(hidden);

            if (item != null) {
                item.mHidden = true;
            }
        }

        // подготовка всех паков
        prepareAll();
    }

    public void postLoad() {
        mHandlerThread.mHandler.obtainMessage(POST_RELOAD).sendToTarget();
    }

    public void postClear() {
        mHandlerThread.mHandler.obtainMessage(POST_CLEAR).sendToTarget();
    }

    /**
     * Counts top-level entries of each pack's set, not items inside folders: a pack with three
     * loose items and two folders adds five; the custom pack is left out.
     */
    public synchronized int getItemsNumber() {
        int result = 0;
        for (String packName: mPacks.keySet()) {
            if (!PACK_CUSTOM_ITEMS.equals(packName)) {
                result = result + mPacks.get(packName).size();
            }
        }
        return result;
    }

    /**
     * Owns the loader thread; its handler runs doReload, config clears and prepareAll one message
     * at a time.
     */
    private class LoadingHandlerThread extends HandlerThread {

        private Handler mHandler;

        LoadingHandlerThread(String name) {
            super(name);
        }

        @Override
        public void start() {
            super.start();
            // getLooper waits until the freshly started thread has its looper, so the handler is
            // bound to the loader thread.
            mHandler = new Handler(getLooper()) {
                @Override
                public void handleMessage(Message msg) {

                    switch (msg.what) {

                        case POST_RELOAD:
                            doReload();
                            break;

                        case POST_CLEAR:
                            mCurrentConfig.clear(true);
                            break;

                        case POST_PREPARE:
                            prepareAll();
                            break;
                    }
                }
            };
        }
    }

    /**
     * Both helpers create empty packs flagged external; their content is filled by the update
     * methods.
     */
    private Pack obtainUserDefinedPack() {
        Pack p = new Pack(PACK_USER_DEFINED, true);
        p.mName = PACK_USER_DEFINED;
        return p;
    }

    private Pack obtainCustomPack() {
        Pack p = new Pack(PACK_CUSTOM_ITEMS, true);
        p.mName = PACK_CUSTOM_ITEMS;
        return p;
    }

    /**
     * Rebuilds the user pack's set from stored full names, leaving out unknown and read-only
     * items; items go only into the set, not mItems.
     */
    public Pack updateUserDefinedPack() {
        Pack p = getPack(PACK_USER_DEFINED);
        p.clear();

        for (String fullname: PrefUtils.getStringSet("user_defined_pack")) {
            Item item = findItemByFullName(fullname);
            if (item != null && !item.mReadOnly) {
                p.add(item);
            }
        }

        return p;
    }

    /**
     * Rebuilds the custom pack from .ati files in the writable and read-only directories, skipping
     * names starting with "~"; a missing or unreadable directory lists as empty.
     */
    public synchronized Pack updateCustomPack() {
        Pack p = getPack(PACK_CUSTOM_ITEMS);
        p.clear();

        File customDir = StickmanApp.getCustomItemsDir();
        String[] customs = customDir.list((dir, filename) -> filename.endsWith(".ati") && !filename.startsWith("~"));
        if (customs == null) {
            customs = new String[] {};
        }

        customDir = StickmanApp.getCustomROItemsDir();
        String[] rocustoms = customDir.list((dir, filename) -> filename.endsWith(".ati") && !filename.startsWith("~"));
        if (rocustoms == null) {
            rocustoms = new String[] {};
        }

        String[] compound = new String[customs.length + rocustoms.length];
        System.arraycopy(customs, 0, compound, 0, customs.length);
        System.arraycopy(rocustoms, 0, compound, customs.length, rocustoms.length);
        customs = compound;

        // With no files at all the pack stays empty with no folder; otherwise one folder named
        // CUSTOM_DIR_NAME holds every custom item.
        if (customs.length != 0) {
            p.mFolders.put(CUSTOM_DIR_NAME, new Dir(CUSTOM_DIR_NAME));
        } else {
            return p;
        }

        // заполняем список
        for (String imName: customs) {


            // Takes the text before the first dot, so "robot.v2.ati" becomes "robot"; a name
            // present in both directories yields two equal items, both kept in mItems.
            String systemName = imName.split("\\.")[0];
            Item im = makeCustomItemByName(systemName);
            p.mItems.add(im);
            p.add(im);
        }

        // fold rebuilds the set, so its top level ends up holding only the custom folder.
        p.fold();

        return p;
    }

    /**
     * If the current scene uses the item, a copy goes to the read-only directory first so the
     * scene keeps its data; when that copy fails a toast is shown and nothing is deleted.
     */
    public void deleteCustomItem(Item item) {
        String fullname = item.makeFullName();
        Log.w(TAG, "Deleting " + fullname);
        if (SceneManager.getInstance().getCurrentScene().isItemUsed(fullname)) {
            Log.w(TAG, "Item " + fullname + " is in use");
            try {
                FileUtils.copyFile(item.getFullPath(), StickmanApp.getCustomROItemsDir() + "/" + item.mSystemName + ".ati", true);
            } catch (IOException e) {
                e.printStackTrace();
                Toast.makeText(StickmanApp.sInstance, R.string.error, Toast.LENGTH_SHORT).show();
                return;
            }
        }

        // Deletes the file getFullPath resolves, then relists the directories so a surviving
        // read-only copy reappears as a read-only item.
        File file = new File(item.getFullPath());
        file.delete();
        updateCustomPack();
    }

    /**
     * Custom items are prepared at creation, so they are never locked; type and system name are
     * set before updateReadOnlyStatus and readMeta because both resolve the file path from them.
     */
    public Item makeCustomItemByName(String systemName) {
        Item im = new Item();

        im.mType = Item.TYPE.CUSTOM;
        im.mPackName = PACK_CUSTOM_ITEMS;
        im.mDir = CUSTOM_DIR_NAME; // special value
        im.mSystemName = systemName;
        im.mHumanName = im.mSystemName;

        im.setFullName();
        im.updateReadOnlyStatus();
        readMeta(im);

        return im;
    }

    /**
     * Reads meta.txt from inside the item's .ati archive when present; any exception is caught and
     * the item keeps its current values.
     */
    private void readMeta(Item im) {
        try {
            File ati = new File(im.getFullPath());

            if (ati.exists() && ZipUtils.hasFile(ati.getAbsolutePath(), "meta.txt")) {
                String metaText = (String) ZipUtils.fromZip(ati, "meta.txt", (is) -> {
                    try {
                        return IOUtils.toString(is);
                    } catch (IOException e) {
                        e.printStackTrace();
                    } finally {
                        IOUtils.closeQuietly(is);
                    }
                    return "";
                });

                if (!TextUtils.isEmpty(metaText)) {
                    UnitMeta meta = UnitMeta.fromJson(metaText);

                    // Scales at or below 0.01 and non-positive face lengths are ignored, keeping
                    // the earlier values.
                    if (meta.scale > 0.01f)
                        im.mScale = meta.scale;

                    if (meta.face_len > 0)
                        im.mFaceLength = meta.face_len;

                    im.mAuthor = meta.author;

                    // OR-ed so a multiframed flag already set by the manifest is never cleared by
                    // metadata.
                    im.mMultiframed |= meta.multiframed;

                    // Only custom items take their display name from metadata; pack items keep
                    // their translated name.
                    if (!TextUtils.isEmpty(meta.name) && im.mType == Item.TYPE.CUSTOM) {
                        im.mHumanName = meta.name;
                    }

                    im.mDefaultKinematics = meta.kinematicDefault;

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads a pack manifest from assets; any failure, including bad numbers in attributes, returns
     * null so doReload skips the pack.
     */
    private Pack obtainNativePack(String packName) {
        boolean external = false;
        Pack pack = new Pack(packName, external);

        try {
            InputStream is = StickmanApp.sInstance.getAssets().open("scenes/" + packName + "/manifest.xml");
            parse(is, pack.mItems, pack.mFolders, pack);
            pack.fold();
            return pack;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Parsed items start as OWN, so their type is switched to EXTERNAL before readMeta resolves
     * their file; every item of a pack in the hidden set is hidden.
     */
    private Pack obtainExternalPack(String packName) {
        boolean external = true;
        Pack pack = new Pack(packName, external);
        try {
            File extManifest = new File(ExternalPack.getPath(packName, ExternalPack.ASSET.MANIFEST));
            parse(new FileInputStream(extManifest), pack.mItems, pack.mFolders, pack);

            boolean isHidden = ExternalPack.sHiddenPacks.contains(packName);

            for (Item im: pack.mItems) {
                im.mType = Item.TYPE.EXTERNAL;
                im.mHidden |= isHidden;
                readMeta(im); // scale
            }
            pack.fold();
            return pack;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Pull-parses a manifest, turning each item tag into an Item and recording each translated set
     * name as a folder; the manifest tag's def_scale applies to items that come after it.
     */
    private void parse(InputStream is, List<Item> outItems, Map<String, Dir> outFolders, Pack pack) throws Exception {

        XmlPullParser xpp = Xml.newPullParser();
        xpp.setInput(is, null);
        int eventType = xpp.getEventType();
        float defaultScale = 1f;

        while (eventType != XmlPullParser.END_DOCUMENT) {
            String name = null;
            switch (eventType) {
                case XmlPullParser.START_DOCUMENT:
                    break;
                case XmlPullParser.START_TAG:
                    name = xpp.getName();
                    if ("item".equalsIgnoreCase(name)) {

                        Item im = new Item();

                        // systemName
                        im.mSystemName = xpp.getAttributeValue("", "sname");
                        im.mHumanName = pack.translate(im.mSystemName);

                        im.mPackName = pack.mName;

                        if (TextUtils.isEmpty(im.mHumanName)) {
                            im.mHumanName = im.mSystemName;
                        }

                        // if the item is in a set
                        String set = xpp.getAttributeValue("", "set");
                        if (!TextUtils.isEmpty(set)) {
                            // The translated set name is both the item's mDir and the folder key,
                            // which is what lets fold match them.
                            im.mDir = pack.translate(set);
                        }

                        im.mFullName = xpp.getAttributeValue("", "fullname");


                        im.mIsFaceable = Boolean.parseBoolean(xpp.getAttributeValue("", "faceable"));
                        im.mMultiframed = Boolean.parseBoolean(xpp.getAttributeValue("", "multiframed"));
                        im.mHidden = Boolean.parseBoolean(xpp.getAttributeValue("", "hidden"));
                        String age = xpp.getAttributeValue("", "age");
                        if (!TextUtils.isEmpty(age)) {
                            int ageInt = Integer.parseInt(age);
                            // In kids mode any age of 1 or more hides the item; a non-numeric age
                            // throws and fails the whole pack.
                            if (ageInt >= 1 && StickmanApp.getSettings().mKidsMode) {
                                im.mHidden = true;
                            }
                        }


                        String scale = xpp.getAttributeValue("", "scale");
                        // An item's own scale overrides the manifest default; with neither the
                        // scale is 1.
                        im.mScale = TextUtils.isEmpty(scale) ? defaultScale : Float.parseFloat(scale);

                        // init folder
                        if (outFolders != null) {
                            String setName = pack.translate(xpp.getAttributeValue("", "set"));
                            if (!TextUtils.isEmpty(setName)) {
                                // Each item with a set replaces that folder's Dir with a fresh
                                // one, which is harmless because folders are filled only later by
                                // fold.
                                outFolders.put(setName, new Dir(setName));
                            }
                        }
                        outItems.add(im);
                    } else if ("manifest".equalsIgnoreCase(name)) {
                        String ds = xpp.getAttributeValue("", "def_scale");
                        defaultScale = TextUtils.isEmpty(ds) ? 1f : Float.parseFloat(ds);
                        pack.mDefScale = defaultScale;

                        String useCommonBG = xpp.getAttributeValue("", "use_common_bg");
                        if ("false".equals(useCommonBG)) {
                            pack.mUseCommonBg = false;
                        }
                    }
                    break;
                case XmlPullParser.END_TAG:
                    break;
                case XmlPullParser.TEXT:
                    break;
                default:
                    break;
            }
            eventType = xpp.next();
        }
    }

    /**
     * Removes hidden items in place through the iterator; folders and other non-item entries are
     * kept.
     */
    public static void removeHiddenItems(List<IItem> items) {
        Iterator it = items.iterator();
        while (it.hasNext()) {
            IItem item = (IItem)it.next();
            if (item instanceof Manifest.Item) {
                if (((Manifest.Item)item).mHidden) {
                    it.remove();
                }
            }
        }
    }

    /**
     * Same in-place pass as removeHiddenItems, dropping read-only items instead.
     */
    public static void removeReadOnlyCustomItems(List<IItem> items) {
        Iterator it = items.iterator();
        while (it.hasNext()) {
            IItem item = (IItem)it.next();
            if (item instanceof Manifest.Item) {
                if (((Manifest.Item)item).mReadOnly) {
                    it.remove();
                }
            }
        }
    }

    /**
     * Comparing items asymmetrical, since common and one's own items can be different
     * fullname - complete name of the following type [pack_name:]item_name[number_of_frames]
     */
    public synchronized Item findItemByFullName(String fullname) {

        Preconditions.checkArgument(!TextUtils.isEmpty(Scene.extractSceneName(fullname)));

        // The frame number is stripped before matching, and packs are tried in map iteration
        // order, so the first pack holding a match wins.
        String realname = SceneHelper.removeNumber(fullname);

        for (Pack pack: this.mPacks.values()) {
            Manifest.Item res = pack.findByFullName(realname);

            if (res != null) {
                return res;
            }
        }

        return null;
    }

    /**
     * Returns -1 for an unknown item; otherwise defers to CustomUnitIO, passing true exactly for
     * OWN and COMMON, whose paths getFullPath builds as relative paths.
     */
    public int isUnitFaceable(String fullname) {
        Item item = findItemByFullName(fullname);

        if (item == null) {
            return -1;
        }

        return CustomUnitIO.isFaceable(item.getFullPath(), item.mType == Item.TYPE.OWN || item.mType == Item.TYPE.COMMON);
    }

    /**
     * Falls back to a length of 100 when the item cannot be found.
     */
    public float originalLength(String fullname, int from, int to) {
        Item item = findItemByFullName(fullname);
        if (item == null) {
            return 100;
        }
        return CustomUnitIO.originalLength(item.getFullPath(), from, to, item.mType == Item.TYPE.OWN || item.mType == Item.TYPE.COMMON);
    }

    /**
     * Unknown items report their point as not fixed.
     */
    public boolean originalPointFixed(String fullname, int index) {
        Item item = findItemByFullName(fullname);

        if (item == null) {
            return false;
        }

        return CustomUnitIO.originalPointFixedState(item.getFullPath(), index, item.mType == Item.TYPE.OWN || item.mType == Item.TYPE.COMMON);
    }

    /**
     * A name counts as a custom item when its scene part, as extracted by Scene.extractSceneName,
     * equals the custom pack prefix; null is never editable.
     */
    public boolean isEditableAsCustom(String fullname) {
        return fullname != null && PACK_CUSTOM_ITEMS.equals(Scene.extractSceneName(fullname));
    }

}
