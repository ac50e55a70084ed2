/*
 * Builds the XML "unit" descriptor for a scene's bone-picture assets and, when a zip stream is
 * given, writes each frame's PNG bitmap, its SVG command file and the bitmaps those commands use
 * into the archive. writeAssets loads every bone picture the scene uses and hands each one to
 * writePicture. writePicture writes that picture's frames to the zip and returns one FrameInfo per
 * frame. The FrameInfo records are grouped by picture id, and each edge that has a picture then
 * gets one edgeAsset element per frame. The old-SVG-format flag is stored in a field by
 * writeAssets before the stream runs, and writePicture reads it from there.
 */
package ru.prinoto.stickman.editor2.data.assets;

import android.graphics.Bitmap;
import android.util.Log;
import android.util.Xml;

import com.google.common.base.Objects;
import com.google.common.collect.FluentIterable;
import com.lansatro.commons.utils.EnvUtils;

import io.reactivex.Observable;

import java.io.StringWriter;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipOutputStream;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.xmlpull.v1.XmlSerializer;

import ru.prinoto.stickman.editor2.data.SaveItemConfig;
import ru.prinoto.stickman.editor2.fingerpaint.SVGSerializer;
import ru.prinoto.stickman.editor2.fingerpaint.commands.CachedBitmapCommand;
import ru.prinoto.stickman.editor2.fingerpaint.model.BonePicture;
import ru.prinoto.stickman.editor2.skeleton.IBonePictureRepository;
import ru.prinoto.stickman.editor2.skeleton.model.EditEdge;
import ru.prinoto.stickman.editor2.skeleton.model.UnitDrawingScene;

public class SaveAssetsRepositoryImpl {

    private static final String TAG = "SaveAssetsRepository";

    private final IBonePictureRepository mBoneRepo;

    /**
     * Source of stored SVG bitmaps; only the SVG branches of writePicture use it, either passing
     * it to the converter or loading bitmaps from it.
     */
    private final SvgBitmapsRepository mSVGRepo;

    /**
     * Reset from the item on each writeAssets call. It chooses between converting commands back to
     * embedded bitmaps and writing the bitmaps as separate archive entries.
     */
    private boolean mEnforceOldSVGFormat = false;

    public SaveAssetsRepositoryImpl(@Nonnull IBonePictureRepository boneRepo,
                                    @Nullable SvgBitmapsRepository svgRepo) {
        mBoneRepo = boneRepo;
        mSVGRepo = svgRepo;
    }

