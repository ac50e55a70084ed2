/*
 * Persists bone pictures and their per-state frames through the DAO of a BonesDatabase, converting
 * between database DTOs and the editor model with BoneMapper and FrameMapper. Bitmaps are stored
 * as PNG bytes and drawing commands as SVG bytes, using static helpers that OnionRepositoryImpl
 * also calls. Methods returning Single or Observable wrap the DAO call in fromCallable, so the
 * query runs only on subscription and on the subscriber's scheduler. All other methods call the
 * DAO at once, on the caller's thread. The editing methods near the end address one picture's
 * frames by picture id plus frame state.
 */
package ru.prinoto.stickman.editor2.data;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.caverock.androidsvg.SVGHelper;
import com.google.common.base.Preconditions;
import com.google.common.collect.FluentIterable;
import com.lansatro.commons.utils.Formats;

import io.reactivex.Observable;
import io.reactivex.Single;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.annotation.Nonnull;

import ru.prinoto.stickman.editor2.data.db.BoneDAO;
import ru.prinoto.stickman.editor2.data.db.BoneDTO;
import ru.prinoto.stickman.editor2.data.db.BoneWithFramesDTO;
import ru.prinoto.stickman.editor2.data.db.BonesDatabase;
import ru.prinoto.stickman.editor2.data.db.DisplayFrameDTO;
import ru.prinoto.stickman.editor2.data.db.FrameDTO;
import ru.prinoto.stickman.editor2.fingerpaint.SVGSerializer;
import ru.prinoto.stickman.editor2.fingerpaint.commands.CommandsQueue;
import ru.prinoto.stickman.editor2.fingerpaint.model.BonePicture;
import ru.prinoto.stickman.editor2.fingerpaint.model.PictureFrame;
import ru.prinoto.stickman.editor2.skeleton.DisplayThumb;
import ru.prinoto.stickman.editor2.skeleton.IBonePictureRepository;

public class BonePictureRepositoryImpl implements IBonePictureRepository {

    /**
     * Built once in the constructor; dao() asks it for a DAO on every call instead of keeping one.
     */
    private BonesDatabase mBonesDatabase;

    @Nonnull
    private BoneMapper mBoneMapper;

    @Nonnull
    private FrameMapper mFrameMapper;

    public BonePictureRepositoryImpl(Context context) {
        mBoneMapper = new BoneMapper();
        mFrameMapper = new FrameMapper();
        mBonesDatabase = BonesDatabase.build(context);
    }

    /**
     * Shared PNG-bytes-to-Bitmap decoder; BitmapFactory returns null when the bytes cannot be
     * decoded.
     */
    static Bitmap toBitmap(@Nonnull byte[] array) {
        return BitmapFactory.decodeByteArray(array, 0, array.length);
    }

    static byte[] toBytes(@Nonnull Bitmap bitmap) {
        final ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // PNG is lossless, so Android ignores the quality argument of 100 here.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);

        return baos.toByteArray();
    }

    /**
     * Serializes a command queue to SVG bytes; FrameMapper.map reads these back as a UTF-8 string.
     */
    static byte[] toBytes(@Nonnull CommandsQueue queue) {
        final ByteArrayOutputStream baos = new ByteArrayOutputStream();

        SVGSerializer.save(queue, baos);
        return baos.toByteArray();
    }

    @Override
    public Single<Long> saveBonePicture(BonePicture bp) {
        // Mapping runs right away, so PNG compression and the null checks in
        // FrameMapper.reverseMap throw to the caller before any Single exists; only the insert is
        // deferred to subscription.
        final BoneWithFramesDTO dto = mBoneMapper.reverseMap(bp);
        return Single.fromCallable(() -> dao().insertBoneWithFrames(dto.bone, dto.frames.toArray(new FrameDTO[]{})));
    }

    @Override
    public Single<BonePicture> loadBonePicture(long bone_id) {
        return Single.<BoneWithFramesDTO>fromCallable(() -> dao().loadBonePictureWithAllFrames(bone_id))
                .map(mBoneMapper::map);
    }

    @Override
    public Single<BonePicture> loadBonePicture(long bone_id, int frames) {
        // Same as the overload above except that the DAO query receives the frames argument.
        return Single.<BoneWithFramesDTO>fromCallable(() -> dao().loadBonePictureLimitedFrames(bone_id, frames))
                .map(mBoneMapper::map);
    }

