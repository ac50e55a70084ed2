/*
 * Builds an encrypted pack archive from a list of item archives, a pack meta object, a logo and an
 * author key. setMeta, addItems, setKey and setLogo must be called before build(). build() works
 * in two scratch directories under the util root that every build wipes first. It writes meta.txt,
 * repacks each item into items/<name>.ati with its names prefixed by the pack's system name, and
 * adds the manifest and English translation XML. It then zips everything into <sysName>.atp on
 * external storage, using a password derived from the key, and returns that file with the
 * password.
 */
package ru.prinoto.stickman.editor2.pack;

import android.graphics.Bitmap;
import android.os.Environment;
import android.provider.Settings;
import android.util.Log;
import android.util.Pair;
import android.util.Xml;

import com.google.gson.Gson;
import com.lansatro.commons.utils.FileUtils;
import com.lansatro.commons.utils.StaticContextHolder;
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
import java.util.LinkedList;
import java.util.List;

import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

import org.xmlpull.v1.XmlSerializer;

import ru.prinoto.stickman.editor2.skeleton.UnitMeta;

public class PackBuilder {
	
	private static final String TAG = "PackBuilder";

	/**
	 * Scratch directory "util1" that gets one numbered subdirectory per unpacked item.
	 */
	private File mItemsTempDir;
	
	/**
	 * Scratch directory "util2" whose contents become the final archive.
	 */
	private File mPackTempDir;
	
	/**
	 * Set by addItems, which replaces the list rather than appending to it.
	 */
	private List<File> mItems;
	
	private PackMeta mMeta;
	
	private static Gson sGson = new Gson();
	
	private String mKey;
	
	private Bitmap mLogo;
	
	private File mUtilRootDir;
	
	private static boolean STRIP_SVG = false;
	
	/**
	 * Creates the root and both scratch directories up front; the mkdirs results are ignored, so a
	 * failure only shows up later as an I/O error.
	 */
	public PackBuilder(File utilDir) {
		mUtilRootDir = utilDir;
		mUtilRootDir.mkdirs();
		mItemsTempDir = new File(mUtilRootDir, "util1");
		mPackTempDir = new File(mUtilRootDir, "util2");
		mItemsTempDir.mkdirs();
		mPackTempDir.mkdirs();
	}
	
