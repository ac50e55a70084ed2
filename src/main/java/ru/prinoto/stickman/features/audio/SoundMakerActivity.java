/*
 * Lets the user attach audio to the current stage's movie and preview the result. onCreate binds
 * the views and builds a SoundMakerPresenter from the current stage. It then waits for the first
 * global layout, so the preview widget has a size, before asking the presenter to generate the
 * preview. The presenter reports back through the ISoundMaker callbacks, and onAudioReady is where
 * the controls, seek bar and LiveData observers get wired. onStart attaches this activity to the
 * presenter; onStop detaches it, which clears the presenter's subscriptions, then stops playback
 * with a rewind.
 */
package ru.prinoto.stickman.features.audio;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.transition.AutoTransition;
import android.transition.TransitionManager;
import android.transition.TransitionSet;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

import com.lansatro.animation2.R;
import com.lansatro.animation2.databinding.AudioBinding;
import com.lansatro.commons.utils.UIUtils;

import javax.annotation.Nullable;

import ru.prinoto.stickman.SceneManager;
import ru.prinoto.stickman.editor2.BaseActivity;
import ru.prinoto.stickman.features.editor.widgets.StickmanView;

public class SoundMakerActivity extends BaseActivity implements View.OnClickListener, ISoundMaker {

  private static final String TAG = "SoundMakerActivity";

  private SoundMakerPresenter mPresenter;

  public ImageButton mStopButton;
  public ImageButton mPlayButton;

  public StickmanView mPreviewWidget;

  public TextView mPrepareLab;
  public SeekBar mSeeker;
  public FrameLayout mDashboard;

  ImageButton mApply;
  ImageButton mSelect;

  /**
   * Request code that onActivityResult matches to recognise the result of the audio file picker
   * started by requestFile.
   */
  final static int PICK_MUSIC_REQUEST = 99;

  @Override
  protected void onCreate(final Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    var binding = AudioBinding.inflate(getLayoutInflater());
    setContentView(binding.getRoot());

    mPreviewWidget = binding.scenePreview;
    mSeeker = binding.audioseek;
    mPrepareLab = binding.soundPrepareLab;

    mStopButton = binding.stopaudio;
    mPlayButton = binding.playaudio;
    mDashboard = binding.recLay;
    mApply = binding.audioApply;
    mSelect = binding.audioSelectBtn;


    // The presenter works on the stage that SceneManager currently holds, so this screen edits
    // that stage's movie and audio.
    mPresenter = new SoundMakerPresenter(SceneManager.getInstance().getCurrentStage());
    mPreviewWidget.setupPresenter(mPresenter.stickmanPresenter());
    // Generation is not started here but from OnLayoutListener, which runs once after the first
    // layout pass.
    scheduleUpdateControls(new OnLayoutListener());
  }

  /**
   * Adding a listener to an observer that is no longer alive throws, so the listener is registered
   * only while it is alive.
   */
  private void scheduleUpdateControls(OnLayoutListener onLayoutListener) {
    View contentView = findViewById(android.R.id.content);
    ViewTreeObserver viewTreeObserver = contentView.getViewTreeObserver();
    if (viewTreeObserver.isAlive()) {
      viewTreeObserver.addOnGlobalLayoutListener(onLayoutListener);
    }
  }

  /**
   * Runs on each call to onAudioReady, including the one that follows every playback stop, so
   * listeners and observers are set again each time.
   */
  private void initUI() {
    mPlayButton.setOnClickListener(this);
    mStopButton.setOnClickListener(this);
    mApply.setOnClickListener(this);
    mSelect.setOnClickListener(this);

    mSeeker.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
      @Override
      public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // showPlaybackProgress also moves the bar, which calls this with fromUser false; skipping
        // those calls keeps playback updates from being fed back as seeks.
        if (fromUser) {
          mPresenter.onSetPlaybackProgress(progress);
        }
      }

      @Override
      public void onStartTrackingTouch(SeekBar seekBar) {
        // Starting a drag stops playback without rewinding, so the seek continues from the current
        // frame.
        mPresenter.onStopRequested(false);
      }