    @Override
    public Bitmap loadThumb(int bone_id) {
        return toBitmap(dao().loadThumbForBone(bone_id));
    }

    @Override
    public Bitmap loadThumb(int bone_id, int state) {
        return toBitmap(dao().loadThumbForFrame(bone_id, state));
    }

    @Override
    public long thumbLastUpdated(int bone_id) {
        return dao().lastTimestampOf(bone_id);
    }

    @Override
    public long thumbLastUpdated() {
        return dao().lastTimestamp();
    }

    @Override
    public List<Long> getAvailableBonePictures() {
        return dao().availableBonePictures();
    }

    @Override
    public Observable<PictureFrame> loadFramesOf(long bone_id) {
        // The DAO returns the whole list in one call; flatMapIterable then emits its frames one at
        // a time, each decoded by FrameMapper.
        return Observable.fromCallable(() -> dao().getFramesOf(bone_id))
                .flatMapIterable(list -> list)
                .map(mFrameMapper::map);
    }

    @Override
    public Single<PictureFrame> loadFrameOf(long bone_id, int state) {
        return Single.fromCallable(() -> dao().getFrame(bone_id, state))
                .map(mFrameMapper::map);
    }

    @Override
    public Single<Long> clone(long bone_id) {
        // Both the load and the insert run inside the Single, so the copy happens on whatever
        // scheduler subscribes.
        return Single.fromCallable(() -> dao().loadBonePictureWithAllFrames(bone_id))
                .map((boneWithFramesDTO -> {
                    List<FrameDTO> frames = new ArrayList<>(boneWithFramesDTO.frames);
                    FrameDTO[] framesArray = frames.toArray(new FrameDTO[0]);
                    // Clearing the picture id and every frame id means the inserted rows carry
                    // none of the source keys; the Long returned is whatever insertBoneWithFrames
                    // reports.
                    boneWithFramesDTO.bone.bone_id = null;
                    for (FrameDTO f: framesArray) {
                        f.frameid = null;
                    }
                    return dao().insertBoneWithFrames(boneWithFramesDTO.bone, framesArray);
                }));
    }

    @Override
    public Long numberOfMultiframePictures() {
        return dao().numberOfMultiframedPictures();
    }

    @Override
    public void clean() {
        dao().eraseBones();
    }

    /* Part of API dedicated for editing a single picture
     * below */

    @Override
    public void setFramesToBone(long bonePicId, @Nonnull Collection<PictureFrame> frames) {
        // Each frame goes through FrameMapper.reverseMap, which compresses its bitmaps and throws
        // if the bitmap or thumb is null, before replaceFrames receives the whole array for this
        // picture.
        FrameDTO[] framesArr = FluentIterable.from(frames)
                .transform(mFrameMapper::reverseMap).toArray(FrameDTO.class);
        dao().replaceFrames(bonePicId, framesArr);
    }

    @Override
    public long updateFrame(long bonePicId, @Nonnull PictureFrame frame) {
        // Looks up the stored frame with the same picture and state only to reuse its frameid, so
        // the update overwrites that row; the returned long is this int id widened.
        int id = dao().getFrame(bonePicId, frame.mState).frameid;

        FrameDTO dto = mFrameMapper.reverseMap(frame);
        dto.frameid = id;
        // The int cast keeps only the low 32 bits of bonePicId.
        dto.bone_id = (int) bonePicId;
        dao().updateFrame(dto);

        return id;
    }

    @Override
    public void createFrame(long bonePicId, @Nonnull PictureFrame frame) {
        // No frameid is set, unlike updateFrame, so insert gets a DTO with no id from the model.
        FrameDTO dto = mFrameMapper.reverseMap(frame);
        dto.bone_id = (int) bonePicId;
        dao().insert(dto);
    }

    @Override
    public void deleteState(int bonePicId, int state) {
        dao().deleteFrameOf(bonePicId, state);
    }

    @Override
    public DisplayThumb frontPictureOf(long bone_id) {
        // Copies padding and state, and decodes only the bitmap bytes into the DisplayThumb.
        DisplayFrameDTO dto = dao().lightweightFrame(bone_id);
        DisplayThumb thumb = new DisplayThumb();

        thumb.xpad = dto.xpad;
        thumb.ypad = dto.ypad;
        thumb.state = dto.state;
        thumb.bitmap = toBitmap(dto.bitmap);

        return thumb;
    }