	/**
	 * @return the resulting pack file and its key
	 */
	public Pair<File, String> build()  throws Exception {
		// The system name serves both as the archive file name and as the prefix of every item's
		// full name; a null meta throws here before anything is written.
		String name = mMeta.mSysName;
		
		// Wiping both directories keeps leftovers from an earlier build out of this archive.
		FileUtils.cleanDirectory(mItemsTempDir);
		FileUtils.cleanDirectory(mPackTempDir);
		
		File metaFile = new File(mPackTempDir, "meta.txt");
		metaFile.createNewFile();
		generateMeta(mMeta, metaFile);
		
		// This must run before the manifest and translation, because both are generated from the
		// returned unit names.
		List<String> itemNames = copyItems(mItems, name);
		
		File manifest = new File(mPackTempDir, "manifest.xml");
		manifest.createNewFile();
		generateManifest(itemNames, name, manifest);
		
		File translateFile = new File(mPackTempDir, "translate_en.xml");
		translateFile.createNewFile();
		generateTranslation(itemNames, name, translateFile);
		
		// logo
		File logoFile = new File(mPackTempDir, "logo.png");
		FileOutputStream logoFos = new FileOutputStream(logoFile);
		// A null logo throws here, after the items have already been packed into the scratch
		// directory.
		mLogo.compress(Bitmap.CompressFormat.PNG, 100, logoFos);
		logoFos.close();
		
		File packFile = new File(Environment.getExternalStorageDirectory(), name + ".atp");
		// Removes any existing pack with the same name so the zip step starts from a fresh file.
		if (packFile.exists()) { packFile.delete(); }
		
		String encryptionKey = makePassword(mKey);
		
		EncPackMeta encPackMeta = new EncPackMeta();
		// Reads the device's ANDROID_ID through the application context in StaticContextHolder,
		// which must already be set. The EncPackMeta is serialised to JSON and passed as the last
		// argument of the zip call.
		encPackMeta.deviceId = Settings.Secure.getString(StaticContextHolder.mCtx.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
		Zip4JTools.zip(mPackTempDir.getAbsolutePath(), 
					   packFile.getAbsolutePath(), 
					   encryptionKey, 
					   sGson.toJson(encPackMeta));
		
		return new Pair<File, String>(packFile, encryptionKey);
	}
	
	
	/**
	 * Unpacks each item into its own numbered directory and reads its meta.txt to get the unit
	 * name. Every name attribute in model.xml and assets.xml is then rewritten to "<pack>:<unit>",
	 * and the result is zipped into items/<unit>.ati. For pack "heroes" and unit "cat", the
	 * attributes become name="heroes:cat" and the file is items/cat.ati. Two items with the same
	 * unit name map to the same .ati path. The bare unit names are returned in input order.
	 */
	private List<String> copyItems(List<File> items, String packName) throws Exception {
		List<String> names = new LinkedList<String>();
		FileUtils.cleanDirectory(mItemsTempDir);
		int i = 0;
		for (File item : items) {
			// Incrementing first makes the subdirectories 1, 2, 3 and so on.
			++i;
			File dst = new File(mItemsTempDir, i + "" );
			
			ZipUtils.unpackAll(item.getAbsolutePath(), dst.getAbsolutePath());
			
			File metaFile2 = new File(dst, "meta.txt");
			String meta = getStringFromFile(metaFile2.getAbsolutePath());
			UnitMeta unitMeta = UnitMeta.fromJson(meta);
			String sname = unitMeta.name;
			String newName = packName + ":" +  sname;
			
			names.add(sname);
			
			// model
			{
				File modelFile = new File(dst, "model.xml");
				String model = getStringFromFile(modelFile.getAbsolutePath());
				// The lazy group matches each attribute on its own and replaces every name="…"
				// attribute in the file, not only the root one; name="" is left alone because .+?
				// needs at least one character.
				model = model.replaceAll("name=\"(.+?)\"", "name=\"" + newName + "\"");
				
				// The file is deleted and recreated before writing. Because getStringFromFile
				// already ends the text with a newline, println adds one more blank line at the
				// end.
				modelFile.delete();
				modelFile.createNewFile();
				PrintWriter modelPW = new PrintWriter(modelFile);
				modelPW.println(model);
				modelPW.flush();
				modelPW.close();
			}
			
			// assets
			{
				File assetsFile = new File(dst, "assets.xml");
				String assets = getStringFromFile(assetsFile.getAbsolutePath());
				assets = assets.replaceAll("name=\"(.+?)\"", "name=\"" + newName + "\"");
				
				assetsFile.delete();
				assetsFile.createNewFile();
				PrintWriter assetsPW = new PrintWriter(assetsFile);
				assetsPW.println(assets);
				assetsPW.flush();
				assetsPW.close();
			}
			
			// meta
			{
				// meta.txt is written back from the parsed UnitMeta rather than copied byte for
				// byte.
				File metaFile = new File(dst, "meta.txt");
				metaFile.delete();
				metaFile.createNewFile();
				PrintWriter metaPW = new PrintWriter(metaFile);
				metaPW.println(unitMeta.toJson());
				metaPW.flush();
				metaPW.close();
			}
			
			// pack
			File destDir = new File(mPackTempDir, "items");
			destDir.mkdirs();
			
			File dstAti = new File(destDir, sname + ".ati");
			// Unlike the final pack, no password and no metadata argument is passed here.
			Zip4JTools.zip(dst.getAbsolutePath(), 
						   dstAti.getAbsolutePath(),
						   null, null);
			
			Log.d(TAG, "Preparing " + sname);
		}
		
		return names;
	}
	
	/**
	 * Produces <manifest><items> with one <item> per unit: sname is the bare name, set is an empty
	 * string, and fullname is "<pack>:<sname>". The XML declaration is UTF-8 with standalone set
	 * to true.
	 */
	private void generateManifest(List<String> itemNames, String packName, File dest) throws IOException {
	    XmlSerializer serializer = Xml.newSerializer();
	    StringWriter writer = new StringWriter();
	    serializer.setOutput(writer);
	    serializer.startDocument("UTF-8", true);
	        
	    serializer.startTag("", "manifest");
	    serializer.startTag("", "items");
	        
	    for (String itemName : itemNames) {
	        serializer.startTag("", "item");
	        serializer.attribute("", "sname", itemName);
	        serializer.attribute("", "set", "");
	        serializer.attribute("", "fullname", packName + ":" + itemName);
	        serializer.endTag("", "item");
	    }
	        
	    serializer.endTag("", "items");
	    serializer.endTag("", "manifest");
	    serializer.endDocument();
	        
	    doWrite(writer.toString(), dest);
	}
	
	/**
	 * Produces a resources file whose first string, pack_name, holds the pack name, followed by
	 * one string per unit whose key and text are both the bare unit name.
	 */
	private void generateTranslation(List<String> itemNames, String packName, File dest) throws IOException {
	    XmlSerializer serializer = Xml.newSerializer();
	    StringWriter writer = new StringWriter();
	    serializer.setOutput(writer);
	    serializer.startDocument("UTF-8", true);
        serializer.startTag("", "resources");
        serializer.startTag("", "string");
        serializer.attribute("", "name", "pack_name");
        serializer.text(packName);
        serializer.endTag("", "string");
        
        for (String itemName : itemNames) {
        	serializer.startTag("", "string");
        	serializer.attribute("", "name", itemName);
        	serializer.text(itemName);
        	serializer.endTag("", "string");
        }
        
        serializer.endTag("", "resources");
        serializer.endDocument();
        
        doWrite(writer.toString(), dest);
	}
	
	private void generateMeta(PackMeta meta, File dest) throws IOException {
		String metaCnt = sGson.toJson(meta);
		doWrite(metaCnt, dest);
	}
	
	/**
	 * Writes the text through a UTF-8 encoder and replaces any existing file content.
	 */
	private void doWrite(String text, File dst) throws IOException {
		OutputStreamWriter fout = null;
		{
			fout =
		            new OutputStreamWriter(
		                    new FileOutputStream(dst), "UTF-8");
		}
		
		fout.write(text);
		fout.close();
	}
	
    /**
     * Reads line by line, so any line ending becomes "\n" and the result always ends with "\n",
     * even when the file did not.
     */
    private static String convertStreamToString(InputStream is) throws Exception {
        BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
        StringBuilder sb = new StringBuilder();
        String line = null;
        while ((line = reader.readLine()) != null) {
            sb.append(line).append("\n");
        }
        reader.close();
        return sb.toString();
    }

    private static String getStringFromFile (String filePath) throws Exception {
        File fl = new File(filePath);
        FileInputStream fin = new FileInputStream(fl);
        String ret = convertStreamToString(fin);
        fin.close();        
        return ret;
    }
	
    /**
     * Turns the author key into a 64-character uppercase hex string. The same key always gives the
     * same string, so the pack password can be reproduced from the key alone. A null key returns
     * an empty string without deriving anything.
     */
    public static String makePassword(String packAuthor) {
    	if (packAuthor == null) {
    		return "";
    	}
    	
        byte[] salt = new byte[]{0, 0, 0, 0, 0, 0, 0, 0};
        
        byte[] bytes = deriveKeyPbkdf2(salt, packAuthor).getEncoded();
        return PackBuilder.toHex(bytes);
    }    

    private static SecretKey deriveKeyPbkdf2(byte[] salt, String password) {
        try {
            long mill = System.currentTimeMillis();
            // 1000 PBKDF2-HMAC-SHA1 iterations with a 256-bit output give 32 bytes, which toHex
            // turns into 64 characters.
            int count = 1000;
            PBEKeySpec keySpec = new PBEKeySpec(password.toCharArray(), salt, count, 256);
            SecretKeyFactory secretKeyFactory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1");
            byte[] keyBytes = secretKeyFactory.generateSecret(keySpec).getEncoded();
            
            // The bytes are only labelled as an AES key; callers use nothing but getEncoded().
            SecretKey key = new SecretKeySpec(keyBytes, "AES");
            Log.d(TAG,
                    String.format("PBKDF2 key derivation took %d [ms].",
                                    System.currentTimeMillis() - mill));
            return key;
        } catch (GeneralSecurityException e) {
            // Checked crypto failures, such as a missing algorithm, surface as unchecked
            // exceptions to the caller of makePassword.
            throw new RuntimeException(e);
        }
    }
	
	/**
	 * Each byte becomes two uppercase hex digits, and negative bytes are printed unsigned: 0x0A
	 * gives "0A" and (byte) -1 gives "FF".
	 */
	private static String toHex(byte[] data) {
		StringBuffer buf = new StringBuffer();
		for (byte aByte : data) {
			buf.append(String.format("%02X", aByte));
		}
		return buf.toString();
	}


	public void setKey(String key) {
		mKey = key;
	}

	public void addItems(List<File> files) {
		mItems = files;
	}

	public void setMeta(PackMeta mMeta) {
		this.mMeta = mMeta;
	}

	public void setLogo(Bitmap mLogo) {
		this.mLogo = mLogo;
	}

}
