/*
 * Screen for positioning a background picture on each frame of the scene held by the SceneManager
 * singleton. A gesture on the BgMovingView is copied into the PictureMove of every frame in the
 * scene's selected range. The seek bar and arrow buttons change the current frame and reload that
 * frame's move into the view. The thumbnail list is rebuilt from the backgrounds already on frames
 * plus backgrounds added in this session, which arrive by local broadcast (ACTION_BG) or by an
 * EventBus NewColorEvent. Local receivers are registered in onCreate and removed in onDestroy; the
 * EventBus subscription lives only between onStart and onStop.
 */
package ru.prinoto.stickman.background;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lansatro.animation.R;
import com.lansatro.commons.utils.Analytics;
import com.lansatro.commons.utils.ScrProps;

import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import roboguice.inject.InjectView;

import ru.prinoto.stickman.BaseRoboActivity;
import ru.prinoto.stickman.IRangeDialog;
import ru.prinoto.stickman.SceneManager;
import ru.prinoto.stickman.editor2.events.NewColorEvent;
import ru.prinoto.stickman.editor2.holocolorpicker.PickerFragment;
import ru.prinoto.stickman.images.glide.bgs.BgDataFetcher;
import ru.prinoto.stickman.units.BackgroundData;
import ru.prinoto.stickman.units.Frame;
import ru.prinoto.stickman.units.Scene;
import ru.prinoto.stickman.widgets.SeekFramesBar;
import ru.prinoto.stickman.widgets.StickmanView;
import ru.prinoto.stickman.widgets.rangeops.VisualRangeOpsFragment;

public class BgAnimatorActivity2 extends BaseRoboActivity implements View.OnClickListener, IRangeDialog {

    /**
     * Padding in pixels on each side of a thumbnail, so every list cell is THUMB_SIZE plus twice
     * this value, both wide and high.
     */
    private static int THUMB_PADDING = 6;

    public static final String EXTRA_FROM_SDCARD = "ext";
    public static final String ACTION_BG = "bg_changed";
    public static final String ACTION_PICKED_SOLID = "bg.pick_solid";
    public static final String EXTRA_BG_STRING = "bg_string";
    public static final String EXTRA_BG_BUNDLE = "bg_changed_bundle";

    private static final String PREF_FIXED_SCALE = "bg_fixed_scale";
    private static final String PREF_NEXT_FRAMES = "bg_apply_to_next";

    @InjectView(R.id.frame_seekbar)
    private SeekFramesBar mSeekBar;

    @InjectView(R.id.btn_fwd)
    private ImageButton mNextFrame;

    @InjectView(R.id.btn_back)
    private ImageButton mPrevFrame;

    @InjectView(R.id.bg_animator)
    private BgMovingView mBgView;

    @InjectView(R.id.scene_view)
    public StickmanView mStickmanView;

    @InjectView(R.id.bg_fix_scale)
    private CheckBox mNoScale;

    @InjectView(R.id.bg_apply_to_next)
    private CheckBox mToAllFrames;

    @InjectView(R.id.bg_choose_another)
    private Button mChooseAnother;

    @InjectView(R.id.bg_animator_sidebar)
    private LinearLayout mSidebar;

    @InjectView(R.id.bg_choose_reset)
    private Button mReset;

    @InjectView(R.id.open_bg_sidebar)
    private ImageButton mOpenSidebar;

    @InjectView(R.id.close_bg_sidebar)
    private ImageButton mCloseSidebar;

    private GlobalLayoutListener mListener;

    private SharedPreferences mPrefs;

    private SceneManager mSceneManager = SceneManager.getInstance();
    /**
     * Captured once when the activity is built, so later scene switches in the SceneManager are
     * not seen by this screen.
     */
    private Scene mCurrentScene = mSceneManager.getCurrentScene();

    private BgChooserFragment mChooserFrag;

    /**
     * Overwritten with false in onCreate, so the checkbox always starts unchecked; later changes
     * are saved under PREF_NEXT_FRAMES.
     */
    private boolean mApplyToAllFrames = true;
    private float mMultiplier = 1F;

    /**
     * Backgrounds picked in this session that may not be on any frame yet; BgAdapter.update merges
     * them in so they can be chosen from the list.
     */
    private Set<String> mTempBgs = new HashSet<>();

    public BgAnimatorActivity2() {
        // This screen uses portrait for both orientation fields it inherits from the base
        // activity.
        mStartAnimOrientation = Configuration.ORIENTATION_PORTRAIT;
        mFinishAnimOrientation = Configuration.ORIENTATION_PORTRAIT;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bg_animator2);

