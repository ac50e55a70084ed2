/*
 * Represents an inclusive run of a scene's frames, stored as the ids of its first and last frame.
 * Every index query resolves those ids through the host scene at call time, so results follow the
 * scene's current frame order. equals and hashCode compare only mChunkId, while deepEqual compares
 * the frame bounds and size instead. Gson handles only the exposed id, start and end fields, so
 * the host scene is never part of the JSON.
 */
package ru.prinoto.stickman.units.chunks;

import com.google.common.base.Objects;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.Iterables;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import javax.annotation.Nonnull;

import ru.prinoto.stickman.units.Frame;
import ru.prinoto.stickman.units.Scene;

public class Chunk {

    /**
     * Scene that every id-to-index lookup goes through; copy() creates the same chunk bound to
     * another scene.
     */
    protected Scene mHostScene;
    /**
     * This field can change dynamically
     */
    @Expose
    @SerializedName("id")
    public int mChunkId;

    @Expose
    @SerializedName("start")
    private int mStartFrameId;
    @Expose
    @SerializedName("end")
    private int mEndFrameId;

    public Chunk(Scene hostScene, int chunkId, int startFrameId, int endFrameId) {
        mHostScene = hostScene;
        mChunkId = chunkId;
        mStartFrameId = startFrameId;
        mEndFrameId = endFrameId;
    }

    public void setFramesIds(int from, int to) {
        mStartFrameId = from;
        mEndFrameId = to;
    }

    public int getStartId() {
        return mStartFrameId;
    }

    public int getEndId() {
        return mEndFrameId;
    }

    /**
     * Both ends are inclusive. For example, a chunk whose start frame sits at index 3 and end
     * frame at index 5 accepts 3, 4 and 5.
     */
    public boolean isIndexInside(int index) {
        int[] bounds = idsToIndices(mStartFrameId, mEndFrameId);
        return index >= bounds[0] && index <= bounds[1];
    }


    public boolean isIdInside(int id) {
        return isIndexInside(mHostScene.getIndexOf(mHostScene.getFrameById(id)));
    }

    private int[] idsToIndices(int startId, int endId) {
        int[] res = new int[2];
        Frame start = mHostScene.getFrameById(startId);
        Frame end = mHostScene.getFrameById(endId);

        res[0] = mHostScene.getIndexOf(start);
        res[1] = mHostScene.getIndexOf(end);
        return res;
    }

    public int[] frameIdsBounds() {
        return new int[]{mStartFrameId, mEndFrameId};
    }

    public int[] indexBounds() {
        return idsToIndices(mStartFrameId, mEndFrameId);
    }

    /**
     * Counts inclusively: indices 3 to 5 give 5 - 3 + 1 = 3 frames.
     */
    public int size() {
        int[] bounds = indexBounds();
        return bounds[1] - bounds[0] + 1;
    }

    private int frameIdToIndex(int id) {
        return mHostScene.getIndexOf(mHostScene.getFrameById(id));
    }

    public boolean hasFrameId(int id) {
        return isIndexInside(frameIdToIndex(id));
    }

    public List<Frame> frames() {
        int[] bounds = idsToIndices(mStartFrameId, mEndFrameId);
        // subList excludes its upper index, hence the +1. The result is a view over the list
        // returned by getFrames.
        return mHostScene.getFrames().subList(bounds[0], bounds[1] + 1);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Chunk other = (Chunk) o;
        // Two chunks with the same id are equal even when their frame bounds differ.
        if (this.mChunkId == other.mChunkId) return true;
        return false;
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(mChunkId);
    }

    @Override
    public String toString() {
        int[] indices = indexBounds();
        return String.format(Locale.getDefault(),
                "indices:  %d-%d (%d-%d), length=%d, ",
                indices[0], indices[1], mStartFrameId, mEndFrameId, size());
    }

    public int getChunkId() {
        return mChunkId;
    }

    /**
     * @return True if Chunk is empty and has to be deleted
     */
    public boolean onFramesDeleted(Set<Integer> framesToDel) {
        // Collects the ids of this chunk's frames in scene order and drops the deleted ones. The
        // bounds shrink to the first and last survivor. For example, ids 4, 5, 6 minus {4} give
        // start 5 and end 6, while removing only 5 leaves the bounds unchanged.
        List<Integer> remainingFrames = new LinkedList<>(FluentIterable.from(frames())
                .transform(Frame::getId).<Integer>toList());

        Iterables.removeAll(remainingFrames, framesToDel);
        if (remainingFrames.size() == 0) {
            return true;
        }

        int newStartId = FluentIterable.from(remainingFrames).first().get();
        int newEndId = FluentIterable.from(remainingFrames).last().get();
        mStartFrameId = newStartId;
        mEndFrameId = newEndId;
        return false;
    }

    public boolean deepEqual(@Nonnull Chunk that) {
        if (this == that) {
            return true;
        }
        // Ignores the chunk id. The size check resolves each chunk through its own scene, so equal
        // bounds in different scenes can still differ in size.
        return that.getStartId() == getStartId() && that.getEndId() == getEndId()
                && that.size() == this.size();
    }

    /**
     * The copy keeps the same id and frame ids, so it equals this chunk while pointing at another
     * scene.
     */
    public Chunk copy(Scene newScene) {
        return new Chunk(newScene, getChunkId(), getStartId(), getEndId());
    }

    protected void setChunkId(int id) {
        this.mChunkId = id;
    }
}
