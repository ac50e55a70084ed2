/*
 * Imports a zipped asset pack into the stickman editor. It unpacks the pack into an app-private
 * directory, parses assets.xml into frame and edge records, saves the frames as bone pictures and
 * binds those pictures and draw weights to the edges of a scene. loadAssets runs these steps in a
 * fixed order because each depends on the one before: files are unpacked before the XML is read,
 * and frames with missing bitmaps are dropped before storage. Edge records carry a temporary
 * picture id until storePictures returns the saved ids. Both repositories are cleared before
 * anything new is saved, so a load replaces earlier content. Optional SVG sources become drawing
 * commands, and their embedded bitmaps are read from a side folder and cached under their stored
 * ids.
 */
package ru.prinoto.stickman.editor2.data.assets;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Log;
import android.util.Xml;

import com.caverock.androidsvg.SVGHelper;
import com.google.common.base.Objects;
import com.google.common.base.Preconditions;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Iterables;
import com.google.common.collect.ListMultimap;
import com.google.common.collect.Ordering;
import com.lansatro.commons.utils.BitmapCropper;
import com.lansatro.commons.utils.FileUtils;
import com.lansatro.commons.utils.Formats;
import com.lansatro.commons.utils.StaticContextHolder;
import com.lansatro.commons.utils.ZipUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.annotation.Nonnull;

import org.xmlpull.v1.XmlPullParser;

import ru.prinoto.stickman.editor2.fingerpaint.Rasterization;
import ru.prinoto.stickman.editor2.fingerpaint.commands.BitmapCommand;
import ru.prinoto.stickman.editor2.fingerpaint.commands.CachedBitmapCommand;
import ru.prinoto.stickman.editor2.fingerpaint.commands.CommandsQueue;
import ru.prinoto.stickman.editor2.fingerpaint.commands.ICommand;
import ru.prinoto.stickman.editor2.fingerpaint.model.BonePicture;
import ru.prinoto.stickman.editor2.fingerpaint.model.PictureFrame;
import ru.prinoto.stickman.editor2.skeleton.IBonePictureRepository;
import ru.prinoto.stickman.editor2.skeleton.model.EditEdge;
import ru.prinoto.stickman.editor2.skeleton.model.EditUnit;
import ru.prinoto.stickman.editor2.skeleton.model.UnitDrawingScene;

public class LoadAssetsRepositoryImpl {

    private static final String TAG = "AssetRepositoryImpl";

    private static Pattern PNG_FN_PATTERN = Pattern.compile("(.)+\\.png");

    /**
     * Директория, куда все распакуется. На первом шаге содержимое файлов, используемых
     * в дальнейшем (картинки и assets.xml).
     */
    private File mTargetDir = new File(StaticContextHolder.mCtx.getFilesDir(), "bones");

    /**
     * Bone repository: for fetching all previous {@link BonePicture}s and for saving new ones.
     */
    private IBonePictureRepository mBonesRepo;

    /**
     * SVG bitmaps repository: stores the bitmaps embedded into SVG.
     */
    private SvgBitmapsRepository mSvgBitmapsRepo;

    /**
     * Папка, куда будут распакованы изображения SVG. Перенесутся в {@link #mSvgBitmapsRepo}.
     */
    private File mEmbeddedBmsDir;

    /**
     * Only keeps the references; nothing is read or unpacked until loadAssets runs.
     */
    public LoadAssetsRepositoryImpl(@Nonnull IBonePictureRepository boneRepo,
                                    SvgBitmapsRepository svgBitmapsRepository) {
        // Lives inside mTargetDir, so each doUnpack wipes it along with the rest of the previous
        // pack.
        mEmbeddedBmsDir = new File(mTargetDir, "svg_embedded");
        mBonesRepo = boneRepo;
        mSvgBitmapsRepo = svgBitmapsRepository;
    }

