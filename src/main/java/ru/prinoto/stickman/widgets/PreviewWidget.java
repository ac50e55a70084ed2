/*
 * A StickmanView that plays a scene back with the camera applied, the movie area clipped and
 * bounds hidden. playVideo starts a Timer that fires every 16 ms on a background thread. Each tick
 * runs mPlayTask, which advances one frame and reports the new index to the optional Handler as
 * UPD_SIG. At the end of the scene the timer stops and FINISH_SIG or REPLAY_SIG is sent, depending
 * on setCycled. Audio is started separately through AudioManager at the playtime that matches the
 * start frame. A scene must be set before any playback or progress call, because those calls
 * dereference getScene().
 */
package ru.prinoto.stickman.widgets;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import ru.prinoto.stickman.audio.AudioData;
import ru.prinoto.stickman.audio.AudioManager;
import ru.prinoto.stickman.units.Scene;

public class PreviewWidget extends StickmanView {

    private Timer mTimer;

    private boolean mIsCycled = false;

    protected Handler mHandler;
    public static final int UPD_SIG = 0;
    public static final int FINISH_SIG = 1;
    public static final int REPLAY_SIG = 2;
    public int mOptionalFPS = 0;
    protected int mLastFrame;
    /**
     * Redraw interval in frames. With the value 1, every frame is invalidated.
     */
    public static int UPDATE_PERIOD = 1;

    public PreviewWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        mApplyCamera = true;
        mClipMovieArea = true;
        mDrawBound = false;
        // The layout editor has no running scene system, so preview mode is only switched on at
        // runtime. The same applies in the other constructor.
        if (!isInEditMode()) {
            setPreviewMode(true);
        }
    }

    public PreviewWidget(Context context) {
        super(context);
        mApplyCamera = true;
        mClipMovieArea = true;
        mDrawBound = false;
        if (!isInEditMode()) {
            setPreviewMode(true);
        }
    }

    private View.OnClickListener mOnSimpleClickListener;

    public void setOnSimpleClickListener(View.OnClickListener l) {
        mOnSimpleClickListener = l;
    }


    @Override
    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false on the down event means the rest of the gesture is not delivered here,
        // so the listener normally fires once per touch.
        if (mOnSimpleClickListener != null) {
            mOnSimpleClickListener.onClick(this);
        }
        return false;
    }

    @Override
    public void setScene(final Scene scene) {
        super.setScene(scene);
        // Remembers the scene's frame index at the moment it is attached.
        mLastFrame = getScene().getCurrentIndex();
    }

    public void playVideo(int from) {
        // stopVideo nulls mTimer, so the null check below always passes and playback restarts from
        // the given frame.
        stopVideo();

        getScene().setFrame(from);

        if (mTimer == null) {
            mTimer = new Timer();
            // A 16 ms period is about 60 frames per second. The task runs on the Timer thread,
            // which is why mPlayTask redraws with postInvalidate.
            mTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    mPlayTask.run();
                }
            }, 0L, 16);
        }
    }

    public void playVideoAudio(int from) {
        playVideo(from);
        playAudio(from);
    }

    public void setProgress(int progress) {
        // Maps a percentage to a frame. For example, 120 frames at progress 50 gives 120 * 0.5 =
        // frame 60.
        getScene().setFrame((int) (getScene().getFramesNumber() * (progress / 100f)));
        invalidate();
    }

    public float getProgress() {
        // Returns a fraction from 0 to 1, not a percentage. For example, index 60 of 120 frames
        // gives 0.5.
        return getScene().getCurrentIndex() / (float)(getScene().getFramesNumber());
    }

    public void setCycled(boolean isCycled) {
        mIsCycled = isCycled;
    }

    public void stopAll() {
        stopVideo();
        stopAudio();
    }

    private void stopVideo() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
    }

    private void stopAudio() {
        AudioManager.getInstance().stopAll();
    }

    public void setHandler(Handler h) {
        mHandler = h;
    }

    private Runnable mPlayTask = new Runnable() {

        @Override
        public void run() {
            long time = System.currentTimeMillis();

            // At the end of the scene the timer is cancelled from inside its own task. The
            // listener is told whether to replay or finish.
            if (getScene().isEnd()) {
                stopVideo();
                if (mHandler != null) {
                    int sig = mIsCycled ? REPLAY_SIG : FINISH_SIG;
                    mHandler.obtainMessage(sig).sendToTarget();
                }

                long slept = System.currentTimeMillis() - time;
                int frames = getScene().getFramesNumber() - 1;
                long should = frames * 16;
                Log.d("PreviewWidget", String.format(Locale.getDefault(), "elapsed %d, slept %d, overhead %d", slept, should, slept - should));
                return;
            }
            getScene().showNext();
            if (getScene().getCurrentIndex() % UPDATE_PERIOD == 0) {
                postInvalidate();
            }
            if (mHandler != null) {
                Message msg = mHandler.obtainMessage(UPD_SIG);
                // The new frame index is sent as a boxed Integer in the message object.
                msg.obj = getScene().getCurrentIndex();
                msg.sendToTarget();
            }

        }
    };

    public void playAudio(int from) {
        stopAudio();

        // Only movie scenes carry audio, so nothing is played for other scenes.
        if (!mScene.isMovie()) {
            return;
        }

        long start_ms = mScene.playtimeInMs(from);

        AudioManager instance = AudioManager.getInstance();
        AudioData audioData = mScene.mAudioData;
        // Audio starts at start_ms only if there is a recorded voice or selected music; otherwise
        // playback stays silent.
        if (instance.hasVoiceRecorded(audioData)) {
            instance.startAtTime(audioData, start_ms, false);
        } else if (instance.hasMusicSelected(audioData)) {
            instance.startAtTime(audioData, start_ms, false);
        }
    }

}
