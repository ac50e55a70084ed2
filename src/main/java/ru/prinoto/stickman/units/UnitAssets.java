/*
 * Loads the bitmaps for unit edges from assets.xml descriptors and indexes them by edge and visual
 * state for drawing. The descriptors come either from the app's bundled assets or from zip
 * archives on disk. Each loader parses the XML: "unit" elements name the owner, and each
 * "edgeAsset" element becomes one EdgeAsset record. Once parsing ends, the loader resolves the
 * bitmaps and files every record into the shared map from EdgeKey to EdgeStates. Readers go
 * through getDrawable, which falls back from a flipped key to the unflipped one and from a missing
 * state to the default state.
 */
package ru.prinoto.stickman.units;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Log;
import android.util.Xml;

import com.google.common.collect.FluentIterable;
import com.lansatro.commons.utils.BitmapUtils;
import com.lansatro.commons.utils.FileUtils;
import com.lansatro.commons.utils.ZipUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import javax.annotation.Nonnull;

import org.xmlpull.v1.XmlPullParser;

import ru.prinoto.stickman.ExternalPack;
import ru.prinoto.stickman.StickmanApp;
import ru.prinoto.stickman.units.assets.IUnitAssets;
import ru.prinoto.stickman.units.manifest.Item;
import ru.prinoto.stickman.units.manifest.data.IItemsRepository;
import ru.prinoto.stickman.units.manifest.data.ItemsRepositoryImpl;

public class UnitAssets implements IUnitAssets {
	
	/**
	 * State id given to assets that declare no state; getDrawable also falls back to it when the
	 * requested state is missing.
	 */
	public static final int STATE_DEFAULT = 0;
	
	/**
	 * One bitmap for one edge of a unit in one state, plus its drawing offsets. compareTo orders
	 * by weight ascending: weights 3 and 7 give -4, so the weight-3 asset comes first.
	 */
	public static class EdgeAsset implements Comparable<EdgeAsset> {
		public Bitmap bitmap;
		public String unit_name;
		private int start;
		private int end;
		public float x_offset;
		public float y_offset;
		public int weight; 
		public int state = 0;
		/**
		 * Read from the "flipped" attribute; it becomes the flipped part of the key the asset is
		 * filed under.
		 */
		public boolean nativeFlipped = false;
		public String mBmName;
		/**
		 * Set only for bundled assets, as the directory path plus the bitmap name.
		 */
		private String mFullPath;
		
		EdgeAsset() {}

		@Override
		public int compareTo(EdgeAsset another) {
			return weight - another.weight;
		}
		
	}
	
	/**
	 * Identifies an edge by unit name, its two point ids and flip. Face entries instead set only
	 * faceId and leave the unit name empty and both ids at -1.
	 */
	public static class EdgeKey {
		public String unitName = "";
		public int start = -1;
		public int end = -1;
		public boolean flipped;
		public int faceId = -1;
		
		public EdgeKey() {}
		
		public EdgeKey(EdgeKey copyFrom) {
			unitName = copyFrom.unitName;
			start = copyFrom.start;
			end = copyFrom.end;
			flipped = copyFrom.flipped;
			faceId = copyFrom.faceId;
		}
		
		@Override
		public int hashCode() {
			// start + end gives the same value in either order, so a key and its reversed form
			// hash alike, as equals requires; edges 2-5 and 5-2 both add 7.
			return unitName.hashCode() + start + end + 1337 * faceId + (flipped ? 10000 : 0);
		}
		
		@Override
		public boolean equals(Object object) {
			if (object instanceof EdgeKey == false) {
				return false;
			} 
			EdgeKey other = (EdgeKey) object;
			// Direction is ignored: start and end may match either way round.
			return ( (start == other.start && end == other.end) || (end == other.start && start == other.end) ) 
					&&
					unitName.hashCode() == other.unitName.hashCode() &&
					this.faceId == other.faceId &&
					flipped == other.flipped;
		}
		
		public void reset() {
			unitName = "";
			start = -1;
			end = -1;
			flipped = false;
			faceId = -1;
		}
	}
	
