/*
 * Assembles a pack archive from a set of item archives: the caller fills the inputs through the
 * setters and addItems, then calls build. build stages everything in a TEMP_PACK folder under the
 * source directory: meta.txt from the pack meta, then each item unpacked, renamed to
 * pack-qualified ids and re-zipped as a .ati file under items. It then writes manifest.xml and an
 * English translation from the item names, the logo PNG and any fonts and backgrounds. The folder
 * is finally zipped into the destination directory under the pack system name, with a password
 * derived from the key by PBKDF2, and the archive is returned with that password.
 */
package ru.prinoto.stickman.features.packcreator;

import android.graphics.Bitmap;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.util.Xml;

import com.google.inject.internal.Preconditions;
import com.lansatro.commons.utils.FileUtils;
import com.lansatro.commons.utils.Zip4JTools;
import com.lansatro.commons.utils.ZipUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.security.GeneralSecurityException;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

import org.xmlpull.v1.XmlSerializer;

import ru.prinoto.stickman.StickmanApp;
import ru.prinoto.stickman.editor2.skeleton.model.UnitMeta;
import ru.prinoto.stickman.units.manifest.pack.PackMeta;

public class PackBuilder {

    private static final String TAG = "PackBuilder";

    private static final byte[] SALT = {0, 0, 0, 0, 0, 0, 0, 0};

    //inputs
    private final File mSrcItemsDir; // items to repackage to pack
    private final File mDstPackDir; // where the resulting pack will be placed
    /**
     * Key from which makePassword derives the archive password in build.
     */
    private String mKey;
    private PackMeta mMeta;
    private List<File> mSrcItems;
    /**
     * Keyed by the source archive's File.getName, not by item name; it is translated into
     * mItemNameToDir while items are processed.
     */
    private Map<String, String> mItemDirectories; // item file name -> directory name
    private List<File> mFontFiles;
    private List<File> mBackgroundFiles;
    
    // outputs
    private Map<String, String> mItemNameToDir; // item name -> directory name
    private Bitmap mLogo;

    PackBuilder(File srcItemsDir, File dstPackDir) {
        mSrcItemsDir = srcItemsDir;
        mDstPackDir = dstPackDir;
    }

    /**
     * Needs setMeta, addItems and setLogo first: writeMeta checks the meta, the item loop walks
     * mSrcItems and savePoster compresses the logo. The order matters because the manifest and
     * translation both use the item names returned by assignPackToItems, which in turn needs the
     * system name from writeMeta.
     */
    Pair<File, String> build() throws Exception{
        // The name-to-directory map exists only when a directory map was supplied; otherwise
        // generateManifest writes an empty set attribute for every item.
        if (mItemDirectories != null) {
            mItemNameToDir = new HashMap<>();
        }
        // The staging folder sits inside the source items directory; assignPackToItems creates its
        // numbered per-item folders beside it.
        File tempPackDir = new File(mSrcItemsDir, "TEMP_PACK");
        tempPackDir.mkdirs();
        File dstItemsDir = new File(tempPackDir, "items");
        dstItemsDir.mkdirs();

        String newPackName = writeMeta(tempPackDir, mMeta);

        List<String> itemsList = assignPackToItems(mSrcItems, newPackName, dstItemsDir);
        writeManifest(tempPackDir, itemsList, newPackName);
        writeTranslation(tempPackDir, "en", itemsList, newPackName);

        savePoster(tempPackDir, mLogo);
        copyFonts(tempPackDir);
        copyBackgrounds(tempPackDir);

        // The same key always derives the same password, and that password is handed back with the
        // archive file.
        return makeArchive(tempPackDir, newPackName, makePassword(mKey));
    }

    /**
     * Zip files
     *
     * @return Pair of resulting archive & password
     */
    private
    Pair<File, String> makeArchive(@Nonnull File packDir, @Nonnull String packId,
                                   @Nullable String packPassword) throws Exception {
        // The archive is named after the pack system name plus .atp; an existing file of that name
        // is deleted first so the new archive replaces it.
        File dst = new File(mDstPackDir, packId + ".atp");
        if (dst.exists()) {
            dst.delete();
        }

        EncPackMeta embedMeta = new EncPackMeta();
        // The device's ANDROID_ID is serialized to JSON and passed to the zip call as the archive
        // comment.
        embedMeta.deviceId = Settings.Secure.getString(StickmanApp.sInstance.getContentResolver(), Settings.Secure.ANDROID_ID);
        String comment = StickmanApp.sGson.toJson(embedMeta);

        Zip4JTools.zip(packDir.getAbsolutePath(), dst.getAbsolutePath(), packPassword, comment);
        return new Pair<>(dst, packPassword);
    }

