/*
 * Saves and loads editable skeleton units as zip packages, and passes bone pictures to other
 * components through Bundles. A package holds model.xml with the points, and assets.xml, which
 * ties each edge and frame state to a bitmap entry and an optional SVG entry. It also holds the
 * PNG and SVG entries for each frame, thumb.png, an empty marker entry named after the unit, and
 * meta.txt with JSON metadata. save calls write, which builds every entry in one pass.
 * loadItemFromPath undoes this by parsing the model, then the assets, then the meta into the
 * scene's current unit. The packBonePictureData and unpackBonePictureData methods move one
 * picture's frames as a file path, or as a zip archive plus a JSON manifest, while originalLength,
 * isFaceable and originalPointFixedState parse only a model and return a fixed default on any
 * failure.
 */
package ru.prinoto.stickman.editor2.skeleton;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.Xml;

import com.google.gson.Gson;
import com.lansatro.commons.utils.BitmapUtils;
import com.lansatro.commons.utils.EnvUtils;
import com.lansatro.commons.utils.FileUtils;
import com.lansatro.commons.utils.IOUtils;
import com.lansatro.commons.utils.StaticContextHolder;
import com.lansatro.commons.utils.ZipUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.PrintStream;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.annotation.Nullable;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

import ru.prinoto.stickman.editor2.fingerpaint.SVGHelper;
import ru.prinoto.stickman.editor2.fingerpaint.SVGSerializer;
import ru.prinoto.stickman.editor2.fingerpaint.commands.CommandsQueue;

public class CustomUnitIO {

    public static final String NAME_PREVIEW = "~preview";
    /**
     * Side length in pixels of the blank preview that save creates when no thumbnail is given.
     */
    public static final int THUMB_SIZE = 90;
    public static final String NAME_UNDO = "~undo";

    /**
     * Scale written into meta.txt on every save, replacing whatever scale the unit's metadata
     * held; originalLength multiplies edge lengths of zip packages by the stored scale.
     */
    private static final float DEFAULT_SCALE = 0.5f;
    /**
     * Pack name given to a unit whose model name has no "pack:" prefix.
     */
    public static final String PACK_CUSTOM_ITEMS = "@";

    private static final String TAG = "CustomUnitIO";

    /**
     * Matches bitmap entry names produced by makeBmFilename: for "bm_12_state_3.png", group 1 is
     * the picture id 12 and group 2 is the frame state 3. loadAssets relies on it for packages
     * with a positive version.
     */
    private static final Pattern sBmNamePattern = Pattern.compile("bm_(\\d+)_state_(\\d+).png");
    /**
     * Mirrors the entry name format of makeSvgFilename, such as "svg/v_12_state_3.svg".
     */
    private static final Pattern sSvgNamePattern = Pattern.compile("svg/v_(\\d+)_state_(\\d+).svg");

    /**
     * The svg flag decides whether frames' vector commands are stored next to their bitmaps; the
     * path returned by write is dropped here.
     */
    public static void save(UnitDrawingScene scene, String osPath, String name, String pack, @Nullable Bitmap thumb, boolean svg) throws Exception {
        Bitmap preview = thumb;
        if (preview == null) {
            // A blank square of THUMB_SIZE pixels keeps thumb.png present in the package even
            // without a real preview.
            preview = Bitmap.createBitmap(THUMB_SIZE, THUMB_SIZE, Bitmap.Config.RGB_565);
        }
        // Runs before write, so the entries are written from the scene's state after
        // optimizeBitmaps.
        scene.optimizeBitmaps();
        write(scene, osPath, name, pack, preview, svg);
    }

    /**
     * It loads a {@link EditUnit} from .zip package under given contentPath
     */
    public static EditUnit loadItemFromPath(String contentPath, UnitDrawingScene scene) throws Exception {
        // The package must exist; otherwise a FileNotFoundException is thrown before the scene is
        // reset, leaving it untouched.
        if (FileUtils.exists(contentPath)) {
            InputStream is;
            scene.reset();
            ByteArrayOutputStream baos = ZipUtils.fetchFileAsByteArray(contentPath, "model.xml");
            is = new ByteArrayInputStream(baos.toByteArray());
            // Points are loaded first because assets.xml names edges by their start and end point
            // ids, which loadAssets resolves against the loaded model.
            loadModel(is, scene.unit());
            loadAssets(contentPath, scene);
            // Metadata cannot fail the load, because loadMeta falls back to a fresh UnitMeta.
            scene.unit().mMeta = loadMeta(contentPath);
        } else {
            throw new FileNotFoundException("There is no " + contentPath);
        }

        return scene.unit();
    }

