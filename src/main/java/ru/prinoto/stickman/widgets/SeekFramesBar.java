/*
 * Draws a vertical strip of frame markers for a Scene and shows one window of consecutive frame
 * indices at a time, marking the current frame, the selected range and the window's bounds.
 * onLayout works out how many markers fit in the height and calls refresh. refresh splits all
 * frames into windows of that size, picks the window that holds the scene's current index and
 * stores a y position for each of its frames. Drawing and touch hit-testing both read those stored
 * positions. Taps, double taps and the page methods only report a chosen index through
 * OnSeekBarChangeListener and then refresh, so the window shown follows whatever current index the
 * scene holds afterward.
 */
package ru.prinoto.stickman.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.google.common.collect.FluentIterable;
import com.google.common.collect.Iterables;
import com.google.common.collect.Maps;
import com.lansatro.animation2.R;
import com.lansatro.commons.utils.ScrProps;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import ru.prinoto.stickman.IRangeDialog;
import ru.prinoto.stickman.SceneManager;
import ru.prinoto.stickman.units.Scene;

public class SeekFramesBar extends ImageView {

    protected Scene mScene;
    /**
     * Number of frames per window. setScene sets it to the frame count, but each onLayout replaces
     * it with the count that fits the view height. refresh and activePointPosition both use it as
     * the modulus that gives a frame's slot.
     */
    protected int WINDOW_SIZE = 1;

    private GestureDetector mGestureDetector;
    public Runnable mOnDoubleTapCallback;
    private Map<Integer,Float> mVerticalPositions; /// frame index -> vertical

    /**
     * Farthest distance, in pixels, that a touch may be from a marker's stored position and still
     * select that marker.
     */
    private static final int TOUCH_THRESHOLD = ScrProps.scale(10);

    protected final float FIXED_VERTICAL_PAD   = ScrProps.scale(5);

    protected float HORIZONTAL_PAD   = 0;
    protected float FRAMES_DISTANCE  = ScrProps.scale(12);

    boolean updateOnLayout;
    
    protected Paint mPaint;

    private OnSeekBarChangeListener mCallback;

    private Bitmap mCurrFrameBitmap;
    private Bitmap mFrameBitmap;
    private Bitmap mSelFrameBitmap;

    // list of window lists
    private final List<List<Integer>> mWindows = new LinkedList<>();
    /**
     * The window currently shown, one element of mWindows; drawText uses its first and last
     * entries as the labels at the top and bottom.
     */
    protected List<Integer> mCurWindow;

    public SeekFramesBar(Context context) {
        super(context);
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mCurWindow = new LinkedList<>();
        mVerticalPositions = new TreeMap<>();
        updateOnLayout = true;
        init(context);
    }

