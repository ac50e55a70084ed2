/*
 * Switches a scene's navigation between two controls: a seek bar that picks one frame and a
 * vertical range bar whose two pins pick a span of frames. Callers wire both with setupRangeBar
 * and setupFramesBar, then call initNavType, which restores the stored mode and shows one control.
 * A double tap on either control switches to the other. The shared Scene holds the current frame
 * and the selected range, and both controls read and write it. Range-bar pins count from the
 * opposite end to scene frames, so every pin index passes through pinToFrame or frameToPin.
 */
package ru.prinoto.stickman.widgets;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.lansatro.animation2.R;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import ru.prinoto.stickman.units.FramesSelectionRange;
import ru.prinoto.stickman.units.Scene;

import verticalrangebar.Bar;
import verticalrangebar.VerticalRangeBar;

public class DualNavigation extends FrameLayout {

  /**
   * The ordinal is what gets stored in preferences, so reordering the constants changes which mode
   * a saved value restores.
   */
  public enum NAV_TYPE {
    FRAMES,
    RANGE
  }

  private NAV_TYPE mType;

  public VerticalRangeBar mRangeBar;
  private LinearLayout mSeekBarCont;
  public SeekFramesBar mSeekBar;
  public ImageButton mNextFrame;
  private ImageButton mPrevFrame;

  /**
   * Pin indices from the previous range callback; both start at 0 and let the listener tell which
   * pin just moved.
   */
  private int mLastTouchedRightPin;
  private int mLastTouchedLeftPin;

  // Frames are ordered from right to left (right - the upper), while frames in Scene begin from the lower. So need to convert
  public static int pinToFrame(@Nonnull Scene scene, int pinIndex) {
    // With 10 frames, pin 0 gives frame 9 and pin 9 gives frame 0, and the result then goes
    // through scene.bound.
    return scene.bound(scene.getFramesNumber() - pinIndex - 1);
  }

  /**
   * Uses the same formula as pinToFrame, because mapping i to N - i - 1 undoes itself: with 10
   * frames, frame 2 is pin 7 and pin 7 is frame 2.
   */
  private static int frameToPin(@Nonnull Scene scene, int frame) {
    return scene.bound(scene.getFramesNumber() - frame - 1);
  }
  
  public DualNavigation(Context context, AttributeSet attrs) {
    super(context, attrs);
    LayoutInflater.from(context).inflate(R.layout.dual_navigator, this);
    mRangeBar = (VerticalRangeBar) findViewById(R.id.vert_range_bar);
    mSeekBarCont = findViewById(R.id.seekbar_margin);
    mSeekBar = findViewById(R.id.frame_seekbar);
    mNextFrame = findViewById(R.id.btn_fwd);
    mPrevFrame = findViewById(R.id.btn_back);

    DEFAULT_PIN_COLOR = getResources().getColor(R.color.bright_blue);
  }

  public interface OnFrameSelected {
    void onSelected(boolean byUser, int frame);
  }

  public interface OnRangeSelected {
    void onSelected(int min, int max);
  }

  /**
   * Installs the range bar's labels, change listener and double-tap action, and the listener keeps
   * the scene and both callbacks. Labels show one-based frame numbers, so pin 0 of a 10-frame
   * scene reads as 10.
   */
  public void setupRangeBar(@Nonnull final Scene scene,
                            final OnRangeSelected onRangeSelected,
                            final OnFrameSelected onFrameSelected,
                            Bar.IBgStyle bgStyle) {
    updateRange(scene);
    mRangeBar.setBgStyle(bgStyle);
    mRangeBar.setFormatter(s -> Integer.toString(pinToFrame(scene, Integer.parseInt(s)) + 1));
    mRangeBar.setOnRangeBarChangeListener(new VerticalRangeBar.OnRangeBarChangeListener() {


      @Override
      public void onTouchStarted(VerticalRangeBar rangeBar) {

      }

      @Override
      public void onTouchEnded(VerticalRangeBar rangeBar) {

      }

      @Override
      public void onRangeChangeListener(VerticalRangeBar rangeBar, int leftPinIndex, int rightPinIndex, String leftPinValue, String rightPinValue) {

        // the pin that moved since the last call decides the current frame
        int selectedFrame = -1;
        // If both pins changed in one callback, the right pin decides the current frame.
        if (mLastTouchedRightPin != rightPinIndex) {
          selectedFrame = pinToFrame(scene, rightPinIndex);
        } else if (mLastTouchedLeftPin != leftPinIndex) {
          selectedFrame = pinToFrame(scene, leftPinIndex);
        }

        // When neither pin moved, the current frame is left alone and only the range callback
        // fires.
        if (selectedFrame != -1) {
          scene.setCurrentIndex(selectedFrame);
          onFrameSelected.onSelected(true, selectedFrame);
        }

        mLastTouchedLeftPin = leftPinIndex;
        mLastTouchedRightPin = rightPinIndex;

        // The right pin is passed as min because a higher pin index maps to a lower frame.
        onRangeSelected.onSelected(pinToFrame(scene, rightPinIndex), pinToFrame(scene, leftPinIndex));
      }

    });

    // A double tap returns to frame mode, which also clears the scene's selected range.
    mRangeBar.mOnDoubleTapRunnable = () -> switchNavType(scene, NAV_TYPE.FRAMES);
  }