	/**
	 * Assets of one edge keyed by state id.
	 */
	public static class EdgeStates extends HashMap<Integer, EdgeAsset> {}
	
	private final IItemsRepository mItemsRepo = new ItemsRepositoryImpl();
	
	private static final String TAG = "UnitAssets";

	/**
	 * Filled by every loader and by addAssetWithFace; read by getDrawable, getStates,
	 * multiframedAssets and the loaded checks.
	 */
	private final Map<EdgeKey, EdgeStates> mEdgeAssetsMap = new HashMap<>();
	
	/**
	 * Routes each resource name by the kind Scene reports: common, custom, external pack,
	 * otherwise the scene's own item. An exception stops the loop, and items loaded before it stay
	 * in the index.
	 */
	public static void loadAssets(UnitAssets assets, Set<String> unitResToLoad) throws Exception {
		for (String res : unitResToLoad) {
			if (Scene.isItemCommon(res)) {
				assets.loadCommonItemAssets(res);
			} else if (Scene.isItemCustom(res)) {
				assets.loadCustomItemAssets(res);
			} else if (Scene.isItemFromExternalPack(res)) {
				assets.loadExternalPackAssets(res);
			} else {
				assets.loadOwnItemAssets(res);
			}
		}
	}
	
	private void reset() {
		mEdgeAssetsMap.clear();
	}
	
	/**
	 * Scans every key and returns true as soon as one carries exactly this unit name.
	 */
	boolean isItemAssetsLoaded(String item) {
		for (EdgeKey ek : mEdgeAssetsMap.keySet()) {
			if (ek.unitName.equals(item)) { 
				return true;
			}
		}
		return false;
	}

	@Override
	public void loadAssetsFor(@Nonnull Item item, boolean hard) throws Exception {
		// Without hard, items whose full name already appears among the keys are skipped.
		if (!hard && hasAssetsFor(item)) {
			Log.d(TAG, "Skipping reloading for " + item.makeFullName());
			return;
		}
		
		// Own and common items come from bundled assets under scenes/<pack>/<system name>/.
		// External and custom items are read from archive files the repository supplies. Any other
		// type loads nothing.
		if (item.mType == Item.TYPE.OWN || item.mType == Item.TYPE.COMMON) {
			final String path = "scenes/" + item.mPackName + "/" + item.mSystemName + "/";
			readNativeAssets(path, "assets.xml");
		} else if (item.mType == Item.TYPE.EXTERNAL) {
			final String path = getItemsRepository().getExternalPackItemFile(item).getAbsolutePath();
			loadItemFromArchive(path);
		} else if (item.mType == Item.TYPE.CUSTOM) {
			final String path = getItemsRepository().getCustomItemFile(item).getAbsolutePath();
			loadItemFromArchive(path);
		}
	}

    private boolean hasAssetsFor(Item item) {
        return FluentIterable.from(mEdgeAssetsMap.keySet())
                .transform(edgeKey -> edgeKey.unitName)
                .contains(item.makeFullName());
    }

	@Override
	public void loadAssetsFor(@Nonnull Collection<Item> items, boolean hard) throws Exception {
		for (Item item : items) {
			loadAssetsFor(item, hard);
		}
	}

    /**
     * The one-argument overloads always force a reload.
     */
    @Override
    public void loadAssetsFor(@Nonnull Item item) throws Exception {
        loadAssetsFor(item, true);
    }

    @Override
    public void loadAssetsFor(@Nonnull Collection<Item> items) throws Exception {
        loadAssetsFor(items, true);
    }

    @Override
    public IItemsRepository getItemsRepository() {
	    return mItemsRepo;
    }

    private void loadOwnItemAssets(String item) throws Exception {
        Log.d(TAG, "Loading a scene's part: " + item);
        // The name is split into scene and own parts; an empty own part means there is nothing to
        // load.
        final String sceneId = Scene.extractSceneName(item);
        final String itemId = Scene.extractOwnName(item);
        if (TextUtils.isEmpty(itemId)) {
            return;
        }
        readNativeAssets("scenes/" + sceneId + "/" + itemId + "/", "assets.xml");
    }

