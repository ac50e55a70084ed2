/*
 * Describes a frame-by-frame animation of a named unit, with a period and a loop flag, optionally
 * limited to a span of frames. The span is stored as frame ids and turned into positions through
 * the Scene each time it is queried, while NO_RANGE in either end means the whole scene. The whole
 * state goes to and from JSON through the shared Gson.
 */
package ru.prinoto.stickman.units;

import javax.annotation.Nonnull;

import ru.prinoto.stickman.StickmanApp;

public class FBFAnimation {

  public static final int MAX_PERIOD = 53;
  public static final int MIN_PERIOD = 3;
  public static final int NO_RANGE = -1;
  public String unitname;
  public int period;
  public boolean loop;


  private int startFrameId = NO_RANGE;
  private int endFrameId = NO_RANGE;

  public FBFAnimation(FBFAnimation holder) {
    set(holder);
  }

  public void set(FBFAnimation h) {
    unitname = h.unitname;
    period = h.period;
    startFrameId = h.startFrameId;
    endFrameId = h.endFrameId;
    loop = h.loop;
  }

  /**
   * dummy is ignored and endFrameId stays NO_RANGE, so a new animation has no range until setIds
   * or setIdsFromIndices is called.
   */
  public FBFAnimation(String item, int period, int dummy, int startFrame, boolean loop) {
    this.unitname = item;
    this.period = period;
    startFrameId = startFrame;
    this.loop = loop;
  }

  @Override
  public String toString() {
    return StickmanApp.sGson.toJson(this);
  }

  public void fromString(String str) {
    set(StickmanApp.sGson.fromJson(str, FBFAnimation.class));
  }

  public boolean inRange(@Nonnull Scene scene, int ind) {
    if (startFrameId == NO_RANGE || endFrameId == NO_RANGE) {
      return true;
    }
    int[] ranges = toIndices(scene);
    // Both ends are inclusive.
    return (ind >= ranges[0] && ind <= ranges[1]);
  }

  /**
   * @return [min; max]
   */
  public int[] toIndices(@Nonnull Scene scene) {
    if (startFrameId == NO_RANGE || endFrameId == NO_RANGE) {
      return new int[]{0, scene.lastIndex()};
    }
    // Start's index comes first and end's second, without sorting, so a start placed after its end
    // makes inRange false for every index.
    return new int[] {scene.getIndexOf(startFrameId), scene.getIndexOf(endFrameId)};
  }

  public void setIdsFromIndices(@Nonnull Scene scene, int min, int max) {
    // Positions are stored as the ids of the frames at those positions.
    startFrameId = scene.getFrameByIndex(min).getId();
    endFrameId = scene.getFrameByIndex(max).getId();
  }

  public void setNoRange() {
    startFrameId = NO_RANGE;
    endFrameId = NO_RANGE;
  }

  public boolean hasNoRange() {
    return startFrameId == NO_RANGE || endFrameId == NO_RANGE;
  }

  public void setIds(int start, int end) {
    startFrameId = start;
    endFrameId = end;
  }

  public int startId() {
    return startFrameId;
  }

  public int endId() {
    return endFrameId;
  }
}