    /**
     * Returns the XML text. With a null zos no entries are written, but the XML still names a bm
     * file for every frame, and an svg file for every frame that has commands when withSVG is set.
     */
    public String writeAssets(@Nonnull UnitDrawingScene scene, @Nonnull SaveItemConfig item,
                              @Nullable ZipOutputStream zos) throws Exception {

        mEnforceOldSVGFormat = item.oldSVGFormat;

        XmlSerializer serializer = Xml.newSerializer();
        StringWriter writer = new StringWriter();
        serializer.setOutput(writer);
        serializer.startDocument("UTF-8", true);

        serializer.startTag("", "unit");
        serializer.attribute("", "name", Utils.makeFullName(item.packName, item.ownName));
        serializer.attribute("", "version", EnvUtils.getVersionCode() + "");

        // The chain runs synchronously through blockingGet, which also surfaces errors from any
        // step. Pictures are loaded, then their frames are written, then the FrameInfos are
        // grouped by picture id. toMultimap keeps every frame, so a picture with states 0, 1 and 2
        // maps to three entries.
        Map<Long, Collection<FrameInfo>> framesInfo = Observable
                .fromIterable(scene.usedBonePictures())
                .flatMapSingle(mBoneRepo::loadBonePicture)
                .flatMap(p -> writePicture(p, zos, item.withSVG))
                .toMultimap(c -> c.bonePictureId)
                .blockingGet();

        // Output follows the unit's edge order. Two edges that share a picture each get their own
        // full set of edgeAsset elements.
        for (EditEdge edge : scene.unit().mEdges) {
            if (edge.hasNoPicture()) {
                continue;
            }

            // edges whose picture has no written frames are skipped
            if (!framesInfo.containsKey(edge.getBonePictureId())) {
                continue;
            }

            Collection<FrameInfo> frameInfos = framesInfo.get(edge.getBonePictureId());
            for (FrameInfo frameInfo : frameInfos) {
                serializer.startTag("", "edgeAsset");
                serializer.attribute("", "start", Integer.toString(edge.mStart.mId));
                serializer.attribute("", "end", Integer.toString(edge.mEnd.mId));
                serializer.attribute("", "weight", Integer.toString(edge.mWeight));
                // The offsets are the negated paddings: a frame with xpad 4.5 gives x_offset
                // "-4.5".
                serializer.attribute("", "x_offset", Float.toString(-frameInfo.xpad));
                serializer.attribute("", "y_offset", Float.toString(-frameInfo.ypad));
                serializer.attribute("", "state", Integer.toString(frameInfo.state));
                // The bm name is always emitted, even when the frame had no bitmap to write.
                serializer.attribute("", "bm", makeBmFilename(frameInfo.bonePictureId, frameInfo.state));

                if (frameInfo.hasSVG) {
                    serializer.attribute("", "svg", makeSvgFilename(frameInfo.bonePictureId, frameInfo.state));
                }

                serializer.endTag("", "edgeAsset");
            }
        }
        serializer.endTag("", "unit");

        serializer.endDocument();

        return writer.toString();
    }

    private Observable<FrameInfo> writePicture(@Nonnull BonePicture bonePicture,
                                               @Nullable ZipOutputStream zos,
                                               boolean writeSVG) {

        // The zip writes are side effects inside map. They run in frame order as blockingGet
        // consumes the stream, and each frame yields exactly one FrameInfo.
        return mBoneRepo.loadFramesOf(bonePicture.mId).map(frame -> {

            // For PNG the quality value 100 is ignored, because the format is lossless.
            if (frame.mBitmap != null && zos != null) {
                zos.putNextEntry(new ZipEntry(makeBmFilename(bonePicture.mId, frame.mState)));
                frame.mBitmap.compress(Bitmap.CompressFormat.PNG, 100, zos);
                zos.closeEntry();
            }

            // write commands if requested
            boolean hasSVG = writeSVG && frame.mCommands != null && frame.mCommands.size() > 0;

            // hasSVG needs withSVG and a non-empty command list. It is recorded in FrameInfo even
            // when zos is null, which is why the XML can reference an svg that was not written.
            if (hasSVG && zos != null) {

                // Old format: stored-bitmap commands are converted in place into embedded bitmaps,
                // so no separate svg_embedded entries are produced.
                if (mEnforceOldSVGFormat) {
                    if (BmCommandsConverters.hasStoredBitmapCommands(frame)) {
                        // we have to convert the commands to an old format
                        Log.d(TAG, "Enforcing embedded bitmaps");
                        BmCommandsConverters.convertToEmbeddedBitmaps(frame, mSVGRepo);
                    }
                    else {
                        Log.d(TAG, "Enforcing embedded bitmaps, but no bitmaps");
                    }
                }
                else {
                    // write all svg bitmaps as separate assets
                    List<CachedBitmapCommand> bmCommands = FluentIterable.from(frame.mCommands.list())
                            .filter(CachedBitmapCommand.class)
                            .toList();

                    // Each cached command's bitmap is loaded by its stored id and written as
                    // svg_embedded/<id>.png. ZipOutputStream throws ZipException when putNextEntry
                    // gets a name that is already present, so a bitmap referenced again by a later
                    // command or frame is skipped instead of aborting the save.
                    for (CachedBitmapCommand bmCommand: bmCommands) {
                        Bitmap bm = mSVGRepo.loadEmbeddedBitmap(bmCommand.mStoredId);
                        String filename = makeSvgBitmapFilename(bmCommand.mStoredId);
                        try {
                            zos.putNextEntry(new ZipEntry(filename));
                            bm.compress(Bitmap.CompressFormat.PNG, 100, zos);
                            zos.closeEntry();
                        } catch (ZipException e) {
                            // the same bitmap may be referenced more than once
                        }
                    }

                    // write embedded bitmaps as separate assets
                    boolean hasEmbeddedBitmaps = BmCommandsConverters.hasEmbeddedBitmapCommands(frame);
                    if (hasEmbeddedBitmaps) {
                        // Converting embedded bitmaps to stored form changes frame.mCommands in
                        // place, so the SVG written below refers to these named files.
                        List<NamedSvgBitmap> namedSvgBitmaps = BmCommandsConverters.convertToStoredBitmaps(frame);
                        // toSet compares by name only, so two bitmaps with the same name collapse
                        // to the first one and are written once.
                        Set<NamedSvgBitmap> uniqSvgBitmap = FluentIterable.from(namedSvgBitmaps).toSet();
                        for (NamedSvgBitmap namedBm: uniqSvgBitmap) {
                            zos.putNextEntry(new ZipEntry(makeSvgBitmapFilename(namedBm.name)));
                            namedBm.bm.compress(Bitmap.CompressFormat.PNG, 100, zos);
                            zos.closeEntry();
                        }
                    }
                }

                // Written after any conversion above, so the serialized commands match the bitmap
                // entries just produced.
                zos.putNextEntry(new ZipEntry(makeSvgFilename(bonePicture.mId, frame.mState)));
                SVGSerializer.save(frame.mCommands, zos);
                zos.closeEntry();
            }

            // Built for every frame, whether or not anything was written to the zip.
            FrameInfo frameInfo = new FrameInfo();
            frameInfo.bonePictureId = bonePicture.mId;
            frameInfo.xpad = frame.mXPad;
            frameInfo.ypad = frame.mYPad;
            frameInfo.hasSVG = hasSVG;
            frameInfo.state = frame.mState;

            return frameInfo;
        });
    }

