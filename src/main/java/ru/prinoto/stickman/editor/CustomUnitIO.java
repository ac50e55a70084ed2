/*
 * Reads and writes custom items as zip archives with the .ati extension. write stores model.xml
 * with points relative to the base point, one PNG per edge that has a visible bitmap, assets.xml
 * tying each PNG to an edge by its start and end point ids, thumb.png, and an empty "<name>.name"
 * entry. Loading reverses this: loadModel builds the points, updateInternalState runs next, and
 * loadAssets then finds edges by point ids and attaches the bitmaps with their offsets. getName
 * reads the display name back from the .name entry.
 */
package ru.prinoto.stickman.editor;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Xml;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

import roboguice.util.Ln;

import ru.prinoto.stickman.ExternalPack;
import ru.prinoto.stickman.StickmanApp;
import ru.prinoto.stickman.units.Scene;
import ru.prinoto.stickman.utils.DbUtils;
import ru.prinoto.stickman.utils.FileUtils;
import ru.prinoto.stickman.utils.ZipUtils;

public class CustomUnitIO {
	
	/**
	 * A save name starting with "~"; the ChooseCustomItem list skips such files.
	 */
	public static final String PREVIEW_SAVED = "~preview";

	/**
	 * Spaces become underscores, e.g. "my robot" is written as "my_robot.ati"; returns the
	 * archive's absolute path.
	 */
	public static String save(Context ctx, String fname, EditUnit unit, Bitmap thumb) throws Exception {
		return write(ctx, fname.replace(' ', '_'), unit, thumb);
	}
	
	/**
	 * Reads from an external pack's items folder and follows the same steps as loadCustom; only
	 * the archive location differs.
	 */
	public static EditUnit loadExternal(String pack, String name) throws Exception {
		String fname = ExternalPack.getPath(pack, ExternalPack.ASSET.ITEMS) + "/" +name+".ati";

		if (!FileUtils.exists(fname)) {
			throw new FileNotFoundException("There is no " + name);
		}

		ByteArrayOutputStream bos = ZipUtils.fetchFileAsByteArray(fname, "model.xml");
		EditUnit unit = loadModel(new ByteArrayInputStream(bos.toByteArray()));
		unit.updateInternalState();

		loadAssets(unit, fname);
		
		// Runs after loadAssets, so each edge already has its bitmap when setOptimized and
		// unoptimize are called.
		for (EditEdge edge : unit.mEdges) {
			edge.setOptimized(true);
			edge.unoptimize();
		}

		return unit;
	}

    public static EditUnit loadCustom(String name) throws Exception {

    	// ChooseCustomItem passes a plain name without extension; the name still goes through
    	// Scene.extractOwnName before the path is built.
    	String s = Scene.extractOwnName(name);
    	String fname = StickmanApp.CUSTOM_ITEMS_DIR+"/"+s+".ati";

    	if (!FileUtils.exists(fname)) {
			throw new FileNotFoundException("There is no " + s);
		}

		ByteArrayOutputStream bos = ZipUtils.fetchFileAsByteArray(fname, "model.xml");
        EditUnit unit = loadModel(new ByteArrayInputStream(bos.toByteArray()));
        unit.updateInternalState();

        loadAssets(unit, fname);
        
        for (EditEdge edge : unit.mEdges) {
        	edge.setOptimized(true);
        	edge.unoptimize();
        }

        return unit;

    }

	/**
	 * Only <unit> and <point> start tags are read and all other tags are skipped; points are added
	 * in document order.
	 */
	private static EditUnit loadModel(InputStream is) throws Exception {

		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(is, null);

		EditUnit unit = EditUnit.makeInstance();
		int eventType = parser.getEventType();
		while (eventType != XmlPullParser.END_DOCUMENT) {
			switch (eventType) {
			case XmlPullParser.START_TAG:
				String name = parser.getName();
				if (name.equalsIgnoreCase("unit")) {
					String uname = parser.getAttributeValue("", "name");
					unit.mName = uname; 
				} 
				else if (name.equalsIgnoreCase("point")) {
					EditPoint point = parsePointData(parser, unit);
					unit.mPoints.add(point);
				}
				break;
			}
			eventType = parser.next();
		}
		return unit;
	}

