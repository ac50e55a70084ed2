/*
 * Reads and writes a cartoon scene as an XML model, and packs or unpacks it as a zip archive
 * together with the resources it uses. On save, serialize walks frames, units and points into XML;
 * performSaveToPath writes that XML as model.xml next to thumbnails, audio, backgrounds, item
 * archives, fonts, animations, metadata and chunks. On load, performLoadingFromPath first extracts
 * the bundled items, backgrounds and fonts to disk, then parses model.xml through parseSceneModel,
 * then restores audio, faces, animations and metadata. The parse methods mirror the serialize
 * methods attribute by attribute, so a change to one side needs the matching change on the other.
 */
package ru.prinoto.stickman.units;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;
import android.util.Xml;

import com.google.common.base.Predicate;
import com.google.common.base.Strings;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.Maps;
import com.google.inject.internal.Preconditions;
import com.lansatro.commons.utils.BitmapUtils;
import com.lansatro.commons.utils.EnvUtils;
import com.lansatro.commons.utils.FileUtils;
import com.lansatro.commons.utils.Fonts;
import com.lansatro.commons.utils.IOUtils;
import com.lansatro.commons.utils.ZipUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.StringWriter;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

import ru.prinoto.stickman.CartoonStage;
import ru.prinoto.stickman.StickmanApp;
import ru.prinoto.stickman.features.background.BackgroundUtils;
import ru.prinoto.stickman.units.manifest.Item;
import ru.prinoto.stickman.units.manifest.Manifest;
import ru.prinoto.stickman.units.manifest.data.IItemsRepository;
import ru.prinoto.stickman.units.speed.SpeedPoint;

/**
 * Stateless static helpers; the only shared state is the two public predicate fields, which are
 * reassignable.
 */
public class SceneHelper {

    public static final String AUTOSAVED_BEFORE_PLAY = "aaa_autosaved";
    public static final String AUTOSAVED_CRITICAL = "~killed";

    private static final String TAG = "SceneHelper";
    /**
     * Selects unit names whose scene part, as returned by Scene.extractSceneName, is non-empty and
     * contains a dot; findUnitNames uses it to pick the names that are looked up as external pack
     * items.
     */
    public static Predicate<String> PREDICATE_EXTERNAL = s -> {
        String scn = Scene.extractSceneName(s);
        return !TextUtils.isEmpty(scn) && scn.contains(".");
    };

    /**
     * Selects unit names whose scene part is exactly "@"; these are looked up as custom items.
     */
    public static Predicate<String> PREDICATE_CUSTOM = s -> "@".equals(Scene.extractSceneName(s));

    /**
     * Parses a single item's model.xml into one Unit that is bound to hostFrame; the unit tag must
     * come before its point tags, because each point is added to the unit built most recently.
     */
    static Unit parseItemModel(InputStream is, Frame hostFrame) throws XmlPullParserException, IOException {
        XmlPullParser xmlPullParser = Xml.newPullParser();
        xmlPullParser.setInput(is, null);
        Unit unit = null;

        // Only start tags matter here; end tags and text are skipped, so nesting is not checked
        // and a later unit tag replaces the earlier one.
        for (int eventType = xmlPullParser.getEventType(); eventType != XmlPullParser.END_DOCUMENT; eventType = xmlPullParser.next()) {
            if (eventType != XmlPullParser.START_TAG) {
                continue;
            }
            String tagName = xmlPullParser.getName();
            if (tagName.equalsIgnoreCase("unit")) {
                String unitName = xmlPullParser.getAttributeValue("", "name");
                unit = UnitsFactory.createInstance(xmlPullParser.getAttributeValue("", "type"), hostFrame);
                String meta = xmlPullParser.getAttributeValue("", "meta");
                if (!TextUtils.isEmpty(meta)) {
                    // Metadata is stored URL-encoded in XML, mirroring serializeState, which
                    // encodes it with URLEncoder.
                    unit.setMetadata(URLDecoder.decode(meta, "UTF-8"));
                }
                unit.setName(unitName);
            } else if ("point".equalsIgnoreCase(tagName)) {
                unit.addPoint(parsePointData(xmlPullParser));
            }
        }
        return unit;
    }

