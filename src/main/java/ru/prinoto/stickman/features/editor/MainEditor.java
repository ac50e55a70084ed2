/*
 * Runs the main animation editor screen. It binds the layout and ties the current scene, taken
 * from the shared scene manager, to the drawing view, the dual frame/range navigation bar, the
 * tool panels and the chunks widget. It routes clicks, key presses and event-bus messages into
 * scene edits. Undoable frame operations first commit a snapshot through the scene's undo manager
 * and only then change the scene, updating views on the main thread. After almost every change,
 * updateWidgets refreshes the panels, the drawing and the undo and play buttons. Event-bus
 * delivery runs only between onStart and onStop, and pending Rx work is disposed on stop.
 */
package ru.prinoto.stickman.features.editor;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.lifecycle.LiveData;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.example.subs3.IPurchases;
import com.google.common.base.Optional;
import com.google.inject.internal.Preconditions;
import com.lansatro.animation2.R;
import com.lansatro.animation2.databinding.MainBinding;
import com.lansatro.commons.utils.BuildType;
import com.lansatro.commons.utils.CommonDialog;
import com.lansatro.commons.utils.EnvUtils;
import com.lansatro.commons.utils.FileUtils;
import com.lansatro.commons.utils.Perks;
import com.lansatro.commons.utils.PrefUtils;
import com.lansatro.commons.utils.ScrProps;
import com.lansatro.commons.utils.UIUtils;
import com.lansatro.commons.utils.ui.FullscreenHint;

import io.reactivex.Completable;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;

import javax.annotation.Nullable;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import ru.prinoto.stickman.CartoonStage;
import ru.prinoto.stickman.IRangeDialog;
import ru.prinoto.stickman.SceneManager;
import ru.prinoto.stickman.StickmanApp;
import ru.prinoto.stickman.billing_v3.subs.Nagging;
import ru.prinoto.stickman.editor2.BaseActivity;
import ru.prinoto.stickman.editor2.events.UndoEvent;
import ru.prinoto.stickman.editor2.help.TipsList;
import ru.prinoto.stickman.features.audio.SoundMakerActivity;
import ru.prinoto.stickman.features.background.BgAnimatorActivity2;
import ru.prinoto.stickman.features.background.event.BgLoadedEvent;
import ru.prinoto.stickman.features.camera.CameraAnimatorActivity;
import ru.prinoto.stickman.features.editor.events.FramesPastedEvent;
import ru.prinoto.stickman.features.editor.events.ScenePropsEvent;
import ru.prinoto.stickman.features.editor.events.UpdateEvent;
import ru.prinoto.stickman.features.editor.tutorials.MainTutorial;
import ru.prinoto.stickman.features.editor.widgets.StickmanView;
import ru.prinoto.stickman.features.editor.widgets.chunks.ChunksWidget;
import ru.prinoto.stickman.features.editor.widgets.presenters.SVPresenter;
import ru.prinoto.stickman.features.editor.widgets.presenters.StickmanViewDrawer;
import ru.prinoto.stickman.features.preview.FullPreviewActivity;
import ru.prinoto.stickman.features.settings.Settings;
import ru.prinoto.stickman.features.share.ShareFragment;
import ru.prinoto.stickman.tutorial.SeekBarHint;
import ru.prinoto.stickman.tutorial.TutorialEvent;
import ru.prinoto.stickman.units.Frame;
import ru.prinoto.stickman.units.Scene;
import ru.prinoto.stickman.units.SceneHelper;
import ru.prinoto.stickman.units.SceneOps;
import ru.prinoto.stickman.units.SceneSize;
import ru.prinoto.stickman.units.SceneSizes;
import ru.prinoto.stickman.units.SceneUndoManager;
import ru.prinoto.stickman.units.SpeechBubble;
import ru.prinoto.stickman.units.Unit;
import ru.prinoto.stickman.units.UnitsFactory;
import ru.prinoto.stickman.units.clip.CopyClip;
import ru.prinoto.stickman.units.manifest.Manifest;
import ru.prinoto.stickman.utils.AppRater;
import ru.prinoto.stickman.utils.Crash;
import ru.prinoto.stickman.utils.IntentConnections;
import ru.prinoto.stickman.utils.Monetization;
import ru.prinoto.stickman.utils.analytics2.Analytics2;
import ru.prinoto.stickman.widgets.AgeDialog;
import ru.prinoto.stickman.widgets.DualNavigation;
import ru.prinoto.stickman.widgets.SaleOfferButton;
import ru.prinoto.stickman.widgets.ScreenFlash;
import ru.prinoto.stickman.widgets.TempState;
import ru.prinoto.stickman.widgets.Tutorials;
import ru.prinoto.stickman.widgets.rangeops.Conditions;
import ru.prinoto.stickman.widgets.rangeops.VisualRangeOpsFragment;

import verticalrangebar.Bar;

/**
 * Serves as the single click listener for the editor's buttons and as the range-dialog host used
 * to copy a unit's motion between frame ranges; most editing state lives in the shared scene, not
 * in the activity.
 */
public class MainEditor extends BaseActivity implements View.OnClickListener, IRangeDialog {

    private static final String TAG = "MainActivity";

    /**
     * Read in onCreate: when true, playback starts at once with both the close-on-finish and hint
     * flags set.
     */
    public static final String EXTRA_LAUNCH_DEMO = "demo";
    /**
     * Read by isTutorial on every call; onPlayClicked overwrites it with false before recreating,
     * which ends tutorial mode.
     */
    public static final String EXTRA_FIRST_LAUNCH = "first_launch";
    public static final String EXTRA_LOAD_BG = "load_bg";

    /**
     * Preference key: written true when the simple tutorial ends through the hint-driven play, and
     * false when the user backs out of the tutorial.
     */
    public static final String SIMPLE_TUTORIAL = "simple_tutorial";

    public DualNavigation mDualNav;
    public StickmanView mStickmanView;
    public Button  mInsert, mEdit, mAnimate;
    public ImageButton mNavBtn;
    public Button mSidebarSave, mSidebarSceneProps, mSidebarSettings;
    public Button mSidebarStepShare;
    public Button mAddAudio, mBackground, mVarSpeeds;
    public SaleOfferButton mPromo;
    public Button mFrames, mUndoBtn, mSidebarConstr, mChunksDebug, mBuy, mHelp, mCamera;
    public LinearLayout mControls;
    public ScreenFlash mFlash;
    public ImageButton mShift;
    public FrameLayout mFragmentCont;
    public View mFramesContainer;
    private MainTutorial mTutorial;
    public ChunksWidget mChunksWidget;
    public FullscreenHint mFullscreenHint;
    public Panels mPanels;
    public DrawerLayout mDrawerLayout;

    private SVPresenter mSVPresenter;
    private SharedPreferences mPrefs;

