/*
 * Plays the current stage's scene full screen, hosting either a variable-speed preview or a simple
 * preview, with or without an ad overlay, chosen from intent extras. onCreate picks the path. Each
 * path builds a presenter, wraps it in a fragment added to the container, and asks the presenter
 * to start generating. While resumed, the activity listens on the default EventBus for the natural
 * end of playback, then either finishes or shows an interstitial. Pressing back rolls back the
 * scene's speed-effect changes and removes the simple fragment before the normal back handling.
 */
package ru.prinoto.stickman.features.preview;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.lansatro.animation2.R;
import com.lansatro.commons.utils.UIUtils;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import ru.prinoto.stickman.CartoonStage;
import ru.prinoto.stickman.InterstitialCallback;
import ru.prinoto.stickman.SceneManager;
import ru.prinoto.stickman.StickmanApp;
import ru.prinoto.stickman.editor2.BaseActivity;
import ru.prinoto.stickman.features.editor.widgets.speechbubbles.PlaybackUseCase;
import ru.prinoto.stickman.features.preview.events.OnPlaybackFinishedNaturallyEvent;
import ru.prinoto.stickman.units.Scene;
import ru.prinoto.stickman.units.SceneUndoManager;
import ru.prinoto.stickman.utils.AdsUtils;
import ru.prinoto.stickman.utils.Crash;

public class FullPreviewActivity extends BaseActivity {

    private static final String TAG = "FullPreview";

    private final boolean DEBUG_FORCE_INTERSTITIAL = false;

    public static final String EXTRA_VARSPEEDS = "varspeeds";
    public static final String EXTRA_NOADS = "no_ads";
    public static final String EXTRA_AUTOEXIT = "autoexit";
    public static final String EXTRA_START = "start_index";
    public static final String EXTRA_END = "end_index";

    /**
     * Taken from SceneManager in the constructor, so the stage is fixed when the activity is
     * created, before onCreate runs.
     */
    private final CartoonStage mCartoonStage;

    private SimplePreviewPresenter mSimplePreviewPresenter;
    private VarSpeedPresenter mVarSpeedPresenter;

    private SimplePreviewFragment mSimplePreviewFragment;
    private VarSpeedFragment mVarSpeedFragment;

    /**
     * Set from EXTRA_AUTOEXIT in showSimplePreview and read in onMessageEvent, where true makes
     * the screen close at the end of playback.
     */
    private boolean mAutoExit = false;
    /**
     * Only assigned on the simple-preview path, so it stays false for variable-speed previews and
     * onMessageEvent and onDestroy then skip all interstitial calls.
     */
    private boolean mTryInterstitial = false;

    public FullPreviewActivity() {
        mCartoonStage = SceneManager.getInstance().getCurrentStage();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.preview_activity_container);

        // Finishing here leaves both fragment fields null and mTryInterstitial false, which the
        // null and flag checks in onBackPressed and onDestroy depend on.
        if (!StickmanApp.sInstance.mInitialized.isReady()) {
            finish();
            Log.d(TAG, "App is not ready yet");
            return;
        }

        Intent intent = getIntent();
        // The variable-speed path returns early, so it makes no ad decision and initializes no
        // interstitial SDK.
        if (intent.getBooleanExtra(EXTRA_VARSPEEDS, false)) {
            showVarSpeed(mCartoonStage);
            return;
        }

        boolean noAds = AdsUtils.hideAds() || getIntent().getBooleanExtra(EXTRA_NOADS, false) || mAutoExit;
        mTryInterstitial = AdsUtils.shouldLoadInterstitial() || DEBUG_FORCE_INTERSTITIAL;

        // True selects the plain fragment. For example, PURE_ADMOB true and noAds false gives
        // false, so the ads fragment is used; PURE_ADMOB false always gives the plain fragment.
        boolean nonAdmobUI = !AdsUtils.PURE_ADMOB || noAds;

        showSimplePreview(mCartoonStage, nonAdmobUI);

