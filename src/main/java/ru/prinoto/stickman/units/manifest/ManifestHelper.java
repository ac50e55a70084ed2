/*
 * Builds Item and Pack objects from manifest XML and item files. obtainNativePack reads a bundled
 * asset manifest and obtainExternalPack a pack's manifest file; parse turns item tags into a flat
 * item list plus a folder map that Pack.fold then organizes. readMeta fills external and custom
 * items from a meta.txt entry inside their item file.
 */
package ru.prinoto.stickman.units.manifest;

import android.text.TextUtils;
import android.util.Log;
import android.util.Xml;

import com.lansatro.commons.utils.ZipUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.annotation.Nonnull;

import org.xmlpull.v1.XmlPullParser;

import ru.prinoto.stickman.ExternalPack;
import ru.prinoto.stickman.StickmanApp;
import ru.prinoto.stickman.editor2.skeleton.model.UnitMeta;
import ru.prinoto.stickman.units.manifest.data.IItemsRepository;
import ru.prinoto.stickman.units.manifest.pack.Pack;

public class ManifestHelper {

    private static final String TAG = "ManifestHelper";

    /**
     * Builds a CUSTOM item whose full name is set right away, making it available, then checks
     * read-only status and reads metadata; readMeta throws if the item file does not exist.
     */
    public static Item createCustomItem(@Nonnull String systemName) {
        Item item = new Item();
        item.mType = Item.TYPE.CUSTOM;
        item.mPackName = Manifest.PACK_CUSTOM_ITEMS;
        item.mDir = Manifest.CUSTOM_DIR_NAME;
        item.mSystemName = systemName;
        item.mHumanName = item.mSystemName;
        item.setFullName();
        item.updateReadOnlyStatus();
        readMeta(item);
        return item;
    }

    /*
    Obtain an item pack.
     */
    static Pack obtainNativePack(String packName) throws Exception {
        Pack pack = new Pack(packName, false);
        // Native manifests live in the app assets, e.g. pack 'common' is read from
        // scenes/common/manifest.xml.
        String path = "scenes/" + pack.mName + "/manifest.xml";
        LinkedList<Item> scenes = new LinkedList<>();
        HashMap<String, Dir> dirsMap = new HashMap<>();
        // Items keep their default OWN type and get no metadata read; parse or IO errors propagate
        // unwrapped.
        try (InputStream is = StickmanApp.sInstance.getAssets().open(path)) {
            parse(is, scenes, dirsMap, pack);
            pack.fold(scenes, dirsMap);
        }

        return pack;
    }

    static Pack obtainExternalPack(@Nonnull String packName) throws PackException {
        try {
            Pack pack = new Pack(packName, true);
            File file = new File(ExternalPack.getPath(packName, ExternalPack.ASSET.MANIFEST));
            try (InputStream is = new FileInputStream(file)) {
                List<Item> scenes = new LinkedList<>();
                Map<String, Dir> dirsMap = new HashMap<>();
                parse(is, scenes, dirsMap, pack);

                /*
                Read item (model) metadata. Do it right away so multiframed if marked here.
                 */
                for (Item i : scenes) {
                    // Type must be set before readMeta, which picks the file by type and rejects
                    // other types; a missing file throws and aborts the whole pack.
                    i.mType = Item.TYPE.EXTERNAL;
                    readMeta(i);
                }

                pack.fold(scenes, dirsMap);
            }
            return pack;
        }
        catch (Exception e){
            e.printStackTrace();
            // Any failure, including a missing manifest file or a readMeta error, is rethrown as
            // PackException carrying the pack name and the original exception's cause.
            throw new PackException(packName, e.getCause());
        }
    }

    /*
    Parsing
     */

