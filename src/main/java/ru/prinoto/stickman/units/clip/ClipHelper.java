package ru.prinoto.stickman.units.clip;

import android.util.Xml;

import com.google.inject.internal.Preconditions;
import com.lansatro.commons.utils.EnvUtils;
import com.lansatro.commons.utils.ZipUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.StringWriter;
import java.util.Enumeration;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.annotation.Nonnull;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

import ru.prinoto.stickman.StickmanApp;
import ru.prinoto.stickman.units.SceneHelper;
import ru.prinoto.stickman.units.UnitState;
import ru.prinoto.stickman.units.manifest.Item;
import ru.prinoto.stickman.units.manifest.Manifest;

public class ClipHelper {

    private static final String GEN_CLIP_PATTERN = "%s_simple_%d.clip";

    /**
     * The whole document is built in memory by serialize before anything is written, and
     * FileOutputStream replaces any existing content of the file.
     */
    public static void performSaveClip(SimpleClip sclip, File file) throws IOException {
        // The writer is flushed and then closed here.
        OutputStreamWriter out = new OutputStreamWriter(new FileOutputStream(file));
        try {
            out.write(serialize(sclip).toString());
            out.flush();
        } finally {
            out.close();
        }
    }

    public static SimpleClip performLoadingClip(File file) throws Exception {
        // Checked up front so the exception names the missing absolute path.
        if (!file.exists()) {
            throw new FileNotFoundException("There is no " + file.getAbsolutePath());
        }
        FileInputStream in = new FileInputStream(file);
        try {
            return loadSimpleClip(in);
        } finally {
            in.close();
        }
    }

    private static StringWriter serialize(SimpleClip sclip) throws IllegalArgumentException, IllegalStateException, IOException {
        XmlSerializer serializer = Xml.newSerializer();
        StringWriter writer = new StringWriter();
        serializer.setOutput(writer);
        serializer.startDocument("UTF-8", true);
        serializer.startTag("", "simple_clip");
        // The version code is written as a decimal string.
        serializer.attribute("", "version_code", EnvUtils.getVersionCode() + "");

        Item i = sclip.mItem;
        serializer.attribute("", "item", i.mFullName);
        // Writes one state element per structure, in list order, so loading restores the same
        // order.
        for (SimpleClip.Structure s : sclip.mStructures) {
            serializer.startTag("", "state");
            SceneHelper.serializeState(serializer, s.mState);
            serializer.endTag("", "state");
        }

        serializer.endTag("", "simple_clip");
        serializer.endDocument();

        return writer;
    }

    /**
     * Tags are matched without regard to case. The simple_clip root must come before any state and
     * point only inside a state, since sclip and curState are null otherwise; input with no root
     * returns null.
     */
    private static SimpleClip loadSimpleClip(InputStream is) throws Exception {
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(is, "UTF-8");

        int eventType;
        SimpleClip sclip = null;
        UnitState curState = null;

        eventType = parser.getEventType();
        while (eventType != XmlPullParser.END_DOCUMENT) {
            String name;
            switch (eventType) {
                case XmlPullParser.START_DOCUMENT:
                    break;
                case XmlPullParser.START_TAG:
                    name = parser.getName();

                    if ("simple_clip".equalsIgnoreCase(name)) {
                        String itemName = parser.getAttributeValue("", "item");
                        // An item name unknown to the manifest ends loading with
                        // IllegalStateException.
                        Item item = Manifest.getInstance().findItemByFullName(itemName);
                        if (item == null) {
                            throw new IllegalStateException("No such item: " + itemName);
                        }
                        sclip = new SimpleClip(item);
                    } else if ("state".equalsIgnoreCase(name)) {
                        curState = new UnitState();
                        SceneHelper.parseUnitStateAttributes(parser, curState);
                    } else if ("point".equalsIgnoreCase(name)) {
                        curState.mPoints.add(SceneHelper.parsePointData(parser));
                    }
                    break;
                case XmlPullParser.END_TAG:
                    name = parser.getName();
                    // A finished state is wrapped as a Structure and curState is cleared, so a
                    // point after it has no state to join.
                    if (name.equalsIgnoreCase("state")) {
                        sclip.mStructures.add(new SimpleClip.Structure(curState));
                        curState = null;
                    }
                    break;
                case XmlPullParser.TEXT:
                    break;
            }
            eventType = parser.next();
        }
        return sclip;
    }

    /**
     * Suffixes start at 1 and rise until a name is free: with man_simple_1.clip and
     * man_simple_2.clip present, unitName "man" gives man_simple_3.clip. The file is only named,
     * not created.
     */
    public static File fileFor(String unitName) {
        File clips = new File(StickmanApp.CLIPS);
        int suffix = 0;
        File f;
        do {
            suffix++;
            String fname = String.format(Locale.getDefault(), GEN_CLIP_PATTERN, unitName, suffix);
            f = new File(clips, fname);
        } while (f.exists());

        return f;
    }

    /**
     * Looks inside the archive of the provided custom item for simpleclip/*.clip entries, returns their names list
     */
    public static List<String> embeddedClipsNames(@Nonnull Item cusItem) throws IOException {
        List<String> ret = new LinkedList<>();

        // The whole entry name must match; "simpleclip/walk.clip" yields "walk", and since the
        // group allows slashes, nested entries keep their subpath.
        Pattern clipFile = Pattern.compile("simpleclip/(.+)\\.clip");
        // The archive is closed in the finally block even when reading entries fails.
        ZipFile file = new ZipFile(
                Manifest.getInstance().itemsRepository().getCustomItemFile(cusItem));
        try {
            Enumeration<? extends ZipEntry> entries = file.entries();
            while (entries.hasMoreElements()) {
                ZipEntry next = entries.nextElement();
                Matcher matcher = clipFile.matcher(next.getName());
                if (matcher.matches()) {
                    ret.add(matcher.group(1));
                }
            }
        } finally {
            file.close();
        }

        return ret;
    }

    public static SimpleClip loadEmbeddedClip(@Nonnull Item cusItem, @Nonnull String clipFile) throws Exception {
        // The archive is opened here only to check that the entry exists; a missing entry throws
        // NullPointerException before any bytes are read.
        ZipFile file =
                new ZipFile(Manifest.getInstance().itemsRepository().getCustomItemFile(cusItem));
        String clipZipPath = String.format(Locale.getDefault(), "simpleclip/%s.clip", clipFile);
        try {
            ZipEntry entry = file.getEntry(clipZipPath);
            Preconditions.checkNotNull(entry);
        } finally {
            file.close();
        }

        // The entry is then read again by path into memory and parsed from the byte array.
        ByteArrayOutputStream byteArrayOutputStream =
                ZipUtils.fetchFileAsByteArray(
                        Manifest.getInstance().itemsRepository().getCustomItemFile(cusItem).getAbsolutePath(),
                        clipZipPath);
        InputStream is =
                new ByteArrayInputStream(byteArrayOutputStream.toByteArray());

        return loadSimpleClip(is);
    }
}
