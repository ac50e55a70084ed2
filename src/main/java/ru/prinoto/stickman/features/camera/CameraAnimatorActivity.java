/*
 * Lets the user edit the camera move stored on each frame of the current scene. Dragging in the
 * camera view writes one PictureMove into every frame of the selected range. Buttons reset that
 * range, undo, play the scene, or open a range dialog that tweens camera moves between two frames.
 * All listeners share the one scene fetched at construction, and a CAMERA commit to its undo
 * manager comes before edits. UndoEvent posts, received while the activity is started, toggle the
 * undo button. Camera drawing settings and the camera view's scale and offsets are set once, in a
 * global layout listener, because they need view sizes.
 */
package ru.prinoto.stickman.features.camera;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;

import com.lansatro.animation2.R;
import com.lansatro.animation2.databinding.CameraAnimatorBinding;
import com.lansatro.commons.utils.ScrProps;
import com.lansatro.commons.utils.UIUtils;
import com.lansatro.commons.utils.ui.FullscreenHint;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import ru.prinoto.stickman.IRangeDialog;
import ru.prinoto.stickman.SceneManager;
import ru.prinoto.stickman.core.PictureMove;
import ru.prinoto.stickman.editor2.BaseActivity;
import ru.prinoto.stickman.editor2.events.UndoEvent;
import ru.prinoto.stickman.features.background.PictureMoverView;
import ru.prinoto.stickman.features.editor.widgets.StickmanView;
import ru.prinoto.stickman.features.editor.widgets.presenters.DrawingConfig;
import ru.prinoto.stickman.features.editor.widgets.presenters.NavigablePresenter;
import ru.prinoto.stickman.features.editor.widgets.presenters.SVPresenter;
import ru.prinoto.stickman.generator.interpolator.ConstantLengthInterpolator;
import ru.prinoto.stickman.generator.interpolator.Easing;
import ru.prinoto.stickman.units.Frame;
import ru.prinoto.stickman.units.Scene;
import ru.prinoto.stickman.units.SceneUndoManager;
import ru.prinoto.stickman.utils.IntentConnections;
import ru.prinoto.stickman.widgets.DualNavigation;
import ru.prinoto.stickman.widgets.rangeops.VisualRangeOpsFragment;

import verticalrangebar.Bar;