    /**
     * Both the manager and the stage are captured when the activity object is built; the stage is
     * later used for the save name and metadata.
     */
    private final SceneManager mSceneManager = SceneManager.getInstance();
    private final CartoonStage mCartoonStage = mSceneManager.getCurrentStage();
    /**
     * Reassigned from the scene manager in onSceneLoaded; every handler below reads the scene
     * through this field.
     */
    private Scene mCurrentScene = mCartoonStage.scene();
    /**
     * One-shot layout listener; it removes itself on its first callback.
     */
    private GlobalLayoutListener mListener;
    private boolean mOnboardingMode = false;
    /**
     * Holds the subscriptions from frame add/delete, saves and autosaves; onStop clears it, which
     * disposes any that are still pending.
     */
    private final CompositeDisposable mDisposables = new CompositeDisposable();


    /**
     * Posted by other components when the selection changes; the handler here refreshes the
     * widgets and the unit panel. The name may be null, and isEmpty treats null and "" alike.
     */
    public final static class OnSelectUnitEvent {
        @Nullable
        String unitName;

        public OnSelectUnitEvent(String unit) {
            unitName = unit;
        }

        boolean isEmpty() {
            return TextUtils.isEmpty(unitName);
        }
    }

    /**
     * Call this message if you want to select specific unit
     * It can be present in frame or not.
     */
    public static final class DoSelectUnitEvent {
        /**
         * An absent value makes the handler clear the selection instead of selecting by name.
         */
        final Optional<String> mUnitName;

        /**
         * @param unitName may be null
         */
        public DoSelectUnitEvent(@Nullable String unitName) {
            mUnitName = Optional.fromNullable(unitName);
        }
    }

    /**
     * Equal start and end indices make the handler switch to frame navigation; enforceRange
     * switches to range navigation when the indices differ.
     */
    public static final class OnChunkSelectedEvent {
        public int startIndex;
        public int endIndex;
        public boolean enforceRange = false;
    }

    public static final class RedrawRequestedEvent {
    }

    public static final class OnUndoCommittedEvent {
    }

    /**
     * The handler reports the exception, shows a generic error and closes the editor.
     */
    public static final class GeneralErrorEvent {
        public Exception e;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // App is not initialized yet - let's start from scratch
        if (!StickmanApp.sInstance.mInitialized.isReady()) {
            // Finishing here returns before any view is bound, so none of the setup below runs on
            // an uninitialized app.
            finish();
            Log.d(TAG, "App is not ready yet, returning to landing");
            return;
        }

        // Must come first: every later step reads the fields that bindViews assigns.
        bindViews();

        mPrefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        // Reloads mCurrentScene from the manager, so the presenter built next uses the scene that
        // is current now, not the one captured at construction.
        onSceneLoaded();

        // The density is passed as a supplier, so the presenter reads ScrProps each time it asks
        // rather than a fixed value.
        mSVPresenter = SVPresenter.fromScene(mCurrentScene, () -> ScrProps.getDensity());
        mStickmanView.setupPresenter(mSVPresenter);

        setListeners();
        registerForContextMenu(mStickmanView);

        // The listener must exist before scheduleUpdateControls registers it; its callback sizes
        // views that only have dimensions after the first layout pass.
        mListener = new GlobalLayoutListener();
        scheduleUpdateControls();

        // Panels reports which of its panels is open, and the three toolbar buttons are marked
        // activated to match.
        mPanels.mButtonsCallback = (insertBtn, propsBtn, frameBtn) -> {
            mInsert.setActivated(insertBtn);
            mEdit.setActivated(propsBtn);
            mFrames.setActivated(frameBtn);
        };


        // An empty scene opens the items panel right away so the user can insert something;
        // otherwise every panel starts hidden.
        if (mCurrentScene.isEmpty()) { // Empty scene - start with addition panel
            onItemButtonClicked();
        } else {
            mPanels.hideAll();
        }

        if (getIntent().getBooleanExtra(EXTRA_LAUNCH_DEMO, false)) {
            startPlay(true, true);
        }


        mFullscreenHint.mDoNotShow.setText(R.string.do_not_show_tutorial);
        // Besides hiding the current hint, this switches off all further tips through TipsList.
        mFullscreenHint.mDoNotShow.setOnClickListener(v -> {
            mFullscreenHint.setVisibility(View.GONE);
            UIUtils.niceToast(getString(android.R.string.ok), UIUtils.TOAST_KIND.INFO);
            TipsList.turnOff();
        });

        // we ensure we start at the beginning of the scene
        mCurrentScene.ffToStart();

        // Runs after ffToStart, so both bars are built with the scene positioned at its first
        // frame.
        setupRangeBar();
        setupFramesBar();

        mDualNav.initNavType(mCurrentScene, null);

        mChunksWidget.showEpisodes(false);