      @Override
      public void onStopTrackingTouch(SeekBar seekBar) {}
    });

    mPrepareLab.setText(R.string.preparing);
    setDashboardVisible(true);
    setSeekerVisible(true, mPresenter.stage().getMovieOrThrow().getFramesNumber() - 1);

    setupLiveData();
  }

  @Override
  public void onAudioReady() {
    // With no movie available there is nothing to play, so the screen closes instead of showing
    // controls.
    if (mPresenter.getMovieSync() == null) {
      finish();
    } else {
      initUI();
    }
  }

  private void setupLiveData() {
    mPresenter.playbackState().observe(this, (state) -> {
      // A state of 0 means stopped and any other value counts as playing: stop is shown only while
      // playing, and play, apply and select only while stopped.
      boolean playing = state != 0;
      mStopButton.setVisibility(playing ? View.VISIBLE : View.INVISIBLE);
      mPlayButton.setVisibility(!playing ? View.VISIBLE : View.INVISIBLE);
      mApply.setVisibility(!playing ? View.VISIBLE : View.INVISIBLE);
      mSelect.setVisibility(!playing ? View.VISIBLE : View.INVISIBLE);
    });
    mPresenter.readyToPlay().observe(this, (file) -> {
      // Play is shown only once a merged audio file exists and playback is idle.
      boolean enable = file != null && mPresenter.playbackState().getValue() == 0;
      mPlayButton.setVisibility(enable ? View.VISIBLE : View.INVISIBLE);
    });
  }

  @Override
  public void chooseAudio() {
    // The tag check keeps repeated chooseAudio calls from stacking a second chooser dialog.
    if (getSupportFragmentManager().findFragmentByTag("method") == null) {
      new SoundMethodDialog(mPresenter).show(getSupportFragmentManager(), "method");
    }
  }

  @Override
  public void showModalProgress() {
    showProgressDialog(R.string.preparing);
  }

  @Override
  public void hideModalProgress() {
    hideProgressDialog();
  }

  /**
   * A null message hides the label, and any other message shows it with that text.
   */
  private void setPrepareScreen(@Nullable String msg) {
    if (msg == null) {
      mPrepareLab.setVisibility(View.GONE);
    } else {
      mPrepareLab.setVisibility(View.VISIBLE);
      mPrepareLab.setText(msg);
    }
  }

  private void setSeekerVisible(boolean visible, int max) {
    if (visible) {
      mSeeker.setVisibility(View.VISIBLE);
      mSeeker.setProgress(0);
    } else {
      mSeeker.setVisibility(View.INVISIBLE);
    }
  }

  @Override
  public void onClick(View v) {
    // Stop rewinds the movie to its start, unlike a seek-bar touch, which stops where it is.
    switch (v.getId()) {
      case R.id.playaudio: {
        mPresenter.startPlaying();
      }
      break;
      case R.id.stopaudio: {
        mPresenter.onStopRequested(true);
      }
      break;

      case R.id.audio_select_btn: {
        mPresenter.onChooseAudio();
      }
      break;
      case R.id.audio_apply: {
        mPresenter.onApplyRequested();
      }
      break;
    }
  }

  @Override
  public void onSoundApplied() {
    finish();
  }

  /**
   * Showing animates rec_lay into view with a 300 ms decelerating ConstraintSet transition and
   * returns early if it is already visible; hiding takes effect at once.
   */
  private void setDashboardVisible(final boolean visible) {
    if (visible) {
      if (mDashboard.getVisibility() == View.VISIBLE) {
        return;
      }

      final ConstraintLayout root = findViewById(R.id.audio_root);
      ConstraintSet initial = new ConstraintSet();
      initial.clone(root);

      final ConstraintSet finalSet = new ConstraintSet();
      finalSet.clone(initial);
      finalSet.setVisibility(R.id.rec_lay, View.VISIBLE);

      final AutoTransition transition = new AutoTransition();
      transition.setInterpolator(new DecelerateInterpolator(2.f));
      transition.setDuration(300);
      transition.setOrdering(TransitionSet.ORDERING_TOGETHER);

      // The no-argument Handler posts to the calling thread's looper, which here is the main
      // thread, so the transition runs 10 ms later on it.
      new Handler().postDelayed(() -> {
        TransitionManager.beginDelayedTransition(root, transition);
        finalSet.applyTo(root);
      }, 10);
    } else {
      mDashboard.setVisibility(View.GONE);
    }
  }

  @Override
  protected void onStart() {
    super.onStart();
    mPresenter.onAttachView(this, mPreviewWidget);
  }

  @Override
  protected void onStop() {
    super.onStop();
    mPresenter.onDetachView();
    // Detach comes first, so stopping does not reach this view, and the rewind leaves the movie at
    // frame 0 for the next start.
    mPresenter.onStopRequested(true);
  }

  @Override
  public void showGeneratingProgress(int progress) {
    // Progress 50 shows the preparing string followed by " 50%".
    mPrepareLab.setText(getString(R.string.preparing) + " " + progress + "%");
  }

  @Override
  public void showGeneratingStarted() {

  }

  @Override
  public void showPlayingStarted() {

  }

  @Override
  public void showPlaybackProgress(float progress) {
    // Progress is a 0 to 1 fraction scaled to the bar's max: 0.25 with a max of 100 sets 25.
    mSeeker.setProgress((int)(progress * mSeeker.getMax()));
    mPreviewWidget.invalidate();
  }

  @Override
  public void showPlaybackStopped(boolean b) {
    // Once playback stops, the controls are set up again through the same path as when audio first
    // becomes ready.
    onAudioReady();
  }

  @Override
  public void showGeneratedFinished() {
    mPreviewWidget.updateViewportProps();
    mSeeker.setProgress(0);
    mSeeker.setVisibility(View.VISIBLE);
    mPrepareLab.setVisibility(View.GONE);
  }

  @Override
  public void redraw() {
    mPreviewWidget.redraw();
  }

  @Override
  public void showError(Throwable e) {
    UIUtils.niceToast(R.string.error_unknown, UIUtils.TOAST_KIND.ERROR);
  }

  @Override
  public void close() {
    this.finish();
  }

  @Override
  public void requestFile() {
    Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
    // EXTRA_LOCAL_ONLY asks the picker for content that is already on the device.
    intent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
    intent.setType("audio/*");
    startActivityForResult(intent, PICK_MUSIC_REQUEST);
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent resultData) {
    super.onActivityResult(requestCode, resultCode, resultData);
    // Cancelled picks and results without a data URI are ignored, leaving the current audio
    // unchanged.
    if (requestCode == PICK_MUSIC_REQUEST && resultCode == Activity.RESULT_OK) {
      if (resultData.getData() != null) {
        mPresenter.onFilePicked(resultData.getData());
      }
    }
  }

  /**
   * Global layout fires on every layout pass, so the listener removes itself first to run once; it
   * then sizes the preview, shows the label and starts generation.
   */
  private class OnLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    @Override
    public void onGlobalLayout() {
      View contentView = findViewById(android.R.id.content);
      contentView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
      mPreviewWidget.updateViewportProps();
      setPrepareScreen("preparing");
      mPresenter.onGenerateRequested();
    }
  }
}