public class CameraAnimatorActivity extends BaseActivity
        implements View.OnClickListener, IRangeDialog {

    /**
     * Every listener, button and dialog callback reads and mutates this same instance.
     */
    private Scene mCurrentScene;

    public Button mReset;
    public Button mUndo;
    public FullscreenHint mFullscreenHint;
    public Button mTween;
    public Button mPlay;
    public StickmanView mStickmanView;
    public PictureMoverView mCameraView;
    public DualNavigation mDualNav;

    private SVPresenter mSVPresenter;

    private final static String TAG = "camAnimator";

    public CameraAnimatorActivity() {
        // Read in the constructor, so the scene current when the activity is created is the one
        // edited for its whole life.
        mCurrentScene = SceneManager.getInstance().getCurrentScene();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        CameraAnimatorBinding binding = CameraAnimatorBinding.inflate(
                getLayoutInflater()
        );
        setContentView(binding.getRoot());


        mStickmanView = binding.sceneView;
        mCameraView = binding.camera;
        mReset = binding.cameraControls.camBtnReset;
        mUndo = binding.cameraControls.camBtnUndo;
        mTween = binding.cameraControls.camBtnTween;
        mPlay = binding.cameraControls.camBtnPlay;
        mDualNav = binding.dualNav;
        mFullscreenHint = binding.cameraControls.fsHint;

        mCameraView.setOnTransformListener(new PictureMoverView.OnTransformListener() {
            @Override
            public void onStart() {
                // Snapshot taken before the gesture changes anything, so one undo step covers the
                // whole drag. The camera view is then synced to the current frame's move as its
                // starting point.
                mCurrentScene.getUndoManager().commit(SceneUndoManager.WHAT.CAMERA);
                mCameraView.updateMatrix(mCurrentScene.currentFrame().mCameraMove);
            }

            @Override
            public void onProgress(PictureMove pictureMove) {
                // Every frame the selected range returns gets the same move, so a drag fixes the
                // whole range to one camera position.
                for (Frame f: mCurrentScene.selectedRange().frames()) {
                    f.mCameraMove.set(pictureMove);
                }
                mStickmanView.invalidate();
            }
        });

        // The presenter reads density through a supplier, and preview mode is switched on before
        // the view is bound to it.
        mSVPresenter = SVPresenter.fromScene(mCurrentScene, () -> ScrProps.getDensity());
        mSVPresenter.getDrawingConfig().mIsPreview = true;
        mStickmanView.setupPresenter(mSVPresenter);

        // after onCreate, layout may still not happen, so we can't init anything
        // without knowing сanvas dimensions. But to know canvas dimensions
        // we have to wait until the process of layout is completed
        updateWidgets();
        ViewTreeObserver vto = findViewById(android.R.id.content).getViewTreeObserver();
        // Layout-dependent setup lives only in GlobalLayoutListener, so it runs only if this
        // observer accepts the listener.
        if (vto.isAlive()) {
            vto.addOnGlobalLayoutListener(new GlobalLayoutListener());
        }

        mTween.setOnClickListener(this);
        mPlay.setOnClickListener(this);
        mReset.setOnClickListener(this);
        mUndo.setOnClickListener(this);

        // Undo starts disabled, and onMessageEvent enables it once an UndoEvent reports at least
        // one snapshot.
        UIUtils.setButtonEnabled(mUndo, false);

        setupRangeBar();
        setupFramesBar();

        mDualNav.initNavType(mCurrentScene, "camera");
    }

    private void setupRangeBar() {
        mDualNav.setupRangeBar(
                mCurrentScene,
                (start, end) -> {
                    // The selected range set here is what drags, reset and the bar highlighting in
                    // isSelected operate on.
                    mCurrentScene.selectedRange().set(start, end);
                    showLog(mCurrentScene.selectedRange().toString());
                    updateWidgets();
                },
                (isForward, frameIdx) -> {
                    // Passes the same index as old and new frame.
                    mStickmanView.onFrameChanged(frameIdx, frameIdx);
                },
                new Bar.IBgStyle() {
                    @Override
                    public int color(String name) {
                        return mDualNav.DEFAULT_PIN_COLOR;
                    }

                    @Override
                    public int color(int i) {
                        return mDualNav.DEFAULT_PIN_COLOR;
                    }

                    @Override
                    public boolean isSelected(int barNo) {
                        // Bar numbers are pins rather than frame indices, so each is mapped to a
                        // frame first. The bar is highlighted when that frame is in the selected
                        // range.
                        int position = DualNavigation.pinToFrame(mCurrentScene, barNo);
                        Frame f = mCurrentScene.getFrameByIndex(position);
                        return mCurrentScene.selectedRange().contains(f);
                    }
                });
    }

    private void setupFramesBar() {
        mDualNav.setupFramesBar(
                mCurrentScene,
                (bySelection, position) -> {
                    // Only a user selection moves the scene to the position. Otherwise the current
                    // frame is kept and the camera view is just resynced to it.
                    if (bySelection) {
                        int oldFrame = mCurrentScene.getCurrentIndex();
                        mCurrentScene.setFrame(position);
                        mStickmanView.onFrameChanged(oldFrame, position);
                    }

                    // Syncing the camera view to this frame's move makes the next drag start from
                    // it.
                    PictureMove frameMove = frame().mCameraMove;
                    mCameraView.updateMatrix(frameMove);

                    updateWidgets();
                },
                () -> {
                    // Stepping forward from the last frame appends one. The old frame is passed as
                    // newPosition - 1, which relies on addFrame leaving the appended frame
                    // current.
                    if (mCurrentScene.isEnd()) {
                        mCurrentScene.addFrame();

                        int newPosition = mCurrentScene.getCurrentIndex();
                        mStickmanView.onFrameChanged(newPosition - 1, newPosition);
                    } else {
                        int oldFrame = mCurrentScene.getCurrentIndex();
                        mCurrentScene.showNext();
                        mStickmanView.onFrameChanged(oldFrame, mCurrentScene.getCurrentIndex());
                    }
                },
                () -> {
                    int oldFrame = mCurrentScene.getCurrentIndex();
                    // The view is told of a change only when showPrevious reports that it moved.
                    if (mCurrentScene.showPrevious()) {
                        mStickmanView.onFrameChanged(oldFrame, mCurrentScene.getCurrentIndex());
                    }
                
                });
    }

    /**
     * Only requests a redraw of both views, which draw from the scene and presenter, so it is
     * called after each change to camera moves or the range.
     */
    private void updateWidgets() {
        mStickmanView.invalidate();
        mCameraView.invalidate(); // see OnGlobalLayoutListener.onGlobalLayout
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.cam_btn_play:
                // Plays the whole scene from index 0 to getFramesNumber() - 1, e.g. 0..9 for ten
                // frames, not just the selected range.
                startActivity(IntentConnections.play(this, false, false, 0, mCurrentScene.getFramesNumber() - 1));
                break;

            case R.id.cam_btn_reset: 
                reset();
                break;

            case R.id.cam_btn_undo:
                onUndoCliked();
                // Redraws afterwards so that any restored camera moves appear.
                updateWidgets();
                break;

            case R.id.cam_btn_tween:
                Bundle bundle = new Bundle();
                bundle.putString("what", "tween");
                // The "what" value picks the tween branch in showRangeDialog; any other value
                // gives the reset branch.
                showRangeDialog(mCurrentScene, bundle);
                break;
        }
    }

    private void onUndoCliked() {
        // Restores only when hasToRestore reports a CAMERA snapshot.
        if (mCurrentScene.getUndoManager().hasToRestore(SceneUndoManager.WHAT.CAMERA)) {
            mCurrentScene.getUndoManager().restore();
        }
    }

    private void reset() {
        // Committed first, so resetting the whole selected range can be undone as one step.
        mCurrentScene.getUndoManager().commit(SceneUndoManager.WHAT.CAMERA);

        for (Frame f: mCurrentScene.selectedRange().frames()) {
            f.mCameraMove.reset();
        }

        updateWidgets();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(UndoEvent ue) {
        // Follows the snapshot count carried by the event; zero disables the button.
        UIUtils.setButtonEnabled(mUndo, ue.snapshotsNum > 0);
    }

    @Override
    public void onStart() {
        super.onStart();

        // Registered in onStart and unregistered in onStop, so undo events posted while stopped
        // are not received.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();

        EventBus.getDefault().unregister(this);
    }

    @Override
    public void showRangeDialog(Scene scene, Bundle config) {
        // don't allow to place two simultaneously
        if (getSupportFragmentManager().findFragmentByTag("range") != null
                || mCurrentScene.getFramesNumber() < 2) {
            return;
        }

        // The dialog opens with the scene's current selection and frame count as its initial
        // range.
        VisualRangeOpsFragment rangeDialog = new VisualRangeOpsFragment();
        rangeDialog.setInitialRange(mCurrentScene.selectedRange().start, mCurrentScene.selectedRange().end, scene.getFramesNumber());

        if ("tween".equals(config.getString("what"))) {
            rangeDialog.setup(mCurrentScene, getString(R.string.range_tween_camera), "camera_tween");
            rangeDialog.setApplyCallback((start, end) -> {
                // The range counts steps between the endpoints: start 2 and end 5 give 3. Below 2
                // no frame lies strictly between them, so nothing changes, yet the callback still
                // returns true.
                int range = end - start;
                if (range < 2) return true;

                // Tweens from the start frame's move to the end frame's move over range steps with
                // no easing.
                List<PictureMove> interpolated =
                        ConstantLengthInterpolator.tween(
                                mCurrentScene.getFrameByIndex(start).mCameraMove,
                                mCurrentScene.getFrameByIndex(end).mCameraMove,
                                range, Easing.EASING.NO);

                // The commit comes after interpolating and before any frame is written, so the
                // whole tween is one undo step.
                mCurrentScene.getUndoManager().commit(SceneUndoManager.WHAT.CAMERA);
                // Entry 0 is skipped, so frame start keeps its move, and entry i goes to frame
                // start+i.
                for (int i = 1; i < interpolated.size(); i++) {
                    mCurrentScene.getFrameByIndex(start+i).mCameraMove.set(interpolated.get(i));
                }

                updateWidgets();
                return true;
            });

        } else {
            rangeDialog.setup(mCurrentScene, getString(R.string.range_reset_camera), "camera_reset");
            rangeDialog.setApplyCallback((start, end) -> {
                // Resets every frame from start to end, both ends included.
                for (int i = start; i <= end; i++) {
                    Frame f = mCurrentScene.getFrameByIndex(i);
                    f.mCameraMove.reset();
                }

                updateWidgets();
                return true;
            });
        }

        // The "range" tag is what the duplicate check at the top of this method looks for.
        rangeDialog.show(getSupportFragmentManager(), "range");
    }

    private void showLog(String msg) {
        Log.d(TAG, msg);
    }

    private Frame frame() {
        return mCurrentScene.currentFrame();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // After the default back handling, the scene's undo manager is rolled back for CAMERA
        // changes.
        mCurrentScene.getUndoManager().rollback(SceneUndoManager.WHAT.CAMERA);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The presenter is bound to the view only while resumed and is detached again in onPause.
        mSVPresenter.onViewAttached(mStickmanView);
    }

    @Override
    protected void onPause() {
        super.onPause();
        mSVPresenter.onViewDetach();
    }

    private class GlobalLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
        @Override
        public void onGlobalLayout() {
            // Removed first, so the setup below runs once, on the first layout pass.
            findViewById(android.R.id.content).getViewTreeObserver().removeOnGlobalLayoutListener(this);

            // view dimensions are known now
            mStickmanView.updateViewportProps(mStickmanView.getWidth(), mStickmanView.getHeight(), 0.5f);
            
            // Sets this view's presenter to apply the camera and draw its bound frame in bold.
            // Clipping to the movie area and restricting the draw area by camera are both turned
            // off.
            DrawingConfig config = mStickmanView.mStickmanPresenter.getDrawingConfig();
            config.mNoBackground = false;
            config.mApplyCamera = true;
            config.mDrawBound = true;
            config.mDrawBoundFrame = true; 
            config.mBoldBoundFrame = true;
            config.mClipMovieArea = false;
            config.mRestrictDrawAreaByCamera = false;

            NavigablePresenter pres = mSVPresenter.navigablePresenter();
            // The presenter's scale and offsets, valid only after updateViewportProps, are copied
            // so the camera view uses the same base transform as the drawn scene.
            mCameraView.mDefaultMultiplier = pres.scale();
            mCameraView.mConstantXOffset = pres.xOffset();
            mCameraView.mConstantYOffset = pres.yOffset();
        }
    }

}
