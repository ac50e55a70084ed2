package ru.prinoto.stickman.editor;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.Log;

import ru.prinoto.stickman.utils.MathUtils;
import ru.prinoto.stickman.utils.ScrProps;

/**
 * A bone of the figure between two points, with an optional bitmap drawn in a padded rectangle
 * around it. The rectangle is mXPad left and right of the edge and mYPad above and below it.
 */
public class EditEdge {
	
	//
	// static 
	//
	
	private static final float BOUNDING_BOUNCE_HEIGHT = ScrProps.scale(25);
	
	public static final int DEFAULT_LENGTH = 40;
	
	public static final float BM_PADDING = ScrProps.scale(100);
	
	//
	// non static part 
	//
	
	Bitmap mBackupBitmap;
	
	/**
	 * Non null if the edge has a bitmap
	 */
	public Bitmap mBitmap;
	
	public BitmapCropper.Crop mCrop;
	
	/**
	 * direction: root to end 
	 */
	public EditPoint mStart;
	public EditPoint mEnd;
	int mStartId = -1;
	int mEndId = -1;
	public int mWeight;

	
	/**
	 * Bitmap rect, rectangle associated with the edge. This area is used
	 * to calculate touches, dragging, etc
	 */
	public Path mBitmapArea = new Path();
	
	/**
	 * Maps edge coordinates (start at the origin, edge along the x axis) to the canvas
	 */
	public Matrix mEdgeMatrix = new Matrix();
	
	/**
	 * Bitmap matrix, recomputed in updateBb. Used
	 * for bitmap drawing.
	 */
	public Matrix mBitmapMatrix = new Matrix();
	public boolean isBmTransparent = true;
	
	/**
	 * Padding that is (in bitmap coords) added to bitmap.
	 */
	public int mXPad = (int) BM_PADDING;
	public int mYPad = (int) BM_PADDING;
	
	boolean mDeleted = false;
	
	EditEdge(int startid, int endid) {
		mStartId = startid;
		mEndId = endid;
	}
	
	EditEdge() {}
	
	public void setPoints(EditPoint start, EditPoint end) {
		mStart = start;
		mEnd = end;
		mStartId = mStart.id;
		mEndId = mEnd.id;
	}
	
	public void setBitmap(Bitmap bm, int x_offset, int y_offset) {
		mBitmap = bm;
		// Negative offsets become positive pads, so an offset of -100 means the bitmap starts 100
		// px before the edge start.
		mXPad = -x_offset;
		mYPad = -y_offset;
		isBmTransparent = false;
		updateBb(false);
	}
	
	public void backupBitmap() {
		if (mBackupBitmap != null) mBackupBitmap.recycle();
		// The copy lets updateBb(true) rescale from the untouched original rather than from an
		// already scaled bitmap, which would lose quality.
		mBackupBitmap = mBitmap.copy(mBitmap.getConfig(), false);
	}
	
	/*
	 * @rescaleOld true, if the bitmap is rescaled from its backup
	 */
	public void updateBb(boolean rescaleOld) {
		// Order matters: shift the bitmap so the edge start lands on the origin, rotate it to the
		// edge angle, then move it to the start point.
		mBitmapMatrix.setTranslate(-mXPad, -mYPad);
		mBitmapMatrix.postRotate(getAngle());
		mBitmapMatrix.postTranslate(mStart.x, mStart.y);
		mEdgeMatrix.setRotate(getAngle());
		mEdgeMatrix.postTranslate(mStart.x, mStart.y);
		// mEdgeMatrix must already be updated here, because makeBoundingPath maps its corners
		// through it.
		mBitmapArea = makeBoundingPath(mXPad, mYPad);
		int w = (int) (mXPad * 2 + getLength());
		int h = (int) (mYPad * 2);
		if (mBitmap != null) {
			if (rescaleOld) {
				if (mBackupBitmap != null) {
					mBitmap.recycle();
					// The old bitmap is recycled before replacement. The new size tracks the
					// current length, so stretching the edge stretches the image.
					mBitmap = Bitmap.createScaledBitmap(mBackupBitmap, w, h, true);
				}
			}
		} else {
			isBmTransparent = true;
		}
	}
	
	public Bitmap getBitmapForDrawing() {
		if (mBitmap == null) {
			int w = (int) (mXPad * 2 + getLength());
			int h = (int) (mYPad * 2);
			mBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		}
		return mBitmap;
	}
	
