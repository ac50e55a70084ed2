/*
 * The main editing screen for a frame-by-frame scene. It takes the current Scene from the
 * SceneManager singleton and binds it to the StickmanView canvas and the SeekFramesBar, so all of
 * them work on the shared mCurrentScene and its current frame. Buttons and sidebar entries step
 * through frames, add, delete or paste frames, undo, save, and open other screens for preview,
 * sound, background, camera and sharing. A single container shows at most one of four side panels,
 * which are kept in mFragments by tag. Between onStart and onStop it handles EventBus events, and
 * a one-shot layout listener finishes setup once the views have been measured.
 */
package ru.prinoto.stickman;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.lansatro.animation.R;
import com.lansatro.commons.utils.Analytics;
import com.lansatro.commons.utils.BuildType;
import com.lansatro.commons.utils.CommonDialog;
import com.lansatro.commons.utils.DevTools;
import com.lansatro.commons.utils.EnvUtils;
import com.lansatro.commons.utils.FileUtils;
import com.lansatro.commons.utils.Fonts;
import com.lansatro.commons.utils.PrefUtils;
import com.lansatro.commons.utils.ScrProps;
import com.lansatro.commons.utils.UIUtils;
import com.lansatro.commons.utils.analytics2.Analytics2;
import com.lansatro.commons.utils.ui.FullscreenHint;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.annotation.Nullable;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import roboguice.inject.InjectView;

import ru.prinoto.stickman.audio.SoundMakerActivity;
import ru.prinoto.stickman.background.BackgroundUtils;
import ru.prinoto.stickman.background.BgAnimatorActivity2;
import ru.prinoto.stickman.background.BgChooserFragment;
import ru.prinoto.stickman.backup.Backup;
import ru.prinoto.stickman.backup.BackupUI;
import ru.prinoto.stickman.camera.CameraAnimatorActivity;
import ru.prinoto.stickman.share.ShareFragment;
import ru.prinoto.stickman.tutorial.SeekBarHint;
import ru.prinoto.stickman.tutorial.TutorialEvent;
import ru.prinoto.stickman.units.FBFAnimation;
import ru.prinoto.stickman.units.Frame;
import ru.prinoto.stickman.units.Manifest;
import ru.prinoto.stickman.units.Scene;
import ru.prinoto.stickman.units.SceneOps;
import ru.prinoto.stickman.units.SceneSize;
import ru.prinoto.stickman.units.SceneSizes;
import ru.prinoto.stickman.units.SpeechBubble;
import ru.prinoto.stickman.units.UPoint;
import ru.prinoto.stickman.units.Unit;
import ru.prinoto.stickman.units.UnitsFactory;
import ru.prinoto.stickman.utils.AppRater2;
import ru.prinoto.stickman.utils.DialogUtils;
import ru.prinoto.stickman.utils.IntentConnections;
import ru.prinoto.stickman.widgets.ScreenFlash;
import ru.prinoto.stickman.widgets.SeekFramesBar;
import ru.prinoto.stickman.widgets.StickmanView;
import ru.prinoto.stickman.widgets.Tutorials;
import ru.prinoto.stickman.widgets.rangeops.VisualRangeOpsFragment;

/**
 * IRangeDialog is implemented by showRangeDialog, which opens one range picker in one of three
 * modes; the other methods and the panels call it.
 */
public class MainActivity2 extends BaseRoboActivity implements View.OnClickListener, IRangeDialog {

    private static final String TAG = "MainActivity";

    @InjectView(R.id.scene_view)
    public StickmanView mStickmanView;
    @InjectView(R.id.seekbar_margin)
    public View mFramesContainer;
    @InjectView(R.id.scr_flash)
    public ScreenFlash mFlash;
    @InjectView(R.id.drawer_layout)
    public DrawerLayout mDrawerLayout;

    @InjectView(R.id.fragment_cont)
    public FrameLayout mFragmentCont;

    /**
     * Intent extra keys read by this activity: the first-launch flag starts MainTutorial, the demo
     * flag starts playback at once, and the background extra is worked into a background for an
     * empty scene.
     */
    public static final String EXTRA_FIRST_LAUNCH = "first_launch";
    public static final String EXTRA_LAUNCH_DEMO = "demo";
    public static final String EXTRA_LOAD_BG = "load_bg";
    /**
     * The four panel fields hold fragments found by id in the layout; any of them stays null if
     * the layout lacks that fragment.
     */
    private ItemChooserFragment mItemsFragment;
    private FrameOpsFragment mFrameOpsFragment;
    private PresentUnitsFragment mSceneFragment;
    @InjectView(R.id.controls)
    LinearLayout mControls;
    private UnitPropertiesFragment2 mPropsFragment;

    @InjectView(R.id.main_btn_play)
    private Button mAnimate;
    @InjectView(R.id.main_btn_nav)
    private ImageButton mNavBtn;
    @InjectView(R.id.main_btn_insert)
    private Button mInsert;
    @InjectView(R.id.main_btn_frame)
    private Button mFrames;
    @InjectView(R.id.main_btn_props)
    private Button mEdit;
    @InjectView(R.id.fs_hint)
    public FullscreenHint mFullscreenHint;
    @InjectView(R.id.main_btn_undo)
    private Button mUndoBtn;

    @InjectView(R.id.btn_fwd)
    private ImageButton mNextFrame;
    @InjectView(R.id.btn_back)
    private ImageButton mPrevFrame;

    @InjectView(R.id.main_sidebar_share)
    public Button mSidebarStepShare;
    @InjectView(R.id.main_sidebar_props)
    public Button mSidebarSceneProps;
    @InjectView(R.id.main_sidebar_settings)
    public Button mSidebarSettings;
    @InjectView(R.id.main_sidebar_save)
    public Button mSidebarSave;
    @InjectView(R.id.main_sidebar_constr)
    public Button mSidebarConstr;
    @InjectView(R.id.main_sidebar_tutorials)
    public Button mHelp;
    @InjectView(R.id.main_sidebar_camera)
    public Button mCamera;
    @InjectView(R.id.main_sidebar_audio)
    private Button mAddAudio;
    @InjectView(R.id.main_sidebar_bg)
    private Button mBackground;
    @InjectView(R.id.main_sidebar_varspeeds)
    private Button mVarSpeeds;

    @InjectView(R.id.frame_seekbar)
    private SeekFramesBar mSeekBar;

    private SharedPreferences mPrefs;

    /**
     * Field initialisers run at construction; doLoadScene reads the current scene again, because
     * the cache reload can replace it.
     */
    private SceneManager mSceneManager = SceneManager.getInstance();
    private Scene mCurrentScene = mSceneManager.getCurrentScene();

