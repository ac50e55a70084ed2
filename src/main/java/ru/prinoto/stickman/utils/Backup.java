/*
 * Packs the scenes directory and the custom-items directory into one flat BACKUP.zip in the app
 * directory, and unpacks it back again. Restore routes entries by extension: .ats entries go to
 * SAVED_DIR and .ati entries go to CUSTOM_ITEMS_DIR. It skips entries that resolve outside their
 * target or already exist, and ignores all other entries. Both operations signal any failure by
 * returning null.
 */
package ru.prinoto.stickman.utils;

import com.lansatro.commons.utils.IOUtils;
import com.lansatro.commons.utils.ZipUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import roboguice.util.Ln;

import ru.prinoto.stickman.StickmanApp;

public class Backup {
	
	private static final String TAG = "Stickman.Backup"; 
	
	public static final String BACKUP_SAVED_DIR = StickmanApp.APP_DIR + "/BACKUP";
	
	public static boolean checkBackupArchive() {
		File saveArch = new File(StickmanApp.APP_DIR, "BACKUP.zip");
		return saveArch.exists();
    }
	
	/**
	 * Returns the names of restored .ati items only; restored .ats scenes are not listed. Existing
	 * files are never overwritten, and any exception yields null.
	 */
	public static ArrayList<String> restoreFromBackup() {
    	File saveArch = new File(StickmanApp.APP_DIR, "BACKUP.zip");
    	ArrayList<String> restoredItems = new ArrayList<String>();
    	try {
			ZipFile zip = new ZipFile(saveArch);
			Enumeration<? extends ZipEntry> entries = zip.entries();
    		while (entries.hasMoreElements()) {
    			ZipEntry e = entries.nextElement();
    			if (e.getName().endsWith(".ats")) {
	    			File copy = new File(StickmanApp.SAVED_DIR, e.getName());
	    			// An entry name such as "../x.ats" resolves outside SAVED_DIR after
	    			// canonicalisation and is skipped.
	    			if (!isInsideDir(new File(StickmanApp.SAVED_DIR), copy)) continue;
	        		if (copy.exists()) continue;
	        		// ZipUtils.unpack reopens the archive by path and entry name for each entry it
	        		// extracts.
	        		ZipUtils.unpack(saveArch.getAbsolutePath(), e.getName(), StickmanApp.SAVED_DIR);
    			} else if (e.getName().endsWith(".ati")) {
    				File copy = new File(StickmanApp.CUSTOM_ITEMS_DIR, e.getName());
    				if (!isInsideDir(new File(StickmanApp.CUSTOM_ITEMS_DIR), copy)) continue;
	        		if (copy.exists()) continue;
	        		File item = ZipUtils.unpack(saveArch.getAbsolutePath(), e.getName(), StickmanApp.CUSTOM_ITEMS_DIR);
	        		restoredItems.add(item.getName());
    			}
        		
        	}
    	} catch (Exception ex) {
    		ex.printStackTrace();
    		return null;
    	}
    	
    	return restoredItems;
    }
	
	private static boolean isInsideDir(File dir, File file) throws IOException {
		// The trailing separator stops a sibling such as "SAVED2" from passing a prefix check
		// against "SAVED".
		String base = dir.getCanonicalPath() + File.separator;
		return file.getCanonicalPath().startsWith(base);
	}
	
	
	public static File archiveBackup() {
    	// The name is "BACKUP.zip" here and on restore, so on case-sensitive storage
    	// the two point to the same file.
    	File saveArch = new File(StickmanApp.APP_DIR, "BACKUP.zip");
    	// Any previous archive is deleted first, so the backup reflects only the current directory
    	// contents.
    	if (saveArch.exists()) {
			Ln.d("Warning: overriding");
			saveArch.delete();
		}
		ZipOutputStream zos = null;
		
		try {
			zos = new ZipOutputStream(new FileOutputStream(saveArch));
			File scenesDir = new File(StickmanApp.SAVED_DIR);
			File[] scenes = scenesDir.listFiles();
			// copying
			if (scenes != null) {
				for (File f: scenes) {
					// Entries take the bare file name, so both directories share one namespace in
					// the zip. Restore separates them again by extension.
					ZipEntry ze = new ZipEntry(f.getName());
					
					zos.putNextEntry(ze);
					FileInputStream in = new FileInputStream(f);
	                
	                IOUtils.copyLarge(in, zos);
	                
	                zos.closeEntry();
				}
			}
			
			File itemsDir = new File(StickmanApp.CUSTOM_ITEMS_DIR);
			File[] items = itemsDir.listFiles();
			// copying
			if (items != null) {
				for (File f : items) {
					ZipEntry ze = new ZipEntry(f.getName());
					
					zos.putNextEntry(ze);
					FileInputStream in = new FileInputStream(f);
		                
		            IOUtils.copyLarge(in, zos);
		                
		            zos.closeEntry();
					
				}
			}
			
		} catch (Exception e) {
			e.printStackTrace();
			// A failure in either loop makes the whole method return null.
			saveArch = null;
		} finally {
			// Closing the zip stream finishes the archive on success and releases it on failure.
			IOUtils.closeQuietly(zos);
		}
		
		return saveArch;
    }
}