    /**
     * Builds one UPoint from the attributes of the parser's current point tag; x, y and id are
     * required, and a missing one makes parseFloat or parseInt throw.
     */
    public static UPoint parsePointData(XmlPullParser xmlPullParser) {
        float x = Float.parseFloat(xmlPullParser.getAttributeValue("", "x"));
        float y = Float.parseFloat(xmlPullParser.getAttributeValue("", "y"));
        int id = Integer.parseInt(xmlPullParser.getAttributeValue("", "id"));
        UPoint point = new UPoint(x, y);
        point.setId(id);
        point.mFixed = Boolean.parseBoolean(xmlPullParser.getAttributeValue("", "fixed"));
        String attachable = xmlPullParser.getAttributeValue("", "attachable");
        if ("slave".equals(attachable)) {
            point.mAttachable = SlavesRegistry.ATTACH.ATTACHABLE_SLAVE;
            String attached = xmlPullParser.getAttributeValue("", "attached");
            if (!TextUtils.isEmpty(attached)) {
                // The attached value has the form "unitName&pointId", as written by serialize; for
                // example "dude#1&4" gives unit name "dude#1" and id 4, and any other number of
                // parts fails checkState.
                String[] split = attached.split("&");
                Preconditions.checkState(split.length == 2);
                point.mAttachedId = Integer.parseInt(split[1]);
                point.mAttachedUnitName = split[0];
            }
        } else if ("master".equals(attachable)) {
            point.mAttachable = SlavesRegistry.ATTACH.ATTACHABLE_MASTER;
        }
        // base points have no parent, others keep the parent id
        if (Boolean.parseBoolean(xmlPullParser.getAttributeValue("", "base"))) {
            point.setBase(true);
        } else {
            // Non-base points must carry a par attribute; serialize writes either base or par,
            // never both.
            point.mParentId =  Integer.parseInt(xmlPullParser.getAttributeValue("", "par"));
        }

        // rotation constraints
        String minRotation = xmlPullParser.getAttributeValue("", "minRotation");
        String maxRotation = xmlPullParser.getAttributeValue("", "maxRotation");

        // If only one bound is given, the other defaults to 0; for example minRotation="-0.5"
        // alone gives the range [-0.5, 0].
        if (minRotation != null || maxRotation != null) {
            point.setConstrained(true);
            if (minRotation != null) {
                point.setMinRotation(Float.parseFloat(minRotation));
            } else {
                point.setMinRotation(0);
            }
            if (maxRotation != null) {
                point.setMaxRotation(Float.parseFloat(maxRotation));
            } else {
                point.setMaxRotation(0);
            }
        }

        // Both bounds must lie within a quarter turn on their own side of zero: min in [-π/2, 0]
        // and max in [0, π/2]. For example minRotation="0.3" makes min greater than 0 and throws.
        if (point.getMinRotation() < -Math.PI/2f || point.getMinRotation() > 0 ||
            point.getMaxRotation() < 0 || point.getMaxRotation() > Math.PI/2f) {
            throw new AssertionError("Wrong point constraints: " + point);
        }

        point.mKinematicStop = Boolean.parseBoolean(xmlPullParser.getAttributeValue("", "kinstop"));

        String semanticName = xmlPullParser.getAttributeValue("", "name");
        if (!TextUtils.isEmpty(semanticName)) {
            point.mSemanticName = semanticName;
        }
        return point;
    }

    /**
     * Copies optional unit-state attributes from the current tag into state; an absent or empty
     * attribute leaves that field at its prior value, except flipped.
     */
    public static void parseUnitStateAttributes(XmlPullParser pullParser, UnitState state) {
        String alpha = pullParser.getAttributeValue("", "alpha");
        if (!TextUtils.isEmpty(alpha)) {
            state.mAlpha = Float.parseFloat(alpha);
        }
        String scale = pullParser.getAttributeValue("", "scale");
        if (!TextUtils.isEmpty(scale)) {
            state.mScale = Float.parseFloat(scale);
        }
        String faceId = pullParser.getAttributeValue("", "faceId");
        if (!TextUtils.isEmpty(faceId)) {
            state.mFaceId = Integer.parseInt(faceId);
        }
        String arrange = pullParser.getAttributeValue("", "arrange");
        if (!TextUtils.isEmpty(arrange)) {
            state.mArrange = Integer.parseInt(arrange);
        }
        String assetsState = pullParser.getAttributeValue("", "state");
        if (!TextUtils.isEmpty(assetsState)) {
            state.mAssetsState = Integer.parseInt(assetsState);
        }
        // Boolean.parseBoolean returns false for a missing attribute, so an absent flipped always
        // resets the flag rather than keeping the prior value.
        state.mFlipped = Boolean.parseBoolean(pullParser.getAttributeValue("", "flipped"));
    }