        if (AdsUtils.PURE_ADMOB) {
            InterstitialCallback.initAdmob(mTryInterstitial);
        } else {
            InterstitialCallback.initAppodeal(this);
        }
    }

    private void showVarSpeed(CartoonStage stage) {
        mVarSpeedPresenter = new VarSpeedPresenter(stage);
        mVarSpeedFragment = VarSpeedFragment.getInstance(mVarSpeedPresenter);
        getSupportFragmentManager().beginTransaction().add(com.example.subs3.R.id.container, mVarSpeedFragment).commit();

        mVarSpeedPresenter.onGenerateRequested();
    }

    private class SimplePlaybackCallback implements AbstractPreviewPresenter.IPlaybackCallback {

        /**
         * One playback helper per callback, bound to the stage's audio, so audio start and stop
         * follow the presenter's playback notifications.
         */
        final PlaybackUseCase mPlayback = new PlaybackUseCase(mCartoonStage.audio());

        @Override
        public void onStarted(@Nonnull Scene movie, int index) {
            // Audio is started from position 0 only when playback starts at index 0; a start at
            // any other index leaves the audio untouched.
            if (index == 0) {
                mPlayback.startAt(0L);
            }
        }

        @Override
        public void onStopped() {
            mPlayback.stop();
        }
    }

    private void showSimplePreview(CartoonStage stage, boolean noAds) {
        mAutoExit = getIntent().getBooleanExtra(EXTRA_AUTOEXIT, false);
        Scene scene = SceneManager.getInstance().getCurrentScene();

        int start = getIntent().getIntExtra(EXTRA_START, 0);
        // End defaults to the last frame index: a 120-frame scene with no extras plays frames 0
        // through 119.
        int end = getIntent().getIntExtra(EXTRA_END, scene.getFramesNumber() - 1);

        mSimplePreviewPresenter = new SimplePreviewPresenter(stage, start, end, new SimplePlaybackCallback());
        mSimplePreviewFragment = noAds ? SimplePreviewFragment.getInstance(mSimplePreviewPresenter) :
                SimplePreviewAdsFragment.getInstance(mSimplePreviewPresenter);
        getSupportFragmentManager().beginTransaction().add(com.example.subs3.R.id.container, mSimplePreviewFragment).commit();
        // The fragment transaction commits asynchronously, so generation is requested before the
        // fragment's view exists; the fragment attaches itself to the presenter later, in its
        // onStart.
        mSimplePreviewPresenter.onGenerateRequested();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with registration in onResume, so finish events are delivered only while the
        // activity is resumed.
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // registration may fail; close the screen instead of crashing
        try {
            // Registering twice, or registering a class without subscriber methods, throws in
            // EventBus; the catch reports the error and closes the screen.
            EventBus.getDefault().register(this);
        } catch (Throwable th) {
            UIUtils.unknownError();
            Crash.report(th);
            finish();
        }
    }

    @Override
    protected void onStart() {
        try {
            // Any exception from the base onStart is printed and the activity finishes instead of
            // propagating it.
            super.onStart();
        } catch (Throwable th) {
            th.printStackTrace();
            finish();
        }
    }

    // state is intentionally not saved
    @Override
    protected void onSaveInstanceState(Bundle outState) {
    }

    /**
     * MAIN thread mode makes finish and the interstitial display run on the UI thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(OnPlaybackFinishedNaturallyEvent event) {

       if (mAutoExit) {
            finish();
       } else if (mTryInterstitial && AdsUtils.shouldLoadInterstitial() && InterstitialCallback.isInterstitialLoaded()) {
            InterstitialCallback.showInterstitial(this);
            AdsUtils.onInterstitialShown(true);
        }
    }

    @Override
    public void onBackPressed() {
        // Discards speed-effect edits recorded in the current scene's undo manager before leaving
        // the preview.
        SceneManager.getInstance().getCurrentScene().getUndoManager().rollback(SceneUndoManager.WHAT.SPEED_EFFECTS);
        if (mSimplePreviewFragment != null) {
            try {
                // commitAllowingStateLoss avoids the exception a normal commit throws after the
                // state is saved; any other failure is printed and back handling still continues.
                getSupportFragmentManager().beginTransaction().remove(mSimplePreviewFragment).commitAllowingStateLoss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        super.onBackPressed();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Interstitial cleanup runs only on paths that set mTryInterstitial in onCreate.
        if (mTryInterstitial) {
            InterstitialCallback.onDestroy(this);
        }
        if (mSimplePreviewFragment != null) {
            mSimplePreviewFragment.destroy();
        }
    }
}
