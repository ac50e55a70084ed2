/*
 * Base for editable vector shapes built from a list of BezierPoint anchors, each with two
 * controls, which subclasses turn into mPath and a BoundingBox. Touch handling finds the
 * PointHandler under a touch, either by scaled handler boxes or by the nearest point within a
 * scale-dependent distance. moveHandler then sends a drag either to bounding-box rescaling or to
 * translating that one point and rebuilding the path with updatePath(false). Point transforms go
 * through the per-shape mOpsMatrix, and every Shape shares the two static paints set up once in
 * the static block.
 */
package ru.prinoto.stickman.editor2.tools.shapes;

import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Paint.Cap;
import android.graphics.Paint.Join;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;

import com.google.common.base.Function;
import com.google.common.base.Optional;
import com.google.common.collect.FluentIterable;
import com.lansatro.commons.utils.ScrProps;

import java.util.LinkedList;
import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import ru.prinoto.stickman.editor2.tools.IScaleProvider;
import ru.prinoto.stickman.editor2.tools.points.BezierPoint;
import ru.prinoto.stickman.editor2.tools.points.DraggablePoint;
import ru.prinoto.stickman.editor2.tools.points.PointHandler;
import ru.prinoto.stickman.editor2.utils.MathUtils;

public abstract class Shape {

	/**
	 * Stroke width forced during containsExact for shapes that are not closed, giving thin open
	 * strokes a wider hit area.
	 */
	public static final float MAX_STROKE_WIDTH = 50f;
	public int mStrokeColor;
	public int mFillColor;
	public float mStrokeWidth;
	boolean mIsClosed = false;
	/**
	 * Shared by every Shape instance; only style, anti-aliasing, cap and join are set in this
	 * class, not color or width.
	 */
	static Paint sStrokePaint = new Paint();
	static Paint sFillPaint = new Paint();
	public Path mPath;
	public List<BezierPoint> mPoints;
	/**
	 * Transformable
	 */
	public BoundingBox mBb;
	/**
	 * Reused by shiftPoint and mapPoints, so mapPoints applies whatever transform was set on it
	 * last.
	 */
	Matrix mOpsMatrix; // for map operations

	static {
		sStrokePaint.setStyle(Style.STROKE);
		sStrokePaint.setAntiAlias(true);
        sStrokePaint.setStrokeCap(Cap.ROUND);
        sStrokePaint.setStrokeJoin(Join.ROUND);
		sFillPaint.setStyle(Style.FILL);
		sFillPaint.setAntiAlias(true);
	}
	
	Shape() {
		mOpsMatrix = new Matrix();
		mStrokeColor = Color.YELLOW;
		mFillColor = Color.WHITE;
		mStrokeWidth = 16.666666f;
		mPath = new Path();
		mPoints = new LinkedList<BezierPoint>();
		// Built last, after mPoints and mPath exist, because makeBoundingBox hands this shape to
		// the box; the point list is still empty here.
		mBb = makeBoundingBox(true);
	}
	
	public Path getPath() {
		return mPath;
	}

	public abstract Path updatePath(boolean recalculatePoints);

	public BoundingBox getBoundingBox() {
		return mBb;
	}

	public abstract void shiftBy(float deltaX, float deltaY);

	/**
	 * Draws nothing in this class; containsExact renders through it, so without an overriding draw
	 * the exact test always finds a blank pixel and returns false.
	 */
	public void draw(Canvas canvas) {

	}

	/**
	 * A drag on the bounding box's scale handle rescales the whole shape; any other handler moves
	 * only its own point by the delta.
	 */
	public void moveHandler(PointHandler handler, float deltaX, float deltaY) {
		if (mBb.mScalePoint.mHandler == handler) {
			mBb.handleRescaling(deltaX, deltaY);
		} else {
			shiftPoint(handler.mPoint, deltaX, deltaY);
		}
	}

	public void moveScaleHandler(PointHandler handler, float deltaX, float deltaY) {
		mBb.handleRescaling(deltaX, deltaY);
	}

	public void moveRotateHandler(PointHandler handler, float deltaAngle) {
		mBb.handleRotating(deltaAngle);
	}

	/**
	 * Translates a single point through mOpsMatrix, e.g. delta (5, -3) moves it 5 right and 3 up
	 * in canvas coordinates, then rebuilds the path without recalculating points.
	 */
	public void shiftPoint(DraggablePoint point, float deltaX, float deltaY) {
		mOpsMatrix.reset();
		mOpsMatrix.setTranslate(deltaX, deltaY);
		point.map(mOpsMatrix);
		updatePath(false);
	}
	
	/**
	 * Use with BB to keep the same touching tolerance
	 */
	public static RectF scaledBB(@Nonnull RectF src, float scale) {
		// Both axes grow by the same amount taken from the width: for width 20 and scale 2, binset
		// is 10, so the result is 40 wide and 20 taller; a scale below 1 shrinks it.
		final float binset = (src.width() * scale - src.width()) / 2;
		RectF res = new RectF(src);
		res.inset(-binset, -binset);
		return res;
	}
	
	@Deprecated
	public PointHandler findHandlerAtPoint(PointF xy) {
		for (BezierPoint point: mPoints) {
			if (point.mHandler.mBb.contains(xy.x, xy.y)) {
				return point.mHandler;
			}
			if (point.mControl1.mHandler.mBb.contains(xy.x, xy.y)) {
				return point.mControl1.mHandler;
			}
			if (point.mControl2.mHandler.mBb.contains(xy.x, xy.y)) {
				return point.mControl2.mHandler;
			}	
		}
		return null;
	}
	