    public void loadExternalPackAssets(String item) throws Exception {
		final String sceneName = Scene.extractSceneName(item);
		final String itemName = Scene.extractOwnName(item);
		// The <item name>.ati archive is looked up in the external pack's items folder first.
		File itemFile = new File(ExternalPack.getPath(sceneName, ExternalPack.ASSET.ITEMS),
				itemName + ".ati");
		if (!itemFile.exists()) {
			// fall back to the read-only items directory
			itemFile = new File(StickmanApp.getCustomROItemsDir(),
					sceneName + "/items/" + itemName + ".ati");
			if (!itemFile.exists()) {
				Log.e(TAG, "no file for " + item);
				return;
			}
		}
		loadItemFromArchive(itemFile.getAbsolutePath());
	}
	
	@Override
	public void loadCustomItemAssets(String item) throws Exception {
		// SceneHelper.removeNumber is applied before taking the own name, so the archive name
		// ignores the part it strips.
		final String fileName = Scene.extractOwnName(SceneHelper.removeNumber(item)) + ".ati";
		String customItems = StickmanApp.getCustomItemsDir().getPath();
		String path = customItems + "/" + fileName;
		// The writable custom directory is tried first, then the read-only one. If neither has the
		// file, only an error is logged.
		if (!FileUtils.exists(path)) {
			customItems = StickmanApp.getCustomROItemsDir().getPath();
			path = customItems + "/" + fileName;
		}

		File itemFile = new File(path);
		if (itemFile.exists()) {
			loadItemFromArchive(path);
		} else {
			Log.e("Stickman.ASSETS", "no file for " + item);
		}
	}
	
	void loadCommonItemAssets(String item) throws Exception {
		Log.d(TAG, "Loading an external item: " + item);
		readNativeAssets("items/" + item + "/", "assets.xml");
	}

	/**
	 * Reads assets.xml out of the zip into memory, parses it, then pulls the bitmaps from the same
	 * archive.
	 */
	private void loadItemFromArchive(String path) throws Exception {
		final String assetsFileName = "assets.xml";
		
		XmlPullParser xpp = null;
		String unitName = null;
		
		List<EdgeAsset> assetsToLoad = new LinkedList<>();
		
		ByteArrayOutputStream byteOs = ZipUtils.fetchFileAsByteArray(path, assetsFileName);
		ByteArrayInputStream is = new ByteArrayInputStream(byteOs.toByteArray());
		
		xpp = Xml.newPullParser();
		xpp.setInput(is, null);
		int eventType = xpp.getEventType();
	    while (eventType != XmlPullParser.END_DOCUMENT) {
	        switch (eventType) {
	        case XmlPullParser.START_TAG:
	            String method = xpp.getName();
	            if (TextUtils.isEmpty(method)) {
	            	continue;
	            } if ("unit".equalsIgnoreCase(method)) {
	                // This name applies to every following edgeAsset until the unit's closing tag
	                // resets it to null; edgeAssets outside a unit get a null name.
	                unitName = xpp.getAttributeValue("", "name");
				} else if ("edgeAsset".equalsIgnoreCase(method)) {
					EdgeAsset ea = makePngAsset(xpp, unitName);
					assetsToLoad.add(ea);
				}
	            break;
	        case XmlPullParser.END_TAG:
                String tagName = xpp.getName();
                if ("edgeAsset".equalsIgnoreCase(tagName)) {
                } else if ("unit".equalsIgnoreCase(tagName)) { 
                	unitName = null;
                }
	            break;
	        }
	        eventType = xpp.next();
	    }
		// Bitmaps are resolved only after the whole document is parsed, so all records are known
		// before any key is cleared.
		initCustomDrawables(assetsToLoad, path);
	}
	
