/*
 * Keeps the chunks that divide the host scene's frames into runs, each chunk holding a start and
 * an end frame id. The list is kept in insertion order; sorted() orders it by each chunk's first
 * frame index, and first, last, nextOf, prevOf and toString all work on that sorted view. Frame
 * callbacks grow, create or drop chunks as frames are added or deleted, and splitAtCurrentIndex
 * swaps one chunk for two through replace. Most mutators end by posting a sorted snapshot to the
 * LiveData for observers, and only the chunk list is serialized.
 */
package ru.prinoto.stickman.units.chunks;

import android.util.Log;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.google.common.base.Preconditions;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.google.common.collect.Ordering;
import com.google.common.collect.Range;
import com.google.common.collect.RangeSet;
import com.google.common.collect.Sets;
import com.google.common.collect.TreeRangeSet;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import javax.annotation.Nonnull;

import ru.prinoto.stickman.units.Frame;
import ru.prinoto.stickman.units.Scene;

public class ChunksStructure {

  /**
   * Read through the default provider on every defaultChunkSize call, so changing this field
   * affects later calls that use that provider.
   */
  public static int DEFAULT_CHUNK_SIZE = 24;

  /**
   * Temporary id given to the two chunks built in splitAtCurrentIndex; replace overwrites it with
   * generated ids.
   */
  private static int ILLEGAL_CHUNK_ID = -676;

  protected Scene mHostScene;

  public interface IDefaultChunkSizeProvider {
    int size();
  }

  /**
   * Gives the size limit used when frames are appended to the last chunk; the second constructor
   * swaps it out.
   */
  public IDefaultChunkSizeProvider mGetDefaultChunkSize = () -> DEFAULT_CHUNK_SIZE;

  /**
   * The only field marked for Gson output, under the name "chunks"; its order is insertion order,
   * not frame order.
   */
  @Expose
  @SerializedName("chunks")
  public List<Chunk> mChunks = new LinkedList<>();

  private static final String TAG = "chunks";

  private MutableLiveData<List<Chunk>> mChunksLiveData = new MutableLiveData<>();

  /**
   * postValue delivers on the main thread, so several posts before delivery leave observers with
   * only the last snapshot.
   */
  private void updateLiveData() {
    mChunksLiveData.postValue(sorted());
  }

  public LiveData<List<Chunk>> liveData() {
    return mChunksLiveData;
  }

  public static class ChunksIntegrityException extends RuntimeException { }

  ChunksStructure(@Nonnull Scene hostScene) {
    // The first value posted is the live list itself, not a sorted copy.
    mChunksLiveData.postValue(mChunks);
    mHostScene = hostScene;
  }

  ChunksStructure(@Nonnull Scene hostScene, @Nonnull IDefaultChunkSizeProvider defCsProvider) {
    mChunksLiveData.postValue(mChunks);
    mHostScene = hostScene;
    mGetDefaultChunkSize = defCsProvider;
  }

  /* id auto generation */

  public int generateChunkId() {
    // Ids start at 0 and are always one above the current maximum, so the ids {0, 3} give 4; an id
    // is reused only if the chunk holding the maximum was removed.
    if (mChunks.isEmpty()) {
      return 0;
    }

    int maxExistingChunkId = Ordering.natural().max(FluentIterable.from(mChunks)
        .transform(Chunk::getChunkId));
    return maxExistingChunkId + 1;
  }

  /* sorted getters */

  public List<Chunk> sorted() {
    // Sorts a copy so mChunks keeps its insertion order; only start indices are compared, and
    // Collections.sort is stable, so equal starts keep their list order.
    LinkedList<Chunk> sortedChunks = new LinkedList<>(mChunks);
    Collections.sort(sortedChunks, (ch1, ch2) -> {
      int[] bounds1 = ch1.indexBounds();
      int[] bounds2 = ch2.indexBounds();
      return Integer.compare(bounds1[0], bounds2[0]);
    });
    return sortedChunks;
  }

  public int size() {
    return mChunks.size();
  }

  public Chunk first() {
    // Throws NoSuchElementException when there are no chunks, as last() does.
    return sorted().iterator().next();
  }

  public Chunk last() {
    return Iterables.getLast(sorted());
  }

  public Chunk nextOf(Chunk chunk) {
    // Chunks are compared by identity; a chunk not in the structure makes the loop run until the
    // iterator throws NoSuchElementException.
    if (chunk == last()) {
      throw new IllegalArgumentException("Passed last chunk");
    }
    List<Chunk> sortedChunks = sorted();
    Iterator<Chunk> it = sortedChunks.iterator();
    while (it.next() != chunk) { }
    return it.next();
  }

