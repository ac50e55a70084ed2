/*
 * Unit models a figure placed in a Frame: its points, edges, scale, alpha, flip flag and metadata
 * live in a UnitState, and master/slave attachment is kept in the frame's SlavesRegistry. Moving,
 * scaling, flipping and alpha changes are pushed to the units returned by getAllSlaves, and slaves
 * realign to their master point through moveToMaster. When mState is replaced, as copy does,
 * updateInternalState must run next to relink the state, rebuild the descendant cache and read
 * metadata. The bounding box is cached in mBoundingBox, filled by the scene's assets op, and
 * refreshed after flips and moves.
 */
package ru.prinoto.stickman.units;

import android.graphics.RectF;
import android.util.Pair;

import com.google.common.base.Predicate;
import com.google.common.collect.Iterables;
import com.google.common.collect.ListMultimap;
import com.google.common.collect.MultimapBuilder;

import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class Unit implements Comparable<Unit>{

  /**
   * Set to UNIT by this constructor and returned by getType.
   */
  protected UnitsFactory.TYPE mType;

  public static final int ATTACH_RADIUS = 25;

  /*
    Serialized state of the unit
     */
  public UnitState mState = new UnitState();

  public boolean mUseKinematics = false;

  /**
   * Keyed by point id; holds every point p of this unit for which p.isDescendantOf(that point) is
   * true, rebuilt by cacheDescendants.
   */
  public ListMultimap<Integer, UPoint> mDescendants = MultimapBuilder.hashKeys().arrayListValues().build();

  private String mName;

  private Frame mHostFrame;

  // a cache for bounding box of current unit
  public UPoint[] mBoundingBox;

  public Unit(Frame frame) {
    mHostFrame = frame;
    mType = UnitsFactory.TYPE.UNIT;
  }

  public boolean isFlipped() {
    return mState.mFlipped;
  }

  public void setFlipped(boolean flipped) {
    mState.mFlipped = flipped;
  }

  public Unit setArrange(int i) {
    mState.mArrange = i;
    return this;
  }

  public int getArrange() {
    return mState.mArrange;
  }

  public int getAssetsState() {
    return mState.mAssetsState;
  }

  public void setAssetsState(int oddState) {
    mState.mAssetsState = oddState;
  }

  public float getAlpha() {
    return mState.mAlpha;
  }

  public void setAlpha(float a, boolean setForSlaves) {
    // Only an upper cap is applied, so 1.5 becomes 1 while negative values pass through; slaves
    // get false so none of them repeats the loop over its own slaves.
    mState.mAlpha = Math.min(a, 1);
    if (setForSlaves) {
      for (Unit u : getAllSlaves()) {
        u.setAlpha(mState.mAlpha, false);
      }
    }
  }

  public Frame getOwnFrame() {
    return mHostFrame;
  }

  public Unit setOwnFrame(@Nonnull Frame f) {
    mHostFrame = f;
    return this;
  }

  public Scene getScene() {
    return mHostFrame.getScene();
  }

  public String getName() {
    return mName;
  }

  public void setName(String s) {
    mName = s;
  }

  public int getNumber() {
    // Reads the text after the last '#', so "Arm#3" gives 3 and a name without '#' gives 0; a
    // non-numeric suffix makes parseInt throw.
    if (mName.contains("#")) {
      String[] parts = mName.split("#");
      return Integer.parseInt(parts[parts.length-1]);
    } else {
      return 0;
    }
  }

  public String setNumber(int num) {
    // The suffix "#num" is appended to whatever SceneHelper.removeNumber returns for the current
    // name; num 0 appends nothing.
    String raw = SceneHelper.removeNumber(getName());
    String res = raw + (num == 0 ? "" : "#" + num);
    setName(res);
    return res;
  }

  public int getFaceId() {
    return mState.mFaceId;
  }

  public void setFaceId(int face_id) {
    mState.mFaceId = face_id;
  }

  public float getScale() {
    return mState.mScale;
  }

  public void scaleBy(float s, boolean forSlaves) {
    // Scales about this unit's base point; each slave scales about its own base and is then moved
    // back onto its master point, which the master's scaling has shifted.
    mState.scaleBy(getBasePoint().x, getBasePoint().y, s);
    if (forSlaves) {
      for (Unit u : getAllSlaves()) {
        u.scaleBy(s, false);
        u.moveToMaster();
      }
    }
  }

  private void flipBitmaps() {
    setFlipped(!isFlipped());
    getScene().mAssetsOp.updateBoundingBoxFor(this);
  }

  public void flip() {
    // Every slave is mirrored about this unit's base x, not its own, so the whole structure flips
    // as one shape; edges are re-sorted and the box refreshed once the points have moved.
    flipBones(getBasePoint());
    flipBitmaps();
    // just update all slaves by simple flipping
    for (Unit u : getAllSlaves()) {
      u.flipBones(getBasePoint());
      u.flipBitmaps();
    }
    mState.sortEdges();
    updateBoundingBox();
  }

  /*
    move all points of the unit considering local axis
     */
  private void flipBones(UPoint pivot) {
    float pivotX = pivot.x;
    for (UPoint p : getPoints()) {
      // do not flip base point for slaves
      if (!p.isBase() || p.getHostUnit().isEnslaved()) {
        // Mirror about the pivot: x' = 2*pivot - x, e.g. pivot 100 and x 130 give 70. A slave's
        // base is mirrored too because the pivot belongs to its master.
        p.x = pivotX - p.x + pivotX;
      }
    }
  }

  public void setMetadata(String meta) {
    this.setMetadata(new VisemeMeta(meta));
  }

  public void setMetadata(@Nonnull AbstractMeta meta) {
    // Stores meta.copy() rather than the argument itself.
    mState.mMeta = meta.copy();
  }

  public AbstractMeta getMeta() {
    return mState.mMeta;
  }

  public Unit instance(Frame newFrame) {
    return new Unit(newFrame);
  }

  @Deprecated
  public Unit copy() {
    // Copies into the same frame; the new state is bound to the copy as owner before the internal
    // state is rebuilt.
    Unit copy = instance(mHostFrame);
    copy.setName(mName);
    copy.mState = copyState(copy, true);
    copy.updateInternalState();

    copy.mUseKinematics = this.mUseKinematics;

    return copy;
  }

  /**
   * Note: it does not place unit into the frame,
   * do it yourself.
     */
  public Unit copy(@Nonnull Frame toFrame) {
    Unit copy = instance(toFrame);
    copy.setName(mName);
    copy.mState = copyState(copy, true);
    copy.updateInternalState();

    copy.mUseKinematics = this.mUseKinematics;
    return copy;
  }

  public UnitState copyState(@Nullable Unit owner, boolean hasMeta) {
    UnitState us = mState.copy(hasMeta);
    // With a null owner the copied state keeps whatever owner UnitState.copy gave it.
    if (owner != null) {
      us.setOwnUnit(owner);
    }
    return us;
  }

  public List<UPoint> getPoints() {
    return mState.mPoints;
  }

  public List<UEdge> getEdges() {
    return mState.mEdges;
  }

  public void addPoint(UPoint p) {
    p.setOwnUnit(this);
    mState.insertPoint(p);
  }

  public UPoint getBasePoint() {
    return mState.getBase();
  }

  public void updateInternalState() {
    mState.doLinkage();
    cacheDescendants();
    readMetadataFromState();
  }

  private void cacheDescendants() {
    mDescendants.clear();
    // Compares every pair of points, so cost grows with the square of the point count.
    for (UPoint bp : mState.mPoints) {
      for (UPoint p: mState.mPoints) {
        if (p.isDescendantOf(bp)) {
          mDescendants.put(bp.getId(), p);
        }
      }
    }
  }

  public boolean isPointInside(UPoint p) {
    return isPointInside(p.x, p.y);
  }

  public boolean isPointInside(float x, float y) {
    UPoint[] bb = getBoundingBox();
    // Strict comparisons treat points on the box edge as outside; bb[0] is used as the minimum
    // corner and bb[1] as the maximum.
    return x > bb[0].x && x < bb[1].x && y > bb[0].y && y < bb[1].y;
  }

  public UPoint findPointById(int id) {
    return mState.findPointById(id);
  }

  public List<UPoint> getMasterPoints() {
    return findPoints(new Predicate<UPoint>() {
      @Override
      public boolean apply(@Nullable UPoint point) {
        // A master point qualifies only while its mAttachedId is -1.
        return point.mAttachable == SlavesRegistry.ATTACH.ATTACHABLE_MASTER
                && point.mAttachedId == -1;
      }
    });
  }

  public void moveTo(float newX, float newY) {
    // The whole state is shifted so the base lands on the target, e.g. base (10,20) to (40,20)
    // shifts everything by (30,0).
    float shiftX = newX - getBasePoint().x;
    float shiftY = newY - getBasePoint().y;
    mState.shiftBy(shiftX, shiftY, true);
  }

  public boolean attemptAttach() {
    // Only a unit for which SlavesRegistry.isStraying holds tries to attach, to the master point
    // the frame finds close to its base.
    if (!SlavesRegistry.isStraying(this)) {
      return false;
    }
    UPoint nearestPoint = getOwnFrame().findCloseMasterPoint(getBasePoint());
    if (canAttachTo(nearestPoint)) {
      doAttachTo(nearestPoint);
      return true;
    }
    return false;
  }

  public boolean doesBelongToStructure(UPoint p) {
    return Iterables.any(getAllConnected(), new Predicate<Unit>() {
      @Override
      public boolean apply(Unit input) {
        // Identity comparison with the host unit of p across this unit's connected units.
        return input == p.getHostUnit();
      }
    });
  }

  public void doAttachTo(UPoint p) {
    // The link is registered first, then the base is snapped onto the point, then the frame is
    // told its units changed.
    getOwnFrame().mSlavesStr.attach(p, this);
    moveTo(p.x, p.y);
    getOwnFrame().onUnitsChanged();
  }

  public boolean canAttachTo(UPoint p) {
    // Rejects null, points that are not vacant, and points of units in this unit's own connected
    // structure.
    return p != null && p.isVacant() && !doesBelongToStructure(p);
  }

  /*
  Breaks link, shifts base point to 25px right/bottom
   */
  public void detachAndShift() {
    doDetach();
    // After unlinking, the base moves by ATTACH_RADIUS on both axes so it no longer sits on the
    // former master point.
    moveTo(getBasePoint().x + ATTACH_RADIUS, getBasePoint().y + ATTACH_RADIUS);
    getOwnFrame().onUnitsChanged();
  }

  public void doDetach() {
    getOwnFrame().mSlavesStr.detach(this);
  }

  /**
   * @return null if unit has no bitmaps
   */
  public UPoint[] getBoundingBox() {
    if (mBoundingBox == null) {
      // Computed lazily on first use; it may still be null afterwards, and callers such as
      // getCenter and isOutOfSight index it directly.
      getScene().mAssetsOp.updateBoundingBoxFor(this);
    }
    return mBoundingBox;
  }

  public void updateBoundingBox() {
    getScene().mAssetsOp.updateBoundingBoxFor(this);
  }

  /*
Updates the bounding box of the unit and it's slaves
 */
  public void onFinishMove() {
    updateBoundingBox();
    for (Unit u : getAllSlaves()) {
      u.updateBoundingBox();
    }
  }

  public UnitsFactory.TYPE getType() {
    return mType;
  }

  @Override
  public int compareTo(Unit unit) {
    // Orders units by ascending arrange value.
    return getArrange() - unit.getArrange();
  }

  public boolean is(String searchedName) {
    return mName.equals(searchedName);
  }

  public List<Unit> getAllSlaves() {
    return getOwnFrame().mSlavesStr.getAllSlaves(this);
  }

  public List<Unit> getAllConnected() {
    return getOwnFrame().mSlavesStr.getAllConnected(this);
  }

  public void moveToMaster() {
    if (!isEnslaved()) {
      return;
    }
    UPoint p = getMasterPoint();
    moveTo(p.x, p.y);
  }

  public boolean isEnslaved() {
    return SlavesRegistry.isEnslaved(this);
  }

  public UPoint getMasterPoint() {
    return getOwnFrame().mSlavesStr.masterPointOf(this);
  }

  public Unit getMaster() {
    // A null master point, meaning no master, yields a null master unit.
    return getMasterPoint() == null ? null : getMasterPoint().getHostUnit();
  }

  public Unit getMaster(@Nonnull SlavesRegistry st) {
    UPoint masterPoint = st.masterPointOf(this);
    return masterPoint == null ? null : masterPoint.getHostUnit();
  }

  public Unit getRootMaster() {
    return getOwnFrame().mSlavesStr.getRootUnit(this);
  }

  public boolean isMaster() {
    return SlavesRegistry.isMaster(this);
  }

  public UPoint getCenter() {
    UPoint[] bounds = getBoundingBox();
    float centerX = (bounds[1].x + bounds[0].x) / 2;
    float centerY = (bounds[1].y + bounds[0].y) / 2;
    return new UPoint(centerX, centerY);
  }

  /*
  Finds the next state in cycle. With skipOdd the direction
  is reversed once the smallest/largest state is reached.
   */
  public Pair<Integer, Boolean> nextState(@Nonnull UnitAssets assets,
                                          Pair<Integer, Boolean> currentStateDirection, boolean skipOdd) {
    boolean direction;
    int nextState;
    // Uses a copy of the asset states so the rotation below leaves the asset list untouched; an
    // empty list makes getFirst throw.
    LinkedList<Integer> states = new LinkedList<>(assets.getStates(getName()));
    // An unknown current state falls back to the first listed state.
    int recent = (states.contains(currentStateDirection.first)) ? currentStateDirection.first : states.getFirst();
    // we want the NEXT state, so one from current or start/finish state
    int currentIndex = states.indexOf(recent);
    direction = currentStateDirection.second;

    // After rotating, the value at the old index is the neighbour: with states [0,1,2] and current
    // 1, true rotates to [2,0,1] and picks 0, false rotates to [1,2,0] and picks 2. From 0 with
    // true the pick wraps to 2.
    Collections.rotate(states, direction ? 1 : -1);
    nextState = states.get(currentIndex);
    // The chosen state is written into mState as a side effect, besides being returned.
    mState.mAssetsState = nextState;

    boolean outOfBounds;

    if (skipOdd) {
      // With skipOdd the direction flips when the pick reaches the minimum while moving with true,
      // or the maximum while moving with false.
      outOfBounds = direction && nextState == Collections.min(states) || !direction && nextState == Collections.max(states);
    } else {
      outOfBounds = false;
    }
    return new Pair<>(nextState, outOfBounds ? !direction : direction);
  }

  public boolean isOutOfSight(RectF screen) {
    UPoint[] bb = getBoundingBox();
    RectF bbRect = new RectF(bb[0].x, bb[0].y, bb[1].x, bb[1].y);
    // RectF.intersect overwrites bbRect with the overlap, which is harmless here because only its
    // boolean result is used.
    return !bbRect.intersect(screen);
  }

  @Override
  public String toString() {
    return getName();
  }

  public List<UPoint> findPoints(Predicate<UPoint> p) {
    LinkedList<UPoint> res = new LinkedList<>();
    for (UPoint pp : getPoints()) {
      if (p.apply(pp)) {
        res.add(pp);
      }
    }
    return res;
  }

  public void readMetadataFromState() {
    // no meta by default
  }

  public static class ArrangeComparator implements Comparator<Unit> {
    @Override
    public int compare(Unit unit, Unit t1) {
      // Same ascending arrange order as compareTo, using Integer.compare.
      return Integer.compare(unit.getArrange(), t1.getArrange());
    }
  }
}
