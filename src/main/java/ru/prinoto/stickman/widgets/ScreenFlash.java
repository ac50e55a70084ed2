/*
 * Draws one animated circle at a given point as a short flash. start sets the centre and the paint
 * for one of three styles, then runs a prebuilt AnimatorSet that changes the radius and alpha held
 * in State. In each set the radius animator shows the view when it starts, hides it when it ends
 * and invalidates it on every frame, so onDraw repaints the circle from State's current values.
 */
package ru.prinoto.stickman.widgets;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageView;

import com.lansatro.commons.utils.ScrProps;

public class ScreenFlash extends ImageView {

  /**
   * START_SIZE is the blue start radius, the red end radius and a third of the orange start
   * radius.
   */
  private static final int START_SIZE = ScrProps.scale(40);
  private static final int STROKE_SIZE = ScrProps.scale(5);

  public static enum TYPE {
    BLUE,
    RED,
    ORANGE
  }
  
  private Paint mPaint = new Paint();
  private Path mPath = new Path();
  /**
   * Circle centre in this view's coordinates, set by start.
   */
  public int mX;
  public int mY;

  private State mState = new State();

  private ObjectAnimator mAnimatorRadiusBlue;
  private ObjectAnimator mAnimatorRadiusRed;
  private ObjectAnimator mAnimatorRadiusOrange;

  private ObjectAnimator mAnimatorAlphaAppear;
  private ObjectAnimator mAnimatorAlphaDisappear;

  private AnimatorSet mBlueAnimator;
  private AnimatorSet mRedAnimator;
  private AnimatorSet mOrangeAnimator;

  public ScreenFlash(Context context) {
    super(context);
    init();
  }

  public ScreenFlash(Context context, AttributeSet attrs) {
    super(context, attrs);
    init();
  }
  
  private void init()  {
    // Blue: the radius shrinks from START_SIZE to 5 while alpha rises from 0 to 1, both over 600
    // ms on a curve that starts slowly and speeds up.
    mAnimatorRadiusBlue = ObjectAnimator.ofFloat(mState, "radius", START_SIZE, 5).setDuration(600);
    mAnimatorRadiusBlue.setInterpolator(new AccelerateInterpolator(2));

    mAnimatorAlphaAppear = ObjectAnimator.ofFloat(mState, "alpha", 0, 1).setDuration(600);
    mAnimatorAlphaAppear.setInterpolator(new AccelerateInterpolator(2));

    mBlueAnimator = new AnimatorSet();
    mBlueAnimator.playTogether(mAnimatorRadiusBlue, mAnimatorAlphaAppear);
    // Only the radius animator gets the listeners, so redraws during the alpha change depend on
    // the radius animator running alongside it.
    mAnimatorRadiusBlue.addListener(mOnStartEndListener);
    mAnimatorRadiusBlue.addUpdateListener(mOnUpdateListener);


    // Red runs blue in reverse: the radius grows from 5 to START_SIZE while the circle fades out.
    mAnimatorRadiusRed = ObjectAnimator.ofFloat(mState, "radius", 5, START_SIZE).setDuration(600);
    mAnimatorRadiusRed.setInterpolator(new AccelerateInterpolator(2));

    mAnimatorAlphaDisappear = ObjectAnimator.ofFloat(mState, "alpha", 1, 0).setDuration(600);
    mAnimatorAlphaDisappear.setInterpolator(new AccelerateInterpolator(2));

    mRedAnimator = new AnimatorSet();
    mRedAnimator.playTogether(mAnimatorRadiusRed, mAnimatorAlphaDisappear);
    mAnimatorRadiusRed.addListener(mOnStartEndListener);
    mAnimatorRadiusRed.addUpdateListener(mOnUpdateListener);

    // Orange shrinks from three times START_SIZE to 5 with alpha held at 1, and the view is hidden
    // when the 600 ms radius animator ends.
    mAnimatorRadiusOrange = ObjectAnimator.ofFloat(mState, "radius", START_SIZE*3, 5).setDuration(600);
    mAnimatorRadiusOrange.setInterpolator(new AccelerateInterpolator(2));

    mAnimatorAlphaDisappear = ObjectAnimator.ofFloat(mState, "alpha", 1, 1).setDuration(1000);
    mAnimatorAlphaDisappear.setInterpolator(new AccelerateInterpolator(2));

    mOrangeAnimator = new AnimatorSet();
    mOrangeAnimator.playTogether(mAnimatorRadiusOrange, mAnimatorAlphaDisappear);
    mAnimatorRadiusOrange.addListener(mOnStartEndListener);
    mAnimatorRadiusOrange.addUpdateListener(mOnUpdateListener);

    // Because the view is neither clickable nor focusable, the flash does not consume touches or
    // take focus.
    setFocusable(false);
    setClickable(false);
  }
  
  /**
   * Each style sets the paint style, width and colour before it starts its set: RED and BLUE draw
   * a ring and ORANGE draws a filled disc.
   */
  public void start(int x, int y, TYPE type) {
    mX = x;
    mY = y;

    switch (type) {
      case RED:
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(STROKE_SIZE);
        mPaint.setColor(Color.parseColor("#ff4f47"));
        mRedAnimator.start();
        break;
      case BLUE:
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(STROKE_SIZE);
        mPaint.setColor(Color.parseColor("#91cbff"));
        mBlueAnimator.start();
        break;
      case ORANGE:
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setStrokeWidth(STROKE_SIZE);
        mPaint.setColor(Color.parseColor("#0079ff"));
        mOrangeAnimator.start();
        break;
    }
  }

  @Override
  protected void onDraw(Canvas canvas) {
    // The path is reset on each draw so that only the current circle is drawn.
    mPath.reset();
    // State alpha 0..1 maps to 0..255, so 0.5 draws at 127, and this replaces the alpha that
    // setColor set in start.
    mPaint.setAlpha((int)(mState.mAlpha*255));
    mPath.addCircle(mX, mY, mState.mRadius, Path.Direction.CCW);
    canvas.drawPath(mPath, mPaint);
  }

  // Animated through ObjectAnimator via the "radius" and "alpha" properties
  public class State {
    float mRadius = 0;
    float mAlpha = 1;
    /**
     * ObjectAnimator finds this setter by the name "radius", and setAlpha by "alpha", so renaming
     * either one stops that property from animating.
     */
    public void setRadius(float radius) {
      mRadius = radius;
    }
    public void setAlpha(float alpha) {
      mAlpha = alpha;
    }
  }

  private ValueAnimator.AnimatorUpdateListener mOnUpdateListener = new ValueAnimator.AnimatorUpdateListener() {
    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
      invalidate();
    }
  };

  private Animator.AnimatorListener mOnStartEndListener = new Animator.AnimatorListener() {
    @Override
    public void onAnimationStart(Animator animation) {
      // The view is visible only while a radius animator runs.
      setVisibility(VISIBLE);
    }

    @Override
    public void onAnimationEnd(Animator animation) {
      setVisibility(GONE);
    }

    @Override
    public void onAnimationCancel(Animator animation) {

    }

    @Override
    public void onAnimationRepeat(Animator animation) {

    }
  };

}