    public SeekFramesBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mCurWindow = new LinkedList<>();
        mVerticalPositions = new TreeMap<>();
        updateOnLayout = true;
        init(context);
    }

    public void setScene(Scene scene) {
        this.mScene = scene;
        this.updateOnLayout = true;
        // A frame count of zero still gives a window size of 1, which keeps the partition and the
        // modulus steps from failing.
        WINDOW_SIZE = Math.max(scene.getFramesNumber(), 1);
    }

    /**
     * Rebuilds mWindows by splitting indices 0..N-1 into consecutive chunks of WINDOW_SIZE. For
     * example, 23 frames with a size of 10 give [0..9], [10..19] and [20..22], the last one
     * shorter. Zero frames leave mWindows empty.
     */
    public void updateFrames() {
        mWindows.clear();
        FluentIterable.from(
                Iterables.partition(
                        IntStream.range(0, mScene.getFramesNumber()).boxed().collect(Collectors.toCollection(LinkedList::new)),
                        WINDOW_SIZE
                )
        )
                .copyInto(mWindows);
        invalidate();
    }

    public void refresh() {
        updateFrames();
        // % and * bind left to right, so this is pad + (idx % WINDOW_SIZE) * FRAMES_DISTANCE +
        // half the bitmap width. With a size of 10, frame 13 falls in slot 3, three distances
        // below the window's first marker.
        Function<Integer,Float> frameVerticalPosition = (idx) -> FIXED_VERTICAL_PAD + idx % WINDOW_SIZE*FRAMES_DISTANCE + (mCurrFrameBitmap.getWidth() / 2f);
        List<Integer> matching = FluentIterable.from(mWindows).firstMatch(w -> w.contains(mScene.getCurrentIndex())).orNull();
        // If no window holds the current index, for instance when there are no frames, mCurWindow
        // and the stored positions keep their previous values.
        if (matching == null) return;
        mCurWindow = matching;
        // Only the current window's frames get positions, so drawFrames and findNearestIndexByY
        // see just that window.
        mVerticalPositions = Maps.toMap(matching, frameVerticalPosition::apply);
    }

    protected void init(Context context) {
        try {

            mCurrFrameBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.frame_stick_sel);
            mFrameBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.frame_stick_notsel);
            mSelFrameBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.frame_stick_hl);

            // Centers the unselected marker bitmap within the frame_navig_btn dimension, truncated
            // to whole pixels; drawFrames uses it as the left edge of every marker.
            HORIZONTAL_PAD = (int)((getResources().getDimension(R.dimen.frame_navig_btn)-mFrameBitmap.getHeight())/2f);

            // SeekBar gesture listener should be used only in special context
            if (context instanceof IRangeDialog) {
                // The detector exists only when the context implements IRangeDialog, which is what
                // lets onDoubleTap cast the context to it.
                mGestureDetector = new GestureDetector(getContext(), new SeekBarGestureListener());
            }
        }
        catch (Exception e) {
            // A failed decode or lookup is only logged, and any field not yet assigned stays
            // unset.
            e.printStackTrace();
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        // For example, a height of 130 px with a pad of 5 px and a distance of 12 px gives (130 -
        // 10) / 12 = 10 markers per window.
        WINDOW_SIZE = Math.max((int) ((getHeight() - FIXED_VERTICAL_PAD * 2) / FRAMES_DISTANCE), 1);
        // refresh is skipped before setScene has been called and in the layout editor.
        if (mScene != null && updateOnLayout && !isInEditMode()) {
            refresh();
        }
    }

    /**
     * find index of a frame wich center is on the nearest distance
     */
    private int findNearestIndexByY(float y) {
        // Starts at the largest float so the first entry always wins; if there are no stored
        // positions it stays there and the method returns -1.
        Float nearest = Float.MAX_VALUE;
        int index = -1;
        for (Map.Entry<Integer,Float> pos : mVerticalPositions.entrySet()) {
            float absDist = Math.abs(pos.getValue() - y);
            if ( absDist < nearest) {
                nearest = absDist;
                index = pos.getKey();
            }
        }

        // Because the comparison is strict and entries come in ascending index order, a tie
        // between two markers goes to the lower frame index.
        if (nearest > TOUCH_THRESHOLD) {
            return -1; /// it may be empty space between frames
        }
        return index;
    }

    /**
     * Only notifies the listener and redraws; the scene's current index changes only if the
     * listener sets it.
     */
    public void setActiveFrameIndex(int index, boolean fromUser) {
        if (mCallback != null) {
            mCallback.onProgressChanged(this, index, fromUser);
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);


        if (isInEditMode()) {
            return;
        }

        /// window mode
        drawFrames(canvas);

        drawText(canvas);
    }

    private void drawFrames(Canvas canvas) {
        if (mScene == null || mCurWindow == null) return;

        // Frames outside the current window have no entry, so only that window's markers are
        // drawn.
        Set<Integer> indices = mVerticalPositions.keySet();

        for (int idx : indices) {
            float verPos = mVerticalPositions.get(idx);

            Bitmap bitmap;

            // Order of cases: the current frame always gets the current-frame bitmap. With no
            // selection every other frame is drawn plain. Otherwise frames in the selected range
            // are highlighted and the rest are drawn plain at a quarter opacity.
            if (mScene.getCurrentIndex() == idx) {
                bitmap = mCurrFrameBitmap;
                canvas.drawBitmap(bitmap, HORIZONTAL_PAD, verPos, mPaint);
            }
            else {
                if (mScene.selectedRange().isEmpty()) {
                    bitmap = mFrameBitmap;
                    canvas.drawBitmap(bitmap, HORIZONTAL_PAD, verPos, mPaint);
                }
                else {
                    if (mScene.selectedRange().contains(idx)) {
                        bitmap = mSelFrameBitmap;
                        canvas.drawBitmap(bitmap, HORIZONTAL_PAD, verPos, mPaint);
                    }
                    else {
                        // Alpha 64 of 255 dims the marker. It is reset right after because the
                        // same Paint draws every later marker and the text.
                        mPaint.setAlpha(64);
                        bitmap = mFrameBitmap;
                        canvas.drawBitmap(bitmap, HORIZONTAL_PAD, verPos, mPaint);
                        mPaint.setAlpha(255);
                    }
                }
            }
        }
    }

    private void drawText(Canvas canvas) {
        if (mCurWindow == null || mCurWindow.isEmpty()) return;

        // Labels are 1-based, so frame index 0 is shown as "1".
        String firstFrameIndex = Integer.toString(mCurWindow.get(0) + 1);
        String lastFrameIndex  = Integer.toString(mCurWindow.get(mCurWindow.size()-1) + 1);
        String currFrameIndex = Integer.toString(mScene.getCurrentIndex() + 1);
        float textSize = ScrProps.scale(14);

        // middle
        mPaint.setTextSize(textSize);
        mPaint.setFakeBoldText(true);
        // setColor also makes the alpha opaque again, and these settings stay on the shared Paint
        // for the next drawFrames.
        mPaint.setColor(Color.BLACK);
        float horizontalPad = ScrProps.scale(5);
        float verticalPos = ((float) getHeight() / 2);
        canvas.drawText(currFrameIndex, horizontalPad, verticalPos, mPaint);

        // top & bottom
        mPaint.setTextSize(ScrProps.scale(10));
        // The window-bound labels are drawn half transparent, and the alpha is restored to opaque
        // at the end.
        mPaint.setAlpha(128);
        float textHorizontalPad = horizontalPad + ScrProps.scale(5);
        float upDownPad = ScrProps.scale(10);
        canvas.drawText(firstFrameIndex, textHorizontalPad, upDownPad, mPaint);
        canvas.drawText(lastFrameIndex, textHorizontalPad, getHeight() - upDownPad, mPaint);
        mPaint.setAlpha(255);
    }

    /**
     * Returns the screen coordinates of the current frame's marker. It uses the same slot formula
     * as refresh rather than the stored positions, adding half the bitmap height to x and half its
     * width to y.
     */
    public int[] activePointPosition() {
        int[] coordsXY = new int[2];
        getLocationOnScreen(coordsXY);
        coordsXY[0] += HORIZONTAL_PAD + mCurrFrameBitmap.getHeight()/2f;
        coordsXY[1] += FIXED_VERTICAL_PAD + FRAMES_DISTANCE*(mScene.getCurrentIndex()%WINDOW_SIZE) + mCurrFrameBitmap.getWidth()/2;
        return coordsXY;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled())
            return false;

        // When the detector reports the event handled, such as the second tap of a double tap, the
        // single-tap handling below is skipped.
        if (mGestureDetector != null && mGestureDetector.onTouchEvent(event))
            return true;

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                int nearest = findNearestIndexByY(event.getY());
                if (nearest == -1) {
                    // Returning false on a miss means the view does not take the rest of this
                    // gesture, so its move and up events are not delivered here.
                    return false;
                }
                setActiveFrameIndex(nearest, true);
                break;
            }
            case MotionEvent.ACTION_MOVE:
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
                break;

        }
        return true;
    }

    public void setOnSeekListener(OnSeekBarChangeListener listener) {
        mCallback = listener;
    }

    private class SeekBarGestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDoubleTap(MotionEvent event) {
            // onDoubleTap receives the first down event of the double tap, so the ACTION_DOWN
            // branch is the one that normally runs.
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // When a callback is set, it replaces the default double-tap handling
                    // entirely.
                    if (mOnDoubleTapCallback != null) {
                        mOnDoubleTapCallback.run();
                        break;
                    }
                    int newIndx = findNearestIndexByY(event.getY());
                    // A double tap that misses every marker falls back to frame 0.
                    if (newIndx == -1)
                        newIndx = 0;
                    // With exactly one selected frame the range dialog opens. Otherwise the
                    // selection is cleared and the tapped frame is reported with fromUser false.
                    if (mScene.selectedRange().frames().size() == 1) {
                        ((IRangeDialog)getContext()).showRangeDialog(mScene, new Bundle());
                    }
                    else {
                        mScene.selectedRange().clear();
                        setActiveFrameIndex(newIndx, false);
                    }

                    break;
                case MotionEvent.ACTION_MOVE:
                    invalidate();
                    break;
                case MotionEvent.ACTION_UP:
                    break;
            }
            return true;
        }

        @Override
        public void onLongPress(MotionEvent e) {}
    }
    
    /**
     * Receives each index chosen by touch, double tap or paging; fromUser is false only for a
     * double tap that clears the selection.
     */
    public interface OnSeekBarChangeListener {
        void onProgressChanged(SeekFramesBar seekBar, int index, boolean fromUser);
    }

    /**
     * external events
     */

    private Scene scene() {
        return SceneManager.getInstance().getCurrentScene();
    }

    public void nextPage() {
        int wIdx = windowIndexByFrame(mScene.getCurrentIndex());
        // On the last window, the last frame of mCurWindow is reported instead of advancing. With
        // windows [0..9], [10..19] and [20..22] and a current index of 21, this reports 22.
        if (wIdx == mWindows.size()-1) { // if has become the last window
            setActiveFrameIndex(mCurWindow.get(mCurWindow.size() - 1), true);
        }
        else {
            mCurWindow = mWindows.get(wIdx+1);
            setActiveFrameIndex(mCurWindow.get(0), true);
        }

        // refresh recomputes the windows and mCurWindow from the scene's current index, so the
        // window assigned above sticks only if the listener moved that index into it.
        refresh();
    }

    /**
     * Brings the bar in line after the scene's current index changed elsewhere: it reselects that
     * index's window, reports the index to the listener and refreshes.
     */
    public void onActiveFrameUpdated() {
        int currentIndex = mScene.getCurrentIndex();
        int wIdx = windowIndexByFrame(currentIndex);
        // recalculate the current window
        mCurWindow = mWindows.get(wIdx);
        setActiveFrameIndex(currentIndex, true);
        refresh();
    }

    public void prevPage() {
        int wIdx = windowIndexByFrame(mScene.getCurrentIndex());
        // In the first window, the first frame, index 0, is reported.
        if (wIdx == 0) { // if has become the first window
            setActiveFrameIndex(0, true);
        }
        else {
            mCurWindow = mWindows.get(wIdx-1);
            setActiveFrameIndex(mCurWindow.get(0), true);
        }
        refresh();
    }

    /**
     * Returns the position of the window holding the frame. It throws IllegalStateException when
     * no window does, for instance before mWindows has been built or for an index past the last
     * frame.
     */
    private int windowIndexByFrame(int frameIndex) {
        List<Integer> first =  FluentIterable.from(mWindows)
                .firstMatch(window -> window.contains(frameIndex)).orNull();
        if (first == null)
            throw new IllegalStateException();
        return mWindows.indexOf(first);
    }
}