    private static void parse(InputStream xml, List<Item> dest, Map<String, Dir> dirsMap, Pack pack)
            throws Exception {
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(xml, null);
        // Only START_TAG events are inspected, and item and manifest tags are matched
        // case-insensitively; other tags and events are skipped.
        int eventType = parser.getEventType();
        // Default scale for items without their own scale attribute; it changes when the manifest
        // tag is seen, so it only affects items that follow that tag.
        float defScale = 1;

        while (eventType != XmlPullParser.END_DOCUMENT) {
            switch (eventType) {
                case XmlPullParser.START_TAG:
                    final String tag = parser.getName();
                    if ("item".equalsIgnoreCase(tag)) {
                        Item item = new Item();
                        item.mSystemName = parser.getAttributeValue("", "sname");
                        item.mHumanName = pack.translate(item.mSystemName);
                        item.mPackName = pack.mName;
                        if (TextUtils.isEmpty(item.mHumanName)) {
                            item.mHumanName = item.mSystemName;
                        }
                        String set = parser.getAttributeValue("", "set");
                        if (!TextUtils.isEmpty(set)) {
                            item.mDir = pack.translate(set);
                        }
                        // Copying the fullname attribute makes the item available at once; items
                        // without it stay locked until their full name is set.
                        item.mFullName = parser.getAttributeValue("", "fullname");
                        item.mIsFaceable = Boolean.parseBoolean(parser.getAttributeValue("", "faceable"));
                        item.mMultiframed = Boolean.parseBoolean(parser.getAttributeValue("", "multiframed"));
                        item.mHidden = Boolean.parseBoolean(parser.getAttributeValue("", "hidden"));

                        String age = parser.getAttributeValue("", "age");
                        // Any age of 1 or more hides the item when kids mode is on, on top of the
                        // hidden attribute; a non-numeric age throws and fails the parse.
                        if (!TextUtils.isEmpty(age) && Integer.parseInt(age) >= 1) {
                            if (StickmanApp.getSettings().mKidsMode) {
                                item.mHidden = true;
                            }
                        }

                        String scale = parser.getAttributeValue("", "scale");
                        // Example: with def_scale="0.5" on the manifest tag and no scale attribute
                        // the item gets 0.5; scale="2" overrides it with 2.
                        item.mScale = TextUtils.isEmpty(scale) ? defScale : Float.parseFloat(scale);

                        if (dirsMap != null) {
                            // A Dir is registered per distinct translated set name; a repeated
                            // name just replaces the map entry with a new empty Dir.
                            String d = pack.translate(parser.getAttributeValue("", "set"));
                            if (!TextUtils.isEmpty(d)) {
                                Dir dir = new Dir(d);
                                dirsMap.put(d, dir);
                            }
                        }

                        dest.add(item);
                    } else if ("manifest".equalsIgnoreCase(tag)) {
                        String defScaleStr = parser.getAttributeValue("", "def_scale");
                        defScale = TextUtils.isEmpty(defScaleStr) ? 1 : Float.parseFloat(defScaleStr);

                        pack.mDefScale = defScale;
                        String useCommon = parser.getAttributeValue("", "use_common_bg");
                        if ("false".equals(useCommon)) {
                            pack.mUseCommonBg = false;
                        }
                    }
                    break;
            }

            eventType = parser.next();
        }
    }

    /**
     * Read item metadata: item may be external or custom
     */
    static void readMeta(@Nonnull Item item) {
        IItemsRepository repository = Manifest.getInstance().itemsRepository();
        File sceneFile;
        if (item.mType == Item.TYPE.CUSTOM) {
            sceneFile = repository.getCustomItemFile(item);
        }
        else if (item.mType == Item.TYPE.EXTERNAL) {
            sceneFile = repository.getExternalPackItemFile(item);
        }
        else {
            throw new IllegalArgumentException("item is internal");
        }

        // This check sits outside the try, so a missing file throws to the caller instead of being
        // logged.
        if (!sceneFile.exists()) {
            throw new IllegalStateException("no src file");
        }
        try {
            if (!ZipUtils.hasFile(sceneFile.getAbsolutePath(), "meta.txt")) {
                Log.w(TAG, "No meta file");
                return;
            }
            String meta = ZipUtils.entryAsString(sceneFile.getAbsolutePath(), "meta.txt");
            if (!TextUtils.isEmpty(meta)) {
                UnitMeta unitMeta = UnitMeta.fromJson(meta);
                // Scale is taken only above 0.01 and face length only when positive, so zero
                // values keep the existing ones.
                if (unitMeta.scale > 0.01f) {
                    item.mScale = unitMeta.scale;
                }
                if (unitMeta.face_len > 0) {
                    item.mFaceLength = unitMeta.face_len;
                }
                item.mAuthor = unitMeta.author;
                // OR-ed so a multiframed flag from the manifest is never cleared by metadata.
                item.mMultiframed |= unitMeta.multiframed;
                if (!TextUtils.isEmpty(unitMeta.name) && item.mType == Item.TYPE.CUSTOM) {
                    item.mHumanName = unitMeta.name;
                }
                item.mDefaultKinematics = unitMeta.kinematicDefault;
            }
        } catch (Exception e) {
            // Read or JSON errors are only printed, leaving whatever fields were already set.
            e.printStackTrace();
        }
    }
}
