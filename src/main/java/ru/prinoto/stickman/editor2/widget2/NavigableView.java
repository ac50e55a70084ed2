/*
 * Maintains a forward matrix from content to screen coordinates and its inverse in mInvertMatrix,
 * and re-inverts after every change so that transform and inverseTransform stay exact opposites.
 * init sets the default scale, shift adds a pan, resetViewport restores the default scale plus the
 * constant offsets, and simpleScale rescales while pinning one point.
 */
package ru.prinoto.stickman.editor2.widget2;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.lansatro.commons.utils.ScrProps;

@Deprecated
public abstract class NavigableView extends ImageView {

  // scaling
  public static float MAX_ZOOM = 2.1f;
  public static float MIN_ZOOM = 0.6f;
  protected static float UNZOOM_KOEFF = 0.9f;
  protected static float ZOOM_KOEFF = 1.1f;

  /**
   * Read from ScrProps once, when the class loads.
   */
  private static final int DEF_VIEWPORT_W = ScrProps.screenWidth;
  private static final int DEF_VIEWPORT_H = ScrProps.screenHeight;

  public float mScaleKoeff = 1;
  protected Matrix mMatrix = new Matrix();
  protected Matrix mInvertMatrix = new Matrix();
  protected float[] mViewport = new float[2];
  protected int mConstantXOffset = 0;
  protected int mConstantYOffset = 0;
  protected float mDefaultMultiplier = 1;


  public NavigableView(Context context) {
    super(context);

    // Captured once here; init and simpleScale scale from this stored value, while resetViewport
    // calls getMultiplier again.
    mDefaultMultiplier = getMultiplier();
  }

  public NavigableView(Context context, AttributeSet attrs) {
    super(context, attrs);

    mDefaultMultiplier = getMultiplier();
  }

  protected void init() {
    mViewport = new float[] {DEF_VIEWPORT_W, DEF_VIEWPORT_H};

    // Scale
    mMatrix.setScale(mDefaultMultiplier, mDefaultMultiplier);
    mMatrix.invert(mInvertMatrix);
  }

  /**
   * Default scale value
   */
  protected float getMultiplier() {
    return ScrProps.getMultiplier();
  }

  public void shift(final float dist_x, final float dist_y) {
    float[] matrixVal = new float[9];
    mMatrix.getValues(matrixVal);

    float oldOX = matrixVal[2];
    float oldOY = matrixVal[5];

    // postTranslate applies the pan after the existing scale, so distances are in screen pixels.
    mMatrix.postTranslate(dist_x, dist_y);
    mMatrix.invert(mInvertMatrix);
    invalidate();
  }

  public void resetViewport() {
    mScaleKoeff = 1;
    mMatrix.reset();

    // setScale replaces the whole matrix, so the constant offset must be added afterwards with
    // postTranslate.
    mMatrix.setScale(getMultiplier(), getMultiplier());
    mMatrix.postTranslate(mConstantXOffset, mConstantYOffset);
    mMatrix.invert(mInvertMatrix);

    postInvalidate();
  }

  protected void transform(float[] points) {
    mMatrix.mapPoints(points);
  }

  public void inverseTransform(float[] points) {
    mInvertMatrix.mapPoints(points);
  }

  /**
   * Sets the scale and translates so that {@code px} lands where {@code invMatrix} maps it.
   *
   * @param multiplier Scale factor relative to the default multiplier.
   * @param px Point kept in place.
   */
  public void simpleScale(float multiplier, float[] px, Matrix invMatrix) {
    if (invMatrix == null) {
      return;
    }

    mScaleKoeff = multiplier;

    float[] matrixVal = new float[9];
    mMatrix.getValues(matrixVal);
    float oldOX = matrixVal[2];
    float oldOY = matrixVal[5];

    // setScale drops the previous translation; it is rebuilt from px below.
    mMatrix.setScale(mScaleKoeff * mDefaultMultiplier, mScaleKoeff * mDefaultMultiplier);

    float[] px1 = new float[] {px[0], px[1]};
    invMatrix.mapPoints(px1);

    float[] px2 = new float[] {px[0], px[1]};
    mMatrix.mapPoints(px2);

    // Moves the matrix so that it maps px exactly where invMatrix does; e.g. scale 2, px (10,10),
    // invMatrix gives (5,5), new scale gives (20,20), so dx = -15 and 2*10 - 15 = 5.
    float dx = px1[0] - px2[0];
    float dy = px1[1] - px2[1];

    mMatrix.postTranslate(dx, dy);
    mMatrix.invert(mInvertMatrix);
    invalidate();
  }
}
