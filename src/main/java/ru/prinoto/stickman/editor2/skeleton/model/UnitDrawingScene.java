/*
 * Holds the one item under edit for the whole process, reached through getInstance, together with
 * lazily built repositories and a picture cache that all use StaticContextHolder's context.
 * Creating and loading are Completables that do nothing until subscribed and then start by
 * clearing the scene. Undo keeps two kinds of state in one history: skeleton snapshots, restored
 * at once into the current unit, and picture frames, written back on an io thread, after which the
 * cache entry is dropped and a BonepicCachedEvent tells the editor to redraw. copyItem is a static
 * archive copy that never touches the scene.
 */
package ru.prinoto.stickman.editor2.skeleton.model;

import com.lansatro.commons.utils.Formats;
import com.lansatro.commons.utils.IOUtils;
import com.lansatro.commons.utils.StaticContextHolder;

import io.reactivex.Completable;
import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collection;
import java.util.Enumeration;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import javax.annotation.Nonnull;

import org.greenrobot.eventbus.EventBus;

import ru.prinoto.stickman.editor2.AppStatic;
import ru.prinoto.stickman.editor2.data.BonePictureRepositoryImpl;
import ru.prinoto.stickman.editor2.data.assets.AssetsRepositoryImpl;
import ru.prinoto.stickman.editor2.fingerpaint.model.PictureFrame;
import ru.prinoto.stickman.editor2.skeleton.IAssetsRepository;
import ru.prinoto.stickman.editor2.skeleton.IBonePictureRepository;
import ru.prinoto.stickman.editor2.skeleton.cache.BonePicturesCache;
import ru.prinoto.stickman.editor2.skeleton.cache.BonepicCachedEvent;
import ru.prinoto.stickman.editor2.skeleton.data.CustomUnitIO;
import ru.prinoto.stickman.editor2.utils.SimpleUndoManager;

/**
 * The item that the items editor edits, shared by its screens: the skeleton, the clips to embed,
 * where it came from, its undo history and the repositories of its pictures.
 */
public class UnitDrawingScene {

    /**
     * Created on first use and kept for the life of the process.
     */
    private static UnitDrawingScene sInstance;

    /**
     * Name and archive path of the item edited in place (pictures only); null otherwise.
     */
    public String mSrcName;
    public String mSrcPath;

    /**
     * Names of the clips that are embedded into the item when it is saved.
     */
    public List<String> mClipsToInclude = new LinkedList<>();

    public final ItemAutosaver mAutosaveManager = new ItemAutosaver();

    /**
     * clear and createNew replace this object with a new one, so a reference kept from an earlier
     * unit() call then points at the old unit.
     */
    private EditUnit mUnit = EditUnit.makeEmpty();

    /**
     * Holds both kinds of UndoState, skeleton and picture, in one history.
     */
    private final SimpleUndoManager<UndoState> mUndoManager = new SimpleUndoManager<>();

    private IAssetsRepository mAssetsRepository;

    private IBonePictureRepository mBonePictureRepository;

    private BonePicturesCache mPictureCache;

    /**
     * synchronized, so two threads racing on the first call still get the same instance.
     */
    public static synchronized UnitDrawingScene getInstance() {
        if (sInstance == null) {
            sInstance = new UnitDrawingScene();
        }
        return sInstance;
    }

    public EditUnit unit() {
        return mUnit;
    }

    public boolean isEmpty() {
        return mUnit.mPoints.isEmpty();
    }

    public boolean hasEdges() {
        return !mUnit.mEdges.isEmpty();
    }

    public synchronized IAssetsRepository assetsRepository() {
        if (mAssetsRepository == null) {
            // Built on the first call; synchronized, so only one repository is made even when
            // threads race.
            mAssetsRepository = new AssetsRepositoryImpl(StaticContextHolder.mCtx);
        }
        return mAssetsRepository;
    }

    public synchronized IBonePictureRepository bonePictureRepository() {
        if (mBonePictureRepository == null) {
            mBonePictureRepository = new BonePictureRepositoryImpl(StaticContextHolder.mCtx);
        }
        return mBonePictureRepository;
    }