    private void savePoster(File tempPackFolder, Bitmap poster) throws IOException {
        File out = new File(tempPackFolder, "logo.png");
        FileOutputStream os = new FileOutputStream(out);
        // PNG is lossless, so Android ignores the quality argument here.
        poster.compress(Bitmap.CompressFormat.PNG, 100, os);
        os.close();
    }

    private void writeTranslation(File packFolder, String lang, List<String> items, String packName) throws IOException {
        // With lang "en" this yields translate_en.xml in the pack folder.
        String transFileName = String.format(Locale.getDefault(), "translate_%s.xml", lang);
        File packLangs = new File(packFolder, transFileName);
        packLangs.createNewFile();
        generateTranslation(items, packName, packLangs);
    }

    private String writeMeta(File packFolder, PackMeta meta) throws IOException {
        Preconditions.checkNotNull(meta);

        // The system name becomes the prefix of every item's full id and the archive's file name.
        String packName = mMeta.mSysName;
        File tempMeta = new File(packFolder, "meta.txt");
        tempMeta.createNewFile();
        doWrite(StickmanApp.sGson.toJson(meta), tempMeta);
        return packName;
    }

    private void writeManifest(File packFolder, List<String> items, String packName) throws IOException {
        File tempManifest = new File(packFolder, "manifest.xml");
        tempManifest.createNewFile();
        generateManifest(items, packName, tempManifest);
    }

    private List<String> assignPackToItems(List<File> srcItems, String packName, File dstItemsDir) throws Exception {
        List<String> items = new LinkedList<>();
        int itemIndex = 0;
        for (File srcItem : srcItems) {
            // Each item gets a scratch folder named by a 1-based counter; for example, the third
            // source archive unpacks into a folder named 3 under the source directory.
            File tmp = new File(mSrcItemsDir, "" + (++itemIndex));
            tmp.mkdirs();
            ZipUtils.unpackAll(srcItem.getAbsolutePath(), tmp.getAbsolutePath());

            // The unpacked meta.txt supplies the item name used for the manifest entry, the full
            // id and the output .ati name.
            UnitMeta unitMeta = UnitMeta.fromJson(getStringFromFile(new File(tmp, "meta.txt").getAbsolutePath()));
            // For example, pack system name city and item bench give the full id city:bench.
            String fullId = packName + ":" + unitMeta.name; // full item name
            items.add(unitMeta.name);

            // The lookup uses the source archive's file name, but the result is stored under the
            // item name because the manifest is written from item names.
            if (mItemDirectories != null && mItemDirectories.containsKey(srcItem.getName())) {
                String set = mItemDirectories.get(srcItem.getName());
                if (mItemNameToDir != null) {
                    mItemNameToDir.put(unitMeta.name, set);
                }
            }

            File srcModelFile = new File(tmp, "model.xml");
            String modelFile = getStringFromFile(srcModelFile.getAbsolutePath());
            // Every name="..." attribute is replaced, not just the first; the lazy .+? keeps each
            // match inside one attribute, so name="a" x name="b" becomes two rewritten attributes
            // rather than one span.
            modelFile = modelFile.replaceAll("name=\"(.+?)\"", "name=\"" + fullId + "\"");
            // The file is deleted and recreated before rewriting; the text already ends with a
            // newline from convertStreamToString, and println adds another.
            srcModelFile.delete();
            srcModelFile.createNewFile();
            PrintWriter modelWriter = new PrintWriter(srcModelFile);
            modelWriter.println(modelFile);
            modelWriter.flush();
            modelWriter.close();

            File srcAssetsFile = new File(tmp, "assets.xml");
            String assetsFile = getStringFromFile(srcAssetsFile.getAbsolutePath());
            // Same full-id rewrite as model.xml, applied to the item's assets.xml.
            assetsFile = assetsFile.replaceAll("name=\"(.+?)\"", "name=\"" + fullId + "\"");
            srcAssetsFile.delete();
            srcAssetsFile.createNewFile();
            PrintWriter assetsWriter = new PrintWriter(srcAssetsFile);
            assetsWriter.println(assetsFile);
            assetsWriter.flush();
            assetsWriter.close();

            File metaFile = new File(tmp, "meta.txt");
            metaFile.delete();
            metaFile.createNewFile();
            PrintWriter metaWriter = new PrintWriter(metaFile);
            // meta.txt is re-serialized from the parsed UnitMeta rather than copied byte for byte.
            metaWriter.println(unitMeta.toJson());
            metaWriter.flush();
            metaWriter.close();

            // Inner item archives get no password or comment; only the outer pack archive receives
            // the derived password.
            File dst = new File(dstItemsDir, unitMeta.name + ".ati");
            Zip4JTools.zip(tmp.getAbsolutePath(), dst.getAbsolutePath(), null, null);

            Log.d(TAG, "Preparing " + unitMeta.name);
        }

        return items;
    }