    /*
    end of dedicated methods
     */

    private BoneDAO dao() {
        return mBonesDatabase.boneDao();
    }

    /**
     * Converts between a picture joined with its frames and a BonePicture whose frames are keyed
     * by state.
     */
    public static class BoneMapper implements ISimpleMapper<BoneWithFramesDTO, BonePicture> {

        @Nonnull
        private FrameMapper mFrameMapper;

        public BoneMapper() {
            mFrameMapper = new FrameMapper();
        }

        @Override
        public BonePicture map(@Nonnull BoneWithFramesDTO src) {
            BonePicture bonePic = new BonePicture();
            bonePic.mId = src.bone.bone_id;
            // Guava's uniqueIndex throws IllegalArgumentException if two frames share a state, and
            // it returns an immutable map. Copying it into a HashMap keeps mFrames mutable.
            // Example: frames with states 0 and 2 give {0: frame0, 2: frame2}.
            bonePic.mFrames = new HashMap<>(FluentIterable.from(src.frames)
                    .transform(mFrameMapper::map)
                    .uniqueIndex(pictureFrame -> pictureFrame.mState));

            return bonePic;
        }

        @Override
        public BoneWithFramesDTO reverseMap(@Nonnull BonePicture src) {
            BoneWithFramesDTO dto = new BoneWithFramesDTO();
            // A fresh BoneDTO is used and src.mId is not copied onto it; only each frame DTO
            // receives src.mId as its bone_id.
            dto.bone = new BoneDTO();
            dto.frames = new LinkedList<>();

            for (Map.Entry<Integer, PictureFrame> entry: src.mFrames.entrySet()) {
                FrameDTO frameDTO = mFrameMapper.reverseMap(entry.getValue());
                frameDTO.bone_id = src.mId;
                dto.frames.add(frameDTO);
            }

            return dto;
        }
    }

    /**
     * Maps a single frame row to a PictureFrame and back, converting images to PNG and commands to
     * SVG.
     */
    public static class FrameMapper implements ISimpleMapper<FrameDTO, PictureFrame> {

        @Override
        public PictureFrame map(@Nonnull FrameDTO frameDTO) {
            PictureFrame pictureFrame = new PictureFrame();
            pictureFrame.mXPad = frameDTO.xpad;
            pictureFrame.mYPad = frameDTO.ypad;
            pictureFrame.mState = frameDTO.state;
            pictureFrame.mStateWeight = frameDTO.state_weight;
            // Both the thumb and the full bitmap are decoded on every map, even where the caller
            // needs only one.
            pictureFrame.mThumb = toBitmap(frameDTO.thumb);
            pictureFrame.mBitmap = toBitmap(frameDTO.bitmap);

            // A null svg leaves mCommands at PictureFrame's default. If parsing fails, the
            // exception is only printed and mapping carries on without commands.
            if (frameDTO.svg != null) {
                try {
                    pictureFrame.mCommands = SVGHelper.readCommandsFromString(new String(frameDTO.svg, Formats.UTF_8));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            return pictureFrame;
        }

        @Override
        public FrameDTO reverseMap(@Nonnull PictureFrame pictureFrame) {

            // Guava throws NullPointerException here, before any field is copied.
            Preconditions.checkNotNull(pictureFrame.mBitmap);
            Preconditions.checkNotNull(pictureFrame.mThumb);
            FrameDTO frameDTO = new FrameDTO();
            frameDTO.xpad = pictureFrame.mXPad;
            frameDTO.ypad = pictureFrame.mYPad;
            frameDTO.state = pictureFrame.mState;
            frameDTO.state_weight = pictureFrame.mStateWeight;
            frameDTO.bitmap = toBytes(pictureFrame.mBitmap);
            frameDTO.thumb = toBytes(pictureFrame.mThumb);
            // An empty or null queue leaves svg null, which map later reads back as "no commands",
            // so the two directions agree.
            if (pictureFrame.mCommands != null && !pictureFrame.mCommands.mList.isEmpty()) {
                frameDTO.svg = toBytes(pictureFrame.mCommands);
            }

            return frameDTO;
        }
    }
}
