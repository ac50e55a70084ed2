/*
 * Edits a skeleton made of points in a tree under one base point and edges linking each point to
 * its parent, with the edge list order doubling as draw order through weights. Structural changes
 * end by rebuilding parent references and descendant lists from the stored parent ids. Copying
 * builds edges anew from the point tree, then carries weights and pictures across by matching
 * point ids and sorts edges by weight. The move methods change coordinates only, and reordering
 * records an undo step through the scene singleton first.
 */
package ru.prinoto.stickman.editor2.skeleton;

import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

public class EditUnit implements Cloneable {

  public String mName;

  public List<EditPoint> mPoints = new LinkedList<>();
  public List<EditEdge> mEdges = new LinkedList<>();
  /**
   * Cloned by set() and emptied by clear().
   */
  protected List<EditEdge> mFreeEdges = new LinkedList<>(); // edges free from vertices
  public String mPack = "@";

  public EditEdge mActiveEdge;

  /**
   * tryAttach() accepts points up to twice this radius, 70 units, away.
   */
  public static final int ATTACH_RADIUS = 35;

  public UnitMeta mMeta;

  private EditUnit() {
    mMeta = new UnitMeta();
  }

  /**
   * The base point never moves; any other point moves with all its descendants by the same delta.
   */
  public void move(EditPoint p, float x, float y) {
    if (p.isBase()) return;
    float dx = x - p.x;
    float dy = y - p.y;
    p.x += dx;
    p.y += dy;
    for (EditPoint pp : p.mDescendants) {
      pp.x += dx;
      pp.y += dy;
    }
  }
  
  /**
   * Moves the selected points together, keeping their offsets from the given point
   */
  public void move(Set<EditPoint> selection, EditPoint point, float x, float y) {
    EditPoint base = getBasePoint();
    // If the base is selected nothing moves.
    if (selection.contains(base)) return;
    
    Iterator<EditPoint> iter = selection.iterator();
    
    while (iter.hasNext()) {
      // Each other selected point keeps its offset from point: point (10,10), other (20,10),
      // target (15,0) moves the other to (25,0).
      EditPoint next = iter.next();
      if (next == point) continue;
      
      float dx = point.x - next.x;
      float dy = point.y - next.y;
      next.x = x - dx;
      next.y = y - dy;
    }
    
    point.x = x;
    point.y = y;
  }

  public void moveWhole(float xOffset, float yOffset) {
    for (EditPoint p : mPoints) {
      p.x += xOffset;
      p.y += yOffset;
    }
  }

  public void updateAssets() {
    for (EditEdge e : mEdges) {
      e.setPictureId(e.getPictureId());
    }
  }

  /**
   * A point without an upper edge, such as the base, gets its child at offset (120, 0).
   */
  public EditPoint addPointWithEdge(EditPoint parent) {
    
    float[] xy = new float[]{120, 0};
    EditEdge parentEdge = getUpperEdgeOf(parent);
    if (parentEdge != null) {
      // A random multiple of 30 from 0 to 330 degrees is added to the parent edge's angle; sine
      // gives x and cosine gives y, at length 40.
      int randomAngle = 30 * (int) (12 * Math.random());
      double angleRad = Math.toRadians(parentEdge.getAngle() + randomAngle);
      xy[0] = (float) (EditEdge.DEFAULT_LENGTH * Math.sin(angleRad));
      xy[1] = (float) (EditEdge.DEFAULT_LENGTH * Math.cos(angleRad));
    }
    
    EditPoint newPoint = new EditPoint(parent.x + xy[0], parent.y + xy[1]);
    newPoint.setId(getNewId());
    newPoint.setOwnUnit(this);

    newPoint.setParent(parent);
    EditEdge edge = new EditEdge();

    edge.setPoints(parent, newPoint);

    mPoints.add(newPoint);
    mEdges.add(edge);
    // Refreshes every descendant list to include the new point.
    setParentsAndDescendants();

    return newPoint;
  }
  
  /**
   * Recursively marks the point, its upper edge and its whole subtree.
   */
  private void markDescendantsAsDeleted(EditPoint point) {
    point.mDeleted = true;
    EditEdge e2del = getUpperEdgeOf(point);
    if (e2del != null) {
      e2del.mDeleted = true;
    }
    
    for (EditPoint de : point.mDescendants) {
      markDescendantsAsDeleted(de);
    }
  }
  
