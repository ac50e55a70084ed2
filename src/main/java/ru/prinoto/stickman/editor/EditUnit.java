/*
 * Keeps a tree of points rooted at one base point, where each other point is joined to its parent
 * by an edge that carries bitmaps and paddings. Editing calls move single points with their
 * descendants, move rigid groups, shift the whole unit, add a child point with its edge, or delete
 * a subtree. After any change to the tree, setParentsAndDescendants rebinds each point's parent
 * from mParentId and refills mDescendants. linkEdges replaces the edge list with a new one, which
 * copy and clone use, copying bitmaps from a source unit matched by point ids. Loading the class
 * also loads a native library.
 */
package ru.prinoto.stickman.editor;

import android.graphics.Bitmap;
import android.graphics.Matrix;

import com.google.inject.internal.Preconditions;

import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

public class EditUnit implements Cloneable {

	public List<EditPoint> mPoints = new LinkedList<EditPoint>();

	public List<EditEdge> mEdges = new LinkedList<EditEdge>();

	public EditEdge mActiveEdge;

	public String mName;

	public UndoEditManager mUndoManager;
	
	Matrix mOpMat = new Matrix();

	private EditUnit() {
	}

	/**
	 * Shifts every point in mDescendants by the same offset as the moved point. Example: moving a
	 * point from (10,10) to (15,8) gives offset (5,-2), which is added to each descendant. A base
	 * point is never moved.
	 */
	public void move(EditPoint movingPoint, float x, float y) {
		if (movingPoint.isBase())
			return;
		float diffX = x - movingPoint.x;
		float diffY = y - movingPoint.y;
		movingPoint.x += diffX;
		movingPoint.y += diffY;

		for (EditPoint d : movingPoint.mDescendants) {
			d.x += diffX;
			d.y += diffY;
		}
	}

	/**
	 * The constructor is private, so callers outside the class use this or makeInitUnit; each call
	 * gets a new UndoEditManager, while clone shares the source's.
	 */
	public static EditUnit makeInstance() {
		EditUnit unit = new EditUnit();
		unit.mUndoManager = new UndoEditManager();
		return unit;
	}

	/**
	 * Moves the set rigidly so the pivot lands on (x,y) and each other point keeps its offset from
	 * it. Example: pivot (0,0), point (3,4), target (10,10) gives dx=-3, dy=-4, so the point goes
	 * to (13,14). Nothing moves if the set holds the base point.
	 */
	public void move(Set<EditPoint> movingPoints, EditPoint pivotPoint, float x, float y) {
		if (movingPoints.contains(getBasePoint()))
			return;

		for (EditPoint point : movingPoints) {
			if (point == pivotPoint)
				continue;
			float dx = pivotPoint.x - point.x;
			float dy = pivotPoint.y - point.y;
			point.x = x - dx;
			point.y = y - dy;
		}
		// This must follow the loop, because the loop reads the pivot's old coordinates to get
		// each offset.
		pivotPoint.x = x;
		pivotPoint.y = y;
	}

	/**
	 * Unlike move, this also shifts the base point.
	 */
	public void moveWhole(float dx, float dy) {
		for (EditPoint point : mPoints) {
			point.x += dx;
			point.y += dy;
		}
	}

	public void updateAssets() {
		for (EditEdge edge : mEdges) {
			edge.updateBb(false);
		}
	}

	public EditPoint addPointWithEdge(EditPoint parent) {
		EditEdge upper = getUpperEdgeOf(parent);
		final float deltaX, deltaY;
		// The child goes 40 units away, at the upper edge's angle plus a random multiple of 30
		// degrees; sin gives x and cos gives y.
		if (upper != null) { // a calculated default position
			// Math.random() * 12 truncates to 0..11, so the added angle is one of 0, 30, ..., 330.
			final int baseAngle = 30 * ((int) (Math.random() * 12));
			final double rang = Math.toRadians(upper.getAngle() + baseAngle);
			deltaX = (float) (Math.sin(rang) * 40);
			deltaY = (float) (Math.cos(rang) * 40);
		} else { // kind of default position
			deltaX = 0;
			// With no upper edge the child sits 120 units straight up, since y grows downward on
			// Android.
			deltaY = -120;
		}

		EditPoint newPoint = new EditPoint(parent.x + deltaX, parent.y + deltaY);
		newPoint.id = getNewId();
		newPoint.setOwnUnit(this);
		newPoint.setParent(parent);

		EditEdge newEdge = new EditEdge();
		newEdge.setPoints(parent, newPoint);
		newEdge.updateBb(true);

		mPoints.add(newPoint);
		mEdges.add(newEdge);

		// Rebuilds the lists so the new point appears among its ancestors' descendants.
		setParentsAndDescendants();
		return newPoint;
	}