    /**
     * Returns a default UnitMeta when the file is absent, has no meta.txt entry, or when reading
     * or parsing throws; the stack trace is printed and the error swallowed.
     */
    public static UnitMeta loadMeta(String contentPath) {
        try {
            File exp = new File(contentPath);
            if (exp.exists() && ZipUtils.hasFile(exp.getAbsolutePath(), "meta.txt")) {
                String text = ZipUtils.fromZip(exp, "meta.txt", is -> {
                    try {
                        return IOUtils.toString(is);
                    } catch (IOException e) {
                        e.printStackTrace();
                    } finally {
                        IOUtils.closeQuietly(is);
                    }
                    // Reached only when reading the entry failed; the empty string is then handed
                    // to UnitMeta.fromJson.
                    return "";
                });
                return UnitMeta.fromJson(text);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new UnitMeta();
    }

    /*
     *   Parsing model
     */

    private static void loadModel(InputStream is, EditUnit unit) throws Exception {
        // A null encoding in setInput lets the pull parser detect the document's encoding itself.
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(is, null);

        // Both reset and clear run first, so points from an earlier unit never mix with the parsed
        // ones.
        unit.reset();
        unit.clear();

        // Only start tags named unit or point, in any letter case, are acted on; all other events
        // and tags are skipped.
        for (int eventType = parser.getEventType(); eventType != XmlPullParser.END_DOCUMENT; eventType = parser.next()) {
            if (eventType == XmlPullParser.START_TAG) {
                String tagName = parser.getName();
                if (tagName.equalsIgnoreCase("unit")) {
                    String completeUnitName = parser.getAttributeValue("", "name");
                    // The full name "robots:walker" gives pack "robots" and own name "walker";
                    // "walker" alone gives an empty pack, which becomes PACK_CUSTOM_ITEMS ("@").
                    String packName = extractPackName(completeUnitName);
                    if (TextUtils.isEmpty(packName)) {
                        packName = PACK_CUSTOM_ITEMS;
                    }

                    unit.mPack = packName;
                    unit.mName = extractOwnName(completeUnitName);

                    Log.d(TAG, unit.mPack + ":" + unit.mName);
                } else if (tagName.equalsIgnoreCase("point")) {
                    EditPoint p = parsePointData(parser, unit);
                    unit.mPoints.add(p);
                }

            }
        }

        // Runs once after all points are added, so internal state is rebuilt from the complete
        // point list; loadAssets and the query helpers look edges and points up only after this
        // call.
        unit.updateInternalState();
    }

    /**
     * x, y and id are required: a missing one makes the parse call throw and aborts the whole
     * load. Flags default to false when absent, because Boolean.parseBoolean returns false for
     * null.
     */
    private static EditPoint parsePointData(XmlPullParser parser, EditUnit unit) {
        float x = Float.parseFloat(parser.getAttributeValue("", "x"));
        float y = Float.parseFloat(parser.getAttributeValue("", "y"));
        int id = Integer.parseInt(parser.getAttributeValue("", "id"));

        EditPoint p = new EditPoint(x, y);
        p.setId(id);
        p.setOwnUnit(unit);

        final boolean isFixed = Boolean.parseBoolean(parser.getAttributeValue("", "fixed"));
        p.mFixed = isFixed;
        p.mSemanticName = parser.getAttributeValue("", "name");
        boolean isKineStop = Boolean.parseBoolean(parser.getAttributeValue("", "kinstop"));
        p.mKinematicStop = isKineStop;
        String attr = parser.getAttributeValue("", "attachable");
        // Any non-empty value other than "master" is read as slave (2), which matches the two
        // values serializePoint writes.
        if (!TextUtils.isEmpty(attr)) {
            // 1 = master, 2 = slave
            if ("master".equals(attr)) {
                p.mAttachable = 1;
            } else {
                p.mAttachable = 2;
            }

        }

        boolean isBase = Boolean.parseBoolean(parser.getAttributeValue("", "base"));
        // A point is either the base or has a parent; a non-base point without a par attribute
        // makes Integer.parseInt throw.
        if (isBase) {
            p.setBase(true);
        } else {
            String parId = parser.getAttributeValue("", "par");
            p.mParentId = Integer.parseInt(parId);
        }

        return p;

    }

    /**
     * Reads assets.xml and attaches a picture frame to each edge it names, creating pictures in
     * the scene as needed. Two layouts are handled: with a positive version on the unit tag,
     * bitmap names carry the picture id and state; otherwise each distinct bitmap name becomes a
     * new single-frame picture with a generated id.
     */
    private static void loadAssets(String sourceDir, UnitDrawingScene scene) throws Exception {
        EditUnit unit = scene.unit();
        // Used only for versionless packages, so that edges sharing one bitmap name share one
        // picture.
        Map<String, BonePicture> picsMapping = new HashMap<>();

        ByteArrayOutputStream baos = ZipUtils.fetchFileAsByteArray(sourceDir, "assets.xml");
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(new ByteArrayInputStream(baos.toByteArray()), null);
        // Stays 0 unless a unit tag with a version attribute comes before the edge assets; 0
        // selects the legacy branch below.
        int integerVersion = 0;
        for (int eventType = parser.getEventType(); eventType != XmlPullParser.END_DOCUMENT; eventType = parser.next()) {
            if (eventType == XmlPullParser.START_TAG) {
                String tagName = parser.getName();
                if (TextUtils.isEmpty(tagName)) {
                    continue;
                }

                if ("unit".equalsIgnoreCase(tagName) && !TextUtils.isEmpty(parser.getAttributeValue("", "version"))) {
                    String version = parser.getAttributeValue("", "version");
                    integerVersion = Integer.parseInt(version);
                } else if ("edgeAsset".equalsIgnoreCase(tagName)) {
                    int startId = Integer.parseInt(parser.getAttributeValue("", "start"));
                    int endId = Integer.parseInt(parser.getAttributeValue("", "end"));

                    // Edges are found by their endpoint ids, which is why loadModel has to run
                    // first.
                    EditEdge edge = unit.findEdgeByPointsId(startId, endId);

                    float xpad = Float.parseFloat(parser.getAttributeValue("", "x_offset"));
                    float ypad = Float.parseFloat(parser.getAttributeValue("", "y_offset"));

                    // Weight is optional; without it the edge keeps its current weight until the
                    // weight passes at the end.
                    String weight = parser.getAttributeValue("", "weight");
                    if (!TextUtils.isEmpty(weight)) {
                        edge.mWeight  = Integer.parseInt(weight);
                    }

                    final String bmName = parser.getAttributeValue("", "bm");
                    final String mSvgName;

                    String svgName = parser.getAttributeValue("", "svg");

                    BonePicture.PictureFrame frame = new BonePicture.PictureFrame();
                    // The bitmap is read before the name check below, so it is loaded even for
                    // entries that end up skipped.
                    frame.mBitmap = ZipUtils.getBitmap(sourceDir, bmName);

                    // The SVG entry is optional: a missing attribute or a missing zip entry leaves
                    // mCommands unset, and the latter case also logs a warning.
                    if (!TextUtils.isEmpty(svgName)) {
                        mSvgName = svgName;
                        if (ZipUtils.hasFile(sourceDir, mSvgName)) {
                            ByteArrayOutputStream baosSvg = ZipUtils.fetchFileAsByteArray(sourceDir, mSvgName);
                            String content = baosSvg.toString("UTF-8");
                            frame.mCommands = SVGHelper.readCommandsFromString(content);
                        } else {
                            Log.w("Unit IO", "no svg source");
                        }
                    }

                    // Offsets are stored negated in assets.xml (writeAssets writes -mXPad), so
                    // negating again restores them: an mXPad of 4.0 is written as "-4.0" and read
                    // back as 4.0.
                    frame.mXPad = -xpad; // BE CAREFUL!
                    frame.mYPad = -ypad;
                    frame.ensureThumb();

                    BonePicture bp;
                    // For example, bm "bm_12_state_3.png" with version 7 fetches or creates
                    // picture 12 and stores this frame as its state 3; a later entry for state 4
                    // of the same picture adds to it.
                    if (integerVersion > 0) {
                        Matcher matcher = sBmNamePattern.matcher(bmName);
                        // A bitmap name not in the bm_<id>_state_<n>.png form skips this entry
                        // entirely, leaving the edge without a picture.
                        if (!matcher.matches()) {
                            bp = null;
                            continue;
                        }
                        int pictureId = Integer.parseInt(matcher.group(1));
                        int pictureFrameId = Integer.parseInt(matcher.group(2));
                        bp = scene.getPictureById(pictureId, false);
                        if (bp == null) {
                            bp = scene.createEmptyPicture(pictureId, true);
                        }
                        bp.setState(pictureFrameId, frame);
                    } else {
                        // Legacy pictures have one frame. The first time a bitmap name is seen, a
                        // picture is created, given a fresh id from genNextPictureId, and its
                        // frame is stored as state 0. Later edges with the same name reuse that
                        // picture, and the frame just read for them is dropped.
                        if (!picsMapping.containsKey(bmName)) {
                            BonePicture empty = scene.createEmptyPicture(0, true);
                            empty.mId = BonePicture.genNextPictureId();
                            empty.setState(0, frame);
                            picsMapping.put(bmName, empty);
                        }
                        bp = picsMapping.get(bmName);
                    }

                    if(bp != null) {
                        // The edge stores only the picture id; the picture itself is held by the
                        // scene.
                        edge.setPictureId(bp.mId);
                    }
                }
            }
        }

        /*
         * BE CAREFUL!
         * This is the place where edges first get autosorted on load
         */
        unit.sortEdgesByWeights();
        // Runs only after every edge has its loaded weight and picture, so these passes see the
        // whole unit.
        unit.autoAssignWeights();
    }

    /**
     * Writes the whole package to targetPath, replacing any file there, and returns its absolute
     * path. The zip stream is closed in the finally block even when a step throws.
     */
    private static String write(UnitDrawingScene scene, String targetPath, final String ownName, final String pack,
                             Bitmap preview, boolean saveReserve) throws Exception {
        // The model and assets carry the full "pack:own" name, while the marker entry uses only
        // ownName.
        String fullUnitName = pack + ":" + ownName;
        EditUnit unit = scene.unit();

        File outputFile = new File(targetPath);
        if (outputFile.exists()) {
            Log.i("Items editor", "Warning: overriding");
            outputFile.delete();
        }
        outputFile.createNewFile();

        ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(outputFile));

        try {
            /*
             * Model
             */
            {
                ZipEntry entry = new ZipEntry("model.xml");
                zos.putNextEntry(entry);

                OutputStreamWriter outputWriter = new OutputStreamWriter(zos);
                outputWriter.write(makeModel(fullUnitName, unit));
                // Flushed before closeEntry so all model text lands inside this entry, not the
                // next one.
                outputWriter.flush();
                zos.closeEntry();
            }

            /*
             *  Bitmaps & svg
             */
            {
                // Only pictures the scene reports as used are written. Each frame state gets its
                // own bitmap entry, plus an SVG entry when saveReserve is set and commands exist,
                // named so that loadAssets can recover the picture id and state.
                Collection<BonePicture> visiblePictures = scene.getUsedPictures();
                for (BonePicture val : visiblePictures) {

                    for (Map.Entry<Integer, BonePicture.PictureFrame> stateEntry : val.mFrames.entrySet()) {
                        BonePicture.PictureFrame frame = stateEntry.getValue();
                        int state = stateEntry.getKey();

                        if (frame.mBitmap != null) {
                            ZipEntry entry1 = new ZipEntry(makeBmFilename(val, state));
                            zos.putNextEntry(entry1);
                            frame.mBitmap.compress(Bitmap.CompressFormat.PNG, 100, zos);
                            zos.closeEntry();
                        }

                        // Same condition as in writeAssets, so an svg attribute is only written
                        // for entries that exist.
                        if (saveReserve && frame.mCommands != null && frame.mCommands.size() > 0) {
                            ZipEntry entry3 = new ZipEntry(makeSvgFilename(val, state));

                            zos.putNextEntry(entry3);
                            SVGSerializer.save(frame.mCommands, zos);
                            zos.closeEntry();
                        }
                    }

                }
            }

            /*
             *  Edges attachments configuration
             */
            {
                ZipEntry entry2 = new ZipEntry("assets.xml");
                zos.putNextEntry(entry2);
                OutputStreamWriter outputWriter = new OutputStreamWriter(zos);
                // The assets XML is built in memory by writeAssets and written in one call.
                outputWriter.write(writeAssets(scene, fullUnitName, saveReserve));
                outputWriter.flush();
                zos.closeEntry();
            }

            /*
             *  Thumbnail
             */
            {
                ZipEntry entry1 = new ZipEntry("thumb.png");
                zos.putNextEntry(entry1);
                preview.compress(Bitmap.CompressFormat.PNG, 100, zos);
                zos.closeEntry();
            }

            /*
             *  Unit name
             */
            {
                // An empty entry whose name is the unit's own name plus ".name".
                ZipEntry entry1 = new ZipEntry(ownName + ".name");
                zos.putNextEntry(entry1);
                zos.closeEntry();
            }

            /*
             *  Scale and pack
             */
            {
                ZipEntry entry1 = new ZipEntry("meta.txt");
                zos.putNextEntry(entry1);

                PrintStream ps = new PrintStream(zos);
                // These fields are set on the unit's own metadata object, so the in-memory unit
                // keeps the saved values too; scale is reset to DEFAULT_SCALE on every save.
                unit.mMeta.scale = DEFAULT_SCALE;
                unit.mMeta.appVersion = EnvUtils.getVersionCode();
                unit.mMeta.pack = pack;
                unit.mMeta.multiframed = scene.isMultiframed();
                ps.print(unit.mMeta.toJson());
                zos.closeEntry();
            }
        } finally {
            if (zos != null) {
                zos.close();
            }
        }

        return outputFile.getAbsolutePath();
    }

    /**
     * Emits one edgeAsset per frame state of each edge's picture, leaving out edges whose picture
     * the scene doesn't have. The version attribute is the app version code, so any positive code
     * makes loadAssets use id-and-state naming. The state attribute is written, but loadAssets
     * takes the state from the bitmap name instead.
     */
    private static String writeAssets(UnitDrawingScene scene, String ownName, boolean saveSvg) throws Exception {

        XmlSerializer serializer = Xml.newSerializer();
        StringWriter writer = new StringWriter();
        serializer.setOutput(writer);
        serializer.startDocument("UTF-8", true);

        serializer.startTag("", "unit");
        serializer.attribute("", "name", ownName);
        serializer.attribute("", "version", EnvUtils.getVersionCode() + "");

        Collection<EditEdge> edges = scene.unit().mEdges;
        for (final EditEdge edge : edges) {
            BonePicture val = scene.getPictureById(edge.getPictureId(), false);
            if (val == null) {
                continue;
            }

            for (Map.Entry<Integer, BonePicture.PictureFrame> stateEntry : val.mFrames.entrySet()) {
                BonePicture.PictureFrame frame = stateEntry.getValue();
                int state = stateEntry.getKey();

                serializer.startTag("", "edgeAsset");

                serializer.attribute("", "start", edge.mStart.mId + "");
                serializer.attribute("", "end", edge.mEnd.mId + "");

                serializer.attribute("", "bm", makeBmFilename(val, state));

                if (saveSvg && frame.mCommands != null && frame.mCommands.size() > 0) {
                    serializer.attribute("", "svg", makeSvgFilename(val, state));
                }

                // Negated here and negated again on read in loadAssets, so the stored offset
                // round-trips.
                serializer.attribute("", "x_offset", -frame.mXPad + "");
                serializer.attribute("", "y_offset", -frame.mYPad + "");
                serializer.attribute("", "weight", edge.mWeight + "");
                serializer.attribute("", "state", state + "");
                serializer.endTag("", "edgeAsset");
            }

        }

        serializer.endTag("", "unit");
        serializer.endDocument();

        String xmlString = writer.toString();
        return xmlString;
    }

    /**
     * Picture 12 in state 3 gives "bm_12_state_3.png", the form sBmNamePattern expects on load.
     */
    private static String makeBmFilename(BonePicture val, int state) {
        return String.format(Locale.getDefault(), "bm_%d_state_%d.png", val.mId, state);
    }

    /**
     * Picture 12 in state 3 gives "svg/v_12_state_3.svg", a path under an svg folder inside the
     * zip.
     */
    private static String makeSvgFilename(BonePicture val, int state) {
        return String.format(Locale.getDefault(), "svg/v_%d_state_%d.svg", val.mId, state);
    }

    /**
     * Serializes every point relative to the base point, so the base itself is written at 0,0; the
     * unit must have a base point for this to work.
     */
    private static String makeModel(String completeUnitName, EditUnit unit) throws Exception {
        XmlSerializer serializer = Xml.newSerializer();
        StringWriter writer = new StringWriter();
        serializer.setOutput(writer);
        serializer.startDocument("UTF-8", true);

        serializer.startTag("", "unit");
        serializer.attribute("", "name", completeUnitName);

        final EditPoint base = unit.getBasePoint();
        for (EditPoint p : unit.mPoints) {
            // A point at (120, 80) with the base at (100, 50) is written as x 20.0, y 30.0.
            CustomUnitIO.serializePoint(serializer, p, base.x, base.y);
        }

        serializer.endTag("", "unit");
        serializer.endDocument();

        String xmlString = writer.toString();
        return xmlString;
    }

    private static void serializePoint(XmlSerializer serializer, EditPoint p, float baseX, float baseY) throws Exception {
        serializer.startTag("", "point");
        serializer.attribute("", "id", p.getId() + "");
        serializer.attribute("", "x", (p.x - baseX) + "");
        serializer.attribute("", "y", (p.y - baseY) + "");
        if (p.isBase()) {
            serializer.attribute("", "base", "true");
        } else {
            serializer.attribute("", "par", p.mParentId + "");
        }

        if (p.mFixed) {
            serializer.attribute("", "fixed", "true");
        }

        if (p.mKinematicStop) {
            serializer.attribute("", "kinstop", "true");
        }

        // Only the semantic name "head" is saved and other names are dropped; isFaceable looks for
        // this name.
        if ("head".equals(p.mSemanticName)) {
            serializer.attribute("", "name", p.mSemanticName);
        }

        if (p.mAttachable == 2) {
            serializer.attribute("", "attachable", "slave");
        } else if (p.mAttachable == 1) {
            serializer.attribute("", "attachable", "master");
        }

        serializer.endTag("", "point");
    }

    /**
     * "robots:walker" yields "walker"; with several colons only the second segment is kept, so
     * "a:b:c" yields "b".
     */
    private static String extractOwnName(String completeUnitName) {
        if (completeUnitName.contains(":")) {
            return completeUnitName.split(":")[1];
        } else {
            return completeUnitName;
        }
    }

    /**
     * Returns "<null>" for a null name, the empty string when there is no colon, and otherwise the
     * text before the first colon.
     */
    private static String extractPackName(String completeUnitName) {
        if (completeUnitName == null) {
            return "<null>";
        }
        if (completeUnitName.contains(":")) {
            return completeUnitName.split(":")[0];
        } else {
            return "";
        }
    }

    /**
     * Saves the bitmap as edge_data.png in workingDir, or in BitmapUtils.sDefaultUtilDir when
     * workingDir is null, then packs the file path with the other values.
     */
    public static Bundle packBonePictureData(Bitmap customPicture, CommandsQueue commands, float xpad, float ypad,
                                      int edgeId, float edgeLength, @Nullable File workingDir) throws IOException {
        File wrkDir0 = workingDir != null ? workingDir : BitmapUtils.sDefaultUtilDir;
        String path = BitmapUtils.saveTo(customPicture, wrkDir0, "edge_data.png");
        return packBonePictureData(path, commands, xpad, ypad, edgeId, edgeLength);
    }

    private static Bundle packBonePictureData(String picturePath, CommandsQueue commands, float xpad, float ypad,
                                      int edgeId, float length) {
        Bundle bundle = new Bundle();
        bundle.putString("path", picturePath);

        // SVG
        if (commands != null && commands.size() > 0) {
            // The SVG file always goes to BitmapUtils.sDefaultUtilDir under a fixed name, so each
            // call overwrites the previous file; it is written only when there are commands.
            String path = new File(BitmapUtils.sDefaultUtilDir, "azaza.svg").getAbsolutePath();
            SVGSerializer.save(commands, path);
            bundle.putString("svg_path", path);
        }

        bundle.putFloat("edge_length", length);
        bundle.putFloat("xpad", xpad);
        bundle.putFloat("ypad", ypad);
        // edgeId is stored with putFloat, so a reader has to fetch "edge_id" as a float.
        bundle.putFloat("edge_id", edgeId);
        return bundle;
    }

    /**
     * One entry per frame in packBonePictureData's JSON manifest. bm and svg stay null when a
     * frame has no bitmap or no commands, and xpad and ypad hold the raw offsets, not negated as
     * in assets.xml.
     */
    public static class FrameDescr {
        public int id;
        public String bm;
        public String svg;
        public float xpad;
        public float ypad;

        public boolean front = false;
    }

    /**
     * Writes every frame of the picture into picture.zip in out (or the default util dir),
     * replacing any old archive. Returns a Bundle with the archive path, a JSON manifest, the edge
     * id and the edge length; unpackBonePictureData reads the same layout back.
     */
    public static Bundle packBonePictureData(BonePicture picture, float edgeLength, int edgeId, @Nullable File out) throws Exception {
        Bundle bundle = new Bundle();
        ArrayList<FrameDescr> frameDescriptions = new ArrayList<>();

        File outDir = out == null ? BitmapUtils.sDefaultUtilDir : out;
        String zippedPack = "picture.zip";
        File bmsFile = new File(outDir, zippedPack);

        if (bmsFile.exists()) {
            bmsFile.delete();
        }
        bmsFile.createNewFile();

        ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(bmsFile));
        try {
            // Frame keys are rebased to start at 0, so keys 3, 4 and 6 become 0, 1 and 3. The
            // picture needs at least one frame, since Collections.min throws on an empty set.
            int off = Collections.min(picture.mFrames.keySet());
            for (Map.Entry<Integer, BonePicture.PictureFrame> e : picture.mFrames.entrySet()) {
                BonePicture.PictureFrame frame = e.getValue();
                int idx = e.getKey() - off;

                FrameDescr descr = new FrameDescr();
                descr.id = idx;

                if (frame.mBitmap != null) {
                    String fname = "frame" + idx + ".png";
                    //  bitmap
                    zos.putNextEntry(new ZipEntry(fname));
                    frame.mBitmap.compress(Bitmap.CompressFormat.PNG, 100, zos);
                    zos.closeEntry();

                    descr.bm = fname;
                }

                // An empty command list produces no SVG entry and leaves svg null in the manifest.
                if (frame.mCommands != null && !frame.mCommands.mList.isEmpty()) {
                    String fname = "frame" + idx + ".svg";
                    // svg
                    zos.putNextEntry(new ZipEntry(fname));
                    SVGSerializer.save(frame.mCommands, zos);
                    zos.closeEntry();

                    descr.svg = fname;
                }

                descr.xpad = frame.mXPad;
                descr.ypad = frame.mYPad;

                // Compares the active state with the rebased index, not with the original key.
                descr.front = picture.mActiveState == idx;

                frameDescriptions.add(descr);
                zos.flush();
            }

            // Only the first frame's thumbnail is archived.
            if (picture.first().mThumb != null) {
                zos.putNextEntry(new ZipEntry("thumb.png"));
                picture.first().mThumb.compress(Bitmap.CompressFormat.PNG, 100, zos);
                zos.closeEntry();
            }

        } finally {
            if (zos != null) {
                zos.close();
            }
        }

        Gson g = new Gson();
        // Gson writes the collected descriptions as a JSON array of FrameDescr objects.
        String manifest = g.toJson(frameDescriptions.toArray(), FrameDescr[].class);
        bundle.putString("pic_archive", bmsFile.getAbsolutePath());
        bundle.putString("pic_archive_manifest", manifest);
        bundle.putInt("edge_id", edgeId);
        bundle.putFloat("edge_length", edgeLength);

        return bundle;
    }