	/**
	 * Same parse as the archive loader, but it streams from the bundled AssetManager; bitmap names
	 * are relative to path.
	 */
	private void readNativeAssets(String path, String assetsFileName) throws Exception {
		XmlPullParser xpp = null;
		String unitName = null;
		
		List<EdgeAsset> assetsToLoad = new LinkedList<>();
		
		InputStream assetsSrv = StickmanApp.sInstance.getAssets().open(path + assetsFileName);
		
		xpp = Xml.newPullParser();
		xpp.setInput(assetsSrv, null);
		int eventType = xpp.getEventType();
	    while (eventType != XmlPullParser.END_DOCUMENT) {

	        switch (eventType) {
	        case XmlPullParser.START_TAG:
	            String method = xpp.getName();
	            if (TextUtils.isEmpty(method)) {
	            	continue;
	            } if ("unit".equalsIgnoreCase(method)) {
	                unitName = xpp.getAttributeValue("", "name");
				} else if ("edgeAsset".equalsIgnoreCase(method)) {
					EdgeAsset ea = makePngAsset(xpp, unitName);
					assetsToLoad.add(ea);
				}
	            break;
	        case XmlPullParser.END_TAG:
	        	String tagName = xpp.getName();
	        	if ("edgeAsset".equalsIgnoreCase(tagName)) {
	        	} else if ("unit".equalsIgnoreCase(tagName)) { 
                	unitName = null;
                }
	            break;
	        }
	        eventType = xpp.next();
	    }
	    assetsSrv.close();
		initNativeDrawables(assetsToLoad, path);
	}
	
	/**
	 * A missing or malformed start, end, x_offset or y_offset makes parsing throw. weight and
	 * state default to 0 when empty, flipped is true only for "true" in any case, and bm may be
	 * null.
	 */
	private static EdgeAsset makePngAsset(XmlPullParser xpp, String unitName) {
		EdgeAsset asset = new EdgeAsset();
		asset.unit_name = unitName;
		asset.start = Integer.parseInt(xpp.getAttributeValue("", "start"));
		asset.end = Integer.parseInt(xpp.getAttributeValue("", "end"));
		asset.x_offset = Float.parseFloat(xpp.getAttributeValue("", "x_offset"));
		asset.y_offset = Float.parseFloat(xpp.getAttributeValue("", "y_offset"));
		final String weight = xpp.getAttributeValue("", "weight");
		asset.weight = TextUtils.isEmpty(weight) ? 0 : Integer.parseInt(weight);
		asset.nativeFlipped = Boolean.parseBoolean(xpp.getAttributeValue("", "flipped"));
		final String state = xpp.getAttributeValue("", "state");
		asset.state = !TextUtils.isEmpty(state) ? Integer.parseInt(state) : 0;
		asset.mBmName = xpp.getAttributeValue("", "bm");
		return asset;
	}
	
	/**
	 * Two passes: the first empties the state map of every edge this archive describes, so states
	 * from an earlier load do not linger. The second fills them. Clearing inside the second loop
	 * would drop states already added for the same edge earlier in the list.
	 */
	private void initCustomDrawables(List<EdgeAsset> assets, String path) throws IOException {
		for (EdgeAsset a : assets) {
			EdgeKey ek = new EdgeKey();
			ek.unitName = a.unit_name;
			ek.start = a.start;
			ek.end = a.end;
			ek.flipped = a.nativeFlipped;
			
			getEdgeStates(ek).clear();
		}
		
		for (EdgeAsset a : assets) {
			EdgeKey ek = new EdgeKey();
			ek.unitName = a.unit_name;
			ek.start = a.start;
			ek.end = a.end;
			ek.flipped = a.nativeFlipped;
			
			a.bitmap = ZipUtils.getBitmap(path, a.mBmName);
			if (a.bitmap == null) {
				// A bitmap missing from the archive is replaced by the BitmapUtils.pixel
				// placeholder, and the asset is still stored.
				a.bitmap = BitmapUtils.pixel;
			}
			getEdgeStates(ek).put(a.state, a);
		}
	}
	
