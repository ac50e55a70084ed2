/*
 * Generates a preview of the stage's movie, merges the chosen audio into one file, and plays the
 * movie in step with that audio. onGenerateRequested starts preparePreview, which reports frame
 * indices as progress and, when done, makes the generated scene the frame source and runs the
 * stage audio's merge command through runMerge. Each audio choice (picked file, embedded song,
 * speech, or none) rewrites the clips in StageAudio and merges again. runMerge sends the result to
 * the view: ready, error then close, or an empty merge that reopens the chooser. Rx work runs off
 * the main thread and delivers on it, and every subscription goes into one CompositeDisposable
 * that onDetachView clears.
 */
package ru.prinoto.stickman.features.audio;

import android.net.Uri;
import android.util.Log;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.google.inject.internal.Preconditions;
import com.lansatro.commons.utils.IOUtils;

import io.reactivex.Completable;
import io.reactivex.Maybe;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.TimeUnit;

import javax.annotation.Nonnull;

import ru.prinoto.stickman.CartoonStage;
import ru.prinoto.stickman.SceneManager;
import ru.prinoto.stickman.StickmanApp;
import ru.prinoto.stickman.features.editor.widgets.presenters.IStickmanView;
import ru.prinoto.stickman.features.editor.widgets.speechbubbles.PlaybackUseCase;
import ru.prinoto.stickman.features.preview.AbstractPreviewPresenter;
import ru.prinoto.stickman.units.Scene;
import ru.prinoto.stickman.utils.analytics2.Analytics2;

public class SoundMakerPresenter extends AbstractPreviewPresenter {

  private final static String TAG = "SoundMakerPresenter";

  /**
   * Set by onAttachView and set to null by onDetachView; most callbacks check it and skip the view
   * while it is null.
   */
  ISoundMaker mView;
  private final CompositeDisposable mCompDisposable = new CompositeDisposable();
  private final StageAudio mAudio;
  final PlaybackUseCase mPlaybackUseCase;

  SoundMakerPresenter(@Nonnull CartoonStage stage) {
    super(stage);
    // The audio comes from SceneManager's current stage, while the movie comes from the stage
    // passed in.
    mAudio = SceneManager.getInstance().getCurrentStage().audio();
    mPlaybackUseCase = new PlaybackUseCase(mAudio);
  }

  @Override
  public ISoundMaker getView() {
    return mView;
  }

  /**
   * Does nothing until the movie future has finished. Progress is read as a percentage: 40 on a
   * 60-frame movie gives 60 * 0.4 = frame 24, and the view then gets 0.4.
   */
  @Override
  public void onSetPlaybackProgress(int progress) {
    if (!stage().getMovie().isDone()) {
      return;
    }
    Scene m = null;
    try {
      m = stage().getMovie().get();
      float prog = progress / 100.f;
      m.setFrame((int) (m.getFramesNumber() * prog));

      if (mView != null) {
        mView.showPlaybackProgress(prog);
      }
    } catch (ExecutionException | InterruptedException e) {
      e.printStackTrace();
    }
  }

  /**
   * Waits for the movie future on a computation thread, then on the main thread makes the movie
   * the frame source and starts the audio at the current frame's time, so playback after a seek
   * stays in sync. Each emission from startPlayback pushes progress to the view; on completion the
   * movie is rewound and the view is told that playback stopped.
   */
  @Override
  public void startPlaying() {
    Disposable disposable = Observable.fromFuture(stage().getMovie())
        .subscribeOn(Schedulers.computation())
        .observeOn(AndroidSchedulers.mainThread())
        .flatMap((movie) -> {
          mStickmanPresenter.setFrameFetcher(movie::currentFrame);

          long startPos = movie.playtimeInMs(movie.getCurrentIndex());
          mPlaybackUseCase.startAt(startPos);

          return startPlayback(movie, false);
        })
        .doOnSubscribe(subscription -> {
          if (mView != null) {
            mView.showPlayingStarted();
          }
        })
        .subscribe(
            (x) -> {
              if (mView != null) {
                mView.showPlaybackProgress(getProgress());
              }
            },
            (e) -> {
              e.printStackTrace();
              if (mView != null) {
                mView.showError(e);
              }
            },
            () -> {
              onStopRequested(true);
              if (mView != null) {
                mView.showPlaybackStopped(false);
              }
            }
        );
    mCompDisposable.add(disposable);
  }


  /**
   * This method is invoked when SoundMakerActivity is opened.
   */
  private void preparePreview() {
    // Each emission of requestPreview is a frame index, which is turned into a percentage below.
    Disposable disposable = requestPreview()
        .subscribeOn(Schedulers.computation())
        .observeOn(AndroidSchedulers.mainThread())
        .doOnSubscribe((ds) -> {
          Log.d(TAG, "started generating");
          if (mView != null) {
            mView.showGeneratingStarted();
          }
        })
        .subscribe((i) -> {
              // Frame index scaled to a percentage of the last index: frame 30 of 61 frames gives
              // 50. A one-frame scene uses a divisor of 1.
              int progress = i * 100 / Math.max(1, stage().scene().getFramesNumber() - 1);
              if (mView != null) {
                mView.showGeneratingProgress(progress);
              }
            },
            (e) -> {
              if (mView != null) {
                mView.showError(e);
              }
            },
            () -> {
              if (mView != null) {
                // The generated scene is read from the stage after generation completes, and the
                // merge starts only while a view is attached.
                Scene scene = mCartoonStage.mLastGeneratedMovie.get();
                mStickmanPresenter.setFrameFetcher(scene::currentFrame);
                mView.showGeneratedFinished();

                // Now that movie is generated we can merge files
                runMerge(mAudio.prepareMergeCommand(scene));
              }
            });
    mCompDisposable.add(disposable);
  }