    /**
     * With withSVGs false the parser discards svg names, so frames carry bitmaps only and no
     * embedded bitmaps are cached. Exceptions from unpacking, parsing or saving propagate to the
     * caller.
     */
    public void loadAssets(@Nonnull File assetsFile, @Nonnull UnitDrawingScene scene, boolean withSVGs) throws Exception {
        long t = System.currentTimeMillis();

        List<PictureFrameDTO> framesDtos = new LinkedList<>();
        Set<EdgeProperty> edgesProperties = new HashSet<>();

        doUnpack(assetsFile, mTargetDir);

        try (FileInputStream fis = new FileInputStream(new File(mTargetDir, "assets.xml"))) {
            readFramesAndWeights(fis, framesDtos, edgesProperties, withSVGs);
        }

        // Drops frames whose bitmap name resolves outside the unpack directory or names no file,
        // so map() later decodes only files that were found here.
        Iterator<PictureFrameDTO> pDtoIter = framesDtos.iterator();
        while (pDtoIter.hasNext()) {
            PictureFrameDTO p = pDtoIter.next();
            File bmFile = new File(mTargetDir, p.bitmapSource);
            if (!isInsideDir(mTargetDir, bmFile) || !bmFile.exists()) {
                pDtoIter.remove();
                Log.w(TAG, "Removing frame: no "+p.bitmapSource);
            }
        }

        // Clearing comes after parsing succeeded, so a malformed assets.xml leaves old content in
        // place. A failure inside storePictures, however, leaves the repositories cleared and
        // partly filled.
        if (mSvgBitmapsRepo != null) {
            mSvgBitmapsRepo.clear();
        }

        if (mBonesRepo != null) {
            mBonesRepo.clean();
        }
        Map<Long, Long> frameToBoneLinks = storePictures(framesDtos);

        // Если BonePicture не загрузился, то и ребра привязывать не к чему
        Iterator<EdgeProperty> epIter = edgesProperties.iterator();
        while (epIter.hasNext()) {
            EdgeProperty ep = epIter.next();

            // Rewrites each surviving record's temporary id to the saved one, e.g. temp 3 saved as
            // 57 becomes 57. Records whose temp id never reached storePictures, because all their
            // frames were dropped, are removed.
            if (!frameToBoneLinks.containsKey(ep.boneId)) {
                epIter.remove();
            } else {
                ep.boneId = frameToBoneLinks.get(ep.boneId);
            }
        }

        // A null scene still stores the pictures but binds no edges.
        if (scene != null) {
            assignEdgeProperties(scene, edgesProperties);
        }
        // Elapsed milliseconds are integer-divided into whole seconds, so a 2500 ms load logs 2.
        Log.d(TAG, "Loading assets "+(withSVGs? "with" : "no")+" SVG: took "+((System.currentTimeMillis()-t)/1000));
    }


    /**
     * An existing directory is emptied first so files from a previous archive can't be picked up.
     * A missing one is created, and the log line appears only when mkdirs reports success.
     */
    public static void doUnpack(@Nonnull File file, @Nonnull File dir) throws Exception {
        if (!dir.exists()) {
            if (dir.mkdirs())
                Log.d(TAG, "Created temp dir " + dir.getName());
        } else {
            FileUtils.cleanDirectory(dir);
        }
        ZipUtils.unpackAll(file.getAbsolutePath(), dir.getAbsolutePath(), null);
    }

    /**
     * Canonical paths resolve ".." segments and links before comparing. The appended separator
     * makes this a real parent check: with base ".../bones/", ".../bones2/a.png" fails, while
     * ".../bones/x/../a.png" passes as ".../bones/a.png". The directory itself doesn't count as
     * inside.
     */
    private static boolean isInsideDir(@Nonnull File dir, @Nonnull File f) throws IOException {
        String base = dir.getCanonicalPath() + File.separator;
        return f.getCanonicalPath().startsWith(base);
    }