	/**
	 * Mark the point, its descendants and their upper edges for removal.
	 * 
	 * @param point
	 *            the root of the subtree to mark
	 */
	private void markDescendantsAsDeleted(EditPoint point) {
		point.mDeleted = true;
		EditEdge upper = getUpperEdgeOf(point);
		if (upper != null) {
			upper.mDeleted = true;
		}

		for (EditPoint desc : point.mDescendants) {
			markDescendantsAsDeleted(desc);
		}
	}

	/**
	 * Actually delete marked descendants
	 */
	private void deleteMarkedDescendants() {
		// Removal is a separate pass after marking, so mPoints and mDescendants are not changed
		// while the recursive walk iterates over them; iterator.remove keeps each loop valid.
		Iterator<EditPoint> pit = mPoints.iterator();
		while (pit.hasNext()) {
			EditPoint ptd = pit.next();
			if (ptd.mDeleted) {
				EditPoint p = ptd.getParent();
				p.mDescendants.remove(ptd);
				pit.remove();
			}
		}

		Iterator<EditEdge> eit = mEdges.iterator();
		while (eit.hasNext()) {
			if (eit.next().mDeleted) {
				eit.remove();
			}
		}
	}

	/**
	 * Deletes the point together with all its descendants and their edges.
	 * 
	 * @param point
	 */
	public void deletePoint(EditPoint point) {
		markDescendantsAsDeleted(point);
		deleteMarkedDescendants();
		setParentsAndDescendants();
	}

	/**
	 * Matches the edge that ends at the point; a base point has none, so it returns null.
	 */
	public EditEdge getUpperEdgeOf(EditPoint point) {
		for (EditEdge edge : mEdges) {
			if (edge.mEnd == point) {
				return edge;
			}
		}
		return null;
	}

	public Set<EditEdge> getImmediateBottomEdgesOf(EditPoint point) {
		Set<EditEdge> downs = new HashSet<EditEdge>();
		for (EditEdge e : mEdges) {
			if (e.mStart == point) {
				downs.add(e);
			}
		}
		return downs;
	}

	public Set<EditEdge> getAllBottomEdgesOf(EditPoint rpoint) {
		Set<EditEdge> edgesContainer = new HashSet<EditEdge>();
		if (rpoint.mDescendants == null)
			return edgesContainer;
		for (EditPoint point : rpoint.mDescendants) {
			// Looks up each descendant's edge through its own parent id, not through rpoint.
			EditEdge edge = findEdgeByPointsId(point.mParentId, point.id);
			edgesContainer.add(edge);
		}
		return edgesContainer;
	}

	/**
	 * Example: ids 0, 1 and 4 give 5, and an empty list gives 0.
	 */
	private int getNewId() {
		int max = -1;
		for (EditPoint p : mPoints) {
			if (p.id > max)
				max = p.id;
		}

		return max + 1;
	}

	public EditPoint getBasePoint() {
		for (EditPoint point : mPoints) {
			if (point.isBase())
				return point;
		}
		return null;
	}

	public static EditUnit makeInitUnit() {
		EditUnit initUnit = EditUnit.makeInstance();

		EditPoint p1 = new EditPoint(0, 0);
		p1.setBase(true);
		p1.setOwnUnit(initUnit);
		p1.id = 0;
		initUnit.mPoints.add(p1);
		// The base has no upper edge, so the first child goes to (0,-120) with id 1.
		initUnit.addPointWithEdge(p1);

		return initUnit;
	}

	@Override
	protected EditUnit clone() throws CloneNotSupportedException {
		// Points are cloned one by one, but edges are rebuilt by copyInternalState, which copies
		// the bitmaps rather than sharing them.
		EditUnit clone = new EditUnit();
		clone.mUndoManager = this.mUndoManager;
		for (EditPoint point : mPoints) {
			EditPoint pclone = point.clone();
			pclone.setOwnUnit(clone);
			clone.mPoints.add(pclone);
		}
		clone.copyInternalState(this);
		return clone;
	}

