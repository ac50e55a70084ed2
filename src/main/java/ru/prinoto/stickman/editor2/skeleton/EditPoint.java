/*
 * Holds a mutable 2D vertex of a skeleton, its editor flags, and its place in a tree rooted at a
 * base point. Each point keeps a direct parent reference plus the parent id, so an owning unit can
 * rebuild references after copying points by id. Tree walks go upward until a point flagged as
 * base is reached. Equality and hashing use only the id.
 */
package ru.prinoto.stickman.editor2.skeleton;

import java.util.LinkedList;
import java.util.List;

public class EditPoint {

  /**
   * Values for mAttachable.
   */
  public static final int NON_ATTACHABLE = 0;
  public static final int ATTACHABLE_MASTER = 1;
  public static final int ATTACHABLE_SLAVE = 2;

  public float x;
  public float y;

  public boolean mFixed = false;
  public int mAttachable = NON_ATTACHABLE;
  public boolean mKinematicStop = false;

  public String mSemanticName;

  /**
   * Kept beside mParent so links can be rebuilt by id after copy().
   */
  public int mParentId = -1;
  /**
   * setParent() appends direct children here; EditUnit rebuilds it to hold every transitive
   * descendant.
   */
  protected List<EditPoint> mDescendants = new LinkedList<>();

  private EditPoint mParent;
  private boolean mIsBase = false;
  private boolean mSelected = false;
  public int mId = -1;

  private EditUnit mOwnUnit;

  public boolean mDeleted = false;

  public EditPoint(float x, float y) {
    this.x = x;
    this.y = y;
  }

  /**
   * Registers the new point as a child of p's parent, so p must have a parent.
   */
  EditPoint(EditPoint p) {
    this.x = p.x;
    this.y = p.y;
    this.setParent(p.getParent());
  }

  /**
   * Parent reference, descendants, selection, owning unit and semantic name are not carried over.
   */
  protected EditPoint copy() {
    EditPoint copy = new EditPoint(x, y);
    copy.mParentId = this.mParentId;
    copy.setId(this.mId);
    copy.setBase(this.isBase());
    copy.mFixed = this.mFixed;
    copy.mAttachable = this.mAttachable;
    copy.mKinematicStop = this.mKinematicStop;
    return copy;
  }

  public void copyCoordFrom(EditPoint p2) {
    x = p2.x;
    y = p2.y;
  }

  /**
   * Each call appends, so repeated calls add repeated entries until an owning unit rebuilds the
   * list.
   */
  public void setParent(EditPoint parent) {
    mParent = parent;
    mParentId = mParent.mId;
    mParent.mDescendants.add(this);
  }

  public EditPoint getParent() {
    return mParent;
  }

  public void setFixed(boolean val) {
    mFixed = val;
  }

  public void setId(int id) {
    mId = id;
  }

  public int getId() {
    return mId;
  }

  public void setBase(boolean val) {
    mIsBase = val;
  }

  public boolean isBase() {
    return mIsBase;
  }

  public void setSelected(boolean val) {
    mSelected = val;
  }

  public boolean isSelected() {
    return mSelected;
  }

  public void setOwnUnit(EditUnit unit) {
    mOwnUnit = unit;
  }

  public EditUnit getOwnUnit() {
    return mOwnUnit;
  }

  /**
   * how deep in point hierarchy this point is
   */
  public int getProximity() {
    int proximity = 0;
    EditPoint p = this;
    while (!p.isBase()) {
      p = p.getParent();
      proximity++;
    }
    return proximity;
  }

  /**
   * Whether this point is somewhere in EditPoint's children
   * 
   * @param p
   *          parent
   */
  public boolean isDescendantOf(EditPoint p) {

    // Walks upward from this point: with base -> a -> b, b.isDescendantOf(base) finds base after
    // two steps and returns true.
    EditPoint ch = this;

    // A point is not its own descendant.
    if (p == ch) {
      return false;
    }

    while (true) {
      // The walk stops at the base point, so points outside p's branch give false.
      if (ch.isBase()) {
        return false;
      } else {
        ch = ch.getParent();
      }

      if (ch == p) {
        return true;
      }
    }
  }

  public float getDistanceFromParent() {
    if (isBase()) {
      return 0;
    } else {
      float dx = getParent().x - x;
      float dy = getParent().y - y;

      return (float) Math.sqrt(dx * dx + dy * dy);
    }
  }

  /**
   * add() and minus() change this point in place, treating both as vectors.
   */
  public void add(EditPoint p) {
    x += p.x;
    y += p.y;
  }

  public void minus(EditPoint p) {
    x -= p.x;
    y -= p.y;
  }

  public void reset() {
    x = 0;
    y = 0;
  }

  public float distance(EditPoint p) {
    return MathUtils.getLength(x, y, p.x, p.y);
  }

  public float distance(float x, float y) {
    return MathUtils.getLength(this.x, this.y, x, y);
  }

  @Override
  public boolean equals(Object o) {
    EditPoint p2 = (EditPoint) o;
    return this.mId == p2.mId;
  }

  @Override
  public int hashCode() {
    return mId;
  }
}