    private String makeSvgBitmapFilename(String storeId) {
        // A store id "a1" gives "svg_embedded/a1.png".
        return "svg_embedded/" + storeId + ".png";
    }

    /**
     * Bone picture asset filename
     */
    private static String makeBmFilename(long bonePictureId, int state) {
        // For example, picture 12 in state 0 gives "bm_12_state_0.png".
        return String.format(Locale.getDefault(), "bm_%d_state_%d.png", bonePictureId, state);
    }

    /**
     * Bone picture asset filename containing commands
     */
    private static String makeSvgFilename(long bonePictureId, int state) {
        // For example, picture 12 in state 1 gives "svg/v_12_state_1.svg".
        return String.format(Locale.getDefault(), "svg/v_%d_state_%d.svg", bonePictureId, state);
    }

    /**
     * Per-frame result of writePicture that writeAssets turns into edgeAsset attributes. Equality
     * and hash use only the picture id and state; padding and hasSVG are ignored.
     */
    private static class FrameInfo {
        long bonePictureId;
        float xpad;
        float ypad;
        boolean hasSVG;
        int state;

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            FrameInfo frameInfo = (FrameInfo) o;
            return bonePictureId == frameInfo.bonePictureId &&
                    state == frameInfo.state;
        }

        @Override
        public int hashCode() {
            return Objects.hashCode(bonePictureId, state);
        }

    }

    /**
     * A named bitmap returned by the converter when embedded bitmaps become stored ones. Equality
     * and hash use only the name, so the bitmap itself plays no part when the set is built in
     * writePicture.
     */
    static class NamedSvgBitmap {
        Bitmap bm;
        String name;

        public NamedSvgBitmap(String name, Bitmap bm) {
            this.name = name;
            this.bm = bm;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            NamedSvgBitmap that = (NamedSvgBitmap) o;
            return Objects.equal(name, that.name);
        }

        @Override
        public int hashCode() {
            return Objects.hashCode(name);
        }
    }
}