  public Chunk prevOf(Chunk chunk) {
    if (chunk == first()) {
      throw new IllegalArgumentException("Passed first chunk");
    }
    List<Chunk> sortedChunks = sorted();
    // Walks the sorted list backwards so the element after the match is the previous chunk.
    Iterator<Chunk> it = Lists.reverse(sortedChunks).iterator();
    while (it.next() != chunk) { }
    return it.next();
  }

  /* addition of chunks */

  public Chunk addChunkByIndices(@Nonnull Scene scene, int startIndex, int endIndex) {
    // Uses the passed scene both to look up frames and as the new chunk's host, not mHostScene.
    int startFrameId = scene.getFrameByIndex(startIndex).getId();
    int endFrameId = scene.getFrameByIndex(endIndex).getId();
    Chunk chunk = new Chunk(scene, generateChunkId(), startFrameId, endFrameId);
    mChunks.add(chunk);
    updateLiveData();
    return chunk;
  }

  public void addChunks(Chunk... chunks) {
    for (Chunk c : chunks) {
      // Rebinds each chunk to this structure's scene before storing it.
      c.mHostScene = mHostScene;
      mChunks.add(c);
    }
    updateLiveData();
  }

  private Chunk addChunkFrom(@Nonnull List<Frame> frames) {
    // The list must be non-empty; the chunk spans the ids of its first and last frames.
    Chunk c = addChunk(firstOf(frames).getId(), lastOf(frames).getId());
    updateLiveData();
    return c;
  }

  private Chunk addChunk(int startFrameId, int endFrameId) {
    Chunk ch = new Chunk(mHostScene, generateChunkId(), startFrameId, endFrameId);
    mChunks.add(ch);
    updateLiveData();
    return ch;
  }

  private static<T> T firstOf(List<T> list) {
    return list.iterator().next();
  }

  private static<T> T lastOf(List<T> list) {
    return Iterables.getLast(list);
  }

  /* frames events callbacks */

  public void onFrameAdded(@Nonnull Frame frame) {
    onFramesAdded(Collections.singletonList(frame));
  }

  /**
   * If the new frames start the scene, the first chunk's start moves back to them; otherwise the
   * chunk holding the frame just before them is found, and only when that frame is the chunk's end
   * are the frames appended to it or given a new chunk. When the preceding frame sits inside a
   * chunk, no bounds change.
   */
  private void onFramesAdded(@Nonnull List<Frame> frames) {
    if (mChunks.isEmpty()) {
      addChunkFrom(frames);
    }
    Frame firstFrame = frames.iterator().next();
    int firstFrameIndex = mHostScene.getIndexOf(firstFrame);

    Frame lastFrame = Iterables.getLast(frames);
    int lastFrameIndex = mHostScene.getIndexOf(lastFrame);
    if (firstFrameIndex == 0) {
      Chunk firstChunk = firstOf(sorted());
      firstChunk.setFramesIds(firstFrame.getId(), firstChunk.getEndId());
    } else {
      Frame endFrameOfPreviousChunk = mHostScene.getFrameByIndex(firstFrameIndex - 1);
      Chunk previousChunk = findChunkWithFrameId(endFrameOfPreviousChunk.getId());
      // With a limit of 24 and a last chunk of 20 frames, adding 5 gives 25 > 24, so a new chunk
      // is made; adding 4 gives 24 and extends the chunk. Chunks other than the last are always
      // extended, whatever their size.
      if (previousChunk.getEndId() == endFrameOfPreviousChunk.getId()) {
        // our frames are pasted to the end of a chunk
        if (previousChunk == lastOf(sorted())) {
          // our frame was pasted to the last chunk

          if (previousChunk.size() + frames.size() > defaultChunkSize()) {
            // create new chunk because the last one would exceed the default size
            addChunkFrom(frames);
          } else {
            // put our frames into the existing last one, its size stays within the default
            previousChunk.setFramesIds(previousChunk.getStartId(), lastOf(frames).getId());
          }
        } else {
          // put our chunk to the end of a previous chunk
          previousChunk.setFramesIds(previousChunk.getStartId(), lastOf(frames).getId());
        }
      }
      Log.d(TAG, "Pasted into chunk " + previousChunk.toString());
    }

    updateLiveData();
  }

  /**
   * Check if chunks overlapping -- they should not.
   */
  public void checkChunksIntegrity() {
    // Ranges are closed, so chunks sharing one boundary index, such as [0,5] and [5,9], count as
    // overlapping and throw.
    RangeSet<Integer> rangeSet = TreeRangeSet.create();
    for (Chunk chunk : mChunks) {
      int[] bounds = chunk.indexBounds();
      Range<Integer> range = Range.closed(bounds[0], bounds[1]);
      if (rangeSet.intersects(range)) {
        throw new ChunksIntegrityException();
      }
      rangeSet.add(range);
    }
    // Only reached when no overlap is found; the sorted layout is then logged at error level.
    Log.e(TAG, toString());
  }

