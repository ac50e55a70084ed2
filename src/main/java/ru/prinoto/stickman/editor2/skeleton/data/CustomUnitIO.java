package ru.prinoto.stickman.editor2.skeleton.data;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;
import android.util.Xml;

import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.lansatro.commons.utils.FileUtils;
import com.lansatro.commons.utils.IOUtils;
import com.lansatro.commons.utils.ZipUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.LinkedList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.xmlpull.v1.XmlPullParser;

import ru.prinoto.stickman.editor2.data.SaveItemConfig;
import ru.prinoto.stickman.editor2.data.item.ItemRepositoryImpl;
import ru.prinoto.stickman.editor2.skeleton.IAssetsRepository;
import ru.prinoto.stickman.editor2.skeleton.clips.EmbedClipsFragment;
import ru.prinoto.stickman.editor2.skeleton.model.EditPoint;
import ru.prinoto.stickman.editor2.skeleton.model.EditUnit;
import ru.prinoto.stickman.editor2.skeleton.model.UnitDrawingScene;
import ru.prinoto.stickman.editor2.skeleton.model.UnitMeta;

public class CustomUnitIO {

    private static final String TAG = "CustomUnitIO";
    /**
     * Side length in pixels of the blank thumbnail used when save gets no bitmap.
     */
    public static final int THUMB_SIZE = 196;

    public static final String NAME_PREVIEW = "~preview";
    /**
     * Pack assigned to units whose name in model.xml contains no colon.
     */
    public static final String PACK_CUSTOM_ITEMS = "@";

    public static File save(String dstPath, String ownName, String packName,
                            @Nullable Bitmap bitmap, boolean generateSVG, boolean oldFormat,
                            @Nonnull IAssetsRepository repo) throws Exception {

        SaveItemConfig cfg = new SaveItemConfig();
        cfg.dstPath = dstPath;
        cfg.ownName = ownName;
        cfg.packName = packName;
        cfg.withSVG = generateSVG;
        cfg.oldSVGFormat = oldFormat;
        // A null bitmap is replaced by a blank 196 x 196 RGB_565 bitmap.
        cfg.thumb = bitmap == null ? Bitmap.createBitmap(THUMB_SIZE, THUMB_SIZE,
            Bitmap.Config.RGB_565): bitmap;

        return ItemRepositoryImpl.write(UnitDrawingScene.getInstance(), cfg, repo);
    }

    public static EditUnit loadItemFromPath(@Nonnull String zipPath,
                                            @Nonnull UnitDrawingScene scene,
                                            boolean isSVG,
                                            @Nonnull IAssetsRepository repo) throws Exception {

        // Throws IllegalStateException if the scene already holds content, since the model is
        // loaded into it.
        Preconditions.checkState(scene.isEmpty());

        // Rejects both a missing path and a path that names a directory.
        if (!FileUtils.exists(zipPath) || !new File(zipPath).isFile()) {
            throw new FileNotFoundException("There is no " + zipPath);
        }

        // model.xml is read fully into memory and then parsed from a byte stream.
        ByteArrayOutputStream model = ZipUtils.fetchFileAsByteArray(zipPath, "model.xml");
        loadModel(new ByteArrayInputStream(model.toByteArray()), scene.unit());
        repo.loadAssets(new File(zipPath), scene, isSVG);

        // Missing, empty or unreadable metadata yields a fresh default UnitMeta rather than an
        // error.
        scene.unit().mMeta = loadMetaFromArchive(zipPath).or(new UnitMeta());
        // Replaces the scene's clip list with the names embedded in this archive.
        scene.mClipsToInclude = embeddedClipsNames(zipPath);

        return scene.unit();
    }

    /**
     * Scans every entry name and keeps those that wholly match "simpleclip/<name>.clip", in entry
     * order. For example, "simpleclip/walk.clip" gives "walk", and since .+ also matches slashes,
     * "simpleclip/a/b.clip" gives "a/b". Other entries are skipped.
     */
    public static List<String> embeddedClipsNames(String zip) throws IOException {
        List<String> result = new LinkedList<>();
        final Pattern clipName = Pattern.compile("simpleclip/(.+)\\.clip");
        ZipFile zipFile = new ZipFile(zip);
        Enumeration<? extends ZipEntry> entries = zipFile.entries();
        while(entries.hasMoreElements()){
            ZipEntry entry = entries.nextElement();
            String n = entry.getName();
            Matcher m = clipName.matcher(n);
            if (m.matches()) {
                result.add(m.group(1));
            }
        }
        return result;
    }

