/*
 * Prepares a movie version of the current scene in the background, shows it in a preview, lets the
 * user attach a voice recording, music or no audio to it, and stores that audio back on the
 * original scene. onCreate shows the original scene and starts preparation through SceneManager,
 * which reports to mGenerateHandler: what 101 updates the progress label and what 102 calls
 * onMovieReady. onMovieReady swaps the preview to the movie, then either reapplies the scene's
 * existing audio or opens SoundMethodDialog. The dialog posts events that the onMessageEvent
 * methods handle on the main thread; each configures AudioManager on the movie's AudioData and
 * then shows the dashboard through onAudioReady. apply copies that AudioData onto the original
 * scene.
 */
package ru.prinoto.stickman.audio;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.MainThread;
import android.support.constraint.ConstraintLayout;
import android.support.constraint.ConstraintSet;
import android.transition.AutoTransition;
import android.transition.TransitionManager;
import android.util.Log;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.inject.internal.Preconditions;
import com.lansatro.animation.R;
import com.lansatro.commons.utils.Analytics;

import java.util.concurrent.Future;
import java.util.concurrent.RejectedExecutionException;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import roboguice.inject.InjectView;

import ru.prinoto.stickman.BaseRoboActivity;
import ru.prinoto.stickman.SceneManager;
import ru.prinoto.stickman.units.Scene;
import ru.prinoto.stickman.widgets.PreviewWidget;

public class SoundMakerActivity extends BaseRoboActivity implements View.OnClickListener {

    /**
     * Shared with SoundMethodDialog, which starts the file picker with this code and checks it in
     * its own onActivityResult.
     */
    static final int PICK_MUSIC_REQUEST = 99;

    @InjectView(R.id.scene_preview) protected PreviewWidget mPreviewWidget;
    @InjectView(R.id.playaudio) private ImageButton mPlayButton;
    @InjectView(R.id.stopaudio) private ImageButton mStopButton;
    @InjectView(R.id.recaudio) private ImageButton mRecordButton;
    @InjectView(R.id.audio_apply) private ImageButton mApply;
    @InjectView(R.id.audio_select_btn) private ImageButton mSelect;
    @InjectView(R.id.sound_prepare_lab) private TextView mPrepareLab;
    @InjectView(R.id.audioseek) private SeekBar mSeeker;
    @InjectView(R.id.rec_lay) private FrameLayout mDashboard;
    private AudioManager mAM = AudioManager.getInstance();
    private SceneManager mSceneManager = SceneManager.getInstance();
    private static final String TAG = "SoundMakerActivity";
    /**
     * Pending preparation; onStop cancels and clears it so that onStart can start a new one.
     */
    private Future<Scene> mMovieFuture;
    private Handler mPlaybackHandler;
    private Handler mGenerateHandler;
    private SoundMethodDialog mMethodFrag;