    public synchronized BonePicturesCache getPictureCache() {
        if (mPictureCache == null) {
            // The cache reads from the scene's picture repository, which is created first if
            // needed.
            mPictureCache = new BonePicturesCache(bonePictureRepository());
        }
        return mPictureCache;
    }

    /**
     * Ids of the pictures that the item's edges show, each once.
     */
    public Set<Long> usedBonePictures() {
        // LinkedHashSet drops repeats and keeps edge order: edges showing pictures 5, 7, 5 give
        // {5, 7}.
        Set<Long> ids = new LinkedHashSet<>();
        for (EditEdge e : mUnit.mEdges) {
            if (!e.hasNoPicture()) {
                ids.add(e.getBonePictureId());
            }
        }
        return ids;
    }

    /**
     * Empties the scene: no points, no clips, no source, no undo history.
     */
    public void clear() {
        mUnit = EditUnit.makeEmpty();
        mClipsToInclude = new LinkedList<>();
        mSrcName = null;
        mSrcPath = null;
        // The history goes too, so no state from the previous item can be restored into the next
        // one.
        mUndoManager.clear();
    }

    /**
     * Starts the skeleton over from its base point.
     */
    public void reset() {
        // Unlike clear, this keeps the clips, the source fields and the unit object itself.
        mUnit.reset();
        mUndoManager.clear();
    }

    /**
     * A new item: a base point with one bone and no pictures.
     */
    public Completable createNew() {
        // Runs only when subscribed, on the subscriber's thread, in this order: clear, then the
        // repository's clean, then the initial unit.
        return Completable.fromAction(() -> {
            clear();
            bonePictureRepository().clean();
            mUnit = EditUnit.makeInitUnit(true);
        });
    }

    /**
     * Loads the item archive into the scene, replacing what it held and the stored pictures.
     */
    public Completable processLoad(@Nonnull File archive, boolean withSVG) {
        return Completable.fromAction(() -> {
            clear();
            // clear runs first, so a load never merges into the previous item; the reader fills
            // this scene using the lazily built assets repository.
            CustomUnitIO.loadItemFromPath(archive.getAbsolutePath(), this, withSVG, assetsRepository());
        });
    }

    /**
     * Loads the bundled template with this file name as a new item.
     */
    public Completable processLoadTemplate(@Nonnull String name) {
        // Templates are always loaded with withSVG true.
        return processLoad(new File(AppStatic.TEMPLATES_DIR, name), true);
    }

    /**
     * Copies the picture; gives the id of the copy.
     */
    public Single<Long> copy(long bonePictureId) {
        // Returns the repository's Single as it is, with no scheduler set here.
        return bonePictureRepository().clone(bonePictureId);
    }

    public SimpleUndoManager<UndoState> undoManager() {
        return mUndoManager;
    }

    /**
     * Remembers the skeleton as it is now.
     */
    public void addSkeletonState() {
        // Stores the result of mUnit.copy(), never mUnit itself, which goes on being edited.
        mUndoManager.commit(new SkeletonState(mUnit.copy()));
    }

    /**
     * Remembers the frames of the picture as they are now. They are read on an io thread while
     * the caller waits, so the snapshot is taken before any change that follows.
     */
    public void addPictureState(long bonePictureId) {
        // blockingGet holds the calling thread until the io read finishes and rethrows any read
        // error, so no state is committed from a failed read.
        List<PictureFrame> frames = bonePictureRepository().loadFramesOf(bonePictureId)
                .toList()
                .subscribeOn(Schedulers.io())
                .blockingGet();
        mUndoManager.commit(new PictureState(bonePictureId, frames));
    }

    /**
     * Brings back the last remembered state, if any.
     */
    public void undo() {
        // For a picture state this returns at once; its frames are written back later on an io
        // thread.
        UndoState state = mUndoManager.undo();
        if (state != null) {
            state.restore(this);
        }
    }