    /**
     * Rebuilds a picture from a manifest and archive made by packBonePictureData. An empty
     * manifest throws IllegalStateException after the picture has already been reset.
     */
    public static void unpackBonePictureData(BonePicture bp, String manifest, String archive) throws Exception {
        bp.reset();

        Gson g = new Gson();
        FrameDescr[] framesDescs = g.fromJson(manifest, FrameDescr[].class);
        if (framesDescs.length == 0) {
            throw new IllegalStateException();
        }

        for (FrameDescr fd : framesDescs) {
            BonePicture.PictureFrame frame = new BonePicture.PictureFrame();
            // Frames are keyed by the manifest ids, which are the rebased indices, not the
            // original state keys.
            bp.mFrames.put(fd.id, frame);

            if (!TextUtils.isEmpty(fd.bm)) {
                frame.mBitmap = ZipUtils.getBitmap(archive, fd.bm);
            }

            if (!TextUtils.isEmpty(fd.svg)) {
                ByteArrayOutputStream baos = ZipUtils.fetchFileAsByteArray(archive, fd.svg);
                CommandsQueue cmds = SVGHelper.readCommandsFromString(baos.toString("UTF-8"));
                frame.mCommands = cmds;
            }

            // The archive's single thumb.png is read again for each frame and given to every frame
            // as its thumbnail.
            Bitmap thumb = ZipUtils.getBitmap(archive, "thumb.png");
            frame.mThumb = thumb;

            frame.mXPad = fd.xpad;
            frame.mYPad = fd.ypad;
        }

        // The active state becomes whichever key mFrames iteration yields first; the manifest's
        // front flag is not read.
        bp.mActiveState = bp.mFrames.entrySet().iterator().next().getKey();
    }

