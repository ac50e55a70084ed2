/*
 * Models one bone of a skeleton as a directed segment from a start point to an end point, carrying
 * a draw weight and a bone picture. It derives length, angle, bounding box and a placement matrix
 * for the picture from the two points. The editor methods either translate both points or rotate
 * the end about the start. All edges share one static scratch matrix, so the matrix returned by
 * matrix() is overwritten by the next call to matrix() or moveEndPoint() on any edge.
 */
package ru.prinoto.stickman.editor2.skeleton;

import android.graphics.Matrix;
import android.graphics.RectF;

public class EditEdge implements Cloneable{
  
  /**
   * Shared by all edges; each construction takes the next value, so clone() gives the copy a new
   * id rather than this edge's.
   */
  private static int EDGE_ID = 0;
  
  public static final int DEFAULT_LENGTH = 40;

  public int mWeight;
  
  public EditPoint mStart;
  public EditPoint mEnd;

  private int mId = EDGE_ID++;
  
  /**
   * Cached point ids, left at -1 unless setPoints() receives points with different ids; in the
   * shown code only toString() reads them.
   */
  int mStartId = -1;
  int mEndId = -1;
  
  private int mPictureId = 0;
  
  public Matrix mBitmapMatrix = new Matrix();
  
  BonePicture mPicture = BonePicture.empty();
  boolean mDeleted = false;

  EditEdge() {
    mWeight = 0;
  }
  
  /**
   * When both points carry the same id they are renumbered 0 and 1 and the cached ids keep their
   * old values; otherwise the cached ids copy the point ids.
   */
  public void setPoints(EditPoint start, EditPoint end) {
    mStart = start;
    mEnd = end;
    if (mStart.mId == mEnd.mId) {
      mStart.mId = 0;
      mEnd.mId = 1;
    } else {
      mStartId = mStart.mId;
      mEndId = mEnd.mId;
    }
  }
  
  public void setPictureId(int id) {
    // The picture is fetched again from the scene singleton, which is why EditUnit.updateAssets()
    // calls this with the id the edge already has.
    mPicture = UnitDrawingScene.getInstance().getPictureById(id, true);
    mPictureId = id;
  }
  
  public int getPictureId() {
    return mPictureId;
  }
  
  /**
   * Truncates toward zero: from (0,0) to (3,4.9) the hypotenuse is about 5.74, so this returns 5.
   */
  public int getLength() {
    double len = Math.hypot(mStart.x - mEnd.x, mStart.y - mEnd.y);
    return (int) len;
  }
  
  /**
   * Keeps the start fixed and scales the end along the current direction by length / getLength().
   */
  public void setLength(float length) {
    
    float dx = mEnd.x - mStart.x;
    float dy = mEnd.y - mStart.y;
    
    // The truncated length is used: from (0,0) to (3,4.9) with length 10, prevLen is 5, ratio 2,
    // and the end moves to (6,9.8), about 11.5 away.
    float prevLen = getLength();
    
    float ratio = length / prevLen;
    mEnd.x = mStart.x + dx * ratio;
    mEnd.y = mStart.y + dy * ratio;
  }
  
  public boolean doesPointBelong(EditPoint p) {
    return mStart == p || mEnd == p;
  }
  
  /**
   * Shifts the picture by minus its pads, rotates it by the edge angle about the origin, then
   * moves it to the start point. The shared matrix is returned, so use or copy it before the next
   * call.
   */
  public Matrix matrix() {
    sOpsMat.reset();
    // offset by the pads of the picture's first frame
    sOpsMat.setTranslate(-mPicture.first().mXPad, -mPicture.first().mYPad);
    sOpsMat.postRotate(getAngle());
    sOpsMat.postTranslate(mStart.x, mStart.y);
    return sOpsMat;
  }
  