    /**
     * Записать все переданные {@link PictureFrameDTO} в базу.
     *
     * @param framesDto Информация о фреймах, загружаемых в базу.
     *
     * @return Ассоциация temp BonePicture ID - реальный BonePicture ID
     */
    private Map<Long, Long> storePictures(@Nonnull List<PictureFrameDTO> framesDto) throws Exception {
        // The set keeps one frame per (tempBonePictureId, state) pair, the first in list order, as
        // PictureFrameDTO.equals defines it. Later duplicates are ignored.
        ImmutableSet<PictureFrameDTO> pfSet = FluentIterable.from(framesDto).toSet();
        Map<Long, Long> boneMap = new HashMap<>();

        // Groups frames by temporary id, keeping their order, and each group becomes one
        // BonePicture with one frame per state. In the old format, frames with the same bitmap
        // name share the same hash-based id and state 0, so they collapse into a single picture.
        ListMultimap<Integer, PictureFrameDTO> byBone = FluentIterable.from(pfSet).index(dto -> dto.tempBonePictureId);

        for (int tempBoneId: byBone.keySet()) {
            BonePicture bone = new BonePicture();
            for (PictureFrameDTO pfDto:byBone.get(tempBoneId)) {
                bone.putState(pfDto.state, map(pfDto));
            }
            // blockingGet waits on the calling thread until the repository reports the saved id,
            // so pictures are saved one at a time. The key is widened to long to match
            // EdgeProperty.boneId.
            long realBoneId = mBonesRepo.saveBonePicture(bone).blockingGet();
            Log.d(TAG, String.format("Saved bone %d with %d frames", realBoneId, bone.mFrames.size()));
            boneMap.put((long)tempBoneId, realBoneId);
        }

        return boneMap;
    }


    /**
     * Задать Edge'ам их attributes (BonePicture ID и weight)
     */
    private static void assignEdgeProperties(@Nonnull UnitDrawingScene scene,
                                             @Nonnull Set<EdgeProperty> properties) {
        EditUnit unit = scene.unit();

        // Every edge first loses its picture (-1), so an edge with no record in this pack ends up
        // unbound instead of keeping an id from the cleaned repository.
        for (EditEdge e:unit.mEdges) {
            e.setBonePictureId(-1L);
        }

        for (EdgeProperty p: properties) {
            // validate rejects a bone id of -1, the same value used above to mean "no picture".
            // Records whose start/end pair matches no edge are skipped silently.
            p.validate();
            EditEdge edge = unit.findEdgeByPointsId(p.edgeRef.start, p.edgeRef.end);
            if (edge == null) continue;

            edge.setWeight(p.weight);
            edge.setBonePictureId(p.boneId);
        }

        // Resorted once, after all weights are set.
        unit.ensureSortingByWeight();
    }


    /**
     * Делаем из FrameDto нормальный {@link PictureFrame}
     */
    private PictureFrame map(@Nonnull PictureFrameDTO from) throws Exception {
        // The pads arrive already negated by the parser. decodeFile returns null when the file
        // can't be decoded, and that value is stored as is.
        PictureFrame to = new PictureFrame();
        to.mYPad = from.ypad;
        to.mXPad = from.xpad;
        to.mState = from.state;
        to.mStateWeight = from.state_weight;

        to.mBitmap = BitmapFactory.decodeFile(new File(mTargetDir, from.bitmapSource).getAbsolutePath());

        // The SVG is optional: it is read as UTF-8 text only when it resolves inside the unpack
        // directory and exists. Otherwise the frame keeps just its bitmap.
        if (!TextUtils.isEmpty(from.svgSource)) {
            File svgSourceFile = new File(mTargetDir, from.svgSource);
            if (isInsideDir(mTargetDir, svgSourceFile) && svgSourceFile.exists()) {
                String str = FileUtils.fileAsBAOS(svgSourceFile).toString(Formats.UTF_8);
                prepareSvg(to, str);
            }
        }
        // Called last, once the bitmap and any SVG commands are in place.
        Rasterization.ensureThumb(to);

        return to;
    }