	/**
	 * x, y and id are required, since a missing attribute makes Integer.parseInt throw. The
	 * coordinates are as stored, that is, relative to the base point.
	 */
	private static EditPoint parsePointData(XmlPullParser parser, EditUnit ownUnit) {
		int x = Integer.parseInt(parser.getAttributeValue("", "x"));
		int y = Integer.parseInt(parser.getAttributeValue("", "y"));
		int id = Integer.parseInt(parser.getAttributeValue("", "id"));

		EditPoint point = new EditPoint(x, y);
		point.setId(id);
		point.setOwnUnit(ownUnit);

		point.mFixed = Boolean.parseBoolean(parser.getAttributeValue("", "fixed"));
		String attachable = parser.getAttributeValue("", "attachable");
		// Any non-empty value other than "master" counts as slave; an absent attribute leaves
		// mAttachable unchanged.
		if (!TextUtils.isEmpty(attachable)) {
			// 1 = master, 2 = slave
			if (attachable.equals("master")) {
				point.mAttachable = 1;
			}
			else {
				point.mAttachable = 2;
			}
		}
		
		boolean isBase = Boolean.parseBoolean(parser.getAttributeValue("", "base"));
		if (isBase) {
			point.setBase(isBase);
		}
		else {
			// A non-base point must carry par, otherwise parseInt(null) throws
			// NumberFormatException.
			int parent_id = Integer.parseInt(parser.getAttributeValue("", "par"));
			point.mParentId = parent_id;
		}

		return point;
	}
	
	/**
	 * Reads assets.xml from the same archive and attaches each listed bitmap to the edge that
	 * joins its start and end point ids.
	 */
	private static void loadAssets(EditUnit unit, String filename) throws Exception {
		ByteArrayOutputStream bos = ZipUtils.fetchFileAsByteArray(filename, "assets.xml");
		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(new ByteArrayInputStream(bos.toByteArray()), null);
		int eventType = parser.getEventType();
		while (eventType != XmlPullParser.END_DOCUMENT) {
			switch (eventType) {
			case XmlPullParser.START_TAG:
				String name = parser.getName();
				if (TextUtils.isEmpty(name)) {
					continue;
				}
				
				if (name.equalsIgnoreCase("edgeAsset")) {
					//<edgeAsset start="0" end="1" bm="bm_1.png" x_offset="3" y_offset="3" />
					int start = Integer.parseInt(parser.getAttributeValue("", "start"));
					int end = Integer.parseInt(parser.getAttributeValue("", "end"));
					// The ids must name an existing edge of the unit, because the result is used
					// without a null check.
					EditEdge edge = unit.findEdgeByPointsId(start, end);
					
					String sweight = parser.getAttributeValue("", "weight");
					// weight is optional and defaults to 0, although makeAssets always writes 1.
					edge.mWeight = TextUtils.isEmpty(sweight) ? 0 : Integer.parseInt(sweight);
					
					int x_offset = Integer.parseInt(parser.getAttributeValue("", "x_offset"));
					int y_offset = Integer.parseInt(parser.getAttributeValue("", "y_offset"));
					String bmName = parser.getAttributeValue("", "bm");
					// bm names a PNG entry in the same archive, e.g. "bm_1.png".
					Bitmap bm = ZipUtils.getBitmap(filename, bmName); 
							
					edge.setBitmap(bm, x_offset, y_offset);
				}
				
				break;
			}
			eventType = parser.next();
		}
		
	}
	
	/**
	 * Writes a clone of the unit. An existing archive with the same name is deleted and created
	 * again.
	 */
	private static String write(Context ctx, String name, EditUnit src, Bitmap thumb) throws Exception {

		EditUnit unit = src.clone();
		
        DbUtils.getVerifyString(ctx, "editor");

		String full_fname = name + ".ati";
		File archive = new File(StickmanApp.CUSTOM_ITEMS_DIR, full_fname);
		
		if (archive.exists()) {
			Ln.d("Warning: overriding");
			archive.delete();
		}
		archive.createNewFile();

		ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(archive));

		try {
			ZipEntry entry = new ZipEntry("model.xml");
			zos.putNextEntry(entry);
			// The writer is flushed but not closed, since closing it would close the zip stream
			// before the remaining entries are written.
			OutputStreamWriter oswriter = new OutputStreamWriter(zos);
			oswriter.write(makeModel(name, unit));
			oswriter.flush();
			zos.closeEntry();



			int assetCount = 1;
			Map<EditEdge, String> amap = new HashMap<EditEdge, String>();
			// Only edges with a bitmap that is not flagged transparent get an entry. Entries are
			// numbered from 1 in edge order, e.g. the second such edge gets bm_2.png, and amap
			// records which file belongs to which edge.
			for (EditEdge edge : unit.mEdges) {
				if (edge.mBitmap != null && !edge.isBmTransparent) {
					String fname = "bm_" + assetCount +".png";
					amap.put(edge, fname);
					entry = new ZipEntry(fname);
					zos.putNextEntry(entry);
					
					edge.mBitmap.compress(Bitmap.CompressFormat.PNG, 100, zos);
					zos.closeEntry();
					assetCount++;
				}
			}
			
			// Must come after the loop, since assets.xml lists only the edges present in amap.
			entry = new ZipEntry("assets.xml");
			zos.putNextEntry(entry);
			oswriter = new OutputStreamWriter(zos);
			oswriter.write(makeAssets(name, unit, amap));
			oswriter.flush();
			zos.closeEntry();
			
			// thumb must not be null. PNG is lossless, so the quality value of 100 has no effect.
			entry = new ZipEntry("thumb.png");
			zos.putNextEntry(entry);
			thumb.compress(Bitmap.CompressFormat.PNG, 100, zos);
			zos.closeEntry();
			
			// An empty entry whose file name carries the item's name; getName reads it back.
			entry = new ZipEntry(name + ".name");
			zos.putNextEntry(entry);
			zos.closeEntry();
			
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		} finally {
			// Closing in finally finishes the stream even when an entry fails; the exception is
			// printed and rethrown.
			zos.close();
		}