    public SoundMakerActivity() {
        mStartAnimOrientation = 1;
        mFinishAnimOrientation = 1;
        // Created without a Looper argument, so it uses the Looper of the thread that constructs
        // the activity.
        mGenerateHandler = new Handler(msg -> {
            switch (msg.what) {
                // preparation progress: arg1 of arg2 frames done
                case 101:
                    // Integer percent, e.g. arg1 30 of arg2 120 gives 3000/120 = 25.
                    int percents = msg.arg1*100/msg.arg2;
                    Log.d(TAG, "pr: " + percents);
                    mPrepareLab.setText(getString(R.string.preparing) + " " + percents + "%");
                    break;

                // movie is ready
                case 102:
                    try {
                        // Any failure of the background task comes out of get() here and is only
                        // logged, so the preview keeps showing the original scene.
                        onMovieReady(mMovieFuture.get());
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        Log.d(TAG, "sound interrupted: ");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }
            // Returning false lets the Handler's own handleMessage run as well.
            return false;
        });

        // Given to the preview widget in onCreate, which sends it 0 per shown frame and 1 when
        // playback ends.
        mPlaybackHandler = new Handler(msg -> {
            // 1: playback finished, 0: next frame shown
            if (msg.what == 1) {
                stopAll();
                updateButtons();
            } else if (msg.what == 0) {
                // One step per frame, capped at the max that setSeekerVisible sets to the frame
                // count, e.g. 120 frames stop at 120.
                int progress = mSeeker.getProgress();
                if (progress < mSeeker.getMax()) {
                    mSeeker.setProgress(progress+1);
                }
            }
            return true;
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audio);
        initUI();
        // The original scene is shown at once, while the movie is still being prepared.
        mPreviewWidget.setScene(getOriginalScene());
        mPreviewWidget.updateViewportProps();
        mPreviewWidget.fitSceneIntoScreen();
        mPreviewWidget.setHandler(mPlaybackHandler);
        preparePreviewAsync();
        // Registration lasts until onDestroy, so dialog events also arrive while the activity is
        // stopped.
        EventBus.getDefault().register(this);
    }

    private void preparePreviewAsync() {
        try {
            // Passes the first and last frame index, e.g. 0 and 119 for a 120-frame scene, plus
            // the handler for progress and completion.
            mMovieFuture = mSceneManager.prepareCurrentMovieAsync(0,
                    mSceneManager.getCurrentScene().getFramesNumber()-1, mGenerateHandler);
        } catch (RejectedExecutionException ex) {
            // On rejection mMovieFuture keeps its old value, so a null future lets onStart try
            // again.
            Log.d(TAG, "preparePreviewAsync: task rejected");
        }
    }

    /**
     * some audio has been already selected by a user
     * @return false if the scene has no audio yet
     */
    private boolean prepareExistingSoundIfNeeded() {
        // Checked in order voice, music, nothing; if none of the three holds, no event is sent and
        // true is returned.
        AudioData ad = getOriginalScene().mAudioData;
        if (mAM.hasVoiceRecorded(ad)) {
            onMessageEvent(new PrepareVoiceEvent(false));
        } else if (mAM.hasMusicSelected(ad)) {
            onMessageEvent(new PrepareMusicEvent(ad.mMusicPath));
        } else if (mAM.hasNothing(ad)) {
            onMessageEvent(new NoAudioEvent());
            return false;
        }
        return true;
    }

    @MainThread
    private void onMovieReady(Scene scene) {
        Preconditions.checkNotNull(scene);

        // Keeps an already shown movie, e.g. when a second preparation started by onStart also
        // completes.
        if (mPreviewWidget.getScene() != null && mPreviewWidget.getScene().isMovie()) {
            return;
        }

        mPreviewWidget.setScene(scene);
        mPreviewWidget.updateViewportProps();
        mPreviewWidget.fitSceneIntoScreen();

        mSeeker.setProgress(0);
        mSeeker.setVisibility(View.VISIBLE);
        mPrepareLab.setVisibility(View.GONE);

        // With no audio on the scene the user is asked to choose; otherwise the previous choice is
        // restored.
        if (!prepareExistingSoundIfNeeded()) {
            showAudioChooser();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(PrepareMusicEvent event) {
        // The mode is set on the movie's AudioData, not the original scene's; only apply copies it
        // over.
        mAM.setModeMusic(movieAudio(), event.path);
        onAudioReady();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(PrepareVoiceEvent event) {
        // The dialog's microphone button sends initBuffer true, while restoring an existing
        // recording sends false.
        long playtime = getMovie().playtimeInMs();
        mAM.setModeVoice(movieAudio(), event.initBuffer, playtime);
        onAudioReady();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(NoAudioEvent event) {
        mAM.setModeNoAudio(movieAudio());
        onAudioReady();
    }


    private void initUI() {
        mPlayButton.setOnClickListener(this);
        mRecordButton.setOnClickListener(this);
        mStopButton.setOnClickListener(this);
        mApply.setOnClickListener(this);
        mSelect.setOnClickListener(this);
        // A 1x1 transparent thumb hides the handle, leaving the bar as a plain progress indicator.
        Bitmap originalBitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        originalBitmap.setPixel(0, 0, Color.TRANSPARENT);
        mSeeker.setThumb(new BitmapDrawable(originalBitmap));
        // The dashboard stays hidden until an audio mode has been chosen.
        setDashboardVisible(false);
        updateButtons();
        mPrepareLab.setText(R.string.preparing);
    }

    private void onAudioReady() {
        Log.d(TAG, "onAudioReady: ");
        setDashboardVisible(true);
        // The seek max is the shown scene's frame count, matching the one step per frame message
        // from the playback handler.
        setSeekerVisible(true, mPreviewWidget.getScene().getFramesNumber());
        setPrepareScreen(false);
        updateButtons();
    }

    private void setPrepareScreen(boolean isOn) {
        Log.d(TAG, "setPrepareScreen: " + isOn);
        mPrepareLab.setVisibility(isOn ? View.VISIBLE : View.GONE);
    }

    private void setSeekerVisible(boolean isVisible, int frames) {
        if (isVisible) {
            mSeeker.setVisibility(View.VISIBLE);
            mSeeker.setMax(frames);
        } else {
            mSeeker.setVisibility(View.INVISIBLE);
        }
    }

    private void setMainButtonsVisibility(boolean applyVisible, boolean selectVisible) {
        mApply.setVisibility(applyVisible ? View.VISIBLE : View.INVISIBLE);
        mSelect.setVisibility(selectVisible ? View.VISIBLE : View.INVISIBLE);
    }

    private void playAudio() {
        mPreviewWidget.playVideoAudio(0);
    }

    private void startRecording() {
        // Audio starts at time 0 together with the video from frame 0, so the recording lines up
        // with the frames.
        mAM.startAtTime(movieAudio(), 0, true);
        mPreviewWidget.playVideo(0);
        updateButtons();
    }

    private void stopAll() {
        mPreviewWidget.stopAll();
        mSeeker.setProgress(0);
    }

    private void updateButtons() {

        // With no scene in the preview every flag stays false and all buttons are hidden.
        Scene s = getMovie();
        boolean isRecording = false;
        boolean canRecord = false;
        boolean canPlay = false;
        boolean canSelect = false;
        if (s != null) {
            isRecording = AudioManager.getInstance().isPlayingOrRecording();
            boolean hasAudio = mAM.hasVoiceRecorded(getMovie().mAudioData)
                    || mAM.hasMusicSelected(getMovie().mAudioData);
            // Apply and select share this flag, so both are hidden while audio plays or records.
            canSelect = !isRecording;
            canPlay = !isRecording && hasAudio;
            // Recording is offered only when the movie's audio is in voice mode.
            canRecord = !isRecording && movieAudio().isVoice();
        }
        setAudioButtonsVisibility(canPlay, canRecord, isRecording);
        setMainButtonsVisibility(canSelect, canSelect);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.playaudio: {
                Analytics.event("sound_maker", "play", "play");
                playAudio();
                break;
            }
            case R.id.stopaudio: {
                Analytics.event("sound_maker", "stopAll", "stopAll");
                stopAll();
                break;
            }
            case R.id.recaudio: {
                Analytics.event("sound_maker", "record", "record");
                startRecording();
                break;
            }
            case R.id.audio_apply: {
                Analytics.event("sound_maker", "apply", "apply");
                apply();
                break;
            }
            // Selecting stops playback first so the chooser never opens over running audio.
            case R.id.audio_select_btn: {
                stopAll();
                showAudioChooser();
            }
        }

        // Runs after every click, so button states always follow the new playback state.
        updateButtons();
        mPreviewWidget.invalidate();
    }

    private void apply() {
        // Assigns the movie's AudioData object itself to the original scene before closing.
        getOriginalScene().mAudioData = movieAudio();
        finish();
    }

    private void setDashboardVisible(boolean isVisible) {
        if (isVisible) {
            // Only animates when the dashboard is not yet visible, so repeated onAudioReady calls
            // do not restart the transition.
            if (mDashboard.getVisibility() != View.VISIBLE) {
                ConstraintLayout root = findViewById(R.id.audio_root);
                ConstraintSet set = new ConstraintSet();
                // set holds the current constraints; set2 is a copy with the dashboard visible,
                // and applying it inside beginDelayedTransition animates the change over 300 ms.
                set.clone(root);

                ConstraintSet set2 = new ConstraintSet();
                set2.clone(set);
                set2.setVisibility(R.id.rec_lay, View.VISIBLE);

                // animate the dashboard appearance
                AutoTransition t = new AutoTransition();
                t.setInterpolator(new DecelerateInterpolator(2));
                t.setDuration(300);
                t.setOrdering(AutoTransition.ORDERING_TOGETHER);
                new Handler().postDelayed(() -> {
                    TransitionManager.beginDelayedTransition(root, t);
                    set2.applyTo(root);
                }, 10);
            }
        } else {
            // Hiding is immediate, with no transition.
            mDashboard.setVisibility(View.GONE);
        }
    }

    private void setAudioButtonsVisibility(boolean canPlay, boolean canRecord, boolean isRecording) {
        mPlayButton.setVisibility(canPlay ? View.VISIBLE : View.INVISIBLE);
        mStopButton.setVisibility(isRecording ? View.VISIBLE : View.INVISIBLE);
        mRecordButton.setVisibility(canRecord ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Also resets the seek bar to 0.
        stopAll();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts preparation only when none is pending and the preview does not yet show a
        // movie, e.g. after onStop cancelled it.
        if (mMovieFuture == null && (getMovie() == null || !getMovie().isMovie())) {
            preparePreviewAsync();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (mMovieFuture != null) {
            // cancel(true) may interrupt the preparing thread.
            mMovieFuture.cancel(true);
            mMovieFuture = null;
        }
        mPreviewWidget.stopAll();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Leaving with back also stores the movie's audio on the original scene.
        apply();
    }

    private void showAudioChooser() {
        // One dialog instance is reused, and the tag lookup keeps it from being shown twice when
        // onMovieReady and the select button both ask for it.
        if (mMethodFrag == null) {
            mMethodFrag = new SoundMethodDialog();
        }
        if (getSupportFragmentManager().findFragmentByTag("method") == null) {
            mMethodFrag.show(getSupportFragmentManager(), "method");
        }
    }


    Scene getOriginalScene() {
        return mSceneManager.getCurrentScene();
    }

    Scene getMovie() {
        return mPreviewWidget.getScene();
    }

    /**
     * @return movie audio in use ({@link Scene#mAudioData})
     */
    AudioData movieAudio() {
        // Throws NullPointerException if the previewed scene has no AudioData.
        Preconditions.checkNotNull(getMovie().mAudioData);
        return getMovie().mAudioData;
    }

    /**
     * Posted by SoundMethodDialog or sent directly; initBuffer is passed on to
     * AudioManager.setModeVoice.
     */
    static class PrepareVoiceEvent {
        boolean initBuffer;

        PrepareVoiceEvent(boolean init) {
            initBuffer = init;
        }
    }

    /**
     * Carries the local path of the chosen music file.
     */
    static class PrepareMusicEvent {
        String path;

        PrepareMusicEvent(String p) {
            path = p;
        }
    }

    /**
     * Tells the activity to set the movie's audio to no-audio mode.
     */
    static class NoAudioEvent {

    }
}
