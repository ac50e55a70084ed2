/*
 * Gives Room access to bone pictures and their frames. Default methods build on the annotated
 * queries: they insert a bone and then its frames, or replace a bone's frames. Before each frame
 * is written, they set its lastModified to the current time in seconds. Frames point to their bone
 * through bone_id. The other queries read frames by bone and state, read thumbnails, count bones
 * and find the latest modification times.
 */
package ru.prinoto.stickman.editor2.data.db;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.Query;
import androidx.room.Transaction;
import androidx.room.Update;

import java.util.LinkedList;
import java.util.List;

@Dao
public interface BoneDAO {

    /**
     * Inserts the bone first, because its new row id is needed as bone_id for every frame. The id
     * is cast to int to fit Integer bone_id. Each frame takes the time of its own insert, so two
     * frames can end up a second apart.
     */
    default long insertBoneWithFrames(BoneDTO bone, FrameDTO... frames) {
        long bonePicId = insert(bone);

        for (FrameDTO frame : frames) {
            frame.bone_id = (int) bonePicId;
            insert(frame, System.currentTimeMillis() / 1000);
        }

        return bonePicId;
    }

    /**
     * Deletes every frame of the bone and then inserts the given ones with bone_id set. If no
     * frames are passed, the bone is left with none.
     */
    default void replaceFrames(long boneId, FrameDTO... frames) {
        deleteFramesOf(boneId);
        for (FrameDTO frame : frames) {
            frame.bone_id = (int) boneId;
            insert(frame, System.currentTimeMillis() / 1000);
        }
    }

    @Query("DELETE FROM bone")
    void eraseBones();

    @Transaction
    @Query("SELECT * FROM bone WHERE bone_id = :id")
    BoneWithFramesDTO loadBonePictureWithAllFrames(long id);

    @Transaction
    @Query("SELECT * FROM bone WHERE bone_id = :id")
    BoneDTO loadBone(long id);

    @Transaction
    default BoneWithFramesDTO loadBonePictureLimitedFrames(long id, int limit) {
        BoneWithFramesDTO r = new BoneWithFramesDTO();
        r.bone = loadBone(id);
        r.frames = new LinkedList<>();
        r.frames.addAll(getLimitedFrames(id, limit));
        return r;
    }

    /**
     * Selects the frames of bone id whose state is 0.
     */
    @Transaction
    @Query("SELECT * FROM frame WHERE bone_id = :id AND state = 0")
    List<FrameDTO> getLimitedFrames(long id, int limit);

    @Query("SELECT frameid, xpad, ypad, bone_id, state, thumb FROM frame WHERE frameid = :frameid")
    DisplayFrameDTO lightweightFrame(long frameid);

    @Query("SELECT * from frame WHERE bone_id = :boneid")
    List<FrameDTO> getFramesOf(long boneid);

    @Query("SELECT thumb, bone_id from BONE")
    List<Long> availableBonePictures();

    @Insert
    long insert(BoneDTO bone);

    @Insert
    long insert(FrameDTO frame);

    /**
     * Stamps ts into the frame and inserts it, returning the frameid SQLite assigns.
     */
    default long insert(FrameDTO frame, long ts) {
        frame.lastModified = ts;
        return insert(frame);
    }

    @Update
    void update(FrameDTO frame);

    default void update(FrameDTO frame, long ts) {
        frame.lastModified = ts;
        update(frame);
    }

    @Update
    void updateFrame(FrameDTO frame);

    @Query("DELETE FROM frame WHERE bone_id = :boneid")
    void deleteFramesOf(long boneid);

    /**
     * Removes only the frame or frames of one bone that have the given state.
     */
    @Query("DELETE FROM frame WHERE bone_id = :boneId AND state = :state")
    void deleteFrameOf(int boneId, int state);

    /**
     * count(bone_id) counts the rows in bone whose id is not null.
     */
    @Query("SELECT count(bone_id) FROM BONE")
    Long numberOfMultiframedPictures();

    /**
     * Boxed because max over an empty table yields NULL.
     */
    @Query("SELECT max(bone_id) FROM BONE")
    Integer maxBoneId();

    @Query("SELECT thumb FROM frame WHERE bone_id = :boneId")
    byte[] loadThumbForBone(long boneId);

    @Query("SELECT thumb FROM frame WHERE bone_id = :boneId AND state = :state")
    byte[] loadThumbForFrame(long boneId, int state);

    @Query("SELECT * FROM frame WHERE bone_id = :boneId AND state = :state")
    FrameDTO getFrame(long boneId, int state);

    /**
     * Null when the frame table is empty; the per-bone version below is null when that bone has no
     * frames.
     */
    @Query("SELECT max(lastModified) from FRAME")
    Long lastTimestamp();

    @Query("SELECT max(lastModified) from FRAME WHERE bone_id = :boneId")
    Long lastTimestampOf(long boneId);

}