	public static Bitmap makeDefaultBitmap(EditEdge edge) {
		int w = (int) (BM_PADDING * 2 + edge.getLength());
		int h = (int) (BM_PADDING * 2);
		return Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);

	}
	
	/**
	 * Bitmap rect, rectangle associated with the edge. This area is used
	 * to calculate touches, dragging, etc
	 * @param xpad padding in x direction
	 * @param ypad padding in y direction 
	 */
	private Path makeBoundingPath(float xpad, float ypad) {
		Path path = new Path();
		float x1 = -xpad;
		float y1 = -ypad;
		float len = (float) getLength();
		float x2 = len + xpad;
		float y2 = ypad;
		final float[] points = {x1, y1, x2, y1, x2, y2, x1, y2};
		mEdgeMatrix.mapPoints(points);
		path.setLastPoint(points[0], points[1]);
		for (int i = 2; i < points.length; i += 2) {
			path.lineTo(points[i], points[i+1]);
		}
		path.close();
		return path;
	}
	
	public boolean isPointInsideBb(float[] point) {
		float tp[] = {point[0], point[1]};
		Matrix m = new Matrix();
		m.setRotate(getAngle());
		m.postTranslate(mStart.x, mStart.y);
		Matrix inv = new Matrix();
		m.invert(inv);
		inv.mapPoints(tp);
		// Hit testing uses a fixed band of BOUNDING_BOUNCE_HEIGHT around the edge in edge
		// coordinates, not the bitmap area.
		return tp[0] > -BOUNDING_BOUNCE_HEIGHT && tp[0] < getLength() + BOUNDING_BOUNCE_HEIGHT && tp[1] > -BOUNDING_BOUNCE_HEIGHT && tp[1] < BOUNDING_BOUNCE_HEIGHT;
	}
	
	public double getLength() {
        return Math.hypot(mStart.x - mEnd.x, mStart.y - mEnd.y);
	}
	
	public boolean doesPointBelong(EditPoint anotherPoint) {
		return (mStart == anotherPoint || mEnd == anotherPoint);
	}
	
	  /**
	* Определяет, корневое ли данное ребро (т.е. исходит из корневой точки дерева, которым является база).
	*/
	public boolean isRootEdge() {	
		return mStart.isBase();
	}
	
	/**
	 * Возвращает приближенность точки к началу дерева.
	 * 0 - точно корень дерева. 1 - один прыжок от корня,
	 * 2 - два прыжка, и т.д.
	 */
	public int getProximity() {
		return mStart.getProximity();
	}
	
	/**
	 * Gets angle in degrees
	 */
	public float getAngle() {
		EditPoint start = mStart;
		EditPoint end = mEnd;
		double rads = MathUtils.getAngle(start.x, start.y, end.x, end.y);
		return (float) Math.toDegrees(rads);
	}
	
	@Override
	public boolean equals(Object another) {
		EditEdge atest = (EditEdge) another;
		// Equality compares point ids through mStart and mEnd, while hashCode uses the stored ids.
		// setPoints keeps the two in sync.
		return mStart.id == atest.mStart.id && mEnd.id == atest.mEnd.id;
	}
	
	@Override
	public int hashCode() {
		return mStartId + mEndId * 537;
	}
	
	@Override
	public String toString() {
		return "Edge: [" + mStartId + ", " + mEndId + "]";
	}
	
	// bitmap optimize/unoptimize
	
	private boolean mIsOptimized = false;
	
	public void optimize() {
		if (mBitmap != null && !isOptimized()) {
			// Cropping trims transparent margins. The pads shrink by the trimmed amounts so that
			// the visible pixels keep their place relative to the edge.
			BitmapCropper.Crop crop = BitmapCropper.crop(mBitmap);
			mBitmap = crop.mBm;
			mYPad -= crop.mCropTop;
			mXPad -= crop.mCropLeft;
			updateBb(false);
			
			Log.d("!!!!!", this.toString() + "  optimized " + mXPad + " : " + mYPad);
			mIsOptimized = true;
		} 
	}
	
	public void unoptimize() {
		if (mBitmap != null && isOptimized()) {
			int xpad = mXPad;
			int ypad = mYPad;
			Bitmap optimized = mBitmap;
			
			Bitmap dst = makeDefaultBitmap(this);
			
			// setBitmap clears isBmTransparent and resets both pads to BM_PADDING before the
			// optimized pixels are drawn back in.
			setBitmap(dst, -(int) BM_PADDING, -(int) BM_PADDING);
			
			Canvas canvas = new Canvas(dst);
			Matrix m = new Matrix();
			// The old trimmed pads are used so the content returns to its position inside the
			// full-padded bitmap.
			m.setTranslate(BM_PADDING - xpad, BM_PADDING - ypad);
			canvas.drawBitmap(optimized, m, new Paint());
			
			updateBb(false);

			Log.d("!!!!!", this.toString() + "  unoptimized");
			mIsOptimized = false;
		}
	}
	
	public boolean isOptimized() {
		// A transparent edge counts as optimized, so optimize skips it.
		return isBmTransparent || mIsOptimized;
	}
	
	public void setOptimized(boolean optimized) {
		mIsOptimized = optimized;
	}
	
}
