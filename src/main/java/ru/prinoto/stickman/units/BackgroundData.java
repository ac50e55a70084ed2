/*
 * Turns a background id string into one of four kinds and, for each kind, finds where its pixels
 * come from: an app asset folder, a user-made archive, an external pack archive, or a colour
 * parsed from the id itself. getBgType makes that choice, and getThumb, getTimestamp, isVector and
 * BgDrawer.draw all branch on its result. An instance only wraps one id string, and equality and
 * hashing follow that string. BgDrawer keeps one static Paint and resets it at the start of every
 * draw.
 */
package ru.prinoto.stickman.units;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.text.TextUtils;

import com.lansatro.commons.utils.GeneralMatrixUtils;
import com.lansatro.commons.utils.IOUtils;
import com.lansatro.commons.utils.ScrProps;
import com.lansatro.commons.utils.ZipUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import ru.prinoto.stickman.ExternalPack;
import ru.prinoto.stickman.StickmanApp;
import ru.prinoto.stickman.core.PictureMove;
import ru.prinoto.stickman.features.background.BackgroundAsyncCache;
import ru.prinoto.stickman.features.background.BackgroundUtils;

public class BackgroundData {

  public static String WHITE_SOLID = "#ffffff";
  
  public static final String USERMADE_PREFIX = "usermade:";

  private String mStringBg;

  public BackgroundData(String backgroundAlias) {
    mStringBg = backgroundAlias;
  }

  /**
   * @param bgId не путать с path. "bgs/scene0/man1"
   */
  public static BG_TYPE getBgType(String bgId) {
    // Ids without a colon are solid colours, e.g. "#ffffff" gives BG_SOLID, and Color.parseColor
    // is later applied to them.
    if (bgId.contains(":")) {
      // Checked before the usermade prefix, so an id with a dot followed later by a colon counts
      // as a pack, e.g. "com.pack:forest" gives BG_PACK.
      if (bgId.matches(".+\\..+:.+")) {
        return BG_TYPE.BG_PACK;
      }
      if (bgId.startsWith(USERMADE_PREFIX)) {
        return BG_TYPE.BG_USER_MADE;
      }
      // Any other id with a colon, such as "scene0:man1", is embedded.
      return BG_TYPE.BG_EMBEDDED;
    }
    return BG_TYPE.BG_SOLID;
  }

  /**
   * Returns the stub bitmap rather than null when decoding yields nothing; open failures raise
   * IOException and missing user archives raise IllegalStateException.
   */
  public static Bitmap getThumb(final String bgId, BitmapFactory.Options opts)
          throws IOException {
    Bitmap result = null;
    BG_TYPE type = getBgType(bgId);
    switch (type) {
    case BG_EMBEDDED:
      InputStream is = null;
      // The id is split into scene part and own part by the Scene helpers.
      String ownName = Scene.extractOwnName(bgId);
      String sceneName = Scene.extractSceneName(bgId);
      try {
        Context ctx = StickmanApp.sInstance;
        // With an empty scene part the thumb is read from the shared "common" folder; scene
        // "scene0" with own name "man1" opens "bgs/scene0/man1/thumb.png".
        if (!TextUtils.isEmpty(sceneName)) {
          is = ctx.getAssets().open(makePathToOwn(sceneName, ownName)
                  + "/thumb.png");
        } else {
          is = ctx.getAssets().open(makePathToOwn("common", ownName) + "/thumb.png");
        }
        result = BitmapFactory.decodeStream(is, null, opts);
      } finally {
        // Runs even when open or decode throws, so the asset stream is not left open.
        IOUtils.closeQuietly(is);
      }
      break;
    case BG_SOLID:
      // A solid thumb is a THUMB_SIZE square filled with the id colour; an unparsable id makes
      // parseColor throw IllegalArgumentException.
      result = Bitmap.createBitmap(ScrProps.THUMB_SIZE, ScrProps.THUMB_SIZE, Bitmap.Config.ARGB_8888);
      result.eraseColor(Color.parseColor(bgId));
      break;
    case BG_USER_MADE:
      File zip = findArchiveOfUsermade(bgId);
      result = ZipUtils.getBitmap(zip, "thumb.png", opts);
      break;
    case BG_PACK:
      // Pack thumbnails are decoded without the caller's options.
      result = ZipUtils.getBitmap(pathToExternalPackZip(bgId), "thumb.png");
      break;
    default:
      break;
    }
    // Covers a decoder returning null, e.g. a missing or corrupt thumb.png in an archive.
    if (result == null) {
      result = BackgroundUtils.sStubBitmap;
    }
    return result;
  }

  /**
   * Only user-made backgrounds get a real timestamp, the archive's last-modified time; every other
   * kind returns 0.
   */
  public static long getTimestamp(String bgId) {
    BG_TYPE type = getBgType(bgId);
    long ts = 0;
    switch (type) {
    case BG_USER_MADE:
      ts = findArchiveOfUsermade(bgId).lastModified();
      break;
    default:
      break;
    }
    return ts;
  }

