/*
 * Surface view base that keeps a viewport matrix mapping document coordinates to screen pixels,
 * together with its inverse for mapping touches back. Every method that changes mMatrix re-inverts
 * it into mInvertMatrix. mScaleKoeff tracks zoom relative to the default multiplier. Subclasses
 * must call init to set the viewport size and starting scale.
 */
package ru.prinoto.stickman.editor2.widget2;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.SurfaceView;

import com.lansatro.commons.utils.ScrProps;

/**
 * Manages viewport: zoom and scrolling
 * 
 * Call shift()/zoom()/unzoom() methods in your on*Event() methods and viewport
 * will be invalidated fine
 * 
 */

public abstract class NavigableSurfaceView extends SurfaceView {
    
    private static final int DEF_VIEWPORT_W = ScrProps.screenWidth;
    private static final int DEF_VIEWPORT_H = ScrProps.screenHeight;
    
    public static float MAX_ZOOM = 2.1f;
    public static float MIN_ZOOM = 0.6f;
    
    /** Scale steps applied by zoom() and unzoom() */
    protected static float ZOOM_KOEFF = 1.1f, UNZOOM_KOEFF = 0.9f;
    /**
     * Zoom relative to mDefaultMultiplier; zoom and unzoom keep it between MIN_ZOOM and MAX_ZOOM.
     */
    public float mScaleKoeff = 1;
    protected Matrix mMatrix = new Matrix();
    protected Matrix mInvertMatrix = new Matrix();
    
    /**
     * Viewport size in document units; zero until init sets it to the screen size.
     */
    protected float[] mViewport = new float[2];
    
    protected int mConstantXOffset = 0;
    protected int mConstantYOffset = 0;
    
    /** default scale, taken from getMultiplier() */
    protected float mDefaultMultiplier = 1;

    public NavigableSurfaceView(Context context) {
        super(context);
        // getMultiplier is called from the constructor, so an override runs before the subclass's
        // own field initializers.
        mDefaultMultiplier = getMultiplier();
    }

    public NavigableSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mDefaultMultiplier = getMultiplier();
    }  
    
    protected void init() {
        mViewport = new float[] {DEF_VIEWPORT_W, DEF_VIEWPORT_H};
        mMatrix.setScale(mDefaultMultiplier, mDefaultMultiplier);
        mMatrix.invert(mInvertMatrix);
    }
    
    protected float getMultiplier() {
        return ScrProps.getMultiplier();
    }
    
    public void shift(float x, float y) {
        float []matrixValues = new float[9];
        mMatrix.getValues(matrixValues);
        
        int xOffset = (int)matrixValues[Matrix.MTRANS_X];
        int yOffset = (int)matrixValues[Matrix.MTRANS_Y];
        
        // Screen width minus half of it is half the width. With a 1080 px screen, panning right
        // stops once the x translation exceeds 540, and panning left once it falls below -540; y
        // works the same way with the height.
        if (xOffset > ScrProps.screenWidth - ScrProps.screenWidth * 0.5 && x > 0 ||  xOffset < -ScrProps.screenWidth * 0.5 && x < 0)
            x = 0;
        if (yOffset > ScrProps.screenHeight - ScrProps.screenHeight * 0.5 && y > 0 || yOffset < -ScrProps.screenHeight * 0.5 && y < 0)
            y = 0;
        mMatrix.postTranslate(x, y);
        mMatrix.invert(mInvertMatrix);     
        invalidate();
    }
    
    public void resetViewport() {
        mScaleKoeff = 1;
        mMatrix.reset();
        mMatrix.setScale(mDefaultMultiplier, mDefaultMultiplier);
        mMatrix.postTranslate(mConstantXOffset, mConstantYOffset);
        mMatrix.invert(mInvertMatrix);
        // postInvalidate lets this be called from a thread other than the UI thread.
        postInvalidate();
    }
    
    public boolean zoom() {
        // From 1 the factor grows 1.1, 1.21, and reaches 1.949 after seven steps; an eighth would
        // reach 2.144, over 2.1, so it is refused and false is returned.
        if (mScaleKoeff * ZOOM_KOEFF > MAX_ZOOM) {
            return false;
        }
        mScaleKoeff *= ZOOM_KOEFF;
        // Post-scaling scales about the screen origin, so content also moves toward or away from
        // the top-left corner.
        mMatrix.postScale(ZOOM_KOEFF, ZOOM_KOEFF);
        mMatrix.invert(mInvertMatrix);
        invalidate();
        return true;
    }
    
    public boolean unzoom() {
        // From 1, four steps reach 0.656; a fifth would give 0.59, under 0.6, and is refused.
        if (mScaleKoeff * UNZOOM_KOEFF < MIN_ZOOM) {
            return false;
        }
        mScaleKoeff *= UNZOOM_KOEFF;
        mMatrix.postScale(UNZOOM_KOEFF, UNZOOM_KOEFF);
        mMatrix.invert(mInvertMatrix);
        invalidate();
        return true;
    }
 
    /**
     * Translate point coordinates from local to viewport 
     */
    protected void transform(float []coord) {
        // mapPoints overwrites the array in place, reading it as x, y pairs.
        mMatrix.mapPoints(coord);
    }
    
    /**
     * Translate point coordinates from viewport to local 
     */
    public void inverseTransform(float []coord) {
        mInvertMatrix.mapPoints(coord);
    }
    
    public void simpleScale(float newScale, float []pivot, Matrix startMatrix) {
        
        if (startMatrix == null) {
            return;
        }
        
        mScaleKoeff = newScale;

        float []beforeScale = new float[9];
        mMatrix.getValues(beforeScale);
        float oldXTranslation = beforeScale[Matrix.MTRANS_X];
        float oldYTranslation = beforeScale[Matrix.MTRANS_Y];
        
        // The absolute scale replaces the current matrix, dropping any translation, which is
        // rebuilt below.
        mMatrix.setScale(mScaleKoeff * mDefaultMultiplier, mScaleKoeff * mDefaultMultiplier);

        // keep the pivot at the same screen position as under startMatrix
        float []coords = new float[] {pivot[0], pivot[1]};
        startMatrix.mapPoints(coords);
        float []newCoords = new float[] {pivot[0], pivot[1]};
        mMatrix.mapPoints(newCoords);
        
        // Example: with startMatrix the identity, pivot (100,100) and a new total scale of 2, the
        // pivot maps to (200,200), so the offset is (-100,-100) and the pivot stays at (100,100).
        float xOffset = coords[0] - newCoords[0];
        float yOffset = coords[1] - newCoords[1];
        
        mMatrix.postTranslate(xOffset, yOffset);

        mMatrix.invert(mInvertMatrix);
    }

    /**
     * Sets an absolute scale and centres the viewport on the screen
     * @param scale absolute value, like 1.5, not 1.05
     */
    public void setScale(float scale) {
        mScaleKoeff = scale;
        mMatrix.setScale(scale, scale);
        // Unlike simpleScale, the default multiplier is not applied. With a 1080 px screen,
        // viewport width 1080 and scale 0.8, xOffset is (1080-864)/2 = 108.
        float xOffset = (ScrProps.screenWidth - mViewport[0]*mScaleKoeff)/2;
        float yOffset = (ScrProps.screenHeight - mViewport[1]*mScaleKoeff)/2;
        mMatrix.postTranslate(xOffset, yOffset);
        mMatrix.invert(mInvertMatrix);
        invalidate();
    }
}