        // The shift button appears only outside the tutorial and when the perk is present. While
        // it is held, TempState.sShift is true, and the next/prev frame handlers copy the active
        // unit's position into the new frame. Returning true consumes the touch.
        if (!isTutorial() && Perks.has("main_shift")) {
            mShift.setOnTouchListener((v, event) -> {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        TempState.sShift = true;
                        break;
                    case MotionEvent.ACTION_UP:
                        TempState.sShift = false;
                        break;
                }

                return true;
            });
        } else {
            mShift.setVisibility(View.GONE);
        }
    }

    private void bindViews() {
        // Inflates through view binding and sets it as the content; mFramesContainer is looked up
        // by id inside the dual nav rather than taken from the binding.
        MainBinding binding = MainBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        mDrawerLayout = binding.drawerLayout;

        mStickmanView = binding.sceneView;
        mDualNav = binding.dualNav;

        mNavBtn = binding.controlsMainLayout.mainBtnNav;
        mFrames = binding.controlsMainLayout.mainBtnFrame;
        mUndoBtn = binding.controlsMainLayout.mainBtnUndo;

        mInsert = binding.controlsMainLayout.mainBtnInsert;
        mEdit = binding.controlsMainLayout.mainBtnProps;
        mAnimate = binding.controlsMainLayout.mainBtnPlay;

        mControls = binding.controlsMainLayout.controls;
        mFragmentCont = binding.controlsMainLayout.fragmentCont;

        mFlash = binding.mainOverlaysInclude.scrFlash;

        mSidebarSave = binding.mainSidebarSave;
        mSidebarSceneProps = binding.mainSidebarProps;
        mSidebarSettings = binding.mainSidebarSettings;
        mSidebarStepShare = binding.mainSidebarExport;

        mAddAudio = binding.mainSidebarAudio;
        mBackground = binding.mainSidebarBg;
        mVarSpeeds = binding.mainSidebarVarspeeds;
        mChunksDebug = binding.mainSidebarChunks;
        mPromo = binding.mainSidebarPromo;
        mSidebarConstr = binding.mainSidebarConstr;
        mBuy = binding.mainSidebarBuy;
        mHelp = binding.mainSidebarTutorials;
        mCamera = binding.mainSidebarCamera;

        mFramesContainer = mDualNav.findViewById(R.id.seekbar_margin);

        mFullscreenHint = binding.mainOverlaysInclude.fsHint;

        mPanels = binding.controlsMainLayout.mainTools;

        mChunksWidget = binding.mainChunks;

        mShift = binding.mainShift;


    }

    private void onSceneLoaded() {
        // Points the seek bar at the reloaded scene, hides the chunks widget, refreshes and pushes
        // the next autosave time forward.
        mCurrentScene = mSceneManager.getCurrentScene();
        mDualNav.mSeekBar.setScene(mCurrentScene);
        mChunksWidget.setVisibility(View.GONE);

        updateWidgets();

        SceneManager.getInstance().mAutosaver.scheduleNewAutosaveTime();
    }


    private boolean value(LiveData<Boolean> data) {
        // A LiveData with no value yet counts as false.
        return data.getValue() == null ? false : data.getValue().booleanValue();
    }


    private DualNavigation setupRangeBar() {
        // First callback stores the chosen range on the scene and posts UpdateEvent, which the
        // handler below turns into updateWidgets; the second redraws the current frame; the style
        // gives every pin the default color and marks pins selected by range membership.
        mDualNav.setupRangeBar(mCurrentScene,
                (first, last) -> {
                    mCurrentScene.selectedRange().set(first, last);
                    EventBus.getDefault().post(new UpdateEvent());
                },
                (firstSelected, current) -> mStickmanView.onFrameChanged(current, current),
                new Bar.IBgStyle() {

                    @Override
                    public int color(String id) {
                        return mDualNav.DEFAULT_PIN_COLOR;
                    }

                    @Override
                    public int color(int index) {
                        return mDualNav.DEFAULT_PIN_COLOR;
                    }

                    @Override
                    public boolean isSelected(int index) {
                        // Pin positions are not frame indices, so each pin is mapped to its frame
                        // before the range lookup.
                        int frameIndex = DualNavigation.pinToFrame(mCurrentScene, index);
                        Frame f = mCurrentScene.getFrameByIndex(frameIndex);
                        return mCurrentScene.selectedRange().contains(f);
                    }
                }
        );
        return mDualNav;
    }

    private DualNavigation setupFramesBar() {
        // Wires touch selection and the next/prev buttons of the frames bar to the handlers below.
        mDualNav.setupFramesBar(mCurrentScene, this::onFrameTouchSelected, this::onNextFramePressed, this::onPrevFramePressed);
        return mDualNav;
    }

    private void onFrameTouchSelected(boolean userInitiated, int targetFrameIndex) {
        // Programmatic position changes are ignored so that only a user's touch moves the scene's
        // current frame.
        if (!userInitiated) {
            return;
        }

        // Read before setFrame so the view can transition from the old frame to the new one.
        int fromIndex = mCurrentScene.getCurrentIndex();
        mCurrentScene.setFrame(targetFrameIndex);
        mStickmanView.onFrameChanged(fromIndex, targetFrameIndex);
        mChunksWidget.onFrameSelected(mCurrentScene);
        updateWidgets();

        // Refreshes the frame panel so its contents follow the newly selected frame.
        mPanels.update(Panels.PANEL.FRAME);
    }

    public void triggerHint(final int id) {
        // Each tip id is shown once; it is marked as shown before display, so a hint that fails to
        // appear is not retried.
        if (!TipsList.shouldShow(id)) {
            return;
        }

        TipsList.onShown(id);

        switch (id) {
            case 1001: // next frame
                // Delayed 200 ms before anchoring the hint on the next-frame button.
                new Handler().postDelayed(() -> {
                    mFullscreenHint.setContent(getString(R.string.tips_select_next_frame), 0);
                    mFullscreenHint.show(mDualNav.mNextFrame);
                }, 200);

                break;
            case 1002: // play
                mFullscreenHint.setContent(getString(R.string.tips_watch_cartoon), 0);
                mFullscreenHint.show(mAnimate);
                break;
            case 1003: // insert
                mFullscreenHint.setContent(getString(R.string.tips_add_chars), 0);
                mFullscreenHint.show(mInsert);
                break;
            case 1013: // range
                mFullscreenHint.setContent(getString(R.string.tips_range), 0);
                int[] rangeLocation = new int[2];
                mDualNav.mRangeBar.getLocationOnScreen(rangeLocation);

                // The anchor is the range bar's right edge, pushed down by half the screen height:
                // a bar at x=20, y=100 with width 40 on a 1000-pixel-tall screen gives (60, 600).
                rangeLocation[0] = rangeLocation[0] + mDualNav.mRangeBar.getWidth();
                rangeLocation[1] = (int) (rangeLocation[1] + ScrProps.screenHeight / 2f);

                mFullscreenHint.show(rangeLocation);
                break;
            case 1012: // episodes
                mFullscreenHint.setContent(getString(R.string.tips_episodes), 0);
                mFullscreenHint.show(mChunksWidget.mChunksContainer);
        }
    }


    private void scheduleUpdateControls() {
        ViewTreeObserver observer = findViewById(android.R.id.content).getViewTreeObserver();
        // Registers only on a live observer; the listener unregisters itself after its first call.
        if (observer.isAlive()) {
            observer.addOnGlobalLayoutListener(mListener);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
    }

    @Override
    protected void onStart() {
        // Each start resets navigation to frame mode and refreshes the widgets; fullscreen follows
        // the current settings.
        super.onStart();

        mDualNav.switchNavType(mCurrentScene, DualNavigation.NAV_TYPE.FRAMES);

        updateWidgets();


        if (StickmanApp.getSettings().mFullScreen) {
            UIUtils.makeFullScreen(this);
        }

        // Event handlers below receive messages only from here until onStop unregisters.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        super.onStop();

        EventBus.getDefault().unregister(this);

        // Disposing the pending subscriptions means a save or autosave still running delivers no
        // success callback or toast to this stopped screen.
        mDisposables.clear();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The presenter is attached to the view only while the activity is resumed and detached
        // again in onPause.
        mSVPresenter.onViewAttached(mStickmanView);
        updateWidgets();
    }

    @Override
    protected void onPause() {
        super.onPause();

        mSVPresenter.onViewDetach();
    }

    /**
     * Central refresh called after almost every change: panels, drawing, the undo button (enabled
     * while snapshots exist) and the play button (disabled only when the scene has exactly one
     * frame).
     */
    void updateWidgets() {
        mPanels.updateAll();
        mStickmanView.redraw();
        mUndoBtn.setEnabled(mCurrentScene.getUndoManager().hasSnapshots());
        UIUtils.setButtonEnabled(mAnimate, mCurrentScene.getFramesNumber() != 1);
    }

    private void setListeners() {
        // All buttons share this activity as listener; onClick dispatches on the view id.
        mUndoBtn.setOnClickListener(this);
        mInsert.setOnClickListener(this);
        mAnimate.setOnClickListener(this);
        mEdit.setOnClickListener(this);
        mNavBtn.setOnClickListener(this);
        mFrames.setOnClickListener(this);

        for (TextView t : new TextView[]{
                mSidebarSave,
                mSidebarSceneProps,
                mSidebarSettings,
                mSidebarStepShare,
                mAddAudio,
                mBackground,
                mVarSpeeds,
                mSidebarConstr,
                mHelp,
                mCamera,
                mPromo,
                mBuy,
                mChunksDebug,
        })
            t.setOnClickListener(this);

        // The chunks button keeps its listener but is hidden.
        mChunksDebug.setVisibility(View.GONE);

        // Observed with this activity as lifecycle owner; the buy button hides once all perks are
        // owned, and a paid Play build counts as owning them.
        StickmanApp.sInstance
                .getPurchases()
                .isEntitledToLive(IPurchases.AVAILABLE_PERKS.ALL)
                .observe(this, allEntitled -> {
                    allEntitled |= BuildType.isGPlayPaid();
                    mBuy.setVisibility(allEntitled ? View.GONE : View.VISIBLE);
                });

        // Returning true consumes the press, so the short-click preview does not also run.
        mAnimate.setOnLongClickListener(v -> {
            // Long press needs two frames. With a selected range it plays exactly that range;
            // otherwise a dialog asks for the bounds.
            ensureFramesNumber(2, () -> {
                if (!mCurrentScene.selectedRange().isEmpty()) {
                    startPlay(false, true, mCurrentScene.selectedRange().start, mCurrentScene.selectedRange().end);
                } else {
                    EditorDialogs.partialPlay(mCurrentScene, this, (from, to) -> {
                        startPlay(false, false, from, to);
                        return true;
                    }).show(getSupportFragmentManager(), "play");
                }
            });

            return true;
        });

        mSidebarSave.setOnLongClickListener(v -> {
            // Long press always offers the partial-save dialog, seeded with the whole scene from 0
            // to lastIndex.
            ensureFramesNumber(2, () -> EditorDialogs.partialSave(mCurrentScene, this, (from, to) -> {
                save(from, to);
                return true;
            }, 0, mCurrentScene.lastIndex()).show(getSupportFragmentManager(), "save"));

            return true;
        });

    }

    private void showSceneInfo() {
        UIUtils.niceToast("Number of frames - " + mCurrentScene.getFramesNumber(), UIUtils.TOAST_KIND.INFO);
    }

    private void flashActiveFrame(boolean green) {
        // Flashes at the seek bar's active point: blue when a frame was added or pasted, red when
        // one was deleted.
        mFlash.setVisibility(View.VISIBLE);

        int[] loc = mDualNav.mSeekBar.activePointPosition();
        mFlash.start(loc[0], loc[1], green ? ScreenFlash.TYPE.BLUE : ScreenFlash.TYPE.RED);
    }

    private void flashView(View view) {
        mFlash.setVisibility(View.VISIBLE);

        int[] loc = new int[2];
        view.getLocationOnScreen(loc);
        // Centers the flash on the view: a view at (100, 200) sized 80x40 flashes at (140, 220).
        loc[0] += view.getWidth() / 2;
        loc[1] += view.getHeight() / 2;

        mFlash.start(loc[0], loc[1], ScreenFlash.TYPE.ORANGE);
    }


    public void addFrame() {
        // The undo snapshot of all frames is committed first and the frame is added only after it
        // completes, so undo restores the scene without the new frame; observeOn makes the add and
        // the view updates run on the main thread.
        Completable op = Completable.fromAction(() -> mCurrentScene.addFrame());
        Disposable d = mCurrentScene.getUndoManager()
                .commitObservable(SceneUndoManager.WHAT.ALL_FRAMES)
                .observeOn(AndroidSchedulers.mainThread())
                .andThen(op)
                .subscribe(() -> {
                    int index = mCurrentScene.getCurrentIndex();
                    mStickmanView.onFrameChanged(index, index);
                    mDualNav.update(mCurrentScene);
                    flashActiveFrame(true);

                    onUndoStateChanged();
                });
        mDisposables.add(d);
    }

    public void deleteSelectedFrames() {
        // Does nothing when the scene refuses the deletion.
        if (!mCurrentScene.canDeleteSelection()) {
            return;
        }

        Single<Integer> op = Single.fromCallable(() -> {
            // The selection is read inside the callable, so it runs after the snapshot commits, on
            // the main thread.
            List<Frame> removed = mCurrentScene.selectedRange().frames();
            int num = removed.size();

            mCurrentScene.removeFrames(removed);
            return num;
        });

        Disposable d = mCurrentScene.getUndoManager()
                .commitObservable(SceneUndoManager.WHAT.ALL_FRAMES)
                .observeOn(AndroidSchedulers.mainThread())
                .andThen(op)
                .subscribe(num -> {
                    // Navigation returns to frame mode because the selected range may no longer
                    // exist; only a single deleted frame gets the red flash.
                    mDualNav.switchNavType(mCurrentScene, DualNavigation.NAV_TYPE.FRAMES);
                    int index = mCurrentScene.getCurrentIndex();
                    mStickmanView.onFrameChanged(index, index);
                    if (num == 1) {
                        flashActiveFrame(false);
                    }

                    onUndoStateChanged();
                });

        mDisposables.add(d);
    }

    private void onUndoStateChanged() {
        // The handler for UndoEvent enables the undo button while the reported snapshot count is
        // above zero.
        EventBus.getDefault().post(new UndoEvent(mCurrentScene.getUndoManager().size()));
    }


    public void onFramesPasted(int num) {
        int index = mCurrentScene.getCurrentIndex();
        mStickmanView.onFrameChanged(index, index);
        mDualNav.update(mCurrentScene);
        updateWidgets();
        flashActiveFrame(true);

        // The pasted count is formatted into the localized message with the device's default
        // locale.
        UIUtils.niceToast(String.format(Locale.getDefault(), getString(R.string.pasted_frames_from_buffer), num), UIUtils.TOAST_KIND.INFO);
    }

    private void onNextFramePressed() {
        // At the last frame, next adds a frame instead of moving. Amazon builds at the configured
        // frame cap open the purchase screen instead.
        if (mCurrentScene.isEnd()) {
            if (BuildType.isAmazon() && mCurrentScene.getFramesNumber() >= mCurrentScene.mConfig.mMaxFramesNumber) {
                startActivity(IntentConnections.purchase(this));
            } else {
                mCurrentScene.addFrame();
                mDualNav.update(mCurrentScene);
                int index = mCurrentScene.getCurrentIndex();
                // The view transitions from the old last frame (index - 1) to the newly added one.
                mStickmanView.onFrameChanged(index - 1, index);
                flashActiveFrame(true);
                // Autosave and the paid-export warning are skipped while the tutorial runs.
                if (!isTutorial()) {
                    autosaveMaybe();
                    Monetization.showPaidExportWarningMaybe(mCurrentScene, this);
                }
            }
        } else {
            int prevFrame = mCurrentScene.getCurrentIndex();
            mCurrentScene.showNext();

            // Moving forward either advances the tutorial, copies the active unit's position while
            // shift is held, or checks for an autosave; these are exclusive.
            if (isTutorial()) {
                mTutorial.onNextFrame(mCurrentScene);
            } else if (TempState.sShift) {
                onShiftedNextPressed(prevFrame);
            } else {
                autosaveMaybe();
            }

            mStickmanView.onFrameChanged(prevFrame, mCurrentScene.getCurrentIndex());
        }

        updateWidgets();
        // Keeps an open unit panel in step with the selection in the new frame.
        updateUnitPanelIfShown();
    }

    private void onShiftedNextPressed(int prevFrame) {
        // The active unit is looked up in the new current frame; without one nothing is copied.
        // Its position from prevFrame is copied into the current frame and bounding boxes are
        // recomputed, because the unit moved.
        Optional<Unit> pointed = mStickmanView.mStickmanPresenter.selectionPresenter().getActiveUnit(mCurrentScene.currentFrame());

        if (pointed.isPresent()) {
            SceneOps.copyUnitPosition(
                    mCurrentScene,
                    pointed.get().getName(),
                    prevFrame,
                    mCurrentScene.getCurrentIndex());

            frame().updateBoundingBoxes();
        }
    }

    private void onPrevFramePressed() {
        int prevFrame = mCurrentScene.getCurrentIndex();
        // showPrevious returns false at the first frame; then only the widgets are refreshed.
        if (mCurrentScene.showPrevious()) {
            if (TempState.sShift) {
                onShiftedNextPressed(prevFrame);
            }
            mStickmanView.onFrameChanged(prevFrame, mCurrentScene.getCurrentIndex());
        }
        updateWidgets();

        updateUnitPanelIfShown();
    }

    @Override
    public void onClick(View v) {
        // Every branch falls through to updateWidgets at the end, whatever the button.
        switch (v.getId()) {
            case R.id.main_btn_undo:
                onUndoButtonClicked();
                break;
            case R.id.main_btn_insert:
                onItemButtonClicked();
                break;
            case R.id.main_btn_props:
                onEditUnitButtonClicked();
                break;
            case R.id.main_btn_play:
                // The autosave check runs even if playback is refused for too few frames.
                autosaveMaybe();
                ensureFramesNumber(2, () -> onPlayClicked(v));
                break;
            case R.id.main_sidebar_audio:
                mDrawerLayout.closeDrawer(Gravity.LEFT);

                ensureFramesNumber(2, this::addSound);
                break;
            case R.id.main_sidebar_export:
                export();
                autosaveMaybe();
                mPanels.hideAll();
                break;
            case R.id.main_sidebar_bg:
                mDrawerLayout.closeDrawer(Gravity.LEFT);
                autosaveMaybe();
                setBackground();
                break;
            case R.id.main_sidebar_varspeeds:
                autosaveMaybe();
                mDrawerLayout.closeDrawer(Gravity.LEFT);
                // Variable speeds needs at least three frames, unlike the two required for play
                // and audio.
                ensureFramesNumber(3, this::setVarSpeeds);
                break;
            case R.id.main_sidebar_save:
                onSaveRequested();
                break;
            case R.id.main_sidebar_promo:
                startActivity(IntentConnections.purchase(this));
                break;
            case R.id.main_sidebar_buy:
                startActivity(IntentConnections.purchase(this));
                break;
            case R.id.main_sidebar_props:
                showScenePropsDialog();
                break;
            case R.id.main_btn_nav:
                mDrawerLayout.openDrawer(Gravity.LEFT);
                break;
            case R.id.main_btn_frame:
                onEditFrameButtonClicked();
                break;
            case R.id.main_sidebar_settings:
                startActivity(new Intent(this, Settings.class));
                break;
            case R.id.main_sidebar_constr:
                startActivity(IntentConnections.itemsEditor(this));
                break;
            case R.id.main_sidebar_tutorials:
                Tutorials.showDialog(this);
                break;
            case R.id.main_sidebar_camera:
                mDrawerLayout.closeDrawer(Gravity.LEFT);
                autosaveMaybe();

                setCamera();
                break;

        }

        updateWidgets();
    }

    private void onSaveRequested() {
        // With a range selected, the partial-save dialog starts on that range; otherwise the whole
        // scene is saved without asking for bounds.
        if (mCurrentScene.selectedRange().isRange()) {
            int start = mCurrentScene.selectedRange().start;
            int end = mCurrentScene.selectedRange().end;
            EditorDialogs.partialSave(mCurrentScene, this, (from, to) -> {
                save(from, to);
                return true;
            }, start, end).show(getSupportFragmentManager(), "save");
        } else {
            save(0, mCurrentScene.lastIndex());
        }
    }

    private void showScenePropsDialog() {
        EditorDialogs.showScenePropsDialog(mCurrentScene, MainEditor.this, new EditorDialogs.OnPropertiesChangedCallback() {
            @Override
            public void onChanged(SceneSize size, int interpolationFrames,
                                  boolean nointerpolation, int nointerpNum) {
                // Both callbacks commit a SCENE_PROPS snapshot before mutating, so undo restores
                // the previous size and interpolation settings; the viewport is updated after the
                // size changes.
                mCurrentScene.getUndoManager().commit(SceneUndoManager.WHAT.SCENE_PROPS);
                mCurrentScene.mSize = size;
                mCurrentScene.mConfig.mInterframesNumber = interpolationFrames;
                mCurrentScene.mConfig.mNoInterpolation = nointerpolation;
                mCurrentScene.mConfig.mNoInterpolationFramesNumber = nointerpNum;
                updateWidgets();
                mStickmanView.updateViewportProps();
            }

            @Override
            public void onChanged(SceneSize size) {
                mCurrentScene.getUndoManager().commit(SceneUndoManager.WHAT.SCENE_PROPS);
                mCurrentScene.mSize = size;
                updateWidgets();
                mStickmanView.updateViewportProps();
            }

        });
    }

    private void onUndoButtonClicked() {
        // A failed restore is reported instead of crashing; the nav is updated either way.
        try {
            mCurrentScene.getUndoManager().restore();
        } catch (Exception e) {
            Crash.report(e);
        }

        mDualNav.update(mCurrentScene);
    }

    private void onEditUnitButtonClicked() {
        // Toggles: with the present-units or unit panel open it hides all; otherwise it opens the
        // present-units panel, which switches at once to the unit panel if a unit is active.
        Panels.PANEL shown = mPanels.currentPanel();
        if (shown == Panels.PANEL.PRESENT || shown == Panels.PANEL.UNIT) {
            mPanels.hideAll();
        } else {
            mPanels.show(Panels.PANEL.PRESENT);
            updateUnitPanelIfShown();
        }

        mDualNav.update(mCurrentScene);
    }

    private void updateUnitPanelIfShown() {
        // Acts only while the present-units or unit panel is open: the active unit's properties if
        // there is one, else the list of units in the frame.
        Panels.PANEL shown = mPanels.currentPanel();

        Optional<Unit> pointed = mStickmanView.mStickmanPresenter.selectionPresenter().getActiveUnit(frame());

        if (shown == Panels.PANEL.PRESENT || shown == Panels.PANEL.UNIT) {
            if (pointed.isPresent()) {
                mPanels.showUnitPropertiesPanel(pointed.get());
            } else {
                mPanels.showPresentUnitsPanel();
            }
        }
    }

    private void onEditFrameButtonClicked() {
        // Toggles the frame panel; PANEL.NO closes it.
        if (mPanels.currentPanel() == Panels.PANEL.FRAME) {
            mPanels.show(Panels.PANEL.NO);
        } else {
            mPanels.show(Panels.PANEL.FRAME);
        }
    }

    // Special handling for onboarding/tutorial case
    private void onPlayClicked(View v) {
        // A click passed on from a hint carries the "passed_from_hint" tag, which is cleared so
        // the next ordinary click is not mistaken for one. After one second the tutorial is
        // recorded as finished, the first-launch extra is set false and the activity is recreated
        // in normal mode.
        boolean fromTip = "passed_from_hint".equals(v.getTag());
        boolean invisible = fromTip || mOnboardingMode || isTutorial();
        startPlay(invisible, invisible);
        v.setTag(null);

        if (fromTip) {
            new Handler().postDelayed(() -> {
                Analytics2.event("simple_tutorial_finished");
                PrefUtils.writeBoolean(SIMPLE_TUTORIAL, true);
                getIntent().putExtra(EXTRA_FIRST_LAUNCH, false);
                recreate();
            }, 1000);
        }
    }

    private void ensureFramesNumber(int num, Runnable action) {
        // For example, num 2 on a one-frame scene shows the warning toast and skips the action.
        if (mCurrentScene.getFramesNumber() >= num) {
            action.run();
        } else {
            UIUtils.niceToast(R.string.warning_add_more_frames, UIUtils.TOAST_KIND.INFO);
        }
    }

    public void addSound() {
        // The unit latch is cleared before switching to the sound screen.
        mCurrentScene.getUnitLatch().clear();

        delayedTransition( () -> startActivity(new Intent(this, SoundMakerActivity.class)));
    }

    public void setBackground() {
        // The background snapshot is committed before the animator opens, so changes made there
        // can be undone back in this editor; setCamera does the same for the camera.
        mCurrentScene.getUndoManager().commit(SceneUndoManager.WHAT.BGS);
        delayedTransition( () -> startActivity(new Intent(this, BgAnimatorActivity2.class)));
    }

    public void setCamera() {
        mCurrentScene.getUndoManager().commit(SceneUndoManager.WHAT.CAMERA);
        delayedTransition( () -> startActivity(new Intent(this, CameraAnimatorActivity.class)));
    }

    // Runs the transition after a short delay
    private void delayedTransition(Runnable r) {
        // Posted on a Handler created on the calling thread, 250 ms later.
        new Handler().postDelayed(r, 250);
    }

    public void onItemButtonClicked() {
        // Toggles the items panel open or closed.
        mPanels.flip(Panels.PANEL.ITEMS);
    }

    protected void save(int start, int end) {

        // Defaults to the last name saved on this stage, or a freshly generated one. The validator
        // returns an error string for a bad name and null to accept it.
        String defaultFileName = mCartoonStage.mLastSavedName != null ?
                mCartoonStage.mLastSavedName : SceneManager.generateSaveName();
        CommonDialog.askForInput2(this, getString(R.string.saving_file),
                defaultFileName,
                s -> {
                    if (!FileUtils.isGoodFileName(s)) {
                        return getString(com.lansatro.commons.R.string.illegal_symbols);
                    }
                    return null;
                },
                s -> doSave(s, start, end)
        );
    }

    private void doSave(String name, int start, int end) {
        // Thumbnails are rendered before scheduling, from the scene as it is now; index 0 is the
        // thumb and index 1 the preview.
        final Bitmap[] bitmaps = StickmanViewDrawer.pairOfThumbs(mCurrentScene);

        Callable<String> c = () -> {
            // Spaces become underscores: "my cartoon" is saved as "my_cartoon", and that name is
            // also stored on the stage.
            String fname = name.replace(' ', '_');
            mCartoonStage.mLastSavedName = fname;
            mCartoonStage.mMetadata.mName = fname;
            mCartoonStage.mMetadata.mCreatedAt = System.currentTimeMillis();

            final SceneHelper.SaveConfig config = new SceneHelper.SaveConfig();
            config.thumb = bitmaps[0];
            config.preview = bitmaps[1];
            config.skipAudio = false;
            config.startIndex = start;
            config.endIndex = end;
            // Chunks are kept only for a full save: 0..lastIndex gives false, while a partial 2..5
            // gives true.
            config.skipChunks = !(start == 0 && end == mCurrentScene.lastIndex());

            SceneHelper.performSave(mCartoonStage, fname, config);
            return fname; // just to pass it to onSuccess
        };

        // The result is the cleaned name, passed to onSavedSuccess on the main thread; failures
        // are logged and shown as a short error toast.
        Disposable d =Manifest.getInstance().schedule(c)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onSavedSuccess,
                        e -> {
                            Log.e(TAG, "Saving", e);
                            Toast.makeText(this, R.string.error, Toast.LENGTH_SHORT).show();
                        });

        mDisposables.add(d);
    }

    private void onSavedSuccess(String name) {
        // Stored under "lastSaved", then a local "action_saved" broadcast tells other screens a
        // save happened.
        mPrefs.edit().putString("lastSaved", name).apply();

        Intent intent = new Intent("action_saved");
        LocalBroadcastManager.getInstance(getApplication()).sendBroadcast(intent);
        UIUtils.niceToast(getString(R.string.scene_was_saved_as) + "  " + name, UIUtils.TOAST_KIND.SUCCESS);

        Analytics2.event("scene_saved", true);

        // Either the rating offer or the nag is shown, never both.
        if (!AppRater.maybeOffer(this)) {
            Nagging.maybeNag(this);
        }
    }

    private void startPlay(boolean closeOnFinish, boolean hint) {
        // Plays the whole scene: with 10 frames the range is 0..9.
        startPlay(closeOnFinish, hint, 0, mCurrentScene.getFramesNumber() - 1);
    }

    void startPlay(boolean closeOnFinish, boolean hint, int start, int end) {
        startActivity(IntentConnections.play(this, closeOnFinish, hint, start, end));
    }

    private void setVarSpeeds() {
        // Snapshot first, so speed effects edited in the preview screen can be undone here.
        mCurrentScene.getUndoManager().commit(SceneUndoManager.WHAT.SPEED_EFFECTS);

        Intent intent = new Intent(this, FullPreviewActivity.class);
        intent.putExtra("varspeeds", true);
        startActivity(intent);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is handled in priority order: tutorial skip, open hint, open drawer, open panel,
        // then a close confirmation; each earlier case returns before later ones are checked.
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            if (isTutorial()) {
                Analytics2.event("simple_tutorial_skipped");
                PrefUtils.writeBoolean(SIMPLE_TUTORIAL, false);

                // Skipping the tutorial records false and lets the default back handling run.
                return super.onKeyDown(keyCode, event);
            }

            if (mFullscreenHint.getVisibility() == View.VISIBLE) {
                mFullscreenHint.setVisibility(View.GONE);
                return true;
            }

            if (mDrawerLayout.isDrawerOpen(Gravity.LEFT)) {
                mDrawerLayout.closeDrawer(Gravity.LEFT);
                return true;
            }

            if (mPanels.currentPanel() != Panels.PANEL.NO) {
                // When the panels do not consume back, the default handling runs even though a
                // panel was open.
                if (!mPanels.onBackPressed()) {
                    return super.onKeyDown(keyCode, event);
                }
                return true;
            }

            // Scenes of three frames or fewer close without asking; longer ones consume the press
            // when the confirmation helper returns true.
            if (mCurrentScene.getFramesNumber() > 3
                    && CommonDialog.askClosingConfirmation2(this, "askCloseMain")) {
                return true;
            }

            return super.onKeyDown(keyCode, event);
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results other than RESULT_OK are ignored, including for the request passed to super.
        if (resultCode != RESULT_OK) {
            return;
        }

        int RC_CROP_ALONG_PATH = 42;
        if (requestCode == RC_CROP_ALONG_PATH) {
            // Returning from the crop, the frame's bounding boxes are recomputed and the view
            // redrawn.
            frame().updateBoundingBoxes();
            mStickmanView.invalidate();
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void export() {
        // The paywall opens only when all three hold: not entitled, subscription model, and a
        // scene long enough to qualify.
        if (!isUnlocked() &&
                Monetization.isSubs() &&
                Monetization.longEnoughForPaywall(mCurrentScene)) {
            startActivity(IntentConnections.purchase(this));
        } else {
            // An export sheet already showing under the "export" tag blocks a second one.
            if (getSupportFragmentManager().findFragmentByTag("export") != null) {
                return;
            }

            // Needs two frames and an age confirmation; the confirmation result is passed to the
            // share sheet.
            ensureFramesNumber(2, () -> AgeDialog.ensureAge(this, confirmed -> {
                        ShareFragment.newInstance(confirmed).show(getSupportFragmentManager(), "export");
                    })
            );

        }
    }

    private boolean isUnlocked() {
        // A synchronous entitlement check, unlike the LiveData observed in setListeners.
        return StickmanApp.sInstance
                .getPurchases()
                .isEntitledToBlocking(IPurchases.AVAILABLE_PERKS.ALL);
    }

    @Override
    public void showRangeDialog(Scene scene, Bundle state) {
        // Runs as two dialogs: "copySrc" picks the source range for the active unit, then
        // "copyDst" picks where its motion is copied. Nothing opens while a "range" dialog exists,
        // below two frames, or without a recognized key in state.
        if (getSupportFragmentManager().findFragmentByTag("range") != null) {
            return;
        }
        if (mCurrentScene.getFramesNumber() < 2) {
            return;
        }

        VisualRangeOpsFragment dialog = new VisualRangeOpsFragment();

        if (state != null && state.containsKey("copySrc")) {
            dialog.setup(mCurrentScene, "Select range to copy", "copySrc");
            dialog.setInitialRange(0, scene.getFramesNumber(), scene.getFramesNumber());
            String name = mStickmanView.mStickmanPresenter.selectionPresenter().getActiveUnit(frame()).get().getName();

            // A source range is accepted only if the unit with that exact name exists in both its
            // first and last frames.
            dialog.mConditions.add(new Conditions.Condition() {
                @Override
                public boolean ok(int partialStart, int partialEnd) {
                    Frame f1 = scene.getFrameByIndex(partialStart);
                    Frame f2 = scene.getFrameByIndex(partialEnd);

                    return f1.findUnitByExactName(name).isPresent()
                            && f2.findUnitByExactName(name).isPresent();
                }
            });

            // The second dialog opens 500 ms after this one is dismissed, with the chosen source
            // bounds carried in a fresh Bundle.
            dialog.setApplyCallback((partialStart, partialEnd) -> {
                dialog.dismiss();
                Bundle newState = new Bundle();
                newState.putBoolean("copyDst", true);
                newState.putInt("start", partialStart);
                newState.putInt("end", partialEnd);
                new Handler().postDelayed(() -> showRangeDialog(mCurrentScene, newState),
                        500);

                return true;
            });
            dialog.show(getSupportFragmentManager(), "range");

        } else if (state != null && state.containsKey("copyDst")) {
            dialog.setup(mCurrentScene, "Insert clip", "copyDst");
            dialog.setInitialRange(0, scene.getFramesNumber(), scene.getFramesNumber());

            final int start = state.getInt("start", -1);
            final int end = state.getInt("end", -1);
            // Both bounds default to -1 when absent, so a state without them fails here with
            // IllegalStateException.
            Preconditions.checkState(!(end < 0 || start < 0));

            dialog.setApplyCallback((partialStart, partialEnd) -> {
                try {
                    // Propagates the active unit's motion from the source range start..end onto
                    // the destination range picked here.
                    new CopyClip(scene,
                            mStickmanView.mStickmanPresenter.selectionPresenter().getActiveUnit(frame()).get().getName(),
                            start,
                            end).propagateTo(partialStart, partialEnd);
                } catch (NotImplementedException e) {
                    e.printStackTrace();
                }
                dialog.dismiss();

                return true;
            });
            dialog.show(getSupportFragmentManager(), "range");

        }
    }

    /**
     * Checked exception caught around the clip copy in showRangeDialog, where it is only printed.
     */
    public static class NotImplementedException extends Exception {
        public NotImplementedException(String msg) {
            super(msg);
        }
    }

    /**
     * ==========================================
     * Events handling
     * ==========================================
     */

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(RedrawRequestedEvent e) {
        // Only invalidates; unlike redraw it does not refresh panels or buttons.
        mStickmanView.invalidate();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(GeneralErrorEvent e) {
        // Any reported general error closes the editor after the report and message.
        Crash.report(e.e);
        UIUtils.unknownError();
        finish();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(OnUndoCommittedEvent e) {
        // Pulses the undo button as activated for 300 ms to signal a commit.
        mUndoBtn.setActivated(true);
        new Handler().postDelayed(() -> mUndoBtn.setActivated(false), 300);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(UndoEvent e) {
        mUndoBtn.setEnabled(e.snapshotsNum > 0);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(OnChunkSelectedEvent e) {
        // Otherwise the current navigation mode is kept; the mode then decides whether startIndex
        // becomes the current frame or both indices the selected range.
        if (e.endIndex == e.startIndex) {
            mDualNav.switchNavType(mCurrentScene, DualNavigation.NAV_TYPE.FRAMES);
        } else if (e.enforceRange) {
            mDualNav.switchNavType(mCurrentScene, DualNavigation.NAV_TYPE.RANGE);
        }

        if (mDualNav.getNavType() == DualNavigation.NAV_TYPE.FRAMES) {
            mCurrentScene.setCurrentIndex(e.startIndex);
        } else {
            mCurrentScene.selectedRange().set(e.startIndex, e.endIndex);
        }

        mDualNav.update(mCurrentScene);
        updateWidgets();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MainEditor.DoSelectUnitEvent e) {
        // Selects the named unit, or clears the selection when no name was given.
        if (e.mUnitName.isPresent()) {
            mStickmanView.mStickmanPresenter.onSelectByNameRequested(e.mUnitName.get());
        } else {
            mStickmanView.mStickmanPresenter.onClearSelectionRequested();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MainEditor.OnSelectUnitEvent e) {
        updateWidgets();
        updateUnitPanelIfShown();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(UpdateEvent e) {
        updateWidgets();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ScenePropsEvent e) {
        updateWidgets();
        mStickmanView.updateViewportProps();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(BgLoadedEvent e) {
        mStickmanView.redraw();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(FramesPastedEvent e) {
        onFramesPasted(e.num);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(TutorialEvent e) {
        // Only tutorial id 0 has a reaction: the seek-bar hint.
        if (e.tutorialId == 0) {
            new SeekBarHint().setup(mDualNav.mSeekBar).show(this);
        }
    }

    /**
     * This method autosaves the scene when its time came
     */
    private void autosaveMaybe(Runnable... witness) {
        // When autosave is not due, the witness runnables run at once; when it is, they run only
        // after a successful save and its toast, and on failure the error is only printed.
        boolean canAutosave = SceneManager.getInstance().mAutosaver.canAutosave(mCurrentScene);
        if (!canAutosave) {
            for (Runnable r : witness) {
                r.run();
            }
            return;
        }

        // Only the small thumbnail is kept for the autosave.
        final Bitmap thumb = StickmanViewDrawer.pairOfThumbs(mCurrentScene)[0];
        Disposable d = SceneManager.getInstance().autosaveMaybe(thumb)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        f -> {
                            UIUtils.niceToast(this, getString(R.string.autosaved), 0, UIUtils.TOAST_KIND.INFO);
                            for (Runnable r : witness) {
                                r.run();
                            }
                        },
                        e -> {
                            e.printStackTrace();
                        }
                );
        mDisposables.add(d);
    }

    private Frame frame() {
        return mCurrentScene.currentFrame();
    }

    private boolean isTutorial() {
        // Read from the intent on every call, so changing the extra changes tutorial mode.
        return getIntent().getBooleanExtra(EXTRA_FIRST_LAUNCH, false);
    }

    /**
     * Runs once, after the first layout pass, when views have real sizes; it unregisters itself
     * first so later layouts do not repeat the sizing.
     */
    private class GlobalLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

        @Override
        public void onGlobalLayout() {
            findViewById(android.R.id.content).getViewTreeObserver().removeOnGlobalLayoutListener(this);

            // fixup for phones in portrait
            if (!EnvUtils.isTablet() && !EnvUtils.isLandscape(MainEditor.this)) {
                // On portrait phones the fragment container spans the height between the controls
                // and the nav bar, with 10-pixel gaps, aligned right.
                RelativeLayout.LayoutParams conf = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT,
                        RelativeLayout.LayoutParams.MATCH_PARENT
                );
                conf.setMargins(0, mControls.getHeight() + 10, 0,
                        mDualNav.getHeight() + 10);
                conf.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                mFragmentCont.setLayoutParams(conf);
            }

            if (isTutorial()) {
                // Started here rather than in onCreate because the tutorial needs measured views.
                mTutorial = new MainTutorial(MainEditor.this);
                mTutorial.start();
            }

            // New or onboarding scenes take a preset size, whose width is then fitted between the
            // controls and the frames bar.
            boolean intro = mCurrentScene.isEmpty();
            if (mOnboardingMode || intro) {

                // fit the scene between the controls and the frames bar
                final int margin = ScrProps.scale(10);
                final int leftWidth = margin + mControls.getWidth();
                final int rightWidth = margin + mFramesContainer.getWidth();

                mCurrentScene.mSize = SceneSizes.findById(9);
                // Example: screen 1920, margin 20, controls 200, frames container 300, multiplier
                // 2 gives (1920 - 220 - 320) / 2 = 690; height is 690 / 3 * 2 = 460 with integer
                // division.
                mCurrentScene.mSize.w = (int) ((ScrProps.screenWidth - leftWidth - rightWidth) / ScrProps.getMultiplier());
                mCurrentScene.mSize.h = mCurrentScene.mSize.w / 3 * 2;
            }

            if (mOnboardingMode) { // fit units and replace bubble with custom text
                RectF rect = frame().joinedBB();
                float[] p = new float[]{rect.centerX(), rect.centerY()};

                // Scales the units so their joint box height becomes two thirds of the scene
                // height: scene height 460 and box height 100 give a factor of about 3.07, applied
                // around the box center.
                float scale = mCurrentScene.mSize.h / 1.5f / rect.height();
                SceneOps.scale(mCurrentScene, scale, p);

                rect = frame().joinedBB();
                // Moves the rescaled box so its bottom-right corner meets the scene's bottom-right
                // corner.
                float dx = mCurrentScene.mSize.w - rect.right;
                float dy = mCurrentScene.mSize.h - rect.bottom;
                SceneOps.moveBy(mCurrentScene, dx, dy);

                String blue = getString(R.string.press_blue);

                // Every speech bubble in every frame gets the same text.
                for (Frame f : mCurrentScene.getFrames()) {
                    for (Unit u : f.getUnits()) {
                        if (u.getType() == UnitsFactory.TYPE.SPEECH_BUBBLE) {
                            ((SpeechBubble) u).setText(blue);
                        }
                    }
                }
            }

            // force to move view
            mDualNav.mSeekBar.setActiveFrameIndex(mCurrentScene.selectedRange().start, false);


            // Applies the scene size set above to the view's viewport.
            mStickmanView.updateViewportProps();
        }

    }

}