  public static File findArchiveOfUsermade(String bgId) {
    // The writable directory is checked first, so an archive there shadows one of the same name in
    // the read-only directory.
    File zip = new File(StickmanApp.CUSTOM_BG_DIR, Scene.extractOwnName(bgId) + ".zip");
    if (zip.exists()) {
      return zip;
    }
    zip = new File(StickmanApp.CUSTOM_BG_DIR_RO,
            Scene.extractOwnName(bgId) + ".zip");
    if (zip.exists()) {
      return zip;
    }
    throw new IllegalStateException("No bg archive for "+bgId);
  }

  public static int getSolid(String id) {
    return Color.parseColor(id);
  }

  /**
   * @deprecated use static method
   */
  @Deprecated
  public boolean isSolid() {
    return getBgType(mStringBg) == BG_TYPE.BG_SOLID;
  }

  public static boolean isSolid(String id) {
    return getBgType(id) == BG_TYPE.BG_SOLID;
  }

  /**
   * True for embedded, pack and user-made backgrounds alike.
   */
  public boolean isBm() {
    return !isSolid();
  }

  public BG_TYPE getType() {
    return getBgType(mStringBg);
  }

  @Override
  public String toString() {
    return mStringBg;
  }

  public static String makePathToOwn(String sceneName, String ownName) {
    return "bgs/" + sceneName + "/" + ownName;
  }

  public static String makePathToUsermade(String bgId) {
    String ownName = Scene.extractOwnName(bgId);
    return new File(StickmanApp.CUSTOM_BG_DIR, ownName + ".zip").getAbsolutePath();
  }

  public static String makePathToUsermadeRO(String bgId) {
    String ownName = Scene.extractOwnName(bgId);
    return new File(StickmanApp.CUSTOM_BG_DIR_RO, ownName + ".zip").getAbsolutePath();
  }

  public static String pathToExternalPackZip(String extBgId) {
    String ownName = Scene.extractOwnName(extBgId);
    // The pack's BGS directory is found from the scene part of the id, and the own part names the
    // zip inside it.
    return ExternalPack.getPath(Scene.extractSceneName(extBgId), ExternalPack.ASSET.BGS) + "/"
            + ownName + ".zip";
  }

  /**
   * @return path to real bg
   */
  public static String prepareExternalPackBg(String extBgId) throws IOException {
    File zip = new File(pathToExternalPackZip(extBgId));
    // Null means the pack archive is not present.
    if (!zip.exists()) {
      return null;
    }
    File dir = zip.getParentFile();
    // bg.png is extracted next to the zip and then renamed to the own name, so several backgrounds
    // of one pack each get their own file.
    ZipUtils.unpackToDir(zip.toString(), "bg.png",
            dir.toString());
    String fileName = Scene.extractOwnName(extBgId);

    File bg = new File(dir, "bg.png");
    File fixedBg = new File(dir, fileName + ".png");
    bg.renameTo(fixedBg);
    // Returns the path of the renamed target file.
    return fixedBg.getAbsolutePath();
  }

  @Override
  public boolean equals(Object o) {
    if (o != null && o instanceof BackgroundData) {
      // TextUtils.equals also treats two null ids as equal.
      return TextUtils.equals(((BackgroundData) o).mStringBg, mStringBg);
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Null and empty ids both hash to 0, matching equals for null ids.
    if (TextUtils.isEmpty(mStringBg)) {
      return 0;
    }
    return mStringBg.hashCode();
  }

  @Deprecated
  public static boolean isVector(String bgId) throws IOException {
    // Embedded backgrounds count as vector only in the "common" scene, user-made ones when their
    // archive holds bg.svg, and packs and solids never.
    if (getBgType(bgId) == BG_TYPE.BG_EMBEDDED) {
      String sceneName = Scene.extractSceneName(bgId);
      return "common".equals(sceneName);
    } else if (getBgType(bgId) == BG_TYPE.BG_USER_MADE) {
      return ZipUtils.hasFile(makePathToUsermade(bgId), "bg.svg");
    } else
      return false;
  }

  public static class BgDrawer {

    private static Paint sOpPaint = new Paint();

    public static void draw(String bgId, Canvas canvas, PictureMove progress, Scene currentScene,
                            ColorFilter filter, PictureMove bgParallax) {
      // Clears the style and colour left by the previous call before the filter is applied.
      sOpPaint.reset();
      sOpPaint.setColorFilter(filter);
      if (getBgType(bgId) != BG_TYPE.BG_SOLID) {
        Matrix bitmapMatrix = GeneralMatrixUtils.matrix();
        // The bitmap from the async cache is placed by the matrix built from progress.
        progress.toMatrix(bitmapMatrix);
        canvas.drawBitmap(BackgroundAsyncCache.getInstance().get(bgId), bitmapMatrix, sOpPaint);
      } else {
        sOpPaint.setStyle(Paint.Style.FILL);
        sOpPaint.setColor(Color.parseColor(bgId));
        // A solid background fills the scene's full size from the origin.
        canvas.drawRect(0, 0, currentScene.mSize.w, currentScene.mSize.h, sOpPaint);
      }
    }
  }


  public static enum BG_TYPE {
    BG_EMBEDDED, BG_SOLID, BG_PACK, BG_USER_MADE;
  }
  
}