    /**
     * Builds manifest > items > item elements with sname, set and fullname attributes, one per
     * name in list order; duplicate names give duplicate entries.
     */
    private void generateManifest(List<String> items, String packName, File out) throws IOException {
        XmlSerializer s = Xml.newSerializer();
        StringWriter sw = new StringWriter();
        s.setOutput(sw);

        s.startDocument("UTF-8", true);
        {
            s.startTag("", "manifest");
            {
                s.startTag("", "items");
                {
                    for (String item : items) {
                        s.startTag("", "item");
                        s.attribute("", "sname", item);
                        String dir = "";
                        if (mItemNameToDir != null) {
                            dir = mItemNameToDir.get(item);
                        }
                        // Items without a mapped directory get set="", whether or not a map was
                        // supplied.
                        if (dir == null) {
                            dir = "";
                        }
                        s.attribute("", "set", dir);
                        s.attribute("", "fullname", packName + ":" + item);
                        s.endTag("", "item");
                    }
                }
                s.endTag("", "items");
            }
            s.endTag("", "manifest");
        }
        s.endDocument();

        doWrite(sw.toString(), out);
    }

    /**
     * Maps pack_name to the pack system name and each item name to itself, giving default English
     * labels.
     */
    private void generateTranslation(List<String> items, String packName, File out) throws IOException {
        XmlSerializer s = Xml.newSerializer();
        StringWriter sw = new StringWriter();
        s.setOutput(sw);

        s.startDocument("UTF-8", true);
        {
            s.startTag("", "resources");
            {
                s.startTag("", "string");
                s.attribute("", "name", "pack_name");
                s.text(packName);
                s.endTag("", "string");

                for (String item : items) {
                    s.startTag("", "string");
                    s.attribute("", "name", item);
                    s.text(item);
                    s.endTag("", "string");
                }
            }
            s.endTag("", "resources");
        }
        s.endDocument();

        doWrite(sw.toString(), out);
    }

    private void doWrite(String xml, File dst) throws IOException {
        // The explicit UTF-8 matches the encoding that startDocument declares in the XML header.
        OutputStreamWriter w = new OutputStreamWriter(new FileOutputStream(dst), "UTF-8");
        w.write(xml);
        w.close();
    }

    private static String convertStreamToString(InputStream is)
            throws Exception {
        // Lines are rejoined with \n whatever the original line endings were, so \r\n input comes
        // back as \n, and non-empty content always ends with a newline.
        BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
        StringBuilder sb = new StringBuilder();
        String line = null;
        while ((line = reader.readLine()) != null) {
            sb.append(line).append("\n");
        }
        reader.close();
        return sb.toString();
    }

    private static String getStringFromFile(String filePath) throws Exception {
        File fl = new File(filePath);
        FileInputStream fin = new FileInputStream(fl);
        String ret = convertStreamToString(fin);
        //Make sure you close all streams.
        fin.close();
        return ret;
    }