    /**
     * Copies the item archive to dst under a new human name, kept in its meta.txt; the unit name
     * of model.xml and assets.xml and the ".name" entry take dst's own name, as a saved item's do.
     */
    public static void copyItem(@Nonnull File origin, @Nonnull File dst, boolean overwrite,
                                @Nonnull String humanName) throws IOException {
        // Checked before dst is opened, because FileOutputStream would otherwise truncate an
        // existing file.
        if (dst.exists() && !overwrite) {
            throw new IOException("Already exists: " + dst);
        }
        // When no meta is read, a fresh UnitMeta is used, so the copy always gets a meta.txt
        // carrying humanName.
        UnitMeta meta = CustomUnitIO.loadMetaFromArchive(origin.getAbsolutePath()).or(new UnitMeta());
        meta.name = humanName;
        // Every ".ati" in the file name is removed: hero.ati gives hero.
        String sysName = dst.getName().replace(".ati", "");

        try (ZipFile src = new ZipFile(origin);
             ZipOutputStream z = new ZipOutputStream(new FileOutputStream(dst))) {
            Enumeration<? extends ZipEntry> entries = src.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                // The old meta.txt is skipped here and a new one is written after all other
                // entries.
                if ("meta.txt".equals(entry.getName())) {
                    continue;
                }
                // Any entry whose name ends in .name is renamed to sysName.name, whatever folder
                // it was in.
                z.putNextEntry(new ZipEntry(entry.getName().endsWith(".name") ? sysName + ".name" : entry.getName()));
                try (InputStream is = src.getInputStream(entry)) {
                    if (entry.getName().endsWith(".xml")) {
                        // Only the first <unit name="..."> in each xml entry is rewritten; an
                        // optional prefix up to a colon is kept and the rest replaced. Example
                        // with sysName hero: name="pack:old" becomes name="pack:hero", and
                        // name="old" becomes name="hero".
                        z.write(IOUtils.toString(is).replaceFirst("(<unit name=\"(?:[^\":]*:)?)[^\"]*\"",
                                "$1" + sysName + "\"").getBytes(Formats.UTF_8));
                    } else {
                        // Every other entry is copied byte for byte.
                        IOUtils.copy(is, z);
                    }
                }
                z.closeEntry();
            }
            z.putNextEntry(new ZipEntry("meta.txt"));
            z.write(meta.toJson().getBytes(Formats.UTF_8));
            z.closeEntry();
        }
    }

    /**
     * A remembered state that undo brings back.
     */
    public interface UndoState {
        void restore(@Nonnull UnitDrawingScene scene);
    }

    private static class SkeletonState implements UndoState {
        private final EditUnit mSkeleton;

        SkeletonState(@Nonnull EditUnit skeleton) {
            mSkeleton = skeleton;
        }

        @Override
        public void restore(@Nonnull UnitDrawingScene scene) {
            // Restores through set on the current unit instead of assigning mUnit, so the unit
            // object the screens already hold stays the same.
            scene.mUnit.set(mSkeleton);
        }
    }

    /**
     * Writes the frames back on an io thread, then has the editor redraw the picture.
     */
    private static class PictureState implements UndoState {
        private final long mBonePictureId;
        private final Collection<PictureFrame> mFrames;

        PictureState(long bonePictureId, @Nonnull Collection<PictureFrame> frames) {
            mBonePictureId = bonePictureId;
            mFrames = frames;
        }

        @Override
        public void restore(@Nonnull UnitDrawingScene scene) {
            // restore returns at once; the write runs later on an io thread, the redraw event is
            // posted only on success, from that thread, and errors are only printed.
            Completable.fromAction(() -> {
                scene.bonePictureRepository().setFramesToBone(mBonePictureId, mFrames);
                // Evicting after the write means the next load reads the restored frames rather
                // than the old ones.
                scene.getPictureCache().evict(mBonePictureId);
            }).subscribeOn(Schedulers.io())
                    .subscribe(() -> EventBus.getDefault().post(new BonepicCachedEvent()),
                            Throwable::printStackTrace);
        }
    }
}