    /**
     * Returns the length of the edge between points start and end as stored in the model. For an
     * asset folder the raw length is returned. For a zip package it is multiplied by the scale
     * from meta.txt, so a scale of 0.5 turns a length of 200 into 100. Any failure, including a
     * missing edge, yields 100.
     */
    public static float originalLength(String content, int start, int end, boolean asset) {
        try {
            EditUnit unit = EditUnit.makeEmpty();
            if (asset) {
                // Asset units are read from content + "/model.xml" in the app's assets, and no
                // scale is applied on this branch.
                AssetManager assets = StaticContextHolder.mCtx.getAssets();
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                IOUtils.copy(assets.open(content + "/model.xml"), baos);
                CustomUnitIO.loadModel(new ByteArrayInputStream(baos.toByteArray()), unit);
                EditEdge e = unit.findEdgeByPointsId(start, end);

                return e.getLength();
            } else {
                ByteArrayOutputStream baos = ZipUtils.fetchFileAsByteArray(content, "model.xml");
                CustomUnitIO.loadModel(new ByteArrayInputStream(baos.toByteArray()), unit);

                UnitMeta meta = CustomUnitIO.loadMeta(content);
                EditEdge e = unit.findEdgeByPointsId(start, end);

                return e.getLength() * meta.scale;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 100;
    }

    /**
     * Returns the id of the first point whose semantic name is "head"; returns 0 when there is
     * none or when loading the model throws.
     */
    public static int isFaceable(String content, boolean asset) {
        try {
            EditUnit unit = EditUnit.makeEmpty();
            if (asset) {
                AssetManager assets = StaticContextHolder.mCtx.getAssets();
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                IOUtils.copy(assets.open(content + "/model.xml"), baos);
                CustomUnitIO.loadModel(new ByteArrayInputStream(baos.toByteArray()), unit);
            } else {
                ByteArrayOutputStream baos = ZipUtils.fetchFileAsByteArray(content, "model.xml");
                CustomUnitIO.loadModel(new ByteArrayInputStream(baos.toByteArray()), unit);
            }

            for (EditPoint p : unit.mPoints) {
                if ("head".equals(p.mSemanticName)) {
                    return p.getId();
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Returns the fixed flag of point idx in the model; false when loading fails or the lookup
     * throws.
     */
    public static boolean originalPointFixedState(String content, int idx, boolean asset) {
        try {
            EditUnit unit = EditUnit.makeEmpty();
            if (asset) {
                AssetManager assets = StaticContextHolder.mCtx.getAssets();
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                IOUtils.copy(assets.open(content + "/model.xml"), baos);
                CustomUnitIO.loadModel(new ByteArrayInputStream(baos.toByteArray()), unit);
            } else {
                ByteArrayOutputStream baos = ZipUtils.fetchFileAsByteArray(content, "model.xml");
                CustomUnitIO.loadModel(new ByteArrayInputStream(baos.toByteArray()), unit);
            }

            EditPoint p = unit.findPointById(idx);
            return p.mFixed;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }


}