    /**
     * Прочитать SVG в команды.
     * Вытащить из архива и восстановить пересохраненные ранее bitmapы. Суть в том, что в SVG вместо
     * bitmap, закодированных в base64, хранятся id этих bm в виде ссылок. Нам надо достать все эти
     * bm и сохранить их в {@link #mSvgBitmapsRepo} под теми же id.
     */
    private void prepareSvg(@Nonnull PictureFrame frame, String svgString) throws Exception {
        // An empty string returns early and leaves the frame's commands as they were.
        if (TextUtils.isEmpty(svgString)) return;

        //read SVG document
        frame.mCommands = SVGHelper.readCommandsFromString(svgString);

        //Очищаем SVG от пустых битмапов. Они не нужны и часто встречаются.
        removeEmptyBitmapCommands(frame.mCommands);

        // Each cached bitmap command is looked up as "<storedId>.png" in the svg_embedded folder,
        // e.g. id 12 reads svg_embedded/12.png. A missing or undecodable file, or one that
        // smallAndTransparent accepts, removes the command. Otherwise the bitmap goes into the SVG
        // repository under the same id.
        if (BmCommandsConverters.hasStoredBitmapCommands(frame)) {
            Collection<CachedBitmapCommand> toRemove = new LinkedList<>();

            for (CachedBitmapCommand c: Iterables.filter(frame.mCommands.list(), CachedBitmapCommand.class)) {
                File embeddedFile = new File(mEmbeddedBmsDir, c.mStoredId+".png");
                Bitmap embeddedBitmap = isInsideDir(mEmbeddedBmsDir, embeddedFile)
                        ? BitmapFactory.decodeFile(embeddedFile.getAbsolutePath())
                        : null;
                if (embeddedBitmap == null || smallAndTransparent(embeddedBitmap)) {
                    toRemove.add(c);
                } else {
                    //cache bitmap in SVG bitmaps repository
                    mSvgBitmapsRepo.storeEmbeddedBitmap(embeddedBitmap, c.mStoredId);
                }
            }
            // Removal waits until after the loop so the command list isn't changed while the
            // filtered view over it is being iterated.
            Iterables.removeAll(frame.mCommands.list(), toRemove);
        }
    }

    /**
     * True only when a side is 10 px or less and BitmapCropper.crop with 0 yields nothing. For
     * example, an 8x300 bitmap with nothing to crop is dropped, while a 40x40 one is kept whatever
     * its content.
     */
    private boolean smallAndTransparent(@Nonnull Bitmap bm) {
        boolean tooSmall = bm.getWidth() <= 10 || bm.getHeight() <= 10;
        return tooSmall && !BitmapCropper.crop(bm, 0).isPresent();
    }

    /**
     * Uses the iterator's own remove so deleting during the walk is allowed. Only BitmapCommands
     * reporting isTrivial are removed, and other command types pass through.
     */
    private void removeEmptyBitmapCommands(CommandsQueue commands) {
        Iterator<ICommand> iterator = commands.list().iterator();
        while (iterator.hasNext()) {
            ICommand command = iterator.next();
            if (!(command instanceof BitmapCommand)) {
                continue;
            }

            BitmapCommand bmCommand = (BitmapCommand) command;
            if (bmCommand.isTrivial()) {
                iterator.remove();
            }
        }
    }