	/**
	 * Returns the first hit in list order, testing for each anchor its own handler box, then its
	 * first and then its second control's box, each enlarged by the scaler's factor (1 when scaler
	 * is null); an overlapping handler later in the list is never reached.
	 */
	public Optional<PointHandler> findHandlerAtPoint(@Nonnull PointF xy, @Nullable IScaleProvider scaler) {
		float scale = (scaler == null ? 1.f : scaler.getScale());
		
		for (BezierPoint point: mPoints) {
			if (scaledBB(point.mHandler.mBb, scale).contains(xy.x, xy.y)) {
				return Optional.of(point.mHandler);
			}
			if (scaledBB(point.mControl1.mHandler.mBb, scale).contains(xy.x, xy.y)) {
				return Optional.of(point.mControl1.mHandler);
			}
			if (scaledBB(point.mControl2.mHandler.mBb, scale).contains(xy.x, xy.y)) {
				return Optional.of(point.mControl2.mHandler);
			}	
		}
		
		return Optional.absent();
	}
	
	public Optional<PointHandler> findHandlerAtPoint2(@Nonnull PointF xy, @Nullable IScaleProvider scaler) {
		float minDist = Float.MAX_VALUE;
		DraggablePoint nearest = null;
		// Flattens each anchor into itself and both controls and keeps the strictly closest, so on
		// a tie the earlier point wins.
		for (DraggablePoint p: FluentIterable.from(mPoints)
				.transformAndConcat(new Function<BezierPoint, Iterable<? extends DraggablePoint>>() {

					@Override
					public Iterable<? extends DraggablePoint> apply(BezierPoint input) {
						return FluentIterable.<DraggablePoint>of(
								input,
								input.mControl1,
								input.mControl2
								);
					}
				})) {
			float d = p.distanceTo(xy);
			if (d < minDist) {
				minDist = d;
				nearest = p;
			}
		}

		float scale = (scaler == null ? 1.f : scaler.getScale());
		
		// An empty point list leaves nearest null; otherwise the nearest point is accepted only
		// within DEFAULT_POINT_BB_SIZE times the scale, a distance exactly at that limit still
		// counting as a hit.
		if (nearest == null) {
			return Optional.absent();
		} else if (minDist > nearest.DEFAULT_POINT_BB_SIZE*scale) {
			return Optional.absent();
		} else {
			return Optional.of(nearest.mHandler);
		}
	}

	/**
	 * Update handler bb coords and matrix
	 */
	public void updateHandlers() {
		for (DraggablePoint point: mPoints) {
			point.updateHandlers();
		}
	}
	
	abstract public void scale(float sx, float sy);
	abstract public void rotate(float deltaAngle);

	/**
	 * Let points transform themselves
	 */
	protected void mapPoints() {
		for (BezierPoint point: mPoints) {
			point.map(mOpsMatrix);
		}
	}

	public void updateBB() {
		mBb.update();
	}
	
	/**
	 * Quickly check if the point lies inside the main shape 
	 */
	public abstract boolean containsQuick(float x, float y);
	
	/**
	 * Slow method because it draws the shape into a 1x1 Bitmap
	 */
	public boolean containsExact(float x, float y) {
		Bitmap pixel = Bitmap.createBitmap(1, 1, Config.ARGB_8888);
		Canvas canvas = new Canvas(pixel);
		Matrix m = new Matrix();
		// Translating by (-x, -y) maps the queried point onto the bitmap's single pixel at (0, 0);
		// the clip is given in shape coordinates and covers that same pixel.
		m.setTranslate(-x, -y);
		canvas.setMatrix(m);
		canvas.clipRect(x, y, x+1, 1+y);
		// Open shapes are drawn with MAX_STROKE_WIDTH so a touch near a thin line still lands on
		// paint; the real width is restored right after drawing.
		if (!mIsClosed) {
			float tmp = mStrokeWidth;
			mStrokeWidth = MAX_STROKE_WIDTH;
			draw(canvas);
			mStrokeWidth = tmp;
		} else {
			draw(canvas);
		}

		// Any non-zero ARGB value, including a pixel that is only partly transparent, counts as
		// inside.
		return pixel.getPixel(0, 0) != 0;
	}

	public boolean areClose(BezierPoint point, BezierPoint other) {
		double len = MathUtils.getLength(point, other);
		// The comparison is strict: points exactly ScrProps.scale(30) apart are not close.
		if (len < ScrProps.scale(30)) {
			return true;
		}
		return false;
	}
	
	/**
	 * Merges corpse into survivor only when both belong to this shape: corpse leaves mPoints,
	 * survivor takes over corpse's incoming control, and points and path are recalculated.
	 * Otherwise returns false with nothing changed.
	 */
	public boolean joinPoints(BezierPoint survivor, BezierPoint corpse) {
		if (mPoints.contains(survivor) && mPoints.contains(corpse)) {
			mPoints.remove(corpse);
			survivor.mControl1.set(corpse.mControl1.x, corpse.mControl1.y);
			updatePath(true);
			return true;
		}
		return false;
	}

	/**
	 * withStroke is passed on to BoundingBox.update; the constructor uses true.
	 */
	public BoundingBox makeBoundingBox(boolean withStroke) {
		BoundingBox bb = new BoundingBox(this);
		bb.update(withStroke);
		return bb;
	}
	
	/**
	 * Empties points, path and box but keeps colors and stroke width.
	 */
	public void clear() {
		mPoints.clear();
		mPath.reset();
		mBb.reset();
	}
}