  private void deleteMarkedDescendants() {
    Iterator<EditPoint> iter = mPoints.iterator();
    while (iter.hasNext()) {
      EditPoint point = iter.next();
      if (point.mDeleted) {
        // Each marked point must have a parent, so pointToDelete must not be the base point.
        point.getParent().mDescendants.remove(point);
        iter.remove();
      }
    }
    
    Iterator<EditEdge> iter2 = mEdges.iterator();
    while (iter2.hasNext()) {
      EditEdge edge = iter2.next();
      if (edge.mDeleted) {
        iter2.remove();
      }
    }
  }
  
  public void deletePoint(EditPoint pointToDelete) {
    markDescendantsAsDeleted(pointToDelete);
    deleteMarkedDescendants();
    setParentsAndDescendants();
  }
  
  /**
   * The upper edge is the one ending at the point; the base point has none and gets null.
   */
  public EditEdge getUpperEdgeOf(EditPoint point) {
    for (EditEdge e : mEdges) {
      if (e.mEnd == point) {
        return e;
      }
    }
    return null;
  }
  
  public Set<EditEdge> getImmediateBottomEdgesOf(EditPoint point) {
    Set<EditEdge> descEdges = new HashSet<EditEdge>();
    for (EditEdge e : mEdges) {
      if (e.mStart == point) {
        descEdges.add(e);
      }
    }
    return descEdges;
  }
  
  /**
   * After a rebuild mDescendants is transitive, so this returns the edges of the whole subtree.
   */
  public Set<EditEdge> getAllBottomEdgesOf(EditPoint point) {
    Set<EditEdge> descendants = new HashSet<>();
    if (point.mDescendants == null) return descendants;
    
    for (EditPoint ch : point.mDescendants) {
      descendants.add(findEdgeByPointsId(ch.mParentId, ch.mId));
    }
    return descendants;
  }

  /**
   * One above the largest id; starting from -1, a unit with no points gets 0.
   */
  private int getNewId() {
    int id = -1;

    for (EditPoint p : mPoints) {
      if (p.mId > id) {
        id = p.mId;
      }
    }

    return ++id;
  }

  public EditPoint getBasePoint() {
    for (EditPoint p : mPoints) {
      if (p.isBase()) {
        return p;
      }
    }
    return null;
  }

  public static EditUnit makeInitUnit(boolean addEdge) {
    EditUnit newModel = new EditUnit();

    EditPoint p1 = new EditPoint(0, 0);
    p1.setBase(true);
    p1.setOwnUnit(newModel);
    p1.setId(0);
    newModel.mPoints.add(p1);

    if (addEdge) {
      newModel.addPointWithEdge(p1);
    }

    return newModel;
  }

  public static EditUnit makeEmpty() {
    return new EditUnit();
  }

  public void reset() {
    clear();
    EditPoint p1 = new EditPoint(0, 0);
    p1.setBase(true);
    p1.setOwnUnit(this);
    p1.setId(0);
    mPoints.add(p1);
  }

  /**
   * Keeps mMeta.
   */
  public void clear() {
    mName = "";
    mPoints.clear();
    mEdges.clear();
    mFreeEdges.clear();
  }

  @Override
  protected EditUnit clone() throws CloneNotSupportedException {
    super.clone();
    EditUnit newModel = new EditUnit();
    newModel.set(this);
    return newModel;
  }

  /**
   * First of all, copy unit's structure. Then copy edge-related data using point IDs,
   * then the free edges and the meta data.
   * 
   * @param to
   *          the unit to copy from
   */
  public void set(EditUnit to) {
    clear();
    try {
      for (EditPoint p : to.mPoints) {
        EditPoint newP = p.copy();
        newP.setOwnUnit(this);
        mPoints.add(newP);
      }

      setParentsAndDescendants();
      linkEdges();

      to.copyEdgesDataTo(this);

      for (EditEdge e : to.mFreeEdges) {
        mFreeEdges.add(e.clone());
      }
      
      mMeta.set(to.mMeta);

    } catch (CloneNotSupportedException e) {
      e.printStackTrace();
    }
  }

  public void updateInternalState() {
    setParentsAndDescendants();
    linkEdges();
  }

  /**
   * First pass links each non-base point to its parent by id; second pass replaces every
   * descendant list with all transitive descendants.
   */
  private void setParentsAndDescendants() {
    for (EditPoint p : mPoints) {
      if (p.isBase()) {
        continue;
      }
      p.setParent(findPointById(p.mParentId));
    }

    for (EditPoint p : mPoints) {
      p.mDescendants.clear();
      for (EditPoint p2 : mPoints) {
        if (p2.isDescendantOf(p)) {
          p.mDescendants.add(p2);
        }
      }
    }
  }

