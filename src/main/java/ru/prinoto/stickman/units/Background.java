/*
 * Holds a scene background described by a string: a decimal color int, a "?"-prefixed custom
 * entry, a "usermade:" name, a "scene:name" embedded asset, or an external pack name with a dot
 * before its colon. getBgType classifies the string, and init parses it into mColor when it is a
 * solid color. A bitmap can be attached separately, and draw paints it over the color. Static
 * helpers build the asset path, the user-made zip path and the external pack path, which are used
 * to load thumbnails and unpack the full image.
 */
package ru.prinoto.stickman.units;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import ru.prinoto.stickman.ExternalPack;
import ru.prinoto.stickman.StickmanApp;
import ru.prinoto.stickman.units.drawers.BgDrawer;
import ru.prinoto.stickman.utils.Constants;
import ru.prinoto.stickman.utils.IOUtils;
import ru.prinoto.stickman.utils.ZipUtils;

public class Background {
	
	public enum BG_TYPE {
		BG_EMBEDDED,
		BG_SOLID,
		BG_CUSTOM, // Сохраненный на диск пользовтаельский
		BG_EXTERNAL, // Внешний пакет	
		BG_USER_MADE  // пользовательский
	}
	
	/**
	 * Shared overlay paint drawn over bitmaps when dimming is on.
	 */
	private static Paint sDimPaint = new Paint();
	static {
		sDimPaint.setColor(Constants.DIM_COLOR);
	}
	
	private Bitmap mBm;
	private BG_TYPE mBgType = BG_TYPE.BG_SOLID;
	private boolean mDim = false;
	
	private int mColor = Color.WHITE;
	
	/**
	 * Starts as the decimal form of the default color, so a Background built from a bitmap still
	 * returns a solid-color string from toString.
	 */
	public String mStringBg = "" + mColor;
	public BgDrawer mDrawer;
	
	public Background(Bitmap bm) {
		setBitmapBg(bm);
		mDrawer = new BgDrawer(this);
	}
	
	public Background(String bgString) {
		mStringBg = bgString;
		mDrawer = new BgDrawer(this);
		init();
	}
	
	private void init() {
		// An empty string keeps the current type and color.
		if (!TextUtils.isEmpty(mStringBg)) {
			mBgType = getBgType(mStringBg);
			if (mBgType == BG_TYPE.BG_SOLID) {
				// Throws NumberFormatException if a string with no colon and no leading "?" is not
				// an int.
				mColor = Integer.parseInt(mStringBg);
			}
		}
	}
	
	/**
	 * Examples: "pack.name:bg" matches the dotted pattern and is external, "usermade:sky" is user
	 * made, "forest:tree" is embedded, "?3" is custom, and "12345" is solid.
	 */
	private static BG_TYPE getBgType(String bgRaw) {
		BG_TYPE toRet;
		if (bgRaw.contains(":")) {
			if (bgRaw.matches(".+\\..+:.+")) {
				toRet = BG_TYPE.BG_EXTERNAL;
			} else if (bgRaw.startsWith("usermade:")) {
				toRet =  BG_TYPE.BG_USER_MADE;
			} else {
				toRet = BG_TYPE.BG_EMBEDDED;
			}
		} else {
			if (bgRaw.startsWith("?")) {
				toRet =  BG_TYPE.BG_CUSTOM;
			} else {
				toRet = BG_TYPE.BG_SOLID;
			}
		}
		
		return toRet;
	}
	