    /**
     * A layout listener that is registered once by scheduleUpdateControls and removes itself the
     * first time it runs.
     */
    private GlobalLayoutListener mListener;
    /**
     * Keys "items", "unit", "scene" and "frame" are the tags that getFragmentTag returns and that
     * onClick compares. The values may be null, and HashMap iteration order is not fixed.
     */
    Map<String, Fragment> mFragments = new HashMap<>();
    ProgressDialog mProgressDialog;
    private MainTutorial mTutorial;
    /**
     * When true, the layout listener resizes the scene and rewrites every speech bubble, and the
     * play button skips ads.
     */
    private boolean mOnboardingMode = false;
    /**
     * Null until the first long press on play; after that it holds the {start, end} frame indices
     * last chosen in the partial-play dialog.
     */
    private int[] mLastPartialAnimationRange;

    /**
     * The scene is loaded before listeners are set and before the panels are looked up, so every
     * handler and panel sees the loaded scene.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.main);

        mPrefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        doLoadScene();

        setListeners();
        registerForContextMenu(mStickmanView);

        // Each lookup is checked, because a layout may omit a panel; missing ones are still put
        // into mFragments as null values, and the loops skip them.
        Fragment f = getSupportFragmentManager().findFragmentById(R.id.items_fragment);
        if (f != null) {
            mItemsFragment = (ItemChooserFragment) f;
        }
        f = getSupportFragmentManager().findFragmentById(R.id.props_fragment);
        if (f != null) {
            mPropsFragment = (UnitPropertiesFragment2) f;
        }
        f = getSupportFragmentManager().findFragmentById(R.id.scene_fragment);
        if (f != null) {
            mSceneFragment = (PresentUnitsFragment) f;
        }
        f = getSupportFragmentManager().findFragmentById(R.id.frame_ops_fragment);
        if (f != null) {
            mFrameOpsFragment = (FrameOpsFragment) f;
        }

        mFragments.put("items", mItemsFragment);
        mFragments.put("unit", mPropsFragment);
        mFragments.put("scene", mSceneFragment);
        mFragments.put("frame", mFrameOpsFragment);

        mProgressDialog = new ProgressDialog(this);

        mListener = new GlobalLayoutListener();
        // The one-shot listener runs only after the first layout pass, when the controls and seek
        // bar have real sizes.
        scheduleUpdateControls();

        // On a tablet with an empty scene, the item chooser opens at once; otherwise every panel
        // starts hidden.
        if (EnvUtils.isTablet() && mCurrentScene.isEmpty()) {
            insertItem(); // to show the roots
        } else {
            hideAllFragments();
        }

        // A demo launch plays the whole scene with auto-exit and no ads.
        if (getIntent().getBooleanExtra(EXTRA_LAUNCH_DEMO, false)) {
            startPlay(true, true);
        }

        // Tapping the hint's opt-out text hides the hint and turns tips off through TipsList.
        mFullscreenHint.mDoNotShow.setText(R.string.do_not_show_tutorial);
        mFullscreenHint.mDoNotShow.setOnClickListener(v -> {
            mFullscreenHint.setVisibility(View.GONE);
            TipsList.turnOff();
        });

        // start editing from the first frame
        mCurrentScene.ffToStart();

        // Only the five bottom-bar buttons get typeface 3; the sidebar buttons get a font in
        // setListeners.
        Button clickables[] = {mAnimate, mInsert, mFrames, mUndoBtn, mEdit};
        for (Button b : clickables) {
            b.setTypeface(Fonts.getTypeface(3));
        }

        Analytics.screenView("main");
    }

    /**
     * loadIfNeeded returns true when it reloaded the scene from the cache, and that case is sent
     * to analytics. The scene is then read again and given to the seek bar and the view. The
     * current frame is recorded with the undo manager, so there is a first undo snapshot.
     */
    private void doLoadScene() {
        if (mSceneManager.mSceneCache.loadIfNeeded()) {
            Analytics2.event("reload_from_cache");
        }
        mCurrentScene = mSceneManager.getCurrentScene();
        mSeekBar.setScene(mCurrentScene);
        mStickmanView.setScene(mCurrentScene);
        updateWidgets();

        mCurrentScene.getUndoManager().addUndoFrame(frame());
    }

    /**
     * The tip is marked as shown before it is displayed. Cases 1001 and 1004 post their display
     * with delays of 200 ms and 1000 ms. Case 1004 selects a unit looked up by exact name, and
     * that lookup may return null. Any other id only marks the tip as shown.
     */
    public void triggerHint(int tutorialId) {
        TipsList.onShown(tutorialId);
        switch (tutorialId) {
            case 1001:
                new Handler().postDelayed(() -> {
                    mFullscreenHint.setContent(getString(R.string.tips_select_next_frame), 0);
                    mFullscreenHint.show(mNextFrame);
                }, 200);
                break;
            case 1002:
                mFullscreenHint.setContent(getString(R.string.tips_watch_cartoon), 0);
                mFullscreenHint.show(mAnimate);
                break;
            case 1003:
                mFullscreenHint.setContent(getString(R.string.tips_add_chars), 0);
                mFullscreenHint.show(mInsert);
                break;
            case 1004:
                new Handler().postDelayed(() -> {
                    Unit u = frame().findUnitByExactName("jungle:pirat");
                    mStickmanView.selectUnit(u);

                    mFullscreenHint.setContent(getString(R.string.tips_props_chars), 0);
                    mFullscreenHint.show(mEdit);
                }, 1000);
        }
    }

    /**
     * Adds the listener only while the observer is alive; adding it on a dead observer would
     * throw.
     */
    private void scheduleUpdateControls() {
        final ViewTreeObserver observer = findViewById(android.R.id.content).getViewTreeObserver();
        if (observer.isAlive()) {
            observer.addOnGlobalLayoutListener(mListener);
        }
    }

    public Fragment getFragment(String id) {
        return mFragments.get(id);
    }

    /**
     * Reverse lookup by identity in mFragments. It returns "" for null or for an unknown fragment,
     * and since callers compare tags with equals, "" matches none of their cases.
     */
    private String getFragmentTag(Fragment f) {
        if (f == null) {
            return "";
        }
        for (String key : mFragments.keySet()) {
            if (mFragments.get(key) == f) {
                return key;
            }
        }
        return "";
    }

    @Override
    protected void onStart() {
        super.onStart();
        mCurrentScene.selectedRange().clear();

        updateWidgets();
        mStickmanView.selectUnit(frame().getSelected());

        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        super.onStop();

        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        updateWidgets();
    }