    /**
     * Derives the zip password from the given key with PBKDF2.
     *
     * @param password key to derive the password from
     * @return hex encoded password, or an empty string for an empty key
     */
    public static String makePassword(String password) {
        if (TextUtils.isEmpty(password)) {
            return "";   
        } else {
            byte[]         salt = SALT;
            SecretKey      pbE = deriveKeyPbkdf2(salt, password);
            return toHex(pbE.getEncoded());

        }
    }

    /**
     * This produces the 32 byte key signature. These 32 bytes WILL be the same
     * every time this function is called with the same salt and password
     */
    private static SecretKey deriveKeyPbkdf2(byte[] salt, String password)
    {
        try
        {
            //START: Time Measure
            long          tStart = System.currentTimeMillis();
            //END: Time Measure


            SecretKeyFactory skf = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1");
            // 1000 PBKDF2-HMAC-SHA1 iterations with a 256-bit output give 32 bytes, which toHex
            // renders as 64 uppercase hex characters.
            PBEKeySpec       spec = new PBEKeySpec(password.toCharArray(), salt, 1000, 256);
            // The AES label only wraps the bytes; getEncoded returns the raw derived bytes that
            // become the password.
            SecretKey        pbE = new SecretKeySpec(skf.generateSecret(spec).getEncoded(), "AES");

            //START: Time Measure
            Log.d(TAG, String.format("PBKDF2 key derivation took %d [ms].", System.currentTimeMillis() - tStart));
            //END: Time Measure


            return pbE;
        }
        catch(GeneralSecurityException gse)
        {
            // Checked failures, such as the algorithm being unavailable, become unchecked so
            // makePassword declares no exceptions.
            throw new RuntimeException(gse);
        }

    }

    private static String toHex(byte[] data)
    {
        StringBuilder sb = new StringBuilder();

        for(byte b : data)
        {
            // %02X pads to two uppercase digits; a negative byte such as -1 prints as FF because a
            // Byte is formatted as unsigned in hex.
            sb.append(String.format("%02X", b));
        }

        return sb.toString();
    }

    public void setKey(String key) {
        mKey = key;
    }

    /**
     * The list is kept by reference, so changes the caller makes before build are seen by it.
     */
    void addItems(List<File> packUnits) {
        mSrcItems = packUnits;
    }

    public void setMeta(PackMeta meta) {
        this.mMeta = meta;
    }

    public void setLogo(Bitmap logo) {
        mLogo = logo;
    }

    /**
     * Keys are source item archive file names and values are the directory names written to the
     * manifest's set attribute.
     */
    public void setDirectoryMap(Map<String, String> itemFileNameToDirectory) {
        mItemDirectories = itemFileNameToDirectory;
    }
    
    public void setFontFiles(List<File> fontFiles) {
        mFontFiles = fontFiles;
    }
    
    public void setBackgroundFiles(List<File> backgroundFiles) {
        mBackgroundFiles = backgroundFiles;
    }
    
    /**
     * Nothing is created for a null or empty list, and files that no longer exist are skipped.
     * Files with the same name from different folders map to the same destination.
     */
    private void copyFonts(File packFolder) throws IOException {
        if (mFontFiles == null || mFontFiles.isEmpty()) {
            return; 
        }

        File fontsDir = new File(packFolder, "fonts");
        fontsDir.mkdirs();

        for (File fontFile : mFontFiles) {
            if (fontFile.exists()) {
                File destFile = new File(fontsDir, fontFile.getName());
                FileUtils.copyFile(fontFile, destFile, true);
                Log.d(TAG, "Copied font: " + fontFile.getName());
            }
        }
    }
    
    /**
     * Same rules as copyFonts: no bgs folder for an empty list, missing files skipped, and
     * destinations keyed by file name only.
     */
    private void copyBackgrounds(File packFolder) throws IOException {
        if (mBackgroundFiles == null || mBackgroundFiles.isEmpty()) {
            return; 
        }

        File bgsDir = new File(packFolder, "bgs");
        bgsDir.mkdirs();

        for (File bgFile : mBackgroundFiles) {
            if (bgFile.exists()) {
                File destFile = new File(bgsDir, bgFile.getName());
                FileUtils.copyFile(bgFile, destFile, true);
                Log.d(TAG, "Copied background: " + bgFile.getName());
            }
        }
    }
}