    /**
     * Rebuilds hostScene's frames from a scene XML stream and returns the asset names the units
     * need, with their "#n" suffixes removed; scene-level settings are applied only for the
     * attributes present.
     */
    static Set<String> parseSceneModel(Scene hostScene, InputStream is) throws Exception {
        Set<String> assetsSet = new HashSet<>();
        // The frame list is replaced outright, so any earlier frames of hostScene are dropped
        // before parsing.
        hostScene.mFrames = new ArrayList<>();
        XmlPullParser xmlPullParser = Xml.newPullParser();
        xmlPullParser.setInput(is, null);
        Unit unit = null;
        Frame frame = null;
        for (int eventType = xmlPullParser.getEventType(); eventType != XmlPullParser.END_DOCUMENT; eventType =
                xmlPullParser.next()) {
            String tagName;
            switch (eventType) {
                // @formatter:off
                case 0x00000002:
                    tagName = xmlPullParser.getName();
                    if ("unit".equalsIgnoreCase(tagName)) {
                        // The unit is bound to the frame currently open; units outside a frame tag
                        // would get a null host.
                        unit = UnitsFactory.createInstance(xmlPullParser.getAttributeValue("", "type"), frame);
                        String un = xmlPullParser.getAttributeValue("", "name");
                        // Names without a scene part are qualified as "common:"; for example
                        // "dude#2" becomes "common:dude#2", and the asset set gets "common:dude".
                        if (TextUtils.isEmpty(Scene.extractSceneName(un))) {
                            un = "common:" + un;
                        }
                        unit.setName(un);
                        assetsSet.add(removeNumber(un));
                        String meta = xmlPullParser.getAttributeValue("", "meta");
                        if (!TextUtils.isEmpty(meta)) {
                            unit.setMetadata(URLDecoder.decode(meta, "UTF-8"));
                        }
                        parseUnitStateAttributes(xmlPullParser, unit.mState);
                    } else if ("point".equalsIgnoreCase(tagName)) {
                        unit.addPoint(parsePointData(xmlPullParser));
                    } else if ("frame".equalsIgnoreCase(tagName)) {
                        int id = Integer.parseInt(xmlPullParser.getAttributeValue("", "id"));
                        frame = new Frame(hostScene, id);
                        String bg = xmlPullParser.getAttributeValue("", "bg");
                        if (!TextUtils.isEmpty(bg)) {
                            frame.mBgMove.deserialize(bg);
                        }
                        String camera = xmlPullParser.getAttributeValue("", "camera");
                        if (!TextUtils.isEmpty(camera)) {
                            frame.mCameraMove.deserialize(camera);
                        }
                        String bgName = xmlPullParser.getAttributeValue("", "bg_name");
                        if (!TextUtils.isEmpty(bgName)) {
                            frame.setBg(bgName);
                        }
                    } else if ("scene".equalsIgnoreCase(tagName)) {
                        String width = xmlPullParser.getAttributeValue("", "w");
                        String height = xmlPullParser.getAttributeValue("", "h");
                        if (!TextUtils.isEmpty(width) && !TextUtils.isEmpty(height)) {
                            // The size is looked up only when both w and h are present; otherwise
                            // the scene keeps its current size.
                            hostScene.mSize = SceneSizes.getBySize(Integer.parseInt(width), Integer.parseInt(height));
                        }
                        String interframes = xmlPullParser.getAttributeValue("", "interframes");
                        if (!Strings.isNullOrEmpty(interframes)) {
                            hostScene.mConfig.mInterframesNumber = Integer.parseInt(interframes);
                        }
                        String ni = xmlPullParser.getAttributeValue("", "no_interpolation");
                        if (!TextUtils.isEmpty(ni)) {
                            hostScene.mConfig.mNoInterpolation = Boolean.parseBoolean(ni);
                        }
                        String nif = xmlPullParser.getAttributeValue("", "no_interpolation_frames");
                        if (!TextUtils.isEmpty(nif)) {
                            hostScene.mConfig.mNoInterpolationFramesNumber = Integer.parseInt(nif);
                        }
                        String pivot_points = xmlPullParser.getAttributeValue("", "pivot_points");
                        if (!TextUtils.isEmpty(pivot_points)) {
                            // pivot_points holds a JSON array of SpeedPoint, matching what
                            // serialize writes with the same Gson instance.
                            hostScene.mSpeedModifier.setPoints(StickmanApp.sGson.fromJson(pivot_points, SpeedPoint[].class));
                        }
                        String masks = xmlPullParser.getAttributeValue("", "masks");
                        if (!TextUtils.isEmpty(masks)) {
                            hostScene.mMasks.readFromJson(masks);
                        }
                    }
                    break;
                // 0x3 is XmlPullParser.END_TAG; a unit joins its frame, and a frame joins the
                // scene, only when its closing tag is reached, so it is complete by then.
                case 0x00000003:
                    tagName = xmlPullParser.getName();
                    if (tagName.equalsIgnoreCase("unit")) {
                        frame.addUnit(unit);
                        unit = null;
                    } else if (tagName.equalsIgnoreCase("frame")) {
                        hostScene.mFrames.add(frame);
                        frame = null;
                    }
                    break;
                default:
                    continue;
                    // @formatter:on
            }
        }

        return assetsSet;

    }


    /**
     * when no number, returns itself <br>
     * dude#1 => dude
     */
    public static String removeNumber(String num) {
        // Splitting on "#" keeps only the text before the first mark; "a#1#2" gives "a".
        if (!num.contains("#")) {
            return num;
        }
        String[] splited = num.split("#");
        return splited[0];
    }

    /**
     * when no number, returns 0! <br>
     * dude#1 => 1
     */
    public static int getNumber(String num) {
        // Throws NumberFormatException if the text after "#" is not an integer, for example
        // "dude#x".
        if (!num.contains("#")) {
            return 0;
        }
        String[] splited = num.split("#");
        return Integer.parseInt(splited[1]);
    }

    /**
     * Writes state as attributes of the open unit tag and then its point child tags; the
     * attributes must come first, because XmlSerializer accepts attributes only before any child
     * content.
     */
    public static void serializeState(XmlSerializer xmlSerializer, UnitState state) throws IOException {
        String meta = state.mMeta == null ? null : state.mMeta.toString();
        if (!TextUtils.isEmpty(meta)) {
            xmlSerializer.attribute("", "meta", URLEncoder.encode(meta, "UTF-8"));
        }
        xmlSerializer.attribute("", "flipped", "" + state.mFlipped);
        xmlSerializer.attribute("", "arrange", "" + state.mArrange);
        xmlSerializer.attribute("", "scale", "" + state.mScale);
        xmlSerializer.attribute("", "alpha", "" + state.mAlpha);
        xmlSerializer.attribute("", "state", "" + state.mAssetsState);
        // A faceId of -1 is omitted, and parseUnitStateAttributes then leaves mFaceId at its prior
        // value on load.
        if (state.mFaceId != -1) {
            xmlSerializer.attribute("", "faceId", "" + state.mFaceId);
        }
        for (UPoint point : state.mPoints) {
            serialize(xmlSerializer, point);
        }
    }