  /**
   * Syncs the range bar with the scene, and creates a default selection of up to 13 frames when
   * the scene has none.
   */
  private void updateRange(@Nonnull Scene scene) {
    mRangeBar.setTickStart(0);

    // With 3 or fewer frames the bar is disabled and keeps its previous tick end and pins.
    if (!enoughFramesForRange(scene)) {
      mRangeBar.setRangeBarEnabled(false);
      return;
    } else {
      mRangeBar.setRangeBarEnabled(true);
    }
    mRangeBar.setTickEnd(scene.getFramesNumber() - 1);

    int currentFrame = scene.getCurrentIndex();
    int rangeStart, rangeEnd;
    FramesSelectionRange range = scene.selectedRange();
    if (range.isEmpty()) {
      // at the end of the scene, select the range ending at the latest frame
      if (scene.isEnd()) {
        rangeEnd = scene.getFramesNumber() - 1;
        // With 20 frames this gives end 19, offset 12 and start 7; with 5 frames the offset is 4
        // and the start is 0.
        int offset = Math.min(rangeEnd, 12);
        rangeStart = Math.max(0, rangeEnd - offset);
      } else {
        // Otherwise the range starts at the current frame: with 20 frames and current frame 15,
        // the end is clamped to 19.
        rangeStart = scene.getCurrentIndex();
        rangeEnd = Math.min(rangeStart + 12, scene.getFramesNumber() - 1);
      }
      // Storing the default makes it the scene's selection, so later calls take the else branch.
      scene.selectedRange().set(rangeStart, rangeEnd);
    } else {
      rangeStart = range.start;
      rangeEnd = range.end;
    }

    int rangeEndPin = frameToPin(scene, rangeEnd);
    int rangeStartPin = frameToPin(scene, rangeStart);
    // Converting reverses the order, so frames 7..19 of a 20-frame scene become pins 12 and 0,
    // which are sorted to 0..12.
    int start = Math.min(rangeEndPin, rangeStartPin);
    int end = Math.max(rangeEndPin, rangeStartPin);

    mRangeBar.setRangePinsByIndices(start, end);
    mRangeBar.invalidate();
  }


  public int DEFAULT_PIN_COLOR;

  /**
   * Range mode needs at least 4 frames, and both switchNavType and updateRange fall back when this
   * check fails.
   */
  public static boolean enoughFramesForRange(@Nonnull Scene scene) {
    return scene.getFramesNumber() > 3;
  }

  /**
   * Mode 0 is Context.MODE_PRIVATE, and each tag keeps its own stored mode in this file.
   */
  private SharedPreferences prefs() {
    return getContext().getSharedPreferences("dualNav", 0);
  }

  public String mTag;

  public void initNavType(@Nonnull Scene scene, @Nullable String tag) {
    mTag = tag;
    // An empty or null tag always starts in frame mode; otherwise the saved ordinal is used, and
    // it defaults to 0, which is FRAMES.
    NAV_TYPE type = TextUtils.isEmpty(tag) ? NAV_TYPE.FRAMES:NAV_TYPE.values()[prefs().getInt(mTag, 0)];
    switchNavType(scene, type);
  }

  public void switchNavType(@Nonnull Scene scene, NAV_TYPE type) {
    if (!enoughFramesForRange(scene)) {
      type = NAV_TYPE.FRAMES;
    }

    // The saved type is the one left after the fallback, so a short scene saves FRAMES even when
    // RANGE was asked for.
    if (!TextUtils.isEmpty(mTag)) {
      prefs().edit().putInt(mTag, type.ordinal()).apply();
    }

    if (type == NAV_TYPE.FRAMES) {
      mRangeBar.setEnabled(false);
      mRangeBar.setVisibility(GONE);
      // Frame mode has no selection, so the scene's range is cleared before the seek bar is shown.
      scene.selectedRange().clear();
      mSeekBarCont.setVisibility(VISIBLE);
      mSeekBar.refresh();
      mSeekBar.setEnabled(true);
    } else {
      mSeekBar.setEnabled(false);
      mSeekBarCont.setVisibility(GONE);
      updateRange(scene);

      // The pins are read back after updateRange so that the scene's range matches what the bar
      // shows.
      int left = mRangeBar.getLeftIndex();
      int right = mRangeBar.getRightIndex();

      scene.selectedRange().set(pinToFrame(scene, right), pinToFrame(scene, left));
      mRangeBar.setVisibility(VISIBLE);
      mRangeBar.setEnabled(true);
      mRangeBar.invalidate();
    }

    // mType stays null until the first switch, so before initNavType runs, update takes the range
    // branch.
    mType = type;
  }

  /**
   * Long presses on the arrow buttons page the seek bar. Short presses run the caller's step
   * action and then refresh whichever control is shown.
   */
  public void setupFramesBar(@Nonnull final Scene scene, final OnFrameSelected onUiSelected,
                             Runnable nextFrameAction, Runnable prevFrameAction) {
    mSeekBar.setScene(scene);
    mSeekBar.requestLayout();
    mSeekBar.setOnSeekListener((bar, val, fromUser) -> {
      onUiSelected.onSelected(fromUser, val);
    });
    mSeekBar.mOnDoubleTapCallback = () -> switchNavType(scene, NAV_TYPE.RANGE);

    mNextFrame.setOnLongClickListener(view -> {
      mSeekBar.nextPage();
      return true;
    });

    mPrevFrame.setOnLongClickListener(view -> {
      mSeekBar.prevPage();
      return true;
    });

    mNextFrame.setOnClickListener(view -> {
      nextFrameAction.run();
      update(scene);
    });

    mPrevFrame.setOnClickListener(view -> {
      prevFrameAction.run();
      update(scene);
    });
  }

  public NAV_TYPE getNavType() {
    return mType;
  }

  public void update(@Nonnull Scene scene) {
    if (mType == NAV_TYPE.FRAMES) {
      updateSeekBar();
    } else {
      updateRange(scene);
    }
  }

  private void updateSeekBar() {
    mSeekBar.updateFrames();
    mSeekBar.refresh();
  }
}