  /**
   * Shows a modal progress first, then runs the merge on the io scheduler. A file means the audio
   * is ready, an error closes the screen, and an empty result reopens the audio chooser.
   */
  private void runMerge(@Nonnull Maybe<File> mergeTask) {
    if (mView != null) {
      mView.showModalProgress();
    }

    Disposable disposable = mergeTask
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(
            (x) -> {
              mView.hideModalProgress();
              mView.onAudioReady();
            },
            (e) -> {
              mView.hideModalProgress();
              e.printStackTrace();
              Log.e(TAG, "Can't merge");
              mView.showError(e);
              mView.close();
            },
            () -> {
              Log.e(TAG, "Merging yielded nothing");
              mView.hideModalProgress();
              mView.chooseAudio();
            }
        );
    mCompDisposable.add(disposable);
  }

  void onMusicRequested(@Nonnull String music) {
    // A missing movie makes checkNotNull throw NullPointerException before the view is touched.
    Preconditions.checkNotNull(getMovieSync());
    mView.onAudioReady();
  }

  @Override
  public void onGenerateRequested() {
    // An empty scene has nothing to generate, so the screen closes.
    if (stage().scene().isEmpty()) {
      getView().close();
      return;
    }
    try {
      preparePreview();
    } catch (RejectedExecutionException ignored) {
    }
  }

  @Override
  public void onStopPlaybackRequested(boolean cancelExcecutor) {
    mPlaybackUseCase.stop();
    doStopPlayback();
  }

  public void onApplyRequested() {
    if (mView != null) {
      mView.onSoundApplied();
    }
  }

  /**
   * A rewind is applied only when a movie exists, since getMovieSync can return null.
   */
  public void onStopRequested(boolean rewind) {
    onStopPlaybackRequested(false);
    Scene scene = getMovieSync();
    if (rewind && scene != null) {
      scene.ffToStart();
    }
  }

  /**
   * Called anytime there's no needs in audio in the video
   */
  public void onNoAudioRequested() {
    // Dropping the speech default and every clip means the stage keeps no audio; the screen then
    // closes.
    mAudio.mSpeechByDefault = false;
    mAudio.clearClips();
    if (mView != null) {
      mView.close();
    }
  }

  public void onChooseAudio() {
    // Playback is stopped and rewound before the chooser opens.
    onStopRequested(true);
    if (mView != null) {
      mView.chooseAudio();
    }
  }

  public MutableLiveData<File> readyToPlay() {
    return mAudio.lastMergedFile;
  }

  public void onAttachView(ISoundMaker view, IStickmanView stickmanView) {
    mView = view;
    mStickmanPresenter.onViewAttached(stickmanView);
  }

  /**
   * clear disposes pending generation, merge and playback work but leaves the container usable for
   * subscriptions made after a later attach.
   */
  void onDetachView() {
    mStickmanPresenter.onViewDetach();
    mView = null;
    mCompDisposable.clear();
  }

  public LiveData<Integer> playbackState() {
    return mPlaybackUseCase.getLiveData();
  }

  public void onFilePicked(@Nonnull Uri audioUri) {
    // Runs on the io thread inside runMerge. The copy always goes to the same fixed file name, so
    // a new pick overwrites the last one, and the clips are replaced only after the copy succeeds.
    // A failed copy makes the chain fail, and runMerge then closes the screen.
    Callable<File> c = () -> {
      File dest = new File(StickmanApp.INTERNAL_AUDIO_DIR, "custom.uaudio");
      try (InputStream openInputStream = StickmanApp.sInstance.getContentResolver().openInputStream(audioUri);
           FileOutputStream out = new FileOutputStream(dest)) {
        IOUtils.copyLarge(openInputStream, out);

        mAudio.clearClips();
        mAudio.registerClipPoint(0, "custom", dest);
      }
      return dest;
    };
    mAudio.mSpeechByDefault = false;
    runMerge(
        Completable.fromCallable(c)
            .andThen(mAudio.mergeClips())
            .delay(500, TimeUnit.MILLISECONDS));
  }

  public void onEmbeddedSongPicked(String song) {
    File audio;
    try {
      // Like a picked file, the embedded song replaces all clips as a single clip at time 0.
      audio = StageAudio.ensureEmbeddedSong(song);
      mAudio.clearClips();
      mAudio.registerClipPoint(0, song, audio);
    } catch (IOException e) {
      e.printStackTrace();
      mView.chooseAudio();
      return;
    }

    mAudio.mSpeechByDefault = false;
    runMerge(mAudio.mergeClips());
  }

  public void onSpeechPicked() {
    Analytics2.event("request_speech2");
    mAudio.mSpeechByDefault = true;
    // getMovieOrThrow requires the generated movie; speech is merged from that movie's content.
    runMerge(mAudio.mergeSpeech(stage().getMovieOrThrow()));
  }

  public void requestFile() {
    if (mView != null) {
      mView.requestFile();
    }
  }
}