    /**
     * Serializes frames start through end inclusive, by index, into a fresh XML document held in
     * memory; scene-wide settings go on the root tag before any frame.
     */
    static StringWriter serialize(Scene scene, int start, int end) throws IllegalArgumentException,
            IllegalStateException, IOException {
        XmlSerializer xmlSerializer = Xml.newSerializer();
        StringWriter writer = new StringWriter();
        xmlSerializer.setOutput(writer);
        xmlSerializer.startDocument("UTF-8", true);
        xmlSerializer.startTag("", "scene");

        xmlSerializer.attribute("", "version_code", "" + EnvUtils.getVersionCode());
        xmlSerializer.attribute("", "w", "" + scene.mSize.w);
        xmlSerializer.attribute("", "h", "" + scene.mSize.h);
        xmlSerializer.attribute("", "interframes", "" + scene.mConfig.mInterframesNumber);
        xmlSerializer.attribute("", "no_interpolation", "" + scene.mConfig.mNoInterpolation);
        xmlSerializer.attribute("", "no_interpolation_frames", "" + scene
                .mConfig.mNoInterpolationFramesNumber);
        // pivot_points and masks are written only when non-empty, and the parser skips both when
        // absent, so an empty modifier round-trips as absent.
        if (!scene.mSpeedModifier.isEmpty()) {
            xmlSerializer.attribute("", "pivot_points", StickmanApp.sGson.toJson(scene.mSpeedModifier
                    .mPoints));
        }
        if (!scene.mMasks.empty()) {
            xmlSerializer.attribute("", "masks", scene.mMasks.toString());
        }
        for (int i = start; i <= end; i++) {
            Frame curFrame = scene.getFrameByIndex(i);
            // Frames whose id is -1 are not written.
            if (curFrame.getId() == -1) {
                continue;
            }
            xmlSerializer.startTag("", "frame");
            xmlSerializer.attribute("", "id", "" + curFrame.getId());
            xmlSerializer.attribute("", "bg", curFrame.mBgMove.serialize());
            xmlSerializer.attribute("", "camera", curFrame.mCameraMove.serialize());
            xmlSerializer.attribute("", "bg_name", curFrame.getBg());
            for (Unit unit : curFrame.getUnits()) {
                xmlSerializer.startTag("", "unit");
                xmlSerializer.attribute("", "name", unit.getName());
                String utype = unit.getType().toString();
                if (!TextUtils.isEmpty(utype)) {
                    xmlSerializer.attribute("", "type", utype);

                }
                serializeState(xmlSerializer, unit.mState);
                xmlSerializer.endTag("", "unit");
            }
            xmlSerializer.endTag("", "frame");
        }
        xmlSerializer.endTag("", "scene");
        xmlSerializer.endDocument();
        return writer;
    }

    /**
     * Writes one point tag; the base/par, attachable/attached, name and kinstop attributes are
     * those parsePointData reads back.
     */
    public static void serialize(XmlSerializer xmlSerializer, UPoint point) throws IllegalArgumentException,
            IllegalStateException, IOException {
        xmlSerializer.startTag("", "point");
        xmlSerializer.attribute("", "id", "" + point.getId());
        xmlSerializer.attribute("", "x", "" + point.x);
        xmlSerializer.attribute("", "y", "" + point.y);
        if (point.isBase()) {
            xmlSerializer.attribute("", "base", "true");
        } else {
            xmlSerializer.attribute("", "par", "" + point.mParentId);
        }
        if (point.mFixed) {
            xmlSerializer.attribute("", "fixed", "true");
        }
        if (point.mAttachable == SlavesRegistry.ATTACH.ATTACHABLE_SLAVE) {
            xmlSerializer.attribute("", "attachable", "slave");
            // Only base points may be slaves; a slave that is not a base fails checkState and
            // aborts the save.
            Preconditions.checkState(point.isBase());
            if (SlavesRegistry.getAttachment(point) != null) {
                // Locale.US keeps the id formatted with ASCII digits, so the Integer.parseInt in
                // parsePointData can read it back.
                xmlSerializer.attribute("", "attached", String.format(Locale.US, "%s&%d",
                        point.mAttachedUnitName, point.mAttachedId));
            }
        } else if (point.mAttachable == SlavesRegistry.ATTACH.ATTACHABLE_MASTER) {
            xmlSerializer.attribute("", "attachable", "master");
        }
        if (!TextUtils.isEmpty(point.mSemanticName)) {
            xmlSerializer.attribute("", "name", point.mSemanticName);
        }
        if (point.mKinematicStop) {
            xmlSerializer.attribute("", "kinstop", "true");
        }
        xmlSerializer.endTag("", "point");
    }