	/**
	 * Rebuilds links and edges, copying edge bitmaps and paddings from src.
	 * 
	 * @param src
	 */
	public void copyInternalState(EditUnit src) {
		setParentsAndDescendants();
		linkEdges(src);
	}
	
	public void updateInternalState() {
		setParentsAndDescendants();
		linkEdges(null);
	}

	/**
	 * Rebinds parents by id and rebuilds the descendant lists.
	 */
	private void setParentsAndDescendants() {
		// Parents are rebound first, so the descendant pass below sees the current links; the
		// nested loop makes this quadratic in the number of points.
		for (EditPoint point : mPoints) {
			if (point.isBase())
				continue;
			point.setParent(findPointById(point.mParentId));
		}

		for (EditPoint point : mPoints) {
			point.mDescendants.clear();
			for (EditPoint dp : mPoints) {
				if (dp.isDescendantOf(point))
					point.mDescendants.add(dp);
			}
		}
	}

	/**
	 * Recreates the edges; if src is given, edge data is copied from it.
	 * 
	 * @param src
	 */
	private void linkEdges(EditUnit src) {

		// A new list replaces the old one, so edge objects taken from it earlier, such as
		// mActiveEdge, are no longer in mEdges.
		this.mEdges = new LinkedList<EditEdge>();

		for (EditPoint point : mPoints) {
			if (point.isBase())
				continue;
			
			//for every point we make an edge indeed
			EditEdge edge = new EditEdge();
			edge.setPoints(point.getParent(), point);
			mEdges.add(edge);

			if (src != null) {
				// Works because clones keep point ids, so the edge in src has the same end ids.
				EditEdge mEdgeToCopy = src.findEdgeByPointsId(edge.mStartId, edge.mEndId);
				Bitmap mToCopy = mEdgeToCopy.mBitmap;
				if (!mEdgeToCopy.isBmTransparent && mEdgeToCopy.mBitmap != null) {
					edge.mBitmap = mToCopy.copy(mToCopy.getConfig(), mToCopy.isMutable());
				}
				edge.isBmTransparent = mEdgeToCopy.isBmTransparent;
				edge.mXPad = mEdgeToCopy.mXPad;
				edge.mYPad = mEdgeToCopy.mYPad;
				if (mEdgeToCopy.mBackupBitmap != null) {
					edge.mBackupBitmap = mEdgeToCopy.mBackupBitmap.copy(mEdgeToCopy.mBackupBitmap.getConfig(),
							mEdgeToCopy.mBackupBitmap.isMutable());
				}
			}
		}
	}

	public EditPoint findPointById(int id) {
		// An id of -1 throws IllegalStateException; an id that no point has gives null.
		Preconditions.checkState(id != -1);
		for (EditPoint point : mPoints) {
			if (point.getId() == id)
				return point;
		}
		return null;
	}

	public EditEdge findEdgeByPointsId(int id1, int id2) {
		EditPoint p1 = findPointById(id1);
		EditPoint p2 = findPointById(id2);
		for (EditEdge edge : mEdges) {
			// Either direction matches, so the order of the ids does not matter.
			if ((edge.mStart == p1 && edge.mEnd == p2) || (edge.mStart == p2 && edge.mEnd == p1)) {
				return edge;
			}
		}
		return null;
	}

	public void recycle() {
		for (EditEdge edge : mEdges) {
			if (edge.mBitmap != null) {
				// Recycled bitmaps can no longer be drawn.
				edge.mBitmap.recycle();
			}
		}
	}

	public void inflateTransparentEdges() {
		for (EditEdge edge : this.mEdges) {
			// Only transparent edges that still lack a bitmap get a default one.
			if (edge.isBmTransparent && edge.mBitmap == null) {
				edge.mBitmap = EditEdge.makeDefaultBitmap(edge);
			}
		}
	}

	public void optimize() {
		for (EditEdge edge : mEdges) {
			edge.optimize();
		}
	}

	public void unoptimize() {
		for (EditEdge edge : mEdges) {
			edge.unoptimize();
		}
	}

	native String makeFname(final String dir, final String name);

	static {
		// Runs once when the class is initialized, before makeFname can be called.
		System.loadLibrary("prepare");
	}
}