  public void onFramesToBeDeleted(Collection<Integer> allDeletedFrameIds) {
    Iterator<Chunk> chunkIterator = mChunks.iterator();
    while (chunkIterator.hasNext()) {
      Chunk chunk = chunkIterator.next();

      Set<Integer> chunkFramesIds = FluentIterable.from(chunk.frames())
          .transform(Frame::getId).toSet();
      // Limits the deleted ids to those in this chunk before handing them to the chunk.
      Set<Integer> deletedFrames = Sets.intersection(Sets.newHashSet(allDeletedFrameIds), chunkFramesIds);

      // The chunk reports true when it should be dropped, and it is then removed through the
      // iterator so the loop can continue.
      boolean deleted = chunk.onFramesDeleted(deletedFrames);
      // if chunk no more valid - remove it
      if (deleted) {
        chunkIterator.remove();
      }
    }
    updateLiveData();
  }

  /* chunks getters and common getters */

  public int defaultChunkSize() {
    return mGetDefaultChunkSize.size();
  }

  public Chunk findChunkWithFrameId(int frameId) {
    // Returns the first match in insertion order and throws NoSuchElementException when no chunk
    // holds the id.
    return Iterables.find(mChunks, ch -> ch.hasFrameId(frameId));
  }

  public Chunk getChunkById(int chunkId) {
    return Iterables.find(mChunks, ch -> ch.getChunkId() == chunkId);
  }

  /* serialization */

  public String serialize() {
    // Writes only the chunks, as a JSON array, not the structure around them.
    return ChunkStructureFabric.gson().toJson(new ArrayList(mChunks).toArray());
  }

  public ChunksStructure copy() {
    // The copy shares the host scene and size provider; each chunk is copied, and nothing is
    // posted for the chunks added.
    ChunksStructure copy = new ChunksStructure(mHostScene, mGetDefaultChunkSize);
    for (Chunk chunk : mChunks) {
      copy.mChunks.add(chunk.copy(mHostScene));
    }
    return copy;
  }

  /**
   * Replaces the chunks of this structure with copies of the chunks of the passed structure,
   * bound to this structure's host scene.
   */
  public void copyFrom(ChunksStructure other) {
    mChunks.clear();
    for (Chunk chunk : other.mChunks) {
      mChunks.add(chunk.copy(mHostScene));
    }
    updateLiveData();
  }

  /* modifications methods*/

  public int[] replace(int chunkId, Chunk chunk1, Chunk chunk2) {
    // Throws IllegalStateException when no chunk has chunkId. New ids are generated after removal,
    // so replacing id 2 among {0,1,2} gives the two chunks ids 2 and 3.
    Preconditions.checkState(Iterables.removeIf(mChunks, ch -> ch.getChunkId() == chunkId));

    chunk1.setChunkId(generateChunkId());
    mChunks.add(chunk1);

    chunk2.setChunkId(generateChunkId());
    mChunks.add(chunk2);

    updateLiveData();

    return new int[]{chunk1.mChunkId, chunk2.mChunkId};
  }

  public boolean canSplitAt(int frameIndex) {
    // The frame at frameIndex must belong to a chunk, or the lookup throws; only frames strictly
    // inside a chunk allow a split.
    int frameId = mHostScene.getFrameByIndex(frameIndex).getId();
    Chunk chunk = findChunkWithFrameId(frameId);

    return !(frameId == chunk.getStartId() || frameId == chunk.getEndId());
  }

  /**
   * Splitting is impossible if currentIndex points to the first or last element
   * of its chunk.
   * @return chunkId of the chunk before the split point and chunkId of the chunk after it,
   * or null if splitting is impossible.
   */
  public int[] splitAtCurrentIndex() {
    int currentIndex = mHostScene.getCurrentIndex();
    int frameId = mHostScene.getFrameByIndex(currentIndex).getId();

    Chunk currentChunk = findChunkWithFrameId(frameId);
    if (!canSplitAt(currentIndex)) {
      return null;
    }

    // For bounds [s, e] and current frame f, the first half spans s to f and the second spans the
    // frame at the next index to e.
    int[] frameIdsBounds = currentChunk.frameIdsBounds();

    Chunk originalChunk1 = new Chunk(mHostScene, ILLEGAL_CHUNK_ID, frameIdsBounds[0], frameId);
    int nextFrameId = mHostScene.getFrameByIndex(currentIndex + 1).getId();

    Chunk originalChunk2 = new Chunk(mHostScene, ILLEGAL_CHUNK_ID, nextFrameId, frameIdsBounds[1]);

    // The returned ids are those generated inside replace, first half first.
    return replace(currentChunk.getChunkId(), originalChunk1, originalChunk2);
  }

  /* misc */

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    // Each chunk is preceded by a newline, so the text starts with one.
    for (Chunk c : sorted()) {
      sb.append("\n");
      sb.append(c);
    }
    return sb.toString();
  }
}