	public Bitmap getThumb(Context ctx) throws IOException {
		Bitmap thumb = null;

		// SOLID and CUSTOM reach default and return null, as does a user-made entry whose zip is
		// missing.
		switch (mBgType) {
		case BG_USER_MADE:
			File arch = new File(StickmanApp.CUSTOM_BG_DIR, Scene.extractOwnName(mStringBg) + ".zip");
			if (arch.exists()) {
				thumb = ZipUtils.getBitmap(arch, "thumb.png");
			}
			break;
		case BG_EXTERNAL:
			thumb = ZipUtils.getBitmap(pathToExternalPackZip(mStringBg), "thumb.png");
			break;
		case BG_EMBEDDED:
			String ownName = Scene.extractOwnName(mStringBg);
			String sceneName = Scene.extractSceneName(mStringBg);
			
			InputStream is = null;
			try {
				// With no scene part, the thumb is read from the shared folder, as in
				// "bgs/common/<name>/thumb.png".
				if (!TextUtils.isEmpty(sceneName)) {
					is = ctx.getAssets().open(makePathToOwn(sceneName, ownName) + "/thumb.png");
				} else {
					is = ctx.getAssets().open(makePathToOwn("common", ownName) + "/thumb.png");
				}
				
				thumb = BitmapFactory.decodeStream(is);
			} finally {
				// The stream is closed even when open throws; that IOException still propagates to
				// the caller.
				IOUtils.closeQuietly(is);
			}
			break;
		default:
			break;
		}
		
		return thumb;
	}

	
	public int getSolid() {
		return mColor;
	}
	
	public void setSolid(int color) {
		mColor = color;
		// Drops the bitmap so that isSolid, which checks only the bitmap, agrees with the new
		// type.
		mBm = null;
		mBgType = BG_TYPE.BG_SOLID;
	}
	
	
	public void setBitmapBg(Bitmap bm) {
		mBm = bm;
		mBgType = BG_TYPE.BG_CUSTOM;
	}
	
	/**
	 * Decided by the bitmap alone, not by mBgType.
	 */
	public boolean isSolid() {
		return mBm == null;
	}
	
	public boolean isBm() {
		return mBm != null;
	}
	
	public Bitmap getBm() {
		return mBm;
	}
	
	public BG_TYPE getType() {
		return mBgType;
	}
	
	public void update() {
		init();
	}
	
	// lastViewport holds the width and height of the area to fill
	public void draw(Canvas canvas, Paint paint, float[]lastViewport) {

		// The color fill is drawn in both branches, so any area the bitmap leaves uncovered shows
		// mColor; the dim overlay is applied only over a bitmap.
		paint.setColor(mColor);
		
		if (mBm == null) {
			canvas.drawRect(0, 0, lastViewport[0], lastViewport[1], paint);
		} else {
			canvas.drawRect(0, 0, lastViewport[0], lastViewport[1], paint);
			canvas.drawBitmap(mBm, 0, 0, paint);
			if (isDim()) {
				canvas.drawRect(0, 0, lastViewport[0], lastViewport[1], sDimPaint);
			}
		}
	}
	
	public void set(String bg) {
		mStringBg = bg;
		init();
		// Only a solid type drops the bitmap; other types keep the old one until a new bitmap is
		// set.
		if (mBgType == BG_TYPE.BG_SOLID) {
			mBm = null;
		}
	}
	
	public void setDim(boolean dim) {
		mDim = dim;
	}
	
	public boolean isDim() {
		return mDim;
	}
	
	@Override
	public String toString() {
		return mStringBg;
	}
	
	/**
	 * For example, ("common", "sky") gives "bgs/common/sky".
	 */
	public static String makePathToOwn(String sceneName, String bgName) {
		return "bgs/" + sceneName + "/" + bgName;
	}
	
	public static String makePathToUsermade(String bgName) {
		return new File(StickmanApp.CUSTOM_BG_DIR, bgName + ".zip").getAbsolutePath();
	}
	
	
	public static String pathToExternalPackZip(String bgName) {
		String ownName = Scene.extractOwnName(bgName);
		String sceneName = Scene.extractSceneName(bgName);
		return ExternalPack.getPath(sceneName, ExternalPack.ASSET.BGS) + "/" + ownName + ".zip";
	}
	
	/**
	 * Extracts bg.png from the pack zip into the zip's own directory, renames it to <ownName>.png
	 * and returns that absolute path; returns null when the zip is absent.
	 */
	public static String prepareExternalPackBg(String bgName) {
		File bgArchive = new File(pathToExternalPackZip(bgName));
		if (!bgArchive.exists()) {
			return null;
		}
		File dir = bgArchive.getParentFile();

		ZipUtils.unpack(bgArchive.toString(), "bg.png", dir.toString());
		
		String ownName = Scene.extractOwnName(bgName);
		
		File png = new File(dir, "bg.png");
		File dst = new File(dir, ownName + ".png");
		png.renameTo(dst);
		
		return dst.getAbsolutePath();
	}
	
}
