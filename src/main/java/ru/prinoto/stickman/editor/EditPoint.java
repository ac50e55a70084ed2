/*
 * Represents a joint in a tree of points, linked to its parent by both a reference and an id, and
 * holding a list of its children. The base point is the root, and the upward walks in getProximity
 * and isDescendantOf stop there. Equality and hashing use only the id, so a point's identity in
 * collections depends on setId being called before the point is stored.
 */
package ru.prinoto.stickman.editor;

import android.util.FloatMath;

import java.util.LinkedList;
import java.util.List;

import ru.prinoto.stickman.utils.MathUtils;

public class EditPoint implements Cloneable {
	public boolean mFixed = false;
	
	public int mParentId = -1;
	
    /**
     * Filled only by setParent on the child points and never trimmed here.
     */
    protected List<EditPoint> mDescendants = new LinkedList<EditPoint>();
    
    public static final int NON_ATTACHABLE = 0;
    public static final int ATTACHABLE_MASTER = 1;
    public static final int ATTACHABLE_SLAVE = 2;
    /**
     * Holds one of the three constants above. clone copies it.
     */
    public int mAttachable;
	
	private EditPoint mParent;
	
	/*
	 * Formal geom. parameters
	 */
    public float x, y;
    private boolean mIsBase = false;
    
    private boolean mSelected = false;

    /*
     * id == -1 means the point is new and is being drawn
     */
    public int id = -1;
    
    /*
     * Flag for lazy deletion
     */
    public boolean mDeleted = false;

    private EditUnit mOwnUnit;

    public EditPoint(float x, float y) {
		this.x = x;
		this.y = y;
	}
	
	/**
	 * Copies the coordinates and attaches the new point as another child of p's parent. p must
	 * have a parent, because setParent reads point.id.
	 */
	EditPoint(EditPoint p) {
		this.x = p.x;
		this.y = p.y;
		setParent(p.getParent());
	}
	
	@Override
	protected EditPoint clone() throws CloneNotSupportedException {
		// The copy gets mParentId but neither the parent reference, the descendants, the selection
		// nor the owning unit, so the caller has to relink it.
		EditPoint clone = new EditPoint(x, y);
		clone.mParentId = mParentId;
		clone.setId(id);
		clone.setBase(isBase());
		clone.mFixed = this.mFixed;
		clone.mAttachable = mAttachable;
		return clone;
	}
	
	public void copyCoordFrom(EditPoint source) {
		x = source.x;
		y = source.y;
	}
	
	public void setParent(EditPoint point) {
		mParent = point;
		mParentId = point.id;
		// There is no duplicate check, and the previous parent's list is left as it was. Calling
		// this method twice lists the child twice.
		point.mDescendants.add(this);
	}
	
	public EditPoint getParent() {
		return mParent;
	}
	
	public void setFixed(boolean f) {
		mFixed = f;
	}

	public void setId(int id) {
		this.id = id;
	}
	
	public int getId() {
		return id;
	}
	
	public void setBase(boolean isBase) {
		mIsBase = isBase;
	}
	
	public boolean isBase() {
		return mIsBase;
	}
	
	public void setSelected(boolean sel) {
		mSelected = sel;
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
	 * 
	 * 
	 * @return
	 *          0 if it is the root
	 *          1 if it has only 1 owner, coming to the root
	 *          2 if it has only 2 owners, etc.
	 */
	public int getProximity() {
		int prox = 0;
		EditPoint curPoint = this;
		// The walk counts hops to the base. For example, in base <- a <- b, b gives 2. A chain
		// with no base ends in a null parent and throws.
		while (!curPoint.isBase()) {
			curPoint = curPoint.getParent();
			prox++;
		}
		return prox;
	}
	
	public boolean isDescendantOf(EditPoint point) {
		// A point is never its own descendant. The walk then checks every ancestor up to the base.
		if (point == this) return false;
		
		EditPoint curPoint = this;
		while (!curPoint.isBase()) {
			curPoint = curPoint.getParent();
			if (curPoint == point) return true;
		} 
		return false;
	}
			
	
	public float getDistanceFromParent() {
		if (isBase()) {
			return 0;
		} else {
			float dx = getParent().x - x;
			float dy = getParent().y - y;
			return FloatMath.sqrt(dx*dx + dy*dy);
		}
	}

	public void add(EditPoint second) {
		this.x += second.x;
		this.y += second.y;
	}
	
	public void minus(EditPoint second) {
		this.x -= second.x;
		this.y -= second.y;		
	}

	public boolean isFixed() {
		return mFixed;
	}

	public void reset() {
		this.x = 0;
		this.y = 0;
	}
	
	public float distance(EditPoint another) {
		return MathUtils.getLength(x, y, another.x, another.y);
	}
	
	// equals & hashCode
	
	@Override
	public boolean equals(Object o) {
		// A non-EditPoint argument throws ClassCastException. All new points with id -1 compare
		// equal to each other.
		EditPoint another = (EditPoint) o;
		return this.id == another.id;
	}
	
	@Override
	public int hashCode() {
		return id;
	}
}