	/**
	 * Nothing is cleared here: existing states of an edge stay, and only entries with the same
	 * state id are replaced.
	 */
	private void initNativeDrawables(List<EdgeAsset> assets, String path) throws IOException {
		
		AssetManager am = StickmanApp.sInstance.getAssets();
		
		for (EdgeAsset a : assets) {
			EdgeKey ek = new EdgeKey();
			ek.unitName = a.unit_name;
			ek.start = a.start;
			ek.end = a.end;
			ek.flipped = a.nativeFlipped;
			
			a.mFullPath = path+a.mBmName;
			// A file missing from the assets makes open throw, which aborts the rest of the list.
			try (InputStream is = am.open(a.mFullPath)) {
				// Only .png names are decoded; any other asset is stored with no bitmap set.
				if (a.mBmName.endsWith(".png")) {
					prepareBitmapFromPNG(a, is);
				}
				
			} 
			getEdgeStates(ek).put(a.state, a);
		}
	}
	
	private static void prepareBitmapFromPNG(EdgeAsset a, InputStream is) {
		a.bitmap = BitmapFactory.decodeStream(is);
	}
	
	@Override
	public EdgeAsset getDrawable(EdgeKey key, int state) {
		// The lookup does not add entries to the map; an unknown key yields null.
		EdgeStates edgeStates = mEdgeAssetsMap.get(key);

		// A flipped request with no flipped art reuses the unflipped entry. Example: flipped key,
		// states {0, 2} stored unflipped, state 5 requested gives the state-0 asset. The result is
		// null if the edge has no state 0 either.
		if (edgeStates == null || edgeStates.isEmpty()) {
			EdgeKey another = new EdgeKey(key);
			another.flipped = false;
			edgeStates = mEdgeAssetsMap.get(another);
		}
		if (edgeStates == null) {
			return null;
		}
		
		EdgeAsset result;
		if (edgeStates.containsKey(state)) {
			result = edgeStates.get(state);
		} else {
			result = edgeStates.get(STATE_DEFAULT);
		}
		return result;
	}
	
	@Override
	public int getEdgeWeight(String unitName, int start, int end, int state, boolean flipped) {
		EdgeKey ek = new EdgeKey();
		ek.unitName = unitName;
		ek.start = start;
		ek.end = end;
		ek.flipped = flipped;
		EdgeAsset a = getDrawable(ek, state);
		if (a == null) {
			return -1;
		}
		return a.weight;
	}
	
	/**
	 * Files a face bitmap under a key that sets only faceId, in the default state.
	 */
	void addAssetWithFace(Face face) {
		EdgeKey key = new EdgeKey();
		key.faceId = face.mId;
		key.flipped = false;
		EdgeAsset ea = new EdgeAsset();
		ea.bitmap = face.mBitmap;
		ea.x_offset = face.x_offset;
		ea.y_offset = face.y_offset;
		
		getEdgeStates(key).put(STATE_DEFAULT, ea);
	}
	
	/**
	 * Get-or-create: a new empty map is stored before it is returned, so the caller's puts land in
	 * the index.
	 */
	private EdgeStates getEdgeStates(EdgeKey key) {
		if (!mEdgeAssetsMap.containsKey(key)) {
			EdgeStates states = new EdgeStates();
			mEdgeAssetsMap.put(key, states);
			return states;
		} else {
			return mEdgeAssetsMap.get(key);
		}
	}
	
	@Nonnull
	public TreeSet<Integer> getStates(@Nonnull String unitFullName) {
		unitFullName = SceneHelper.removeNumber(unitFullName);
		TreeSet<Integer> tree = new TreeSet<>();
		for (Map.Entry<EdgeKey, EdgeStates> keys : mEdgeAssetsMap.entrySet()) {
			if (!unitFullName.equals(keys.getKey().unitName)) {
				continue;
			}
			EdgeStates states = mEdgeAssetsMap.get(keys.getKey());
			for (Map.Entry<Integer, EdgeAsset> state : states.entrySet()) {
				tree.add(state.getKey());
			}
		}
		return tree;
	}
	
	/**
	 * Unit names where at least one edge has more than one state.
	 */
	public Set<String> multiframedAssets() {
		Set<String> result = new HashSet<>();
		for (EdgeKey ek : mEdgeAssetsMap.keySet()) {
			EdgeStates states = mEdgeAssetsMap.get(ek);
			if (states.size() > 1) {
				result.add(ek.unitName);
			}
		}
		return result;
	}

}