		return archive.getAbsolutePath();

	}
	
	/**
	 * Returns true only when every pixel value is 0. A pixel with zero alpha but color bits set,
	 * such as 0x00FF0000, counts as visible. All w*h pixels are read into one array.
	 */
	public static boolean isTransparentBitmap(Bitmap bm) {
        boolean transparent = true;
        int w = bm.getWidth();
        int h = bm.getHeight();

        int[] pxs = new int[w*h];
        bm.getPixels(pxs, 0, w, 0, 0, w, h);
        for (int i : pxs) {
            if (i != 0) {
                transparent = false;
                break;
            }
        }
        return transparent;
    }

	/**
	 * Writes the unit name here in "@:name" reference form, while model.xml stores the plain name.
	 */
	private static String makeAssets(String name, EditUnit unit, Map<EditEdge, String> amap) throws Exception {
		XmlSerializer serializer = Xml.newSerializer();
		StringWriter writer = new StringWriter();
		serializer.setOutput(writer);
		serializer.startDocument("UTF-8", true);
		
		serializer.startTag("", "unit");
		serializer.attribute("", "name", "@:"+name);

		for (EditEdge edge : unit.mEdges) {
			if (amap.containsKey(edge)) {
				serializer.startTag("", "edgeAsset");
				serializer.attribute("", "start", ""+edge.mStart.id);	
				serializer.attribute("", "end", ""+edge.mEnd.id);	
				serializer.attribute("", "bm", amap.get(edge));	
				// Offsets are stored negated, e.g. an mXPad of -3 is written as 3, and loadAssets
				// passes the stored values straight to setBitmap.
				serializer.attribute("", "x_offset", ""+(-edge.mXPad));	//reverse
				serializer.attribute("", "y_offset", ""+(-edge.mYPad));	//reverse
				serializer.attribute("", "weight", "1");
				serializer.endTag("", "edgeAsset");
			}
		}

		serializer.endTag("", "unit");
		serializer.endDocument();
		return writer.toString();
	}
	
	/**
	 * Needs a base point. Its coordinates are subtracted from every point, so the base itself is
	 * saved at (0, 0).
	 */
	private static String makeModel(String name, EditUnit unit) throws Exception {
		
		XmlSerializer serializer = Xml.newSerializer();
		StringWriter writer = new StringWriter();
		serializer.setOutput(writer);
		serializer.startDocument("UTF-8", true);
		
		serializer.startTag("", "unit");
		serializer.attribute("", "name", name);
		
		
		EditPoint base = unit.getBasePoint();

		for (EditPoint point : unit.mPoints) {
			serializePoint(serializer, point, base.x, base.y);
		}

		serializer.endTag("", "unit");
		serializer.endDocument();
		
		return writer.toString();
	}

	private static void serializePoint(XmlSerializer serializer, EditPoint point, float dx, float dy) throws Exception {
		serializer.startTag("", "point");
		serializer.attribute("", "id", ""+point.getId());
		// The int cast truncates toward zero, e.g. a point at x 130.7 with the base at 100 is
		// written as 30.
		serializer.attribute("", "x", ""+(int)(point.x - dx));
		serializer.attribute("", "y", ""+(int)(point.y - dy));
		if (point.isBase()) {
			serializer.attribute("", "base", "true");
		}
		else {
			serializer.attribute("", "par", ""+point.mParentId);
		}
		if (point.mFixed) {
			serializer.attribute("", "fixed", "true");
		}
		// Values 1 and 2 map to the names that parsePointData reads back; any other value writes
		// no attribute.
		if (point.mAttachable == 2) {
			serializer.attribute("", "attachable", "slave");
		}		
		else if (point.mAttachable == 1) {
			serializer.attribute("", "attachable", "master");
		}
		serializer.endTag("", "point");
		
	}
	
	/**
	 * Returns the first .name entry without its extension. With no such entry it falls back to the
	 * archive file name before the first dot, e.g. "robot.ati" gives "robot"; on a read error it
	 * returns "<error>".
	 */
	public static String getName(String path) {
		Set<String> nn;
		try {
			nn = ZipUtils.findWithExtension(path, ".name");
		} catch (IOException e) {
			e.printStackTrace();
			return "<error>";
		}
		return nn.size() != 0? nn.iterator().next().replaceAll(".name", ""): new File(path).getName().split("\\.")[0];
	}

}