    /**
     * @return absolute path for the saved scene
     */
    public static String performSaveToPath(@Nonnull CartoonStage cartoonStage, String path,
                                           SaveConfig saveConfig) throws
            Exception {

        // Any existing file at path is removed before a new archive is written there.
        File outfile = new File(path);
        // delete existing files with the same name if any
        if (outfile.exists()) {
            Log.d(TAG, "Warning: overriding");
            outfile.delete();
        }

        final Scene scene = cartoonStage.scene();
        try (ZipOutputStream zipOutputStream = new ZipOutputStream(new
                FileOutputStream(outfile))) {

            final int start, finish;
            // If either bound is RANGE_NOT_SET, the whole scene is saved, from index 0 through
            // lastIndex; a range is used only when both bounds are set.
            if (saveConfig.startIndex == SaveConfig.RANGE_NOT_SET
                    || saveConfig.endIndex == SaveConfig.RANGE_NOT_SET) {
                start = 0;
                finish = scene.lastIndex();
            } else {
                start = saveConfig.startIndex;
                finish = saveConfig.endIndex;
            }

            zipOutputStream.putNextEntry(new ZipEntry("model.xml"));
            // writeSceneToXml must finish writing before closeEntry, because the entry ends at
            // that call.
            writeSceneToXml(scene, zipOutputStream, start, finish);
            zipOutputStream.closeEntry();
            // The lambda lets Bitmap.compress write PNG bytes straight into the open entry.
            putEntry("thumb.png", zipOutputStream, zos -> saveConfig.thumb.compress(Bitmap.CompressFormat.PNG, 100, zos));

            // big preview may be absent
            if (saveConfig.preview != null) {
                putEntry("thumb_big.png", zipOutputStream, zos -> saveConfig.preview.compress(Bitmap.CompressFormat.PNG, 100, zos));
            }

            // An audio failure is only printed, so the archive is still written without audio.
            try {
                AudioHelper.storeAudio_v1(cartoonStage, zipOutputStream);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The set collapses frames that share a background, so each user-made archive is
            // stored once.
            Set<String> bgs = new HashSet<>();
            for (Frame frame : scene.getFrames()) {
                bgs.add(frame.getBg());
            }

            // store user made bgs under _bgs/
            for (String bgName : bgs) {
                if (BackgroundData.getBgType(bgName) == BackgroundData.BG_TYPE.BG_USER_MADE) {
                    File file = BackgroundData.findArchiveOfUsermade(bgName);
                    // Stored under _bgs/, which performLoadingFromPath uses to recognise
                    // backgrounds and extract them to CUSTOM_BG_DIR_RO.
                    zipOutputStream.putNextEntry(new ZipEntry("_bgs/" + Scene.extractOwnName(file.getName())));
                    IOUtils.copy(new FileInputStream(file), zipOutputStream);
                    zipOutputStream.closeEntry();
                }
            }

            // custom items
            for (Item item : getUsedCustomItems(scene)) {
                File itemFile = Manifest.getInstance().itemsRepository().getCustomItemFile(item);
                Preconditions.checkState(itemFile.exists());
                // Custom items sit at the archive root as "<systemName>.ati", while external ones
                // sit under "<packName>/items/"; the loader extracts both by relative path under
                // the custom items directory.
                String name = item.mSystemName + ".ati";
                zipOutputStream.putNextEntry(new ZipEntry(name));
                IOUtils.copy(new FileInputStream(itemFile), zipOutputStream);
                zipOutputStream.closeEntry();
            }

            // external pack items
            for (Item item : getUsedExternalItems(scene)) {
                File itemFile = Manifest.getInstance().itemsRepository().getExternalPackItemFile(item);
                String name = item.mPackName + "/items/" + item.mSystemName + ".ati";
                zipOutputStream.putNextEntry(new ZipEntry(name));
                IOUtils.copy(new FileInputStream(itemFile), zipOutputStream);
                zipOutputStream.closeEntry();
            }

            // save custom fonts
            for (String f : getUsedCustomFonts(scene)) {
                File ttf = new File(StickmanApp.CUSTOM_FONTS_DIR, f + ".ttf");
                File otf = new File(StickmanApp.CUSTOM_FONTS_DIR, f + ".otf");
                // The .ttf file is preferred; the .otf file is used only when no .ttf exists, and
                // a font with neither file is skipped.
                if (ttf.exists()) {
                    // good news
                } else if (otf.exists()) {
                    ttf = otf;
                } else {
                    ttf = null;
                }
                if (ttf != null) {
                    Log.d(TAG, "Saving font: " + ttf.getName());
                    zipOutputStream.putNextEntry(new ZipEntry("fonts/" + ttf.getName()));
                    IOUtils.copy(new FileInputStream(ttf), zipOutputStream);
                    zipOutputStream.closeEntry();
                }
            }

            // frame-by-frame unit animations
            if (!scene.mUnitAnimations.isEmpty()) {
                FBFAnimation[] anims = getSceneAnimations(scene);
                zipOutputStream.putNextEntry(new ZipEntry("animations_v2.txt"));
                String animationsJson = StickmanApp.sGson.toJson(anims, FBFAnimation[].class);
                IOUtils.copy(new ByteArrayInputStream(animationsJson.getBytes()), zipOutputStream);
                zipOutputStream.closeEntry();
            }

            // Metadata is refreshed from the stage just before it is written, so the stored values
            // reflect the state at save time.
            cartoonStage.mMetadata.update(cartoonStage);
            String metaTxt = cartoonStage.mMetadata.toString();
            zipOutputStream.putNextEntry(new ZipEntry("metadata.txt"));
            IOUtils.copy(new ByteArrayInputStream(metaTxt.getBytes()), zipOutputStream);
            zipOutputStream.closeEntry();

            // Chunks are written only when there is more than one; a scene with one chunk or none
            // gets no chunks_v1.txt.
            if (!saveConfig.skipChunks && scene.mChunks.size() > 1) {
                Log.d(TAG, "Saving chunks " + scene.mChunks.size());
                String chunks = scene.mChunks.serialize();
                zipOutputStream.putNextEntry(new ZipEntry("chunks_v1.txt"));
                IOUtils.copy(new ByteArrayInputStream(chunks.getBytes()), zipOutputStream);
                zipOutputStream.closeEntry();
            }
        } // outer try-with close

        return outfile.getAbsolutePath();
    }

    static void putStringEntry(String string, String name, ZipOutputStream zipOutputStream) throws IOException {
        zipOutputStream.putNextEntry(new ZipEntry(name));
        IOUtils.copy(new ByteArrayInputStream(string.getBytes()), zipOutputStream);
        zipOutputStream.closeEntry();
    }

    static void putFileEntry(File file, String name, ZipOutputStream zipOutputStream) throws IOException {
        zipOutputStream.putNextEntry(new ZipEntry(name));
        IOUtils.fileToStream(file, zipOutputStream);
        zipOutputStream.closeEntry();
    }

    /**
     * A callback that writes the body of one zip entry while putEntry keeps the entry open.
     */
    private interface IWriteAction {
        void write(final ZipOutputStream zos) throws IOException;
    }

    /**
     * Opens entry name, lets action write its body, then closes the entry; an exception from
     * action leaves the entry open.
     */
    private static void putEntry(String name, final ZipOutputStream zipOutputStream, IWriteAction action) throws IOException {
        zipOutputStream.putNextEntry(new ZipEntry(name));
        action.write(zipOutputStream);
        zipOutputStream.closeEntry();
    }

    /**
     * Lazily yields the names of all units in all frames that pass predicate, in frame order;
     * duplicates are kept until a caller calls toSet.
     */
    private static FluentIterable<String> findUnitNames(Scene scene, Predicate<String> predicate) {
        return FluentIterable.from(scene.mFrames) // stream of frames
                .transformAndConcat(Frame::getUnits) // stream of units
                .transform(Unit::getName) // stream of names
                .filter(predicate);
    }

    /**
     * Names with no matching manifest item are dropped, and toSet collapses units that share an
     * item.
     */
    public static Set<Item> getUsedExternalItems(Scene scene) {
        return findUnitNames(scene, PREDICATE_EXTERNAL)
                .transform(s -> Manifest.getInstance().findItemByFullName(s))
                .filter(item -> item != null)
                .toSet();
    }

    public static Set<Item> getUsedCustomItems(Scene scene) {
        return findUnitNames(scene, PREDICATE_CUSTOM)
                .transform(s -> Manifest.getInstance().findItemByFullName(s))
                .filter(item -> item != null)
                .toSet();
    }

    /**
     * Only speech bubbles carry typefaces here; the names Fonts reports as custom are collected as
     * a set.
     */
    public static Set<String> getUsedCustomFonts(Scene scene) {
        return FluentIterable.from(scene.getFrames())
                .transformAndConcat(Frame::getUnits)
                .filter(SpeechBubble.class)
                .transform(bubble -> bubble.getTypeface())
                .filter(s -> Fonts.isCustomFont(s))
                .toSet();
    }

    /**
     * The writer is flushed, not closed, since closing it would also close the zip stream that os
     * points to.
     */
    private static void writeSceneToXml(Scene scene, OutputStream os, int start, int end) throws Exception {
        StringWriter writer = serialize(scene, start, end);
        OutputStreamWriter outw = new OutputStreamWriter(os);
        outw.write(writer.toString());
        outw.flush();
    }

    /**
     * Loads an archive into targetStage's scene; with isAppend, files already on disk are kept,
     * the read-only backgrounds folder is not cleared, and audio and the final metadata re-read
     * are skipped.
     */
    public static Scene performLoadingFromPath(@Nonnull CartoonStage targetStage, @Nonnull String path, boolean isAppend) throws Exception {
        if (!FileUtils.exists(path)) {
            throw new FileNotFoundException("There is no " + path);
        }

        Scene targetScene = targetStage.scene();
        if (!isAppend) {
            FileUtils.cleanDirectory(StickmanApp.CUSTOM_BG_DIR_RO);
        }

        // Metadata is read before any extraction, so targetStage holds it even if a later step
        // throws.
        targetStage.mMetadata = readMetadata(path);

        ZipFile zipFile = new ZipFile(path);
        Enumeration<? extends ZipEntry> e = zipFile.entries();

        while (e.hasMoreElements()) {
            ZipEntry entry = e.nextElement();

            // user's custom items
            if (entry.getName().endsWith(".ati")) {
                // Entry names come from the archive itself, so any name that is absolute or has a
                // ".." segment is skipped before it is joined onto a directory.
                if (!isContainedRelativePath(entry.getName())) {
                    Log.w(TAG, "Skipping entry: " + entry.getName());
                    continue;
                }
                File customItemsDir = StickmanApp.getCustomROItemsDir();
                File target = new File(customItemsDir, entry.getName());
                // In append mode an existing item file is kept rather than overwritten.
                if (isAppend && target.exists()) {
                    continue;
                }
                // Item entries may be nested, like "<pack>/items/x.ati", so parent folders are
                // created first.
                target.getParentFile().mkdirs();
                FileOutputStream fileOutputStream = new FileOutputStream(target);
                ByteArrayOutputStream dlbuffer = ZipUtils.fetchFileAsByteArray(path, entry.getName());
                IOUtils.copy(new ByteArrayInputStream(dlbuffer.toByteArray()),
                        fileOutputStream);
                IOUtils.closeQuietly(fileOutputStream);
            }
            // user's custom bgs
            else if (entry.getName().endsWith(".zip") && entry.getName().startsWith("_bgs/")) {
                // The "_bgs/" prefix is stripped before the check, so only the name inside the
                // folder is validated and placed in CUSTOM_BG_DIR_RO.
                String bgFileName = entry.getName().replace("_bgs/", "");
                if (!isContainedRelativePath(bgFileName)) {
                    Log.w(TAG, "Skipping entry: " + entry.getName());
                    continue;
                }
                File target = new File(StickmanApp.CUSTOM_BG_DIR_RO, bgFileName);
                if (isAppend && target.exists()) {
                    continue;
                }
                target.delete();
                target.createNewFile();
                FileOutputStream fileOutputStream = new FileOutputStream(target);
                ByteArrayOutputStream dlbuffer = ZipUtils.fetchFileAsByteArray(path, entry.getName());
                IOUtils.copy(new ByteArrayInputStream(dlbuffer.toByteArray()),
                        fileOutputStream);
                IOUtils.closeQuietly(fileOutputStream);

            }
            else if (entry.getName().startsWith("fonts/") && !entry.isDirectory()) {
              // Fonts are written over any existing file of the same name, even in append mode.
              String fntName = entry.getName().substring("fonts/".length());
              Log.d(TAG, "Loading font: " + fntName);
              if (!isContainedRelativePath(fntName)) {
                  Log.w(TAG, "Skipping entry: " + entry.getName());
                  continue;
              }

              File target = new File(StickmanApp.CUSTOM_FONTS_DIR, fntName);
              target.delete();
              FileOutputStream fileOutputStream = new FileOutputStream(target);
              ByteArrayOutputStream dlbuffer = ZipUtils.fetchFileAsByteArray(path, entry.getName());
              IOUtils.copy(new ByteArrayInputStream(dlbuffer.toByteArray()),
                  fileOutputStream);
              IOUtils.closeQuietly(fileOutputStream);
            }
        }
        // Fonts are registered after extraction and before model.xml is parsed.
        Fonts.loadCustomFonts(StickmanApp.CUSTOM_FONTS_DIR);

        ByteArrayOutputStream buffer = ZipUtils.fetchFileAsByteArray(path, "model.xml");

        load(targetStage, new ByteArrayInputStream(buffer.toByteArray()));

        // A bg.png entry is wrapped into a new user-made background named from the current time in
        // milliseconds, and then replaces the background name of every frame.
        Bitmap bg = ZipUtils.hasFile(path, "bg.png") ? ZipUtils.getBitmap(path, "bg.png") : null;
        if (bg != null) {
            String bgName = "" + System.currentTimeMillis();
            BackgroundUtils.wrapBitmapIntoArchive(bg, null, bgName, true, Bitmap.CompressFormat.PNG);
            String dbBgName = "usermade:" + bgName;
            // use the wrapped background in every frame
            for (Frame f : targetScene.getFrames()) {
                f.setBg(dbBgName);
            }
        }

        if (!isAppend) {
            AudioHelper.readAudio(path, targetStage);
            targetStage.audio().mSpeechByDefault = targetStage.mMetadata.speechUsed;
        } else {
            Log.w(TAG, "Audio in append mode not implemented yet");
        }

        // good, we have faces
        if (ZipUtils.hasFile(path, "faces/faces.json")) {
            buffer = ZipUtils.fetchFileAsByteArray(path, "faces/faces.json");
            // faces.json holds a Face array; each face's bitmap is read from "faces/<id>.png" and
            // then registered with the stage.
            Face [] faces = StickmanApp.sGson.fromJson(new String(buffer.toByteArray(), Charset.defaultCharset()), Face[].class);
            for (Face face : faces) {
                Bitmap b = ZipUtils.getBitmap(path, "faces/" + face.mId + ".png");
                face.mBitmap = b;
                targetStage.mFaces.registerFace(face);
            }

        }


        if (ZipUtils.hasFile(path, "animations_v2.txt")) {
            buffer = ZipUtils.fetchFileAsByteArray(path, "animations_v2.txt");
            String values = buffer.toString();
            FBFAnimation[] anims = StickmanApp.sGson.fromJson(values, FBFAnimation[].class);
            if (anims != null) {
                // Animations are keyed by unit name, so an entry with the same name replaces an
                // earlier one.
                setSceneAnimations(targetScene, anims);
            }
        }

        // In non-append mode this overwrites the metadata read at the start with the same file's
        // contents; in append mode the earlier value stays.
        if (!isAppend && ZipUtils.hasFile(path, "metadata.txt")) {
            buffer = ZipUtils.fetchFileAsByteArray(path, "metadata.txt");
            String s = buffer.toString();
            targetStage.mMetadata = SceneMetadata.create(s);
        }

        // Runs after frames, backgrounds, audio, faces and animations are all in place.
        targetScene.onLoaded();
        return targetScene;
    }

    /**
     * Accepts only relative names with no ".." segment, splitting on both slash kinds; for example
     * "pack/items/a.ati" passes, while "../a.ati", "a\\..\\b" and "/a" fail.
     */
    private static boolean isContainedRelativePath(String name) {
        if (TextUtils.isEmpty(name) || name.startsWith("/") || name.startsWith("\\") || new File(name).isAbsolute()) {
            return false;
        }
        for (String part : name.split("[/\\\\]")) {
            if ("..".equals(part)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Parses the model first, because only that pass yields the asset names that loadResources
     * then loads into the stage's UnitAssets.
     */
    public static void load(@Nonnull CartoonStage stage, @Nonnull InputStream inputStream) throws Exception {
        Set<String> assetsToLoad = loadModel(stage.scene(), inputStream);
        loadResources(assetsToLoad, stage.mUnitsAssets);
    }

    private static Set<String> loadModel(Scene scene, InputStream is) throws Exception {
        return parseSceneModel(scene, is);
    }

    public static void loadResources(Set<String> resources, UnitAssets unitsAssets) throws Exception {
        UnitAssets.loadAssets(unitsAssets, resources);
    }

    /**
     * Reads metadata from given archive.
     *
     * @param archPath  archive path
     * @return either read metadata or unknown one
     */
    public static SceneMetadata readMetadata(@Nonnull String archPath) throws IOException {
        if (ZipUtils.hasFile(archPath, "metadata.txt")) {
            ByteArrayOutputStream buffer = ZipUtils.fetchFileAsByteArray(archPath, "metadata.txt");
            String s = buffer.toString();
            Log.d("Read metadata", s);
            return SceneMetadata.create(s);
        } else {
            Log.w(TAG, "No metadata found in " + archPath);
        }

        return SceneMetadata.absentMetadata();
    }

    /**
     * Options for one save; thumb and preview default to BitmapUtils.pixel, and start and end
     * indexes of RANGE_NOT_SET mean the whole scene.
     */
    public static class SaveConfig {
        public static final int RANGE_NOT_SET = -1;
        public boolean skipChunks;
        public boolean skipAudio;
        public int startIndex = RANGE_NOT_SET, endIndex = RANGE_NOT_SET;
        public Bitmap thumb = BitmapUtils.pixel;
        public Bitmap preview = BitmapUtils.pixel;
    }

    public static String performSave(@Nonnull CartoonStage cartoonStage, String fname,
                                     SaveConfig saveConfig) throws Exception {
        // The file name is resolved into an archive path through StickmanApp.getSaveArchiveName.
        String outfile = StickmanApp.getSaveArchiveName(fname);
        return performSaveToPath(cartoonStage, outfile, saveConfig);
    }

    /**
     * @return absolute path for the saved scene
     */
    public static String performSave(@Nonnull CartoonStage cartoonStage, @Nonnull SaveConfig saveConfig, @Nonnull File outfile) throws Exception {
        String outfileAbsPath = outfile.getAbsolutePath();
        return performSaveToPath(cartoonStage, outfileAbsPath, saveConfig);
    }

    /**
     * Copies the animation map's values into an array in the map's iteration order.
     */
    private static FBFAnimation[] getSceneAnimations(Scene scene) {
        ArrayList<FBFAnimation> animationsList = new ArrayList<>(scene.mUnitAnimations.size());
        animationsList.addAll(scene.mUnitAnimations.values());
        return animationsList.toArray(new FBFAnimation[0]);
    }

    private static void setSceneAnimations(Scene scene, FBFAnimation[] anims) {
        for (FBFAnimation anim : anims) {
            scene.mUnitAnimations.put(anim.unitname, anim);
        }
    }

    /**
     * Loads unit model from item's archive or asset.
     */
    public static Unit loadModelOnly(@Nonnull Item item, @Nullable Frame host) throws Exception {
        IItemsRepository repo = Manifest.getInstance().itemsRepository();
        if (host == null) {
            // A dummy frame stands in when no host is given, so the parsed unit always has a
            // frame.
            host = Frame.makeDummy();
        }
        Unit unit;
        if (item.mType == Item.TYPE.CUSTOM || item.mType == Item.TYPE.EXTERNAL) {
            File itemFile = item.mType == Item.TYPE.EXTERNAL ? repo.getExternalPackItemFile(item) : repo.getCustomItemFile(item);
            ByteArrayOutputStream buffer = ZipUtils.fetchFileAsByteArray(itemFile.getAbsolutePath(), "model.xml");
            unit = SceneHelper.parseItemModel(new ByteArrayInputStream(buffer.toByteArray()), host);
        } else {
            try (InputStream is = StickmanApp.sInstance.getAssets().open(Manifest.getInstance().itemsRepository().getAssetsPath(item) + "/model.xml")) {
                unit = SceneHelper.parseItemModel(is, host);
            }
        }
        // Kinematics come from the item's default, not from the model file.
        unit.mUseKinematics = item.mDefaultKinematics;
        return unit;
    }

    /**
     * Updates meta (on-field information) according to information provided by the Manifest
     */
    public static void updateMeta(@Nonnull Scene scene) {
        FluentIterable<Item> usedItems = FluentIterable.concat(SceneHelper.getUsedExternalItems(scene),
                SceneHelper.getUsedCustomItems(scene));
        // Maps.uniqueIndex throws IllegalArgumentException if two items share a full name.
        final Map<String, Item> map = Maps.uniqueIndex(usedItems, item -> item.makeFullName());
        FluentIterable.from(scene.getFrames())
                .transformAndConcat(Frame::getUnits)
                .filter(unit -> map.containsKey(SceneHelper.removeNumber(unit.getName())))
                .transform(unit -> {
                    Item item = map.get(SceneHelper.removeNumber(unit.getName()));
                    if (item == null) {
                        Log.w(TAG, "Unit " + unit.getName() + " has no meta");
                        return false;
                    } else {
                        unit.mUseKinematics = item.mDefaultKinematics;
                        return true;
                    }
                }).size();
    }
}