    /**
     * Reads assets.xml as UTF-8 with a pull parser. Each edgeAsset tag adds one frame record and
     * one edge record. A unit tag's version, if present, must parse as an integer or
     * NumberFormatException is thrown, and its value isn't kept.
     */
    public static void readFramesAndWeights(@Nonnull InputStream xmlStream,
                                            @Nonnull List<PictureFrameDTO> targetList,
                                            @Nonnull Set<EdgeProperty> targetWeights,
                                            boolean loadSvg) throws Exception {

        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(xmlStream, Formats.UTF_8);

        int event = parser.getEventType();

        while (event != XmlPullParser.END_DOCUMENT) {
            switch (event) {
                case XmlPullParser.START_TAG:
                    String name = parser.getName();
                    if (TextUtils.isEmpty(name)) continue;
                    if ("unit".equalsIgnoreCase(name)) {
                        String version = parser.getAttributeValue("", "version");
                        if (!TextUtils.isEmpty(version)) {
                            Integer.parseInt(version);
                        }
                    } else
                    if ("edgeAsset".equalsIgnoreCase(name)) {
                        // start, end, x_offset and y_offset are required: a missing value makes
                        // parseInt or parseFloat throw, and a missing bm fails checkState. weight
                        // is optional and defaults to 0 with a warning.
                        int start = Integer.parseInt(parser.getAttributeValue("", "start"));
                        int end = Integer.parseInt(parser.getAttributeValue("", "end"));
                        float xpad = Float.parseFloat(parser.getAttributeValue("", "x_offset"));
                        float ypad = Float.parseFloat(parser.getAttributeValue("", "y_offset"));
                        String bmName = parser.getAttributeValue("", "bm");
                        String svg = parser.getAttributeValue("", "svg");
                        Preconditions.checkState(!TextUtils.isEmpty(bmName));
                        String weightStr = parser.getAttributeValue("", "weight");
                        int weight = 0;
                        if (TextUtils.isEmpty(weightStr)) {
                            Log.w(TAG, "No weight for "+start+" - "+end);
                        } else {
                            weight = Integer.parseInt(weightStr);
                        }

                        PictureFrameDTO pd = new PictureFrameDTO();

                        // A name matching Utils.BM_NAME_PATTERN supplies the temp picture id from
                        // group 1 and the state from group 2. Other names fall back to the old
                        // format, with the name's hashCode as id and state 0, so equal names share
                        // one picture.
                        Matcher m = Utils.BM_NAME_PATTERN.matcher(bmName);
                        if (!m.matches()) {
                            // Формат без состояний, на уровне фрейма указываем затычку
                            pd.formatVersion = OLD_FORMAT;
                            pd.tempBonePictureId = bmName.hashCode();
                            pd.state = 0;
                            pd.state_weight = 0;
                        } else {
                            pd.formatVersion = NEW_FORMAT;
                            pd.tempBonePictureId = Integer.parseInt(m.group(1));
                            pd.state = Integer.parseInt(m.group(2));
                        }

                        pd.bitmapSource = bmName;
                        // A null svg name later makes map skip SVG handling, since
                        // TextUtils.isEmpty treats null as empty.
                        pd.svgSource = loadSvg ? svg : null;
                        // Offsets are stored negated, e.g. x_offset="12.5" gives xpad -12.5.
                        pd.xpad = -xpad;
                        pd.ypad = -ypad;
                        pd.startNode = start;
                        pd.endNode = end;

                        // Without state_weight the state itself is used, e.g. state 3 gets weight
                        // 3, and old-format frames get 0.
                        String stateWeight = parser.getAttributeValue("", "state_weight");
                        if (TextUtils.isEmpty(stateWeight)) {
                            pd.state_weight = pd.state;
                        } else {
                            pd.state_weight = Integer.parseInt(stateWeight);
                        }
                        targetList.add(pd);

                        // EdgeProperty equality uses only (start, end), so a second edgeAsset for
                        // the same pair adds its frame but not a second edge record. The first
                        // record's weight and temp id are kept.
                        EdgeProperty prop = new EdgeProperty(start, end, pd.tempBonePictureId, weight);
                        prop.bmName = bmName;
                        targetWeights.add(prop);
                    }
                break;
            }

            event = parser.next();
        }

        // Runs once, after the whole document is read.
        autoAssignWeights(targetWeights);
    }

    /**
     * Если <code>weight</code>s написаны не пойми куда, то можно пересчитать все веса с помощью сортировки
     * и просто инкрементируя.
     *
     * @param props Рёбра со своими свойствами.
     */
    private static void autoAssignWeights(@Nonnull Set<EdgeProperty> props) {
        // Sorts a copy by weight, then overwrites each record's weight with its rank. The records
        // are shared with the set, so the set sees the new values. For example, weights 5, 20, 5
        // become 0, 2, 1 or 1, 2, 0: ties follow the HashSet's iteration order, which is not
        // fixed. weight isn't part of equals or hashCode, so changing it inside the set keeps
        // lookups valid.
        List<EdgeProperty> initialOrder = Ordering.from(new Comparator<EdgeProperty>() {
            @Override
            public int compare(EdgeProperty lhs, EdgeProperty rhs) {
                return Integer.compare(lhs.weight, rhs.weight);
            }
        }).immutableSortedCopy(props);

        for (int i=0; i< initialOrder.size(); i++) {
            initialOrder.get(i).weight = i;
        }
    }


    /**
     * Сет рёбер, где сравниваются точки, между которыми расположено конкретное ребро
     */
    public static class EdgeProperty {
        /**
         * The record's identity: equals and hashCode use only this pair.
         */
        final public EdgeRef edgeRef;
        public int weight;
        /**
         * Holds the temporary picture id from the XML, then the saved id once loadAssets rewrites
         * it. validate treats -1 as unset.
         */
        long boneId;

