/*
 * Serializes an edited unit into one zip archive. write streams the unit's model, the assets
 * repository's output, a thumbnail, metadata and selected clip files as separate entries.
 * makeModel builds model.xml in memory, passing each point to serializePoint, which stores
 * coordinates relative to the base point. Edge weights are reassigned before anything is written,
 * and the unit's meta fields are updated as a side effect of writing.
 */
package ru.prinoto.stickman.editor2.data.item;

import android.graphics.Bitmap;
import android.util.Log;
import android.util.Xml;

import com.lansatro.commons.utils.EnvUtils;
import com.lansatro.commons.utils.IOUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintStream;
import java.io.StringWriter;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.annotation.Nonnull;

import org.xmlpull.v1.XmlSerializer;

import ru.prinoto.stickman.editor2.data.IItemRepository;
import ru.prinoto.stickman.editor2.data.SaveItemConfig;
import ru.prinoto.stickman.editor2.data.assets.Utils;
import ru.prinoto.stickman.editor2.skeleton.IAssetsRepository;
import ru.prinoto.stickman.editor2.skeleton.clips.EmbedClipsFragment;
import ru.prinoto.stickman.editor2.skeleton.model.EditPoint;
import ru.prinoto.stickman.editor2.skeleton.model.EditUnit;
import ru.prinoto.stickman.editor2.skeleton.model.UnitDrawingScene;

public class ItemRepositoryImpl implements IItemRepository {

  private static final String TAG = "ItemRepositoryImpl";

  /**
   * Writes the item archive at dstPath, replacing any existing file, and returns that file. The
   * entries are model.xml, assets.xml, thumb.png, an empty "<ownName>.name" marker, meta.txt and
   * the clips to include under simpleclip/.
   */
  public static File write(@Nonnull UnitDrawingScene scene,
                    @Nonnull SaveItemConfig saveItemConfig,
                    @Nonnull IAssetsRepository assetsRepository) throws Exception {

    // The full name goes into the unit element of model.xml; ownName alone names the marker entry.
    String realname = Utils.makeFullName(saveItemConfig.packName, saveItemConfig.ownName);
    File f = new File(saveItemConfig.dstPath);
    // Any existing file at dstPath is removed first, so its previous content is gone before the
    // new archive is written.
    if (f.exists()) {
      Log.w(TAG, "Warning: overriding");
      f.delete();
    }

    f.createNewFile();

    final EditUnit model = scene.unit();
    // Called before any entry is written, so the unit is already updated when serialized.
    model.reassignEdgeWeights();

    try (ZipOutputStream z = new ZipOutputStream(new FileOutputStream(f))) {

      // model
      z.putNextEntry(new ZipEntry("model.xml"));
      // The writer is flushed but not closed, because closing an OutputStreamWriter closes the zip
      // stream beneath it and would end the archive before the remaining entries.
      OutputStreamWriter modelWriter = new OutputStreamWriter(z);
      String result = makeModel(realname, model);
      modelWriter.write(result);
      modelWriter.flush();
      z.closeEntry();

      // assets
      String assetsSerialized = assetsRepository.saveAssets(scene, saveItemConfig, z);
      Log.d(TAG, assetsSerialized);

      z.putNextEntry(new ZipEntry("assets.xml"));
      OutputStreamWriter assetsWriter = new OutputStreamWriter(z);
      assetsWriter.write(assetsSerialized);
      assetsWriter.flush();
      z.closeEntry();

      // thumbnail
      z.putNextEntry(new ZipEntry("thumb.png"));
      // PNG is lossless, so the quality argument of 100 does not change the output.
      saveItemConfig.thumb.compress(Bitmap.CompressFormat.PNG, 100, z);
      z.closeEntry();

      // name
      z.putNextEntry(new ZipEntry(saveItemConfig.ownName + ".name"));
      z.closeEntry();

      // meta data
      z.putNextEntry(new ZipEntry("meta.txt"));
      PrintStream ps = new PrintStream(z);
      // Meta fields are set on the unit itself before toJson, so they remain on the model after
      // saving.
      model.mMeta.appVersion = EnvUtils.getVersionCode();
      model.mMeta.pack = saveItemConfig.packName;
      model.mMeta.multiframed = scene.bonePictureRepository().numberOfMultiframePictures() > 0;
      ps.print(model.mMeta.toJson());
      z.closeEntry();

      // embedded clips, read back by CustomUnitIO.embeddedClipsNames
      for (String clip : scene.mClipsToInclude) {
        File clipFile = new File(EmbedClipsFragment.mInitDir, clip + ".clip");
        // Clips whose file is absent from EmbedClipsFragment.mInitDir are skipped without error.
        if (clipFile.exists()) {
          z.putNextEntry(new ZipEntry("simpleclip/" + clip + ".clip"));
          IOUtils.fileToStream(clipFile, z);
          z.closeEntry();
        }
      }
    }
    return f;
  }

  private static String makeModel(String fullname, EditUnit model) throws Exception {
    XmlSerializer serializer = Xml.newSerializer();
    StringWriter writer = new StringWriter();
    serializer.setOutput(writer);

    serializer.startDocument("UTF-8", true);
    serializer.startTag("", "unit");
    serializer.attribute("", "name", fullname);

    // Every point is written relative to this point, so the base itself serializes as 0.0, 0.0.
    EditPoint base = model.getBasePoint();

    for (EditPoint pt : model.mPoints) {
      serializePoint(serializer, pt, base.x, base.y);
    }

    serializer.endTag("", "unit");
    serializer.endDocument();

    return writer.toString();
  }

  /**
   * Example: a point at (120, 80) with base (100, 50) gets x="20.0" and y="30.0", since
   * float-plus-string concatenation keeps the decimal.
   */
  private static void serializePoint(XmlSerializer serializer, EditPoint pt, float baseX, float baseY) throws Exception {
    serializer.startTag("", "point");
    serializer.attribute("", "id", "" + pt.getId());
    serializer.attribute("", "x", pt.x - baseX + "");
    serializer.attribute("", "y", pt.y - baseY + "");
    // The base point is marked instead of naming a parent; every other point records its parent
    // id.
    if (pt.isBase()) {
      serializer.attribute("", "base", "true");
    } else {
      serializer.attribute("", "par", "" + pt.mParentId);
    }
    if (pt.mFixed) {
      serializer.attribute("", "fixed", "true");
    }
    if (pt.mKinematicStop) {
      serializer.attribute("", "kinstop", "true");
    }
    // Only the semantic name head is written; any other semantic name is dropped.
    if ("head".equals(pt.mSemanticName)) {
      serializer.attribute("", "name", pt.mSemanticName);
    }
    // 1 maps to master and 2 to slave; any other value writes no attachable attribute.
    if (pt.mAttachable == 2) {
      serializer.attribute("", "attachable", "slave");
    } else if (pt.mAttachable == 1) {
      serializer.attribute("", "attachable", "master");
    }
    serializer.endTag("", "point");
  }
}