    /**
     * Refreshes the canvas and the seek bar, then sets the enabled state of undo and play. For
     * example, a one-frame scene disables play, and an empty undo history disables undo. Focus
     * goes back to the canvas at the end.
     */
    void updateWidgets() {
        mStickmanView.update();
        mSeekBar.refresh();
        mSeekBar.invalidate();
        UIUtils.setButtonEnabled(mUndoBtn, mCurrentScene.getUndoManager().isUndoAvailable());

        // disable 'play' if there is a single frame
        UIUtils.setButtonEnabled(mAnimate, mCurrentScene.getFramesNumber() != 1);

        mStickmanView.requestFocus();
    }

    private void setListeners() {
        mNextFrame.setOnClickListener(this);
        mPrevFrame.setOnClickListener(this);
        mUndoBtn.setOnClickListener(this);
        mInsert.setOnClickListener(this);
        mAnimate.setOnClickListener(this);
        mEdit.setOnClickListener(this);
        mNavBtn.setOnClickListener(this);
        mFrames.setOnClickListener(this);

        // All ten sidebar buttons get font 2 and send their clicks to onClick.
        for (TextView btn : new TextView[]{mSidebarSave, mSidebarSceneProps, mSidebarSettings, mSidebarStepShare, mAddAudio, mBackground, mVarSpeeds, mSidebarConstr, mHelp, mCamera}) {
            Fonts.setFont(btn, 2);
            btn.setOnClickListener(this);
        }
        // The audio entry is hidden for one build type reported by BuildType.
        mAddAudio.setVisibility(BuildType.isAmazon() ? View.GONE : View.VISIBLE);

        // A long press on play opens the partial-play range picker, starting from the remembered
        // range clamped to the current scene. For example, with 5 frames the last index is 4: a
        // saved {2, 8} becomes {2, 4}, and a saved {6, 8} becomes {0, 4}, because a start at or
        // past the last index resets to 0.
        mAnimate.setOnLongClickListener(v -> {
            // The warning is only a toast: the code goes on, and showRangeDialog itself returns
            // early when there are fewer than 2 frames.
            if (mCurrentScene.getFramesNumber() < 3) {
                showAnimationWarning();
            }

            int lastFrameIndex = mCurrentScene.getFramesNumber() - 1;
            if (mLastPartialAnimationRange == null) {
                mLastPartialAnimationRange = new int[]{0, lastFrameIndex};
            }

            int start = mLastPartialAnimationRange[0] >= lastFrameIndex ? 0 : mLastPartialAnimationRange[0];
            int end = mLastPartialAnimationRange[1] <= lastFrameIndex ? mLastPartialAnimationRange[1] : lastFrameIndex;

            final Bundle data = new Bundle();
            data.putBoolean("partialPlay", true);
            data.putInt("start", start);
            data.putInt("end", end);
            showRangeDialog(mCurrentScene, data);
            return false;
        });

        // Only reacts when isNew is set. The old index is read before setFrame so that the view
        // gets both ends of the change. The frame-ops panel is refreshed because it shows data for
        // the current frame.
        mSeekBar.setOnSeekListener((s, value, isNew) -> {
            if (isNew) {
                int oldFrame = mCurrentScene.getCurrentIndex();
                mCurrentScene.setFrame(value);
                mStickmanView.onFrameChanged(oldFrame, value);

                updateWidgets();

                if (mFrameOpsFragment != null) {
                    mFrameOpsFragment.updateUI();
                }
            }
        });

    }