    /**
     * Returns absent when the file is missing, has no meta.txt, gives empty text, or any step
     * throws, including JSON parsing.
     */
    public static Optional<UnitMeta> loadMetaFromArchive(String zip) {
        File archive = new File(zip);
        try {
            if (!archive.exists()) {
                return Optional.absent();
            }
            if (!ZipUtils.hasFile(archive.getAbsolutePath(), "meta.txt")) {
                return Optional.absent();
            }

            // On a read error the callback returns "", which the empty check below turns into
            // absent.
            String json = (String) ZipUtils.fromZip(archive, "meta.txt", (is) -> {
                try {
                    return IOUtils.toString(is);
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    IOUtils.closeQuietly(is);
                }
                return "";
            });

            if (TextUtils.isEmpty(json)) {
                return Optional.absent();
            } else {
                return Optional.of(UnitMeta.fromJson(json));
            }
        } catch (Exception e) {
            e.printStackTrace();
            return Optional.absent();
        }
    }

    /**
     * Clears the unit, then walks the XML events in order. A "unit" tag sets the pack and name,
     * each "point" tag appends a point, and other tags are ignored; tag names are compared
     * case-insensitively. updateInternalState runs only after every point is added, and a
     * malformed point throws and aborts the load.
     */
    public static void loadModel(InputStream is, EditUnit unit) throws Exception {
        XmlPullParser xmlPullParser = Xml.newPullParser();
        // A null encoding lets the parser detect the encoding itself.
        xmlPullParser.setInput(is, null);
        unit.reset();
        unit.clear();

        int eventType = xmlPullParser.getEventType();

        while (eventType != XmlPullParser.END_DOCUMENT) {
            switch (eventType) {
                case XmlPullParser.START_TAG:
                    String elementName = xmlPullParser.getName();
                    if (elementName.equalsIgnoreCase("unit")) {
                        String fullName = xmlPullParser.getAttributeValue("", "name");
                        unit.mPack = extractPackName(fullName);
                        unit.mName = extractOwnName(fullName);
                        Log.d(TAG, unit.mPack + ":" + unit.mName);
                    } else if (elementName.equalsIgnoreCase("point")) {
                        EditPoint ept = parsePointData(xmlPullParser, unit);
                        unit.mPoints.add(ept);
                    }
                    break;
                case XmlPullParser.END_TAG:
                    break;
            }
            eventType = xmlPullParser.next();
        }
        unit.updateInternalState();
    }

    /**
     * Builds one point from the current tag's attributes. x, y and id are required, and a missing
     * or malformed value throws. Missing fixed or kinstop reads as false, because
     * Boolean.parseBoolean returns false for null.
     */
    private static EditPoint parsePointData(XmlPullParser p, EditUnit ownUnit) {
        float x = Float.parseFloat(p.getAttributeValue("", "x"));
        float y = Float.parseFloat(p.getAttributeValue("", "y"));
        int id = Integer.parseInt(p.getAttributeValue("", "id"));
        EditPoint ept = new EditPoint(x, y);
        ept.setId(id);
        ept.setOwnUnit(ownUnit);
        ept.mFixed = Boolean.parseBoolean(p.getAttributeValue("", "fixed"));
        ept.mSemanticName = p.getAttributeValue("", "name");
        ept.mKinematicStop = Boolean.parseBoolean(p.getAttributeValue("", "kinstop"));
        String attachable = p.getAttributeValue("", "attachable");
        // An absent or empty attachable attribute leaves mAttachable at its initial value.
        if (!TextUtils.isEmpty(attachable)) {
            // 1 = master, 2 = any other attachable kind
            if ("master".equals(attachable)) {
                ept.mAttachable = 1;
            }  else {
                ept.mAttachable = 2;
            }
        }
        // A base point needs no par attribute; any other point must carry a parseable par.
        if (Boolean.parseBoolean(p.getAttributeValue("", "base"))) {
            ept.setBase(true);
        } else {
            ept.mParentId = Integer.parseInt(p.getAttributeValue("", "par"));
        }
        return ept;
    }

    private static Optional<File> getFileOfClip(String name)   {
        // Looks up "<name>.clip" in the same clips directory the dialog lists.
        File file = new File(EmbedClipsFragment.mInitDir, name + ".clip");
        if (file.exists()) {
            return Optional.of(file);
        } else {
            return Optional.absent();
        }
    }

    /**
     * Takes the second colon-separated piece, e.g. "hero:arm" gives "arm" and "a:b:c" gives "b";
     * without a colon, the whole name is returned.
     */
    private static String extractOwnName(@Nonnull String fullName) {
        if (fullName.contains(":")) {
            return fullName.split(":")[1];
        } else {
            return fullName;
        }
    }

    /**
     * Takes the first colon-separated piece, e.g. "hero:arm" gives "hero"; "arm" alone gives "@".
     */
    private static String extractPackName(@Nonnull String fullName) {
        if (fullName.contains(":")) {
            return fullName.split(":")[0];
        } else {
            return PACK_CUSTOM_ITEMS;
        }
    }

}
