package ru.prinoto.stickman.editor2.widget2;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.lansatro.commons.utils.ScrProps;
import com.lansatro.commons.utils.StaticContextHolder;
import com.lansatro.fingerpaint.R;

import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import ru.prinoto.stickman.editor2.skeleton.MathUtils;

/**
 * Represents a grid with variable speed values attached to frames in a slide.
 * At first you should supply the grid with setGrid call.
 * The slice method builds a GridPoint array from pivot points.
 * To highlight a specific frame, call hlIndex with its index.
 */
public class VariableSpeed extends ImageView {

  public float X_OFFSET = 0;

  private static final int BG_SHADE = Color.parseColor("#55111111");

  private static final String mStringFormat;

  static {
    mStringFormat = StaticContextHolder.mCtx.getString(R.string.varspeed_text);
  }

  public int mHlFrameIndex = -1;

  private float[] mVBars;

  public GridPoint[] mGrid;

  private Paint mPaint;

  {
    mPaint = new Paint();
    mPaint.setColor(Color.WHITE);
    mPaint.setStrokeWidth(3);
    mPaint.setTextSize(26);
    mPaint.setTypeface(Typeface.DEFAULT_BOLD);
  }

  public VariableSpeed(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public void setGrid(GridPoint[] grid) {
    mGrid = grid;

    // Each bar takes four floats (x, 0, x, height), the layout drawLines expects.
    mVBars = new float[mGrid.length * 4];
    for (int i=0;i<mGrid.length;i++) {
      mVBars[i*4] = mGrid[i].barX;
      mVBars[i*4 + 1] = 0;
      mVBars[i*4 + 2] = mGrid[i].barX;
      // getHeight is read when the grid is set, so a grid set before layout gets bars of zero
      // height.
      mVBars[i*4 + 3] = getHeight();
    }
    invalidate();
  }


  public float hlIndex(int idx) {
    mHlFrameIndex = idx;

    if (mGrid == null) {
      return 0;
    }

    // Needs at least two grid points; bars are assumed to be evenly spaced.
    float barWidth = mGrid[1].barX - mGrid[0].barX;
    float old_x = X_OFFSET;
    // Puts bar idx at the horizontal center. Example: width 400, bar width 50 and idx 3 give an
    // offset of 50.
    X_OFFSET = (getWidth() / 2) - idx * barWidth;

    // Returns how far the offset moved, so the caller can shift another view by the same amount.
    return X_OFFSET - old_x;
  }

  public int centerX() {
    return (int) (getWidth() / 2);
  }

  @Override
  protected void onDraw(Canvas canvas) {
    canvas.save();

    canvas.translate(X_OFFSET, 0);
    canvas.drawColor(BG_SHADE);

    final int maxClipHeight = ScrProps.scale(60);

    canvas.clipRect(
        -Integer.MAX_VALUE,
        getHeight() / 2 - maxClipHeight / 2,
        Integer.MAX_VALUE,
        getHeight() / 2 + maxClipHeight/ 2);

    mPaint.setColor(Color.WHITE);
    mPaint.setStrokeWidth(4);

    if (mVBars != null) {
      canvas.drawLines(mVBars, mPaint);
    }

    mPaint.setStyle(Paint.Style.FILL);

    // The rectangle spans from bar idx to bar idx+1, so the index check requires the next bar to
    // exist.
    if (mHlFrameIndex != -1 && mVBars != null && mHlFrameIndex * 4 + 7 < mVBars.length) {
      canvas.drawRect(mVBars[mHlFrameIndex * 4], mVBars[mHlFrameIndex * 4 + 1],
          mVBars[mHlFrameIndex * 4 + 6], mVBars[mHlFrameIndex * 4 + 7], mPaint);
    }

    String speedPercents = "";
    if (mGrid != null && mHlFrameIndex > -1 && mHlFrameIndex < mGrid.length) {
      GridPoint g = mGrid[mHlFrameIndex];
      // The label shows the reciprocal of speed as a percentage. Speed 2 shows 50%, and speed 0.5
      // shows 200%.
      speedPercents = String.format(Locale.getDefault(), mStringFormat, mHlFrameIndex + 1, mHlFrameIndex + 2, (int)(1f / g.speed * 100)) + "%";
    }
    float textWidth = mPaint.measureText(speedPercents);

    // The restore comes before the text is drawn, so the text ignores both the offset and the
    // clip.
    canvas.restore();

    // draw text untranslated so it is centered in the view
    mPaint.setTextSize(40);
    mPaint.setAlpha(128);
    canvas.drawText(speedPercents, centerX()  - textWidth / 2, getHeight() * 3 / 4f + 100, mPaint);
  }

  /**
   * Builds a grid with one bar per frame and computes the speed of every frame
   * from the line segments between the pivot points.
   *
   * @param currentPoints pivot points of the speed curve
   * @param height height used to convert between speed and y
   * @return the grid with speed values
   */
  static GridPoint[] slice(VariableSpeedFragment.PivotPoint[] currentPoints, int height) {
    // the last element in the array tells the frames number
    int frames = currentPoints[currentPoints.length - 1].index + 1; // 1 is added for the very first mark, which always present.
                                                                    // one frame consist of two marks: start and end marks

    GridPoint[] grid = new GridPoint[frames];
    for (int i=0;i<grid.length;i++) {
      grid[i] = new GridPoint();
      grid[i].index = i;
      // Bars are 50 units apart; the midpoint of a frame is 25 units after its bar.
      grid[i].barX = i * 50.0f;
    }

    List<float[]> segmentCurves = new LinkedList<>();

    for (int i=0;i<currentPoints.length - 1;i++) {
      VariableSpeedFragment.PivotPoint ppCurrent = currentPoints[i];
      VariableSpeedFragment.PivotPoint ppNext = currentPoints[i + 1];

      float x_from = grid[ppCurrent.index].barX;
      float y_from = VariableSpeedFragment.speedToY(ppCurrent.speedValue, height);
      float x_to = grid[ppNext.index].barX;
      float y_to = VariableSpeedFragment.speedToY(ppNext.speedValue, height);

      float[] segmentCurve = new float[] {x_from, y_from, x_to, y_to};
      segmentCurves.add(segmentCurve);
    }

    int current = 0;
    List<PointF> curvePoints = new LinkedList<>();
    for (float[] segment : segmentCurves) {
      double angle = MathUtils.getAngle(segment[0], segment[1], segment[2], segment[3]);

      while (true) {
        // middle of the current frame
        float frameXToX = grid[current].barX + 25.0f;

        // A segment fills every frame whose midpoint lies before the segment's end x. With pivots
        // 0 and 4 (x 0 to 200), midpoints 25, 75, 125 and 175 get speeds, and the last grid point
        // keeps its default speed of 1.
        if (frameXToX >= segment[2]) {
          break;
        }

        // y of the segment at the middle of the frame
        float deltaX = frameXToX - segment[0];
        // The y offset is truncated to an int, so the speeds come from whole-pixel y values.
        int calcdY = (int) (deltaX * Math.tan(angle));
        int curvePointY = (int) (segment[1] + calcdY);

        PointF curvePoint = new PointF(frameXToX, curvePointY);
        curvePoints.add(curvePoint);

        grid[current].speed = VariableSpeedFragment.yToSpeed(curvePointY, height);
        // current is shared across segments, so each frame is assigned exactly once, by the
        // segment that covers its midpoint.
        current++;
      }
    }

    return grid;
  }

  public GridPoint[] getGrid() {
    return mGrid;
  }

  public static class GridPoint {
    public int index;
    public transient float barX;
    public float speed = 1;
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    return true;
  }
}