    /**
     * Shown when Scene.addFrame refuses a new frame; its only button opens Settings.
     */
    private void framesWarning() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.infinite_frames_warn);
        builder.setPositiveButton(R.string.settings, (dialog, which) -> {
            Intent i = new Intent(MainActivity2.this, Settings.class);
            startActivity(i);
        });

        builder.create().show();
    }

    /**
     * Flashes at the seek bar's active point: blue for an added frame, red for a deleted one.
     */
    private void flashActiveFrame(boolean add) {
        mFlash.setVisibility(View.VISIBLE);
        int[] xy = mSeekBar.activePointPosition();
        mFlash.start(xy[0], xy[1], add ? ScreenFlash.TYPE.BLUE : ScreenFlash.TYPE.RED);
    }

    /**
     * Flashes orange at the centre of v in screen coordinates; for example, a 100×40 view at (300,
     * 50) flashes at (350, 70).
     */
    private void flashView(View v) {
        mFlash.setVisibility(View.VISIBLE);
        int[] xy = new int[2];
        v.getLocationOnScreen(xy);
        xy[0] += v.getWidth() / 2;
        xy[1] += v.getHeight() / 2;
        mFlash.start(xy[0], xy[1], ScreenFlash.TYPE.ORANGE);
    }

    /**
     * The view gets the same index as old and new, because the new frame becomes the current one.
     * The seek bar is updated before the flash so that its active point is already at the new
     * frame.
     */
    public void addFrame() {
        if (mCurrentScene.addFrame()) {
            int index = mCurrentScene.getCurrentIndex();
            mStickmanView.onFrameChanged(index, index);
            mSeekBar.updateFrames();
            flashActiveFrame(true);
        } else {
            framesWarning();
        }
    }

    /**
     * The flash comes before the removal so that it marks the deleted frame's position. When
     * canDelete is false, nothing happens and no message is shown.
     */
    public void deleteFrame() {
        if (mSceneManager.canDelete()) {
            flashActiveFrame(false);

            mCurrentScene.removeCurrentFrame();
            mSeekBar.updateFrames();
            int index = mCurrentScene.getCurrentIndex();
            mStickmanView.onFrameChanged(index, index);
        }
    }

    public void copyFrame() {
        mSceneManager.copyFrameIntoBuffer(frame());
        Toast.makeText(MainActivity2.this, R.string.frame_into_buffer, Toast.LENGTH_SHORT).show();
    }

    /**
     * SceneManager.getInstance() is the same singleton that mSceneManager holds. Nothing happens
     * when the buffer is empty.
     */
    public void pasteFrame() {

        if (SceneManager.getInstance().hasFrameToPaste()) {
            mSceneManager.pasteFrameIntoScene(mCurrentScene);
            int index = mCurrentScene.getCurrentIndex();
            mStickmanView.onFrameChanged(index, index);
            updateWidgets();
            flashActiveFrame(true);
        }
    }

    /**
     * Pastes the buffered unit into every frame of the scene's selected range, and does nothing
     * when no unit is buffered.
     */
    public void pasteUnit() {
        if (!mSceneManager.hasUnitToPaste()) {
            return;
        }
        for (Frame f : mCurrentScene.selectedRange().frames()) {
            mSceneManager.pasteUnitIntoFrame(f);
        }

        updateWidgets();
    }


    /**
     * Every branch, including those that break early after a warning, reaches the updateWidgets
     * call at the end.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                // The view is told about the change only when showPrevious reports that it moved;
                // on the first frame it does not move.
                int oldIndex = mCurrentScene.getCurrentIndex();
                if (mCurrentScene.showPrevious()) {
                    mStickmanView.onFrameChanged(oldIndex, mCurrentScene.getCurrentIndex());
                }
                break;

            // At the last frame, forward adds a frame instead of moving. The view gets index - 1
            // and index, because the new frame follows the old last one. The tutorial only hears
            // about plain forward steps.
            case R.id.btn_fwd: {// if we are at the end of the scene
                if (mCurrentScene.isEnd()) {
                    boolean added = mCurrentScene.addFrame();
                    if (!added) {
                        framesWarning();
                        break;
                    } else {
                        mSeekBar.updateFrames();

                        int index = mCurrentScene.getCurrentIndex();
                        mStickmanView.onFrameChanged(index - 1, index);
                        flashActiveFrame(true);
                    }
                } else {
                    oldIndex = mCurrentScene.getCurrentIndex();
                    mCurrentScene.showNext();
                    mStickmanView.onFrameChanged(oldIndex, mCurrentScene.getCurrentIndex());

                    if (isTutorial()) {
                        mTutorial.onNextFrame(mCurrentScene);
                    }
                }
                break;
            }
            case R.id.main_btn_nav:
                mDrawerLayout.openDrawer(Gravity.LEFT);
                break;

            // Play needs at least 2 frames.
            case R.id.main_btn_play:
                if (mCurrentScene.getFramesNumber() < 2) {
                    showAnimationWarning();
                    break;
                }

                // A button tag equal to "passed_from_hint" marks the first run from the tutorial
                // hint. Auto-exit and no-ads then share one flag, which is also set in onboarding
                // or tutorial mode.
                boolean firstStart = "passed_from_hint".equals(v.getTag());
                boolean noAds = firstStart || mOnboardingMode || isTutorial();
                startPlay(noAds, noAds);

                // The tag is cleared so that only this one click counts as the first start.
                v.setTag(null);
                if (firstStart) {
                    // After 1 s the simple tutorial is marked done and the first-launch extra is
                    // cleared before recreate; otherwise the layout listener would read the extra
                    // again and restart MainTutorial.
                    new Handler().postDelayed(() -> {
                        Analytics2.event("simple_tutorial_finished");
                        PrefUtils.writeBoolean("simple_tutorial", true);
                        getIntent().putExtra(EXTRA_FIRST_LAUNCH, false);
                        recreate();
                    }, 1000);
                } else {
                    // A normal play autosaves and broadcasts "action_saved" locally, the same
                    // broadcast a manual save sends.
                    SceneManager.getInstance().autosave(false);
                    Intent intent = new Intent("action_saved");
                    LocalBroadcastManager.getInstance(getApplication()).sendBroadcast(intent);
                }

                break;

            case R.id.main_btn_undo:
                // first, backup the active character
                Unit activeU = frame().getSelected();
                mCurrentScene.getUndoManager().undo();
                if (getShownFragment() == mPropsFragment) {
                    mPropsFragment.updateUI();
                }
                if (activeU != null) {
                    mStickmanView.selectByName(activeU.getName());
                }

                break;

            case R.id.main_sidebar_save:
                save();
                break;

            case R.id.main_sidebar_props:
                showScenePropsDialog();
                break;

            case R.id.main_sidebar_tutorials:
                Tutorials.showDialog(this);
                break;

            case R.id.main_sidebar_settings:
                startActivity(new Intent(this, Settings.class));
                break;

            case R.id.main_sidebar_share:
                share();
                hideAllFragments();
                break;

            case R.id.main_sidebar_constr:
                startActivity(IntentConnections.itemsEditor(this));
                break;
            case R.id.main_sidebar_camera:
                mDrawerLayout.closeDrawer(Gravity.LEFT);
                setCamera();
                break;
            case R.id.main_sidebar_audio:
                mDrawerLayout.closeDrawer(Gravity.LEFT);
                addSound();
                break;
            case R.id.main_sidebar_bg:
                mDrawerLayout.closeDrawer(Gravity.LEFT);
                setBackground();
                break;
            case R.id.main_sidebar_varspeeds:
                if (mCurrentScene.getFramesNumber() < 2) {
                    showAnimationWarning();
                    break;
                }
                mDrawerLayout.closeDrawer(Gravity.LEFT);
                setVarSpeeds();
                break;

            case R.id.main_btn_insert:
                insertItem();
                break;

            // Toggles the properties area: when the unit or scene panel is open, every panel
            // closes; otherwise showProps picks one of the two.
            case R.id.main_btn_props: {
                String fTag = getFragmentTag(getShownFragment());
                if ("unit".equals(fTag) || "scene".equals(fTag)) {
                    hideAllFragments();

                    mEdit.setActivated(false);
                    mFrames.setActivated(false);
                    mInsert.setActivated(false);

                } else {

                    showProps();

                    mEdit.setActivated(true);
                    mFrames.setActivated(false);
                    mInsert.setActivated(false);
                }

                mSeekBar.updateFrames();
                break;
            }

            // Toggles the frame-ops panel; hiding takes effect only if that panel is the one
            // shown.
            case R.id.main_btn_frame: {
                String fTag = getFragmentTag(getShownFragment());
                if ("frame".equals(fTag)) {

                    showEmbeddedFragment(mFrameOpsFragment, false);

                    mEdit.setActivated(false);
                    mFrames.setActivated(false);
                    mInsert.setActivated(false);

                } else {

                    showEmbeddedFragment(mFrameOpsFragment, true);

                    mEdit.setActivated(false);
                    mFrames.setActivated(true);
                    mInsert.setActivated(false);

                }

                break;
            }

        }
        updateWidgets();
    }

    /**
     * Needs at least 2 frames. The locked unit is cleared first, and the sound screen opens after
     * 150 ms. mStartAnimOrientation comes from BaseRoboActivity and holds 1 only while
     * startActivity runs.
     */
    public void addSound() {
        if (mCurrentScene.getFramesNumber() < 2) {
            showAnimationWarning();
        } else {
            mCurrentScene.lockedUnit().clear();

            new Handler().postDelayed(() -> {
                        mStartAnimOrientation = 1;
                        startActivity(new Intent(MainActivity2.this, SoundMakerActivity.class));
                        mStartAnimOrientation = 0;
                    },
                    150);
        }
    }

    /**
     * Same pattern as setCamera: mStartAnimOrientation is 1 just for the startActivity call and is
     * reset to 0 afterwards.
     */
    public void setBackground() {
        Intent i = new Intent(this, BgAnimatorActivity2.class);
        mStartAnimOrientation = 1;
        startActivity(i);
        mStartAnimOrientation = 0;
    }

    public void setCamera() {
        Intent i = new Intent(this, CameraAnimatorActivity.class);
        mStartAnimOrientation = 1;
        startActivity(i);
        mStartAnimOrientation = 0;
    }

    /**
     * Opens the scene panel when no unit is active and the unit panel when one is, then marks only
     * the edit button as active.
     */
    public void showProps() {
        if (mStickmanView.getActiveUnit() == null) {
            showEmbeddedFragment(mSceneFragment, true);
        } else {
            showEmbeddedFragment(mPropsFragment, true);
        }

        mEdit.setActivated(true);
        mFrames.setActivated(false);
        mInsert.setActivated(false);
    }

    /**
     * Hiding only closes panels when f is the one currently shown, so hiding some other panel
     * changes nothing. Showing first makes f the only visible panel, then inits it with current
     * data.
     */
    private void showEmbeddedFragment(Fragment f, boolean show) {
        if (show == false) {
            if (getShownFragment() == f) {
                hideAllFragments();
            }
        } else {
            showSingleFragment(f);
            initFragment(f);
            mFragmentCont.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Each panel type gets its own init. The item chooser gets the scene centre as an offset, with
     * integer halves: an 801×480 scene gives (400, 240).
     */
    private void initFragment(Fragment f) {
        if (f instanceof ItemChooserFragment) {
            UPoint offset = new UPoint(mCurrentScene.mSize.w / 2, mCurrentScene.mSize.h / 2);
            ((ItemChooserFragment) f).init(offset);
        } else if (f instanceof UnitPropertiesFragment2) {
            ((UnitPropertiesFragment2) f).init(mStickmanView, mStickmanView.getActiveUnit());
        } else if (f instanceof PresentUnitsFragment) {
            ((PresentUnitsFragment) f).init(mCurrentScene);
        } else if (f instanceof FrameOpsFragment) {
            ((FrameOpsFragment) f).init(mStickmanView);
        }
    }

    /**
     * The insert button is marked active only when the toggle left the chooser shown.
     */
    public void insertItem() {
        boolean show = toggleEmbeddedFragment(getFragment("items"));

        mEdit.setActivated(false);
        mFrames.setActivated(false);
        mInsert.setActivated(show);
    }

    /**
     * Shows f unless it is already the shown panel, in which case it is hidden; the return value
     * tells whether f is now shown.
     */
    boolean toggleEmbeddedFragment(Fragment f) {
        boolean doShow = getShownFragment() != f;

        showEmbeddedFragment(f, doShow);

        return doShow;
    }

    /**
     * Hides the container and every panel, calls onClose on the properties panel every time
     * whether it was shown or not, and clears all three toggle buttons.
     */
    public void hideAllFragments() {
        mFragmentCont.setVisibility(View.GONE);

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        for (String key : mFragments.keySet()) {
            Fragment f = mFragments.get(key);
            if (f != null) {
                ft.hide(f);
            }
        }
        ft.commit();

        mPropsFragment.onClose();

        mEdit.setActivated(false);
        mFrames.setActivated(false);
        mInsert.setActivated(false);
    }

    /**
     * Returns null while the container is GONE, even if a fragment is not hidden. Otherwise it
     * returns the first non-hidden panel in map order.
     */
    Fragment getShownFragment() {
        if (mFragmentCont.getVisibility() == View.GONE) {
            return null;
        }
        for (String key : mFragments.keySet()) {
            Fragment f = mFragments.get(key);
            if (f != null && !f.isHidden()) {
                return f;
            }
        }

        return null;
    }

    /**
     * Uses commitAllowingStateLoss, so the transaction does not throw when it runs after the
     * activity's state has been saved.
     */
    void showSingleFragment(Fragment fragment) {
        mFragmentCont.setVisibility(View.VISIBLE);

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        for (String key : mFragments.keySet()) {
            Fragment f = mFragments.get(key);
            if (f != null && f != fragment) {
                ft.hide(f);
            }
        }
        ft.show(fragment);
        ft.commitAllowingStateLoss();
    }

    /**
     * The default name is the last saved name or a generated one. The first callback checks the
     * typed name and returns an error string or null when it is valid. The second sets the name
     * and creation time on the scene before saving, and returns false after an exception has been
     * logged, reported and shown as a toast.
     */
    protected void save() {
        final String defName = mCurrentScene.mLastSavedName != null ? mCurrentScene.mLastSavedName : SceneManager.generateSaveName();

        CommonDialog.askForInput2(this,
                getString(R.string.saving_file),
                defName,
                s -> {
                    String h = (String) s;
                    if (!FileUtils.isGoodFileName(h)) {
                        return getString(com.lansatro.newvp.R.string.illegal_symbols);
                    }
                    return null;
                },
                s -> {
                    String newName = (String) s;
                    try {
                        mCurrentScene.mLastSavedName = newName;
                        mCurrentScene.mMetadata.mName = newName;
                        mCurrentScene.mMetadata.mCreatedAt = System.currentTimeMillis();
                        SceneManager.doSave(newName, MainActivity2.this);
                        onSavedSuccess(newName);
                    } catch (Exception e) {
                        e.printStackTrace();
                        DevTools.sendStacktrace(this, e);
                        Toast.makeText(this, com.lansatro.newvp.R.string.error, Toast.LENGTH_SHORT).show();
                        return false;
                    }
                    return true;
                });
    }

    /**
     * Stores the name as "lastSaved" and broadcasts "action_saved". The backup prompt is
     * considered only when AppRater2 made no offer, then only when collectBackupInfo reports many
     * items, and DialogUtils.oneShot keys it by "backupAd".
     */
    private void onSavedSuccess(String name) {
        mPrefs.edit().putString("lastSaved", name).apply();

        Intent intent = new Intent("action_saved");
        LocalBroadcastManager.getInstance(getApplication()).sendBroadcast(intent);

        Toast.makeText(MainActivity2.this, getString(R.string.scene_was_saved_as) + "  " + name, Toast.LENGTH_SHORT).show();

        Analytics2.userData().addScenesCreated();
        Analytics2.event("scene_saved", true);

        if (!AppRater2.maybeOffer(MainActivity2.this)) {

            Backup.BackupInfo info = new Backup.BackupInfo();
            Backup.collectBackupInfo(info);
            if (info.isMany()) {
                DialogUtils.oneShot(MainActivity2.this, "backupAd", () -> {
                    BackupUI.showBackupAd(MainActivity2.this, true, info);
                    Analytics2.event("backupAd_show");
                });
            }

        }
    }

    void showAnimationWarning() {
        Toast.makeText(this, R.string.warning_add_more_frames, Toast.LENGTH_SHORT).show();
    }

    /**
     * Plays the full scene, for example frames 0 to 9 for a 10-frame scene.
     */
    private void startPlay(boolean autoExit, boolean noAds) {
        startPlay(autoExit, noAds, 0, mCurrentScene.getFramesNumber() - 1);
    }

    /**
     * Opens FullPreviewOld with the auto-exit and no-ads flags and the inclusive frame indices
     * from start to end.
     */
    private void startPlay(boolean autoExit, boolean noAds, int start, int end) {
        Intent intent = new Intent(this, FullPreviewOld.class);
        intent.putExtra("autoexit", autoExit);
        intent.putExtra("no_ads", noAds);
        intent.putExtra("start_index", start);
        intent.putExtra("end_index", end);
        startActivity(intent);
    }

    /**
     * Opens the same preview screen with only the "varspeeds" flag, so no range or ad flags are
     * passed.
     */
    private void setVarSpeeds() {
        Intent intent = new Intent(this, FullPreviewOld.class);
        intent.putExtra("varspeeds", true);
        startActivity(intent);
    }

    /**
     * Back is handled in priority order: skip the tutorial, then close the hint, the drawer, the
     * item chooser, the properties panel or any other panel, and only then leave. Every branch
     * except the first and the last consumes the key.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (isTutorial()) {
                Analytics2.event("simple_tutorial_skipped");
                PrefUtils.writeBoolean("simple_tutorial", false);
                return super.onKeyDown(keyCode, event);
            } else if (mFullscreenHint.getVisibility() == View.VISIBLE) {
                mFullscreenHint.setVisibility(View.GONE);
            } else if (mDrawerLayout.isDrawerOpen(Gravity.LEFT)) {
                mDrawerLayout.closeDrawer(Gravity.LEFT);
            } else if (mItemsFragment == getShownFragment() && mItemsFragment.onBackPressed()) {
            } else if (mPropsFragment == getShownFragment() && mPropsFragment.onBackPressed()) {
            } else if (getShownFragment() != null) { // hide any other fragment
                hideAllFragments();
            } else {
                // && binds before ||. With more than 3 frames, a confirmation answer of true
                // consumes the key; otherwise, and always with 3 frames or fewer, super handles
                // back.
                return mCurrentScene.getFramesNumber() > 3 &&
                        CommonDialog.askClosingConfirmation2(this, "askCloseMain") ||
                        super.onKeyDown(keyCode, event);
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Results other than RESULT_OK are dropped before any request code is checked.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        // Request code 42 is the one editCustomItem uses. The edited asset is reloaded, then every
        // instance of the unit named "@:" plus that asset name is re-sorted by layer in every
        // frame.
        if (requestCode == 42) {
            String assetName = data.getStringExtra("edited_bm");
            mCurrentScene.reloadAssetsForUnit(assetName);
            String name = "@:" + assetName;
            for (Frame f : mCurrentScene.getFrames()) {
                for (Unit u : f.findInstancesOfUnitByName(name)) {
                    u.sortByLayer();
                }
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Looks up the unit's manifest item to find its folder and opens the items editor for it, with
     * code 42.
     */
    public void editCustomItem(Unit u) {
        String folder = Manifest.getInstance().findItemByFullName(u.getName()).getFullPath();
        startActivityForResult(IntentConnections.itemsEditor(this, u.getName(), folder), 42);
    }

    /**
     * Created on first share and reused afterwards.
     */
    private ShareFragment mShareFragment;

    public void share() {
        // A one-frame scene only shows the add-frames warning.
        if (mCurrentScene.getFramesNumber() == 1) {
            showAnimationWarning();
        } else {
            Analytics.event("share", "video_convert_from_main", "share");

            if (mShareFragment == null) {
                mShareFragment = new ShareFragment();
            }
            // The tag lookup stops a second share dialog from opening while one is already shown.
            if (getSupportFragmentManager().findFragmentByTag("share") == null) {
                mShareFragment.show(getSupportFragmentManager(), "share");
            }
        }
    }

    /**
     * Full screen is applied again on each focus change, but only when the setting is on.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (StickmanApp.getSettings().mFullScreen) {
            UIUtils.makeFullScreen(hasFocus, this);
        }
    }

    /**
     * Builds a dialog with two spinners, scene size and speed, and applies both only on OK; cancel
     * changes nothing.
     */
    void showScenePropsDialog() {
        AlertDialog.Builder b = new AlertDialog.Builder(this);
        if (EnvUtils.isTablet()) {
            b.setTitle(getString(R.string.edit_scene));
        }

        View customView = LayoutInflater.from(this).inflate(R.layout.scene_props_dialog, null);
        // SceneSize ids passed to SceneSizes.findById, in the order the spinner lists them.
        final int[] sizeNames = {9, 7, 6, 5, 8, 10};

        Spinner spinner = (Spinner) customView.findViewById(R.id.scene_props_size);
        // The adapter stores no items: getItem and getCount read sizeNames. The drop-down row
        // shows the name and size, for example "name (800 x 480)"; the closed spinner shows a
        // fixed label above the size name.
        ArrayAdapter<Integer> adapter = new ArrayAdapter<Integer>(this, android.R.layout.simple_spinner_item) {
            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                SceneSize cur = SceneSizes.findById(getItem(position));
                View res = super.getDropDownView(position, convertView, parent);
                String text = String.format(Locale.getDefault(), "%s (%d x %d)", cur.mName, cur.w, cur.h);
                ((TextView) res.findViewById(android.R.id.text1)).setText(text);
                return res;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                return initView(position, convertView);
            }

            private View initView(int position, View convertView) {
                if (convertView == null) {
                    convertView = View.inflate(getContext(), android.R.layout.simple_list_item_2, null);
                }

                SceneSize cur = SceneSizes.findById(getItem(position));

                ((TextView) convertView.findViewById(android.R.id.text1)).setText(getResources().getString(R.string.scene_size));
                ((TextView) convertView.findViewById(android.R.id.text2)).setText(cur.mName);

                return convertView;
            }

            @Override
            public Integer getItem(int position) {
                return sizeNames[position];
            }

            @Override
            public int getCount() {
                return sizeNames.length;
            }

        };
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);

        // Starts at position 0 without animation, then moves to the entry whose id matches the
        // scene size; if none matches, it stays at 0.
        spinner.setSelection(0, false);
        for (int i = 0; i < sizeNames.length; i++) {
            if (sizeNames[i] == mCurrentScene.mSize.id) {
                spinner.setSelection(i);
            }
        }

        // interframes
        Spinner s = (Spinner) customView.findViewById(R.id.scene_props_speed);

        // Items are indices into INTERFRAMES_NUMBER and mSpeedNames, so position and item are
        // equal and the label is read by position.
        ArrayAdapter<Integer> interAdapter = new ArrayAdapter<Integer>(this, android.R.layout.simple_spinner_item) {
            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                int value = StickmanApp.getSettings().INTERFRAMES_NUMBER[position];
                String name = StickmanApp.getSettings().mSpeedNames[position];
                View res = super.getDropDownView(position, convertView, parent);
                ((TextView) res.findViewById(android.R.id.text1)).setText(name);
                return res;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                return initView(position, convertView);
            }

            private View initView(int position, View convertView) {
                if (convertView == null) {
                    convertView = View.inflate(getContext(), android.R.layout.simple_list_item_2, null);
                }

                String name = StickmanApp.getSettings().mSpeedNames[position];

                ((TextView) convertView.findViewById(android.R.id.text1)).setText(getResources().getString(R.string.scene_sp));
                ((TextView) convertView.findViewById(android.R.id.text2)).setText(name);

                return convertView;
            }

        };

        // Adds indices from 0 to length - 1, one per speed.
        for (int i = 0; i < StickmanApp.getSettings().INTERFRAMES_NUMBER.length; i++) {
            interAdapter.add(i);
        }

        interAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        s.setAdapter(interAdapter);
        // Selects the index whose INTERFRAMES_NUMBER value equals the scene's current interframe
        // count.
        for (int i = 0; i < StickmanApp.getSettings().INTERFRAMES_NUMBER.length; i++) {
            if (StickmanApp.getSettings().INTERFRAMES_NUMBER[i] == mCurrentScene.mInterframesNum) {
                s.setSelection(i);
            }
        }

        b.setView(customView);
        // The size item is an id and the speed item is an index: index 2, for example, sets
        // mInterframesNum to INTERFRAMES_NUMBER[2]. The viewport is recomputed because the size
        // may have changed.
        b.setPositiveButton(getString(android.R.string.ok), (dialog, which) -> {
            SceneSize size = SceneSizes.findById((Integer) spinner.getSelectedItem());
            mCurrentScene.mSize = size;
            mCurrentScene.mInterframesNum = StickmanApp.getSettings().INTERFRAMES_NUMBER[((Integer) s.getSelectedItem())];

            updateWidgets();
            mStickmanView.updateViewportProps();
        });

        b.setNegativeButton(getString(android.R.string.cancel), (dialog, which) -> {
        });
        b.create().show();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Returns without opening anything while a "range" dialog exists or when the scene has fewer
     * than 2 frames. The bundle keys choose the mode: "animation" for a unit animation's range,
     * "partialPlay" for playback, and otherwise the frame selection.
     */
    @Override
    public void showRangeDialog(Scene s, Bundle data) {
        if (getSupportFragmentManager().findFragmentByTag("range") != null) {
            return;
        }

        if (mCurrentScene.getFramesNumber() < 2) {
            return;
        }

        VisualRangeOpsFragment rangeDialog = new VisualRangeOpsFragment();
        if (data != null && data.containsKey("animation")) {
            // The animation comes as Gson JSON, and a frame value of -1 means open-ended. With 12
            // frames, start -1 and end -1 become the range 0 to 11.
            final FBFAnimation initial = StickmanApp.sGson.fromJson(data.getString("animation"), FBFAnimation.class);
            int start_c = initial.startFrame == -1 ? 0 : initial.startFrame;
            int end_c = initial.endFrame == -1 ? s.getFramesNumber() - 1 : initial.endFrame;
            int[] init_range = new int[]{start_c, end_c};

            rangeDialog.setup(mCurrentScene, getString(R.string.range_unit_frames), "fbf");
            rangeDialog.setCallback((start, end) -> {
                initial.startFrame = start;
                initial.endFrame = end;

                // The chosen range is written into the animation and sent back as a local
                // "unit_animation_range" broadcast with the animation's string form.
                Intent intent = new Intent("unit_animation_range");
                intent.putExtra("animation", initial.toString());
                LocalBroadcastManager.getInstance(MainActivity2.this).sendBroadcast(intent);
                rangeDialog.dismiss();
            });
            rangeDialog.setInitialRange(init_range[0], init_range[1], s.getFramesNumber());
        } else if (data != null && data.containsKey("partialPlay")) {
            rangeDialog.setup(mCurrentScene, getString(R.string.range_part), "play");
            rangeDialog.setCallback((start, end) -> {
                startPlay(false, false, start, end);
                // The long-press handler creates this array before it opens the dialog, so the
                // next long press starts from this choice.
                mLastPartialAnimationRange[0] = start;
                mLastPartialAnimationRange[1] = end;
                rangeDialog.dismiss();
            });
            // The initial range is the remembered range passed in data, ending at a frame index.
            rangeDialog.setInitialRange(data.getInt("start"), data.getInt("end"), s.getFramesNumber());
        } else {
            rangeDialog.setup(mCurrentScene, getString(R.string.range_bw_frames), "select");
            rangeDialog.setCallback((start, end) -> {
                // Sets the scene's selected range and moves the current frame to its start.
                s.selectedRange().set(start, end);
                s.setCurrentIndex(start);
                updateWidgets();
                rangeDialog.dismiss();
            });
            Scene.SelectedRange selectedRange = s.selectedRange();
            // With no selection, the initial range comes from pad applied to the current index
            // with 10.
            if (selectedRange.isEmpty()) {
                int[] orig = selectedRange.pad(s.getCurrentIndex(), 10);
                rangeDialog.setInitialRange(orig[0], orig[1]);
            } else {
                rangeDialog.setInitialRange(selectedRange.start, selectedRange.end);
            }
        }

        rangeDialog.show(getSupportFragmentManager(), "range");
    }

    /**
     * An empty name clears the selection; otherwise the unit with that exact name in the current
     * frame is selected, and the lookup can give null.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(DoSelectUnitEvent event) {
        mStickmanView.selectUnit(event.isEmpty() ? null : frame().findUnitByExactName(event.unitName));
    }

    /**
     * Refreshes the widgets. If the unit or scene panel is open, showProps runs again so that the
     * panel matches the new selection.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(OnSelectUnitEvent event) {
        updateWidgets();
        String fTag = getFragmentTag(getShownFragment());
        if ("unit".equals(fTag) || "scene".equals(fTag)) {
            showProps();
        }
    }

    /**
     * Carries no data; it only triggers a widget refresh.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(UpdateEvent e) {
        updateWidgets();
    }

    /**
     * Only tutorial id 0 is handled here, by showing the seek bar hint.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(TutorialEvent e) {
        if (e.tutorialId == 0) {
            new SeekBarHint().setup(this.mSeekBar).show(this);
        }
    }

    /**
     * Posted from the background worker in the layout listener; ThreadMode.MAIN delivers it on the
     * UI thread, so views can be touched here. The background is set on the current frame only,
     * and its thumbnail is requested ahead of use.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(BgReadyEvent e) {
        if (mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
        frame().setBg(e.bgString);
        // preload thumbnail
        BackgroundUtils.sAsyncThumbsCache.get(e.bgString);

        mStickmanView.updateViewportProps();
        mStickmanView.invalidate();
    }

    /**
     * The scene's current frame, read on each call, so it follows frame changes.
     */
    private Frame frame() {
        return mCurrentScene.currentFrame();
    }

    /**
     * True only after the layout listener has started MainTutorial for a first launch.
     */
    private boolean isTutorial() {
        return mTutorial != null;
    }

    /**
     * With no super call, no view or fragment state is written into outState.
     */
    @Override
    @SuppressLint("MissingSuperCall")
    protected void onSaveInstanceState(Bundle outState) {
        // intentionally do nothing
    }

    /**
     * Carries the background string produced by BgChooserFragment.processEmbeddedBg.
     */
    public static final class BgReadyEvent {
        String bgString;

        public BgReadyEvent(String bgString) {
            this.bgString = bgString;
        }

        boolean isEmpty() {
            return TextUtils.isEmpty(bgString);
        }
    }

    /**
     * Handled by refreshing widgets and the props panel after a unit selection.
     */
    public static final class OnSelectUnitEvent {
        @Nullable
        String unitName;

        public OnSelectUnitEvent(String unitName) {
            this.unitName = unitName;
        }

        boolean isEmpty() {
            return TextUtils.isEmpty(unitName);
        }
    }

    /**
     * Handled by selecting the unit by name in the current frame, or clearing the selection when
     * the name is empty.
     */
    public static final class DoSelectUnitEvent {
        @Nullable
        String unitName;

        public DoSelectUnitEvent(String unitName) {
            this.unitName = unitName;
        }

        boolean isEmpty() {
            return TextUtils.isEmpty(unitName);
        }
    }

    public static final class UpdateEvent {
    }

    /**
     * The once-only setup that needs measured sizes: it positions the panel, starts the tutorial,
     * sets the scene size and loads an optional background.
     */
    private class GlobalLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

        @Override
        public void onGlobalLayout() {

            final ViewTreeObserver observer = findViewById(android.R.id.content).getViewTreeObserver();
            // Removed first, so that later layout passes do not repeat this setup.
            observer.removeGlobalOnLayoutListener(this);

            // On a phone in portrait, the panel is placed on the right between the controls and
            // the seek bar: controls 120 px high and a seek bar 80 px high give a top margin of
            // 130 and a bottom margin of 90.
            if (!EnvUtils.isTablet() && !EnvUtils.isLandscape(MainActivity2.this)) {
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                layoutParams.setMargins(0, mControls.getHeight() + 10, 0, mSeekBar.getHeight() + 10);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                mFragmentCont.setLayoutParams(layoutParams);
            }

            if (getIntent().getBooleanExtra(EXTRA_FIRST_LAUNCH, false)) {
                mTutorial = new MainTutorial(MainActivity2.this);
                mTutorial.start();
            }

            boolean isEmpty = mCurrentScene.isEmpty();
            // The scene width is the screen width minus the controls and the frames strip, each
            // with leftMargin added, divided by the multiplier; the height is two thirds of it.
            // Screen 1920, margin 20, controls 200 and strip 100 leave 1580; with multiplier 2, w
            // = 790 and h = 790 / 3 * 2 = 263 * 2 = 526.
            if (mOnboardingMode || isEmpty) {
                int leftMargin = ScrProps.scale(10);
                int width = leftMargin + mControls.getWidth();
                int right = leftMargin + mFramesContainer.getWidth();
                // w and h are written onto the object that findById(9) returned.
                mCurrentScene.mSize = SceneSizes.findById(9);
                mCurrentScene.mSize.w = (int) ((ScrProps.screenWidth - width - right) / ScrProps.getMultiplier());
                mCurrentScene.mSize.h = (mCurrentScene.mSize.w / 3 * 2);
            }
            if (isEmpty) { // with a new scene it's ok to enforce some default values
                // Only an empty scene loads the intent's background. The work runs on a new thread
                // while a progress dialog shows, and the result comes back through BgReadyEvent.
                if (!TextUtils.isEmpty(getIntent().getStringExtra(EXTRA_LOAD_BG))) {

                    mProgressDialog.setMessage(getString(R.string.loading));
                    mProgressDialog.show();

                    new Thread(() -> {
                        final String bg = BgChooserFragment.processEmbeddedBg(getIntent().getStringExtra(EXTRA_LOAD_BG), mCurrentScene.mSize.w, mCurrentScene.mSize.h);
                        EventBus.getDefault().post(new BgReadyEvent(bg));
                    }).start();
                }
            } else if (mOnboardingMode) {
                RectF bb = frame().joinedBB();
                float[] c = new float[]{bb.centerX(), bb.centerY()};
                float scale = (mCurrentScene.mSize.h / 1.5f) / bb.height();
                SceneOps.scale(mCurrentScene, scale, c);

                // The bounds are measured again after scaling, then the scene moves so that their
                // right and bottom edges meet the scene's right and bottom.
                bb = frame().joinedBB();
                float dx = mCurrentScene.mSize.w - bb.right;
                float dy = mCurrentScene.mSize.h - bb.bottom;
                SceneOps.moveBy(mCurrentScene, dx, dy);

                // Every speech bubble in every frame gets the press_blue text.
                String text = getString(R.string.press_blue);
                for (Frame f : mCurrentScene.getFrames()) {
                    for (Unit u : f.getUnits()) {
                        if (u.getType() == UnitsFactory.TYPE.SPEECH_BUBBLE) {
                            SpeechBubble bubble = (SpeechBubble) u;
                            bubble.setText(text);
                        }
                    }
                }

            }

            // The seek bar's active point is put at the start of the selected range, and the
            // viewport is recomputed for any size set above.
            mSeekBar.setActiveFrameIndex(mCurrentScene.selectedRange().start, false);
            mStickmanView.updateViewportProps();
            mStickmanView.invalidate();
        }
    }
}