        /**
         * Only for meta info, don't use anywhere
         */
        String bmName;

        /**
         * The int id is widened to long. EdgeRef throws IllegalArgumentException on a negative
         * endpoint.
         */
        EdgeProperty(int start, int end, int boneId, int weight) {
            this.edgeRef = new EdgeRef(start, end);
            this.boneId = boneId;
            this.weight = weight;
        }

        void validate() {
            if (boneId == -1) throw new IllegalStateException("bone id is not set");
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            EdgeProperty that = (EdgeProperty) o;
            return Objects.equal(edgeRef, that.edgeRef);
        }

        @Override
        public int hashCode() {
            return Objects.hashCode(edgeRef);
        }

        @Override
        public String toString() {
            final StringBuilder sb = new StringBuilder("EdgeProperty{");
            sb.append("edgeRef=").append(edgeRef);
            sb.append(", weight=").append(weight);
            sb.append(", boneId=").append(boneId);
            sb.append('}');
            return sb.toString();
        }
    }

    /**
     * An ordered pair, so (1,2) and (2,1) are different edges.
     */
    private static class EdgeRef {
        int start, end;

        EdgeRef(int start, int end) {
            Preconditions.checkArgument(start >= 0 && end >= 0);
            this.start = start;
            this.end = end;
        }

        @Override
        public int hashCode() {
            // For example (3,7) hashes to 7003. Distinct pairs can share a hash, such as (1000,0)
            // and (0,1), and equals still tells them apart.
            return start + end * 1000;
        }

        @Override
        public boolean equals(Object obj) {
            if (!(obj instanceof EdgeRef)) return false;

            EdgeRef rhs = (EdgeRef)obj;
            return rhs.end == end && rhs.start == start;
        }

        @Override
        public String toString() {
            final StringBuilder sb = new StringBuilder("EdgeRef{");
            sb.append("start=").append(start);
            sb.append(", end=").append(end);
            sb.append('}');
            return sb.toString();
        }
    }

    public static class PictureFrameDTO {

        /**
         * Версия формата самих лимбов в assets.xml, от этого зависит сколько информации о фрейме нам доступно
         */
        int formatVersion;

        /**
         * Временный !!! Pic id. В том смысле, что в уже созданных BonePicture не будет того же значения.
         */
        int tempBonePictureId;

        /**
         * Hold the negated x_offset and y_offset. startNode and endNode are the edge's point ids.
         */
        float xpad, ypad;
        int state, state_weight, startNode, endNode;
        String svgSource, bitmapSource;

        /**
         * Two frames count as the same when they have the same temporary picture and state. Pads,
         * names and nodes are ignored, which is what lets storePictures drop duplicates.
         */
        @Override
        public boolean equals(Object o) {
            if (!(o instanceof PictureFrameDTO)) return false;
            PictureFrameDTO other = (PictureFrameDTO) o;
            return other.tempBonePictureId == tempBonePictureId && other.state == state;
        }

        @Override
        public int hashCode() {
            // For example id 4 and state 2 give 4002, consistent with equals.
            return tempBonePictureId * 1000 + state;
        }

        @Override
        public String toString() {
            final StringBuilder sb = new StringBuilder("PictureFrameDTO{");
            sb.append("formatVersion=").append(formatVersion);
            sb.append(", tempBonePictureId=").append(tempBonePictureId);
            sb.append(", xpad=").append(xpad);
            sb.append(", ypad=").append(ypad);
            sb.append(", state=").append(state);
            sb.append(", state_weight=").append(state_weight);
            sb.append(", startNode=").append(startNode);
            sb.append(", endNode=").append(endNode);
            sb.append(", svgSource='").append(svgSource).append('\'');
            sb.append(", bitmapSource='").append(bitmapSource).append('\'');
            sb.append('}');
            return sb.toString();
        }
    }

    /**
     * Values for PictureFrameDTO.formatVersion: OLD_FORMAT when the bitmap name doesn't match
     * Utils.BM_NAME_PATTERN, NEW_FORMAT when it does.
     */
    static final int OLD_FORMAT = 0;
    static final int NEW_FORMAT = 1;

}