        mBgView.setOnTransformListener(new PictureMoverView.OnTransformListener() {
            @Override
            public void onProgress(PictureMove pm) {
                // Each frame in the selected range gets the same move, so one drag edits the whole
                // range at once.
                for (Frame f: mCurrentScene.selectedRange().frames()) {
                    f.mBgMove.set(pm);
                }

            }
        });

        // scene
        mStickmanView.setPreviewMode(true);
        mStickmanView.setScene(mCurrentScene);

        mSeekBar.setScene(mCurrentScene);
        mSeekBar.updateFrames();

        mSeekBar.setOnSeekListener((slider, frame, byUser) -> {
            // Only a user drag moves the scene to the new frame and tells the stickman view the
            // old and new index; a programmatic seek only refreshes the views.
            if (byUser){
                int old = mCurrentScene.getCurrentIndex();
                mCurrentScene.setFrame(frame);
                mStickmanView.onFrameChanged(old, frame);
            }
            // Reads the move of the scene's current frame, so the background view always shows the
            // stored placement of whatever frame is current.
            PictureMove pm = frame().mBgMove;
            mBgView.updateMatrix(pm);
            updateWidgets();
        });

        mNextFrame.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // A long press pages the seek bar instead of stepping one frame.
                mSeekBar.nextPage();
                return true;
            }
        });

        mPrevFrame.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                mSeekBar.prevPage();
                return true;
            }
        });

        mPrefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        mApplyToAllFrames = false;
        mToAllFrames.setChecked(mApplyToAllFrames);
        mToAllFrames.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mApplyToAllFrames = isChecked;
                mPrefs.edit().putBoolean(PREF_NEXT_FRAMES, isChecked).apply();
            }
        });

        // The fixed-scale flag is restored from preferences, with false on first run, and is saved
        // again on each change.
        mBgView.mNoScaling = mPrefs.getBoolean(PREF_FIXED_SCALE, false);
        mNoScale.setChecked(mBgView.mNoScaling);
        mNoScale.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mBgView.mNoScaling = isChecked;
                mPrefs.edit().putBoolean(PREF_FIXED_SCALE, isChecked).apply();
            }
        });

        mNextFrame.setOnClickListener(this);
        mPrevFrame.setOnClickListener(this);
        mChooseAnother.setOnClickListener(this);
        mReset.setOnClickListener(this);
        mOpenSidebar.setOnClickListener(this);
        mCloseSidebar.setOnClickListener(this);

        // Both receivers are registered before the adapter exists, which is why the thumbnail
        // receiver checks for a null adapter.
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver, new IntentFilter(ACTION_BG));
        LocalBroadcastManager.getInstance(this).registerReceiver(mThumbLoadedReceiver, new IntentFilter("bg_thumb_loaded"));

        // recycler view
        LinearLayoutManager llm = new LinearLayoutManager(this, OrientationHelper.VERTICAL, false);
        RecyclerView recyclerView = new RecyclerView(this);
        recyclerView.setLayoutManager(llm);
        FrameLayout frmCont = (FrameLayout) findViewById(R.id.recycle_list_cont);
        frmCont.addView(recyclerView);
        mBgThumbsAdapter = new BgAdapter();
        recyclerView.setAdapter(mBgThumbsAdapter);
        // The container is exactly one cell wide; with a THUMB_SIZE of 100 it would be 100 + 6 * 2
        // = 112 pixels.
        frmCont.setLayoutParams(new LinearLayout.LayoutParams(ScrProps.THUMB_SIZE + THUMB_PADDING * 2, ViewGroup.LayoutParams.WRAP_CONTENT));

        updateWidgets();
        mListener = new GlobalLayoutListener();
        // Viewport setup waits for the first layout pass, since the stickman view has no width or
        // height before then.
        scheduleUpdateControls();

        if (mBgThumbsAdapter.mBgs.size() == 2 && mBgThumbsAdapter.mBgs.get(0).equals(BackgroundData.WHITE_SOLID)) {
            openBgChooser();
        }

        Analytics.screenView("bg");
    }

    /**
     * One-shot layout callback that makes the stickman view and the background view share one
     * mapping from scene to screen.
     */
    private class GlobalLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

        @Override
        public void onGlobalLayout() {
            // Removed first so it runs once; later layout passes would otherwise recompute the
            // viewport again and again.
            findViewById(android.R.id.content).getViewTreeObserver().removeGlobalOnLayoutListener(this);

            // The stickman view draws only the scene bounds and no background, so the background
            // view behind it stays visible.
            mStickmanView.mNoBackground = true;
            mStickmanView.mDrawBound = true;
            mStickmanView.mDrawBoundFrame = true;
            // Fits the scene into the view's measured size with the factor 0.8, which sets the
            // scale and constant offsets copied below.
            mStickmanView.updateViewportProps(mStickmanView.getWidth(), mStickmanView.getHeight(), 0.8f);
            mBgView.mScene = mCurrentScene;
            // The background view takes the scene scale and both offsets, so a move stored in
            // scene units lines up with the drawn bounds.
            mBgView.mDefaultMultiplier = mStickmanView.sceneScale();
            mBgView.mConstantXOffset = mStickmanView.mConstantXOffset;
            mBgView.mConstantYOffset = mStickmanView.mConstantYOffset;

            mBgView.invalidate();
        }

    }

    private void scheduleUpdateControls() {
        final ViewTreeObserver observer = findViewById(android.R.id.content).getViewTreeObserver();
        // If the observer is no longer alive, no listener is added and the viewport setup above
        // does not run.
        if (observer.isAlive()) {
            observer.addOnGlobalLayoutListener(mListener);
        }
    }

    private BgAdapter mBgThumbsAdapter;


    private void showHint() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.hint_bg);
        builder.setMessage(R.string.hint_bg_long_tap);
        // The OK handler does nothing; pressing the button just closes the dialog.
        builder.setPositiveButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });

        builder.create().show();
    }

    @Override
    public void showRangeDialog(final Scene anim, Bundle args) {
        // The "range" tag stops a second range dialog opening while one is shown.
        if (getSupportFragmentManager().findFragmentByTag("range") != null) {
            return;
        }

        // A scene with fewer than two frames has no range to pick, so nothing opens.
        if (mCurrentScene.getFramesNumber() < 2) {
            return;
        }

        final VisualRangeOpsFragment range = new VisualRangeOpsFragment();

        if ("tween".equals(args.getString("what"))) {
            range.setup(mCurrentScene, getString(R.string.range_tween_bg), "bg_tween");
            // The dialog starts at the current frame and reaches ten frames further; the scene's
            // frame count is passed along with it.
            range.setInitialRange(mCurrentScene.getCurrentIndex(),
                    mCurrentScene.getCurrentIndex() + 10,
                    anim.getFramesNumber());
            range.setCallback((start, end) -> {
                // Start and end keep their own moves as key frames; len is the step between them,
                // so len of 1 or less leaves no frame in between.
                int len = end - start;
                if (len <= 1) {
                    return;
                }

                // Example: start 3 and end 8 give len 5, so tween is asked for 4 steps, and the
                // loop writes moves from index 1 into frames 4 onward.
                List<PictureMove> moves = PictureMove.tween(anim.getFrameByIndex(start).mBgMove, anim.getFrameByIndex(end).mBgMove, len - 1);

                for (int i = 1; i < moves.size(); i++) { // omit first frame
                    anim.getFrameByIndex(start + i).mBgMove.set(moves.get(i));
                }
            });
        } else {
            range.setup(mCurrentScene, getString(R.string.range_select_frames), "bg_range");
            range.setInitialRange(mCurrentScene.getCurrentIndex(),
                    mCurrentScene.getCurrentIndex() + 10,
                    anim.getFramesNumber());
            range.setCallback((start, end) -> {
                // The chosen range becomes the scene's selected range, which later decides which
                // frames a drag or a thumbnail tap changes.
                anim.selectedRange().set(start, end);
                updateWidgets();
                range.dismiss();
            });
        }

        range.show(getSupportFragmentManager(), "range");
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mThumbLoadedReceiver);
    }

    private Frame frame() {
        return mCurrentScene.currentFrame();
    }

    /**
     * Redraws both views and the seek bar, and matches the enabled state of the controls to the
     * current frame's background.
     */
    private void updateWidgets() {
        mStickmanView.invalidate();
        mBgView.invalidate();

        boolean isSolid = BackgroundData.isSolid(frame().getBg());

        // When the current frame has a solid background, reset, apply-to-next and fixed-scale are
        // disabled.
        mReset.setEnabled(!isSolid);
        mToAllFrames.setEnabled(!isSolid);
        mNoScale.setEnabled(!isSolid);

        mSeekBar.invalidate();
    }

    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
            // The filter only passes ACTION_BG, yet the widgets are refreshed after any intent
            // this receiver gets.
            if (ACTION_BG.equals(intent.getAction())) {
                setupBitmap(intent);
            }

            updateWidgets();

		}
	};

    /**
     * Rebinds every row when a thumbnail finishes loading, so rows bound before the image was
     * ready pick it up.
     */
    private BroadcastReceiver mThumbLoadedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (mBgThumbsAdapter != null) {
                mBgThumbsAdapter.notifyDataSetChanged();
            }
        }
    };

    /**
     * Vertical list of background thumbnails followed by two fixed button rows, "add" and "hint",
     * keyed by the alias strings.
     */
    private class BgAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        List<String> mBgs = new LinkedList<>();
        final String ALIAS_BG = "~add";
        final String ALIAS_HINT = "~hint";

        private BgAdapter() {
            super();
            update();
        }

        /**
         * Rebuilds the whole list; call it after mTempBgs or frame backgrounds change.
         */
        void update() {
            // The set removes duplicates, so a background used on many frames shows once;
            // thumbnail order follows the set and not the frame order.
            Set<String> backgrounds = new HashSet<>();
            for (Frame f : mCurrentScene.getFrames()) {
                backgrounds.add(f.getBg());
            }
            backgrounds.addAll(mTempBgs);

            mBgs.clear();
            mBgs.addAll(backgrounds);
            // The two aliases are always appended after the thumbnails, so the list always ends
            // with the add and hint buttons.
            mBgs.add(ALIAS_BG);
            mBgs.add(ALIAS_HINT);

            notifyDataSetChanged();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            ImageView thumb = new ImageView(BgAnimatorActivity2.this);
            thumb.setLayoutParams(new ViewGroup.LayoutParams(ScrProps.THUMB_SIZE + THUMB_PADDING * 2, ScrProps.THUMB_SIZE + THUMB_PADDING * 2));
            thumb.setPadding(THUMB_PADDING, THUMB_PADDING, THUMB_PADDING, THUMB_PADDING);
            thumb.setBackgroundResource(com.lansatro.newvp.R.drawable.orange_flash_btn_color);
            // Thumbnails stretch to fill the cell, while button icons stay centred at their own
            // size.
            if (viewType == 0) {
                thumb.setScaleType(ImageView.ScaleType.FIT_XY);
                return new BgThumbHolder(thumb);
            } else {
                thumb.setScaleType(ImageView.ScaleType.CENTER);
                return new ButtonHolder(thumb);
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder vh, int position) {
            final String currentBg = mBgs.get(position);
            // currentData is the same entry as currentBg, since getItem reads the same list
            // position.
            final String currentData = getItem(position);

            if (getItemViewType(position) == 1) {
                ImageView thumb = ((ButtonHolder) vh).mThumb;
                if (ALIAS_BG.equals(currentBg)) {
                    thumb.setImageResource(R.drawable.props_add);
                    thumb.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            openBgChooser();
                        }
                    });
                } else if (ALIAS_HINT.equals(currentBg)) {
                    thumb.setImageResource(R.drawable.props_hint);
                    thumb.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showHint();
                        }
                    });
                }

            } else {
                ImageView thumb = ((BgThumbHolder) vh).mThumb;

                thumb.setImageBitmap(BgDataFetcher.create(currentData));
                thumb.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tapping a thumbnail assigns that background to every frame in the
                        // selected range and resets each frame's move, so a new picture starts
                        // from the default placement.
                        for (Frame frame : mCurrentScene.selectedRange().frames()) {
                            frame.setBg(currentBg);
                            frame.mBgMove.reset();
                        }

                        updateWidgets();

                        // Rebinding all rows is needed because the current frame's background and
                        // the enabled controls may have changed.
                        notifyDataSetChanged();
                    }
                });

                thumb.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        // A long press opens a context menu for this background instead of
                        // assigning it.
                        showContextMenu(thumb, currentData);
                        return true;
                    }
                });

            }
        }

        private void showContextMenu(View v, String data) {
            // The tag carries the background string to onCreateContextMenu, which reads it back
            // from the view.
            v.setTag(data);
            registerForContextMenu(v);
            openContextMenu(v);
        }

        public String getItem(int position) {
            return mBgs.get(position);
        }

        @Override
        public int getItemCount() {
            return mBgs.size();
        }

        @Override
        public int getItemViewType(int position) {
            // 1 for the "add" and "hint" buttons, 0 for background thumbnails
            if (ALIAS_HINT.equals(mBgs.get(position)) || ALIAS_BG.equals(mBgs.get(position))) {
                return 1;
            }
            return 0;
        }

        class BgThumbHolder extends RecyclerView.ViewHolder {
            ImageView mThumb;

            public BgThumbHolder(ImageView imageView) {
                super(imageView);
                mThumb = imageView;
            }
        }

        class ButtonHolder extends RecyclerView.ViewHolder {
            ImageView mThumb;

            public ButtonHolder(ImageView imageView) {
                super(imageView);
                mThumb = imageView;
            }
        }
    }

    /**************************************************************************
     * Button handler
     **************************************************************************/

    @Override
    public void onClick(View v) {
        // After any handled button, the seek bar is refreshed and redrawn below.
        switch (v.getId()) {
            case R.id.apply:
                setResult(RESULT_OK);
                finish();
                break;
            case R.id.bg_choose_another:
                openBgChooser();
                break;
            case R.id.bg_choose_reset:
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(getString(R.string.warning));
                builder.setMessage(getString(R.string.bg_reset_warning));
                builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // After OK, every frame's background move in the scene is reset, and the
                        // current frame's matrix is reloaded so the view shows the reset.
                        mCurrentScene.resetBackgroundMoves();

                        mStickmanView.invalidate();
                        mBgView.updateMatrix(frame().mBgMove);
                        mBgView.invalidate();
                        mSeekBar.refresh();
                    }
                });

                builder.create().show();
                break;
            case R.id.btn_back:
                int old = mCurrentScene.getCurrentIndex();
                // The stickman view is told of a change only when showPrevious reports that the
                // frame moved.
                if (mCurrentScene.showPrevious()) {
                    mStickmanView.onFrameChanged(old, mCurrentScene.getCurrentIndex());
                }
                break;
            case R.id.btn_fwd:
                if (!mCurrentScene.isEnd()){
                    old = mCurrentScene.getCurrentIndex();
                    mCurrentScene.showNext(); // fwd
                    mStickmanView.onFrameChanged(old, mCurrentScene.getCurrentIndex());
                } else {
                    // At the last frame, forward adds a frame instead, and the frame before the
                    // current index is passed as the previous one.
                    if (mCurrentScene.addFrame()) {
                        mSeekBar.updateFrames();
                        int cur = mCurrentScene.getCurrentIndex();
                        mStickmanView.onFrameChanged(cur-1, cur);
                    }
                }
                break;
            case R.id.close_bg_sidebar:
                mSidebar.setVisibility(View.GONE);
                break;
            case R.id.open_bg_sidebar:
                mSidebar.setVisibility(View.VISIBLE);
                break;
        }

        mSeekBar.refresh();
        mSeekBar.invalidate();
    }

    public void openBgChooser() {
        // The "bg" tag keeps a second chooser from opening over an existing one.
        if (getSupportFragmentManager().findFragmentByTag("bg") == null) {
            mChooserFrag = new BgChooserFragment();
            mChooserFrag.show(getSupportFragmentManager(), "bg");
        }
    }

    private void setupBitmap(final Intent intent) {
        Bundle b = intent.getBundleExtra(EXTRA_BG_BUNDLE);
        // A missing bundle or string key leaves the list as it is and only redraws the background
        // view.
        if (b != null) {
            if (b.containsKey(EXTRA_BG_STRING)) {
                mTempBgs.add(b.getString(EXTRA_BG_STRING));
                mBgThumbsAdapter.update();
            }
        }

        mBgView.invalidate();
    }

    public void pickSolidColor() {
        PickerFragment.showPicker(getSupportFragmentManager(), ACTION_PICKED_SOLID, Color.CYAN, true);
    }

    private void setupSolidColor(int color) {
        // Clears the background view before the new solid color is added to the list.
        mBgView.reset();

        // Always 8 hex digits (#aarrggbb), so a low alpha keeps its leading zeros.
        mTempBgs.add(String.format("#%08x", color));
        mBgThumbsAdapter.update();

        mBgView.invalidate();
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        Intent intent = new Intent();
        // The tag was set in showContextMenu; the background string travels to
        // onContextItemSelected inside the menu item's intent.
        String data = v.getTag().toString();
        intent.putExtra("bgString", data);
        menu.add(Menu.NONE, 2, Menu.NONE, getString(R.string.range_tween_bg)).setIntent(intent);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        String background = item.getIntent().getStringExtra("bgString");
        Bundle b = new Bundle();

        // Item 2 opens the range dialog in tween mode; any item returns true, so the menu
        // selection is treated as handled.
        switch (item.getItemId()) {
            case 2:
                b.putString("what", "tween");
                b.putString("bg", background);
                showRangeDialog(mCurrentScene, b);
                break;
        }

        return true;
    }

    /**
     * Delivered on the main thread, so the handler can update views and the adapter directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(NewColorEvent event) {
        setupSolidColor(event.color);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered only while the activity is started; events posted while it is stopped are not
        // delivered here.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

}