  /**
   * Fresh edges carry weight 0 and an empty picture, so copying from another unit must follow via
   * copyEdgesDataTo().
   */
  private void linkEdges() {
    mEdges = new LinkedList<EditEdge>();
    for (EditPoint p : mPoints) {
      if (p.isBase()) {
        continue;
      }
      EditEdge e = new EditEdge();
      e.setPoints(p.getParent(), p);
      mEdges.add(e);
    }
  }

  private void copyEdgesDataTo(EditUnit model) {
    for (EditPoint p1 : mPoints) {
      if (p1.isBase()) {
        continue;
      }
      // findEdgeByPointsId() matches either orientation, so child-then-parent order still finds
      // the edge.
      EditEdge e1 = findEdgeByPointsId(p1.mId, p1.getParent().mId);
      // all points in this and model are identical id-wise, so it is OK
      // to use findEdgeByPointsId() for model
      EditEdge e2 = model.findEdgeByPointsId(p1.mId, p1.getParent().mId);
      if (e2 != null) {
        e2.mWeight = e1.mWeight;
        e2.setPictureId(e1.getPictureId());
      }
    }

    // Restores draw order from the copied weights.
    model.sortEdgesByWeights();
  }

  public EditPoint findPointById(int id) {
    for (EditPoint p : mPoints) {
      if (p.getId() == id) {
        return p;
      }
    }
    return null;
  }

  /**
   * Returns the first edge joining the two points in either direction, or null.
   */
  public EditEdge findEdgeByPointsId(int id1, int id2) {
    EditPoint p1 = findPointById(id1);
    EditPoint p2 = findPointById(id2);
    for (EditEdge e : mEdges) {
      if (e.mStart == p1 && e.mEnd == p2 || e.mStart == p2 && e.mEnd == p1) {
        return e;
      }
    }
    return null;
  }
  
  /**
   * Snaps the edge's start onto the nearest unit point within 70 units, then adopts the end as
   * that point's new child with a fresh id. The edge's old start object is dropped.
   */
  public boolean tryAttach(EditEdge e) {
    EditPoint left = e.mStart;
    EditPoint maybeParent = null;
    float[] offs = new float[]{0, 0};
    float min = Float.MAX_VALUE;
    for (EditPoint ep : mPoints) {
      float d = left.distance(ep);
      if (d < (ATTACH_RADIUS * 2) && d < min) {
        min = d;
        maybeParent = ep;
        offs[0] = ep.x - left.x;
        offs[1] = ep.y - left.y;
      }
    }
    
    if (maybeParent == null) {
      return false;
    }
    
    // Moves the whole edge so its start lands exactly on the chosen point.
    e.moveBy(offs[0], offs[1]);
    e.mStart = maybeParent;
    e.mEnd.setId(getNewId());
    e.mEnd.setParent(maybeParent);
    e.mEnd.setOwnUnit(this);
    mPoints.add(e.mEnd);
    mEdges.add(e);
    setParentsAndDescendants();
    return true;
  }
  
  public boolean isLeaf(EditEdge e) {
    return e.mEnd.mDescendants.isEmpty();
  }

  /**
   * "up" means toward the end of the list, that is a higher index and weight.
   */
  public boolean canMoveOrder(EditEdge edge, boolean up) {
    if (edge == null) return false;
    int myOrder = mEdges.indexOf(edge);
    if (up && myOrder == mEdges.size() - 1) {
      return false;
    }
    if (!up && myOrder == 0) {
      return false;
    }
    
    return true;
  }
  
  public void doMoveOrder(EditEdge e, boolean up) {
    if (!canMoveOrder(e, up)) return;
    
    UnitDrawingScene.getInstance().writeUndo();
    
    int edgePos = mEdges.indexOf(e);
    if (up) {
      mEdges.remove(edgePos);
      mEdges.add(edgePos+1, e);
    } else {
      mEdges.remove(edgePos);
      mEdges.add(edgePos-1, e);
    }
    // Renumbers weights 0..n-1 to match positions after the swap.
    autoAssignWeights();
  }
   
  void autoAssignWeights() {
    for (int i = 0; i < mEdges.size(); i++) {
      EditEdge edge = mEdges.get(i);
      edge.mWeight = i;
    }
  }
  
  public void sortEdgesByWeights() {
    // Collections.sort is stable, so equal weights keep their list order.
    Collections.sort(mEdges, (lhs, rhs) -> lhs.mWeight - rhs.mWeight);
  }
  
  /**
   * At most one point is named "head": all names are cleared first, and value false leaves none. A
   * base point is ignored without clearing.
   */
  public void setFaceable(EditPoint point, boolean value) {
    if (point.isBase()) return;
    for (EditPoint p : mPoints) {
      p.mSemanticName = null;
    }
    if (value) {
      point.mSemanticName = "head";
    }
  }
}
