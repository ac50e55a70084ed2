/*
 * Keeps a scene-to-screen matrix for an ImageView subclass together with its inverse, built from a
 * base multiplier times a zoom factor, followed by a translation. Reset, shift and anchored zoom
 * each rewrite mMatrix and then recompute mInvertMatrix, so transform and inverseTransform stay
 * mirror images; code that edits mMatrix directly must invert it again too. Subclasses can adjust
 * pans through modShift and the base multiplier through getMultiplier.
 */
package ru.prinoto.stickman.editor2.widget2.core;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.lansatro.commons.utils.GeneralMatrixUtils;
import com.lansatro.commons.utils.ScrProps;

/**
 * <pre>
 *  mScaleKoeff - zoom relative to mDefaultMultiplier, so the effective scene scale is
 *  mDefaultMultiplier * mScaleKoeff.
 *
 *  mMatrix - transform applied when drawing; mInvertMatrix is kept as its inverse.
 * </pre>
 *
 */
public abstract class NavigableView extends ImageView {

	/**
	 * Screen size is read from ScrProps once, when the class is loaded.
	 */
	private static final int DEF_VIEWPORT_W = ScrProps.screenWidth;
	private static final int DEF_VIEWPORT_H = ScrProps.screenHeight;

	public static float MAX_ZOOM = 2.1f;
	public static float MIN_ZOOM = 0.6f;

	
	
	public float mScaleKoeff = 1;

	public android.graphics.Matrix mMatrix = new android.graphics.Matrix();
	protected android.graphics.Matrix mInvertMatrix = new android.graphics.Matrix();
	public float[] mViewport = new float[2];

	// constant offset applied after scaling
	public float mConstantXOffset = 0;
	public float mConstantYOffset = 0;

	/**
	 * Computed in a field initializer, so an override of getMultiplier runs during construction,
	 * before the subclass's own fields are set.
	 */
	public float mDefaultMultiplier = getMultiplier();

	public NavigableView(Context context) {
		super(context);
	}

	public NavigableView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Starts at the base multiplier alone, with no zoom factor and no constant offset.
	 */
	protected void init() {
		mViewport = new float[] { DEF_VIEWPORT_W, DEF_VIEWPORT_H };
		mMatrix.setScale(mDefaultMultiplier, mDefaultMultiplier);
		mMatrix.invert(mInvertMatrix);
	}

	protected float getMultiplier() {
		return ScrProps.getMultiplier();
	}

	public void shift(float x, float y) {
		float m[] = modShift(x, y);
		// Post-translation moves the view in screen units, after scaling.
		mMatrix.postTranslate(m[0], m[1]);
		mMatrix.invert(mInvertMatrix);
		invalidate();
	}

	public void resetViewport(int x, int y) {
		mConstantXOffset = x;
		mConstantYOffset = y;
		resetViewport();
	}

	public void resetViewport() {
		mScaleKoeff = 1;
		mMatrix.set(resetMatrix());
		mMatrix.invert(mInvertMatrix);
		// postInvalidate, unlike the invalidate in shift, may be called off the UI thread.
		postInvalidate();
	}

	public void resetViewport(float koeff) {
		mScaleKoeff = koeff;
		mMatrix.set(resetMatrix());
		mMatrix.invert(mInvertMatrix);
		postInvalidate();
	}

	/**
	 * Scale first, then offset: with multiplier 2, koeff 1.5 and offset (10, 20), scene (0,0) maps
	 * to (10,20) and (1,1) maps to (13,23).
	 */
	public android.graphics.Matrix resetMatrix() {
		android.graphics.Matrix m = GeneralMatrixUtils.matrix();
		m.reset();
		m.setScale(sceneScale(), sceneScale());
		m.postTranslate(mConstantXOffset, mConstantYOffset);
		return m;
	}

	public float sceneScale() {
		return mDefaultMultiplier * mScaleKoeff;
	}

	protected void transform(float pt[]) {
		mMatrix.mapPoints(pt);
	}

	public void inverseTransform(float pt[]) {
		mInvertMatrix.mapPoints(pt);
	}

	/**
	 * Sets the zoom to the given scale, keeping the point where it was under the given matrix.
	 */
	public void simpleScale(float scale, float[] point, android.graphics.Matrix matrix) {
		if (matrix == null)
			return;

		// Rebuilds the matrix from scale alone, dropping any earlier translation and the constant
		// offset, then adds the shift that puts point where the given matrix placed it. Example:
		// multiplier 1, identity matrix, point (100,50), scale 2 gives invPoint (100,50) and
		// rightPoint (200,100), so post-translate (-100,-50) keeps the point at (100,50).
		mScaleKoeff = scale;
		mMatrix.setScale(mDefaultMultiplier * scale, mDefaultMultiplier * scale);

		float[] invPoint = new float[2];
		invPoint[0] = point[0];
		invPoint[1] = point[1];
		matrix.mapPoints(invPoint);

		float[] rightPoint = new float[2];
		rightPoint[0] = point[0];
		rightPoint[1] = point[1];
		mMatrix.mapPoints(rightPoint);

		float dx = invPoint[0] - rightPoint[0];
		float dy = invPoint[1] - rightPoint[1];

		mMatrix.postTranslate(dx, dy);
		mMatrix.invert(mInvertMatrix);
		invalidate();
	}
	
	/**
	 * The base class passes the shift through unchanged.
	 */
	protected float[] modShift(float x, float y) {
		return new float[] {x, y};
	}


}