  public RectF getBoundingBox() {
    RectF rf = new RectF();
    rf.set(mStart.x, mStart.y, mEnd.x, mEnd.y);
    // Together the two unions leave left <= right and top <= bottom even when the start lies right
    // of or below the end.
    rf.union(mStart.x, mStart.y);
    rf.union(mEnd.x, mEnd.y);
    return rf;
  }
  
  public int getProximity() {
    return mStart.getProximity();
  }
  
  /**
   * Converts the radians from MathUtils to degrees, the unit Matrix rotations here take.
   */
  public float getAngle() {
    double ang = MathUtils.getAngle(mStart.x, mStart.y, mEnd.x, mEnd.y);
    return (float) Math.toDegrees(ang);
  }
  
  @Override
  public boolean equals(Object o) {
    // Equality and hashCode both use only the two point ids, so edges from different units with
    // the same ids are equal.
    EditEdge e2 = (EditEdge) o;
    return this.mStart.mId == e2.mStart.mId && this.mEnd.mId == e2.mEnd.mId;
  }
  
  @Override
  public int hashCode() {
    return mStart.mId + 537 * mEnd.mId;
  }
  
  @Override
  public String toString() {
    return "Edge: [" + mStartId + ", " + mEndId + "]";
  }

  /**
   * Editor methods
   */
  public void moveBy(float x, float y) {
    mStart.x+=x;
    mStart.y+=y;
    mEnd.x+=x;
    mEnd.y+=y;
  }
  
  /**
   * Puts the start at (x, y) and moves the end by the same delta, so direction and length stay the
   * same.
   */
  public void move(float x, float y) {
    float dx = x - mStart.x;
    float dy = y - mStart.y;
    mStart.x += dx;
    mStart.y += dy;
    mEnd.x += dx;
    mEnd.y += dy;
  }
  
  public void moveEndPoint(float x, float y) {
    float threshold = 1;
    EditPoint modified = mEnd;
    EditPoint source = mStart;
    // Targets within 1 unit of the start on either axis are ignored.
    if (Math.abs(source.x - x) < threshold || Math.abs(source.y - y) < threshold) {
      return;
    }
    
    // Rotating by the difference of the two directions turns the end toward the target with its
    // length unchanged: start (0,0), end (10,0), target (5,5) gives 45 degrees and a new end near
    // (7.07,7.07).
    float angle = (float) (Math.toDegrees(MathUtils.getAngle(source.x, source.y, x, y)) - 
        Math.toDegrees(MathUtils.getAngle(source.x, source.y, modified.x, modified.y)));
    
    float len1 = (float) Math.hypot(modified.x - source.x, modified.y - source.y);
    float len2 = (float) Math.hypot(x - source.x, y - source.y);
    
    sOpsMat.reset();
    sOpsMat.setRotate(angle, source.x, source.y);
    float[] pts = new float[]{modified.x, modified.y};
    sOpsMat.mapPoints(pts);
    modified.x = pts[0];
    modified.y = pts[1];
  }
  
  public int getId() {
    return mId;
  }
  
  /**
   * Free means the start is neither a base point nor linked to a parent.
   */
  public boolean isFree() {
    return !mStart.isBase() && mStart.getParent() == null;
  }
  
  private static Matrix sOpsMat = new Matrix();

  @Override
  protected EditEdge clone() throws CloneNotSupportedException {
    super.clone();
    // Points owned by a unit can't be cloned this way; only detached edges are copied.
    if (mStart.getOwnUnit() != null || mEnd.getOwnUnit() != null) {
      throw new CloneNotSupportedException();
    }
    
    EditEdge newEdge = new EditEdge();
    
    // The copies keep ids, base flag and attach flags but no parent or unit links.
    EditPoint start = (EditPoint) mStart.copy();
    EditPoint end = (EditPoint) mEnd.copy();
    newEdge.setPictureId(this.getPictureId());
    newEdge.mWeight = this.mWeight;
    
    newEdge.setPoints(start, end);
    return newEdge;
  }
}
