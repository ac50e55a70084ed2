/*
 * Preview activity holding a unit, with a helper that resolves a display name for an archive file.
 */
package ru.prinoto.stickman.experiments.kinematics;

import android.os.Bundle;

import com.lansatro.commons.utils.ZipUtils;

import java.io.File;
import java.io.IOException;
import java.util.Set;

import ru.prinoto.stickman.ItemPreview;
import ru.prinoto.stickman.units.Unit;

public class KinematicsActivity extends ItemPreview {
	
	private static final String TAG = "kinematics";
	
	Unit mUnit;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	/**
	 * Takes the first .name match from ZipUtils and drops every ".name" from it; set order decides
	 * among several. Without a match, /x/hero.v2.zip gives hero.
	 */
	private static String obtainRealName(String filename) throws IOException {
    	Set<String> names = ZipUtils.findWithExtension(filename, ".name");
    	String realname;
    	if (names.size() != 0) {
    		realname = names.iterator().next().replace(".name", "");
    	} else {  // no stored name, fall back to the file name without extension
    		realname = new File(filename).getName().split("\\.")[0];
    	}
    	return realname;
    }


}
