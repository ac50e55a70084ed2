/*
 * Screen for placing, moving and tweening background pictures across the frames of the current
 * scene. The frame seek bar and the range bar choose the current frame and the selected range.
 * Dragging the picture in BgMovingView copies its move into every selected frame, and tapping a
 * thumbnail gives that background to every selected frame. The thumbnail list merges the frames'
 * backgrounds with ones added here. The tween button opens a range dialog, then an easing chooser,
 * then interpolates moves. Chosen backgrounds, colors and undo state arrive as EventBus events
 * while started, and edited user-made backgrounds return through onActivityResult.
 */
package ru.prinoto.stickman.features.background;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.common.collect.FluentIterable;
import com.lansatro.animation2.R;
import com.lansatro.animation2.databinding.BgAnimatorBinding;
import com.lansatro.commons.utils.ScrProps;
import com.lansatro.commons.utils.UIUtils;
import com.lansatro.commons.utils.ZipUtils;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import ru.prinoto.stickman.IRangeDialog;
import ru.prinoto.stickman.SceneManager;
import ru.prinoto.stickman.core.PictureMove;
import ru.prinoto.stickman.editor2.BaseActivity;
import ru.prinoto.stickman.editor2.events.NewColorEvent;
import ru.prinoto.stickman.editor2.events.UndoEvent;
import ru.prinoto.stickman.editor2.help.TipsList;
import ru.prinoto.stickman.editor2.holocolorpicker.PickerFragment;
import ru.prinoto.stickman.features.background.chooser.BgChooserFragment;
import ru.prinoto.stickman.features.background.chooser.BgPresenter;
import ru.prinoto.stickman.features.background.event.BgLoadedEvent;
import ru.prinoto.stickman.features.editor.widgets.StickmanView;
import ru.prinoto.stickman.features.editor.widgets.presenters.DrawingConfig;
import ru.prinoto.stickman.features.editor.widgets.presenters.NavigablePresenter;
import ru.prinoto.stickman.features.editor.widgets.presenters.SVPresenter;
import ru.prinoto.stickman.generator.interpolator.ConstantLengthInterpolator;
import ru.prinoto.stickman.generator.interpolator.Easing;
import ru.prinoto.stickman.images.glide.bgs.BgDataFetcher;
import ru.prinoto.stickman.tutorial.Levels;
import ru.prinoto.stickman.tutorial.TutorialEvent;
import ru.prinoto.stickman.units.BackgroundData;
import ru.prinoto.stickman.units.Frame;
import ru.prinoto.stickman.units.FramesSelectionRange;
import ru.prinoto.stickman.units.Scene;
import ru.prinoto.stickman.units.SceneUndoManager;
import ru.prinoto.stickman.utils.IntentConnections;
import ru.prinoto.stickman.widgets.DualNavigation;
import ru.prinoto.stickman.widgets.rangeops.EasingChoiceFragment;
import ru.prinoto.stickman.widgets.rangeops.VisualRangeOpsFragment;

import verticalrangebar.Bar;

/**
 * Implements IRangeDialog so the range dialog opens with a Bundle whose "what" value picks
 * tweening or plain frame selection.
 */
public class BgAnimatorActivity2 extends BaseActivity implements View.OnClickListener, IRangeDialog {
    private static final String TAG = "bgAnimator";

    public static final String ACTION_PICKED_SOLID = "bg.pick_solid";

    /**
     * Read once when the activity is constructed; every edit here writes straight into this
     * scene's frames.
     */
    private final Scene mCurrentScene = SceneManager.getInstance().getCurrentScene();

    public StickmanView mStickmanView;

    public BgMovingView mBgView;

    public Button mUndo;

    public Button mAddBg;

    public Button mEdit;

    public Button mTween;

    public DualNavigation mDualNav;

    private BgAdapter mBgThumbsAdapter;

    // backgrounds added on this screen, listed together with the frames' ones
    private final List<String> mTempBgs = new LinkedList<>();

    private SVPresenter mSVPresenter;

    /**
     * Refreshes the whole thumbnail list when a thumbnail finishes loading. The null check matters
     * because the receiver is registered in onCreate before setupBgList creates the adapter.
     */
    private final BroadcastReceiver mThumbLoadedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (mBgThumbsAdapter != null) {
                mBgThumbsAdapter.notifyDataSetChanged();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        BgAnimatorBinding binding = BgAnimatorBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        mStickmanView = binding.sceneView;
        mBgView = binding.bgAnimator;
        mDualNav = binding.dualNav;
        mAddBg = binding.bgControls.bgBtnAdd;
        mTween = binding.bgControls.bgBtnTween;
        mEdit = binding.bgControls.bgBtnEdit;
        mUndo = binding.bgControls.bgBtnUndo;

        // onStart commits the BGS state once per gesture before any frame changes, so one undo
        // reverts a whole drag. onProgress writes the same move into each frame of the selected
        // range, so the range moves together.
        mBgView.setOnTransformListener(new PictureMoverView.OnTransformListener() {
            @Override
            public void onStart() {
                mCurrentScene.getUndoManager().commit(SceneUndoManager.WHAT.BGS);
            }

            @Override
            public void onProgress(PictureMove info) {
                for (Frame f : mCurrentScene.selectedRange().frames()) {
                    f.mBgMove.set(info);
                }
            }
        });

        // The presenter draws in preview mode without clipping to the movie area, so figures
        // outside the camera stay visible over the background.
        mSVPresenter = SVPresenter.fromScene(mCurrentScene, () -> ScrProps.getDensity());
        DrawingConfig cfg = mSVPresenter.getDrawingConfig();
        cfg.mIsPreview = true;
        cfg.mClipMovieArea = false;
        mStickmanView.setupPresenter(mSVPresenter);

        mAddBg.setOnClickListener(this);
        mTween.setOnClickListener(this);
        mEdit.setOnClickListener(this);
        mUndo.setOnClickListener(this);
        // Stays disabled until an UndoEvent reports at least one snapshot.
        UIUtils.setButtonEnabled(mUndo, false);

        LocalBroadcastManager.getInstance(this).registerReceiver(mThumbLoadedReceiver, new IntentFilter("bg_thumb_loaded"));

        // View sizes and the presenter's viewport are known only after layout, so the background
        // view is aligned in a one-shot layout listener.
        ViewTreeObserver vto = findViewById(android.R.id.content).getViewTreeObserver();
        if (vto.isAlive()) {
            vto.addOnGlobalLayoutListener(new GlobalLayoutListener());
        }

        setupBgList();

        setupRangeBar();

        setupFramesBar();

        updateWidgets();

        // Called after both bars are set up, since it chooses which of them is shown for this "bg"
        // screen.
        mDualNav.initNavType(mCurrentScene, "bg");

        // range tutorial
        final String tag = "bgs";
        // The range tip needs at least 3 recorded visits to "bgs", enough frames for a range, and
        // the frames bar showing. It is marked shown, then 1.5 s later TutorialEvent(0) is posted,
        // which onMessageEvent(TutorialEvent) turns into the seek bar hint.
        if (Levels.recordVisit(tag) >= 3 && DualNavigation.enoughFramesForRange(mCurrentScene)) {
            if (mDualNav.getNavType() == DualNavigation.NAV_TYPE.FRAMES && TipsList.shouldShow(1008)) {
                new Handler().postDelayed(() -> {
                    TipsList.onShown(1008);
                    EventBus.getDefault().post(new TutorialEvent(0));
                }, 1500);
            }
        }
    }

    private class GlobalLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
        @Override
        public void onGlobalLayout() {
            View content = findViewById(android.R.id.content);

            ViewTreeObserver obs = content.getViewTreeObserver();
            // Removed at once so the setup below runs a single time, not on every later layout
            // pass.
            obs.removeOnGlobalLayoutListener(this);

            DrawingConfig c = mStickmanView.mStickmanPresenter.getDrawingConfig();
            // mNoBackground hands background drawing to mBgView, while the bounds and a bold frame
            // outline stay drawn on top.
            c.mNoBackground = true;
            c.mDrawBound = true;
            c.mDrawBoundFrame = true;
            c.mBoldBoundFrame = true;
            c.mRestrictDrawAreaByCamera = false;
            mStickmanView.updateViewportProps(0.8f);
            mBgView.mScene = mCurrentScene;

            NavigablePresenter navPresenter = mSVPresenter.navigablePresenter();

            // Copies the stickman view's scale and offsets, set by updateViewportProps(0.8f), so
            // the picture in mBgView lines up with the figures.
            mBgView.mDefaultMultiplier = navPresenter.scale();
            mBgView.mConstantXOffset = navPresenter.xOffset();
            mBgView.mConstantYOffset = navPresenter.yOffset();

            mBgView.invalidate();
        }
    }

    private DualNavigation setupFramesBar() {
        // Three callbacks: seek, next and previous. A seek moves the scene only when it comes from
        // the user, but the background matrix and widgets are refreshed for any seek.
        mDualNav.setupFramesBar(mCurrentScene, (fromUser, value) -> {
            if (fromUser) {
                final int initFrame = mCurrentScene.getCurrentIndex();
                mCurrentScene.setFrame(value);
                mStickmanView.onFrameChanged(initFrame, value);
            }

            PictureMove info = frame().mBgMove;
            mBgView.updateMatrix(info);

            updateWidgets();
        }, () -> {
            if (!mCurrentScene.isEnd()) {
                final int initFrame = mCurrentScene.getCurrentIndex();
                mCurrentScene.showNext();
                mStickmanView.onFrameChanged(initFrame, mCurrentScene.getCurrentIndex());

            } else {
                // On the last frame, Next appends a frame and reports the move as coming from the
                // index just before the new current one.
                mCurrentScene.addFrame();
                final int curIdx = mCurrentScene.getCurrentIndex();
                mStickmanView.onFrameChanged(curIdx - 1, curIdx);
            }
            PictureMove info = frame().mBgMove;
            mBgView.updateMatrix(info);

            updateWidgets();
        }, () -> {
            final int initFrame = mCurrentScene.getCurrentIndex();
            // showPrevious returns false at the first frame; the view is then not told of a
            // change, but the matrix is still re-synced.
            if (mCurrentScene.showPrevious()) {
                mStickmanView.onFrameChanged(initFrame, mCurrentScene.getCurrentIndex());
            }
            PictureMove info = frame().mBgMove;
            mBgView.updateMatrix(info);

            updateWidgets();
        });

        return mDualNav;
    }

    public DualNavigation setupRangeBar() {

        // Palette for range bar segments, parsed from the bg_thumbs string array and used
        // cyclically by BgStyleImpl.
        final List<Integer> seekThumbColors = FluentIterable.from(getResources().getStringArray(R.array.bg_thumbs)).transform(Color::parseColor).toList();

        // A range change stores the new selection; dragging a range thumb only redraws the
        // stickman at that frame.
        mDualNav.setupRangeBar(mCurrentScene, (start, end) -> {
            mCurrentScene.selectedRange().set(start, end);

            showLog(mCurrentScene.selectedRange().toString());

            updateWidgets();
        }, (fromUser, value) -> {
            mStickmanView.onFrameChanged(value, value);
        }, new BgStyleImpl(seekThumbColors));

        return mDualNav;
    }

    /**
     * Colors the range bar by each frame's background and marks the frames of the selected range.
     */
    private class BgStyleImpl implements Bar.IBgStyle {

        final List<Integer> seekThumbColors;

        public BgStyleImpl(List<Integer> seekThumbColors) {
            this.seekThumbColors = seekThumbColors;
        }

        @Override
        public int color(final String bg) {
            // Solid backgrounds are strings starting with "#" and are drawn in their own color.
            if (bg.startsWith("#")) {
                // solid
                return BackgroundData.getSolid(bg);
            }

            // Other backgrounds take a palette color by their position in the thumbnail list; with
            // 3 palette colors, position 4 gets color 1. A background missing from the list shows
            // red.
            final int idx = mBgThumbsAdapter.mBgs.indexOf(bg);
            if (idx == -1) {
                return Color.RED;
            }

            return seekThumbColors.get(idx % seekThumbColors.size());
        }

        @Override
        public int color(int value) {
            // pinToFrame turns a bar value into a valid frame index before the frame is looked up.
            Frame f = mCurrentScene.getFrameByIndex(DualNavigation.pinToFrame(mCurrentScene, value));
            return color(f.mBgName);
        }

        @Override
        public boolean isSelected(int frame) {
            Frame frameToCompare = mCurrentScene.getFrameByIndex(DualNavigation.pinToFrame(mCurrentScene, frame));
            return mCurrentScene.selectedRange().contains(frameToCompare);
        }
    };

    private void setupBgList() {
        int orientation = RecyclerView.VERTICAL;
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this, orientation, false);

        // The list is built in code and added to the recycle_list_cont container as a vertical
        // list.
        RecyclerView rv = new RecyclerView(this);
        rv.setLayoutManager(mLayoutManager);
        FrameLayout bgListCont = findViewById(R.id.recycle_list_cont);
        bgListCont.addView(rv);

        mBgThumbsAdapter = new BgAdapter();
        rv.setAdapter(mBgThumbsAdapter);
    }

    @Override
    public void showRangeDialog(final Scene scene, Bundle argz) {
        FragmentManager fm = getSupportFragmentManager();
        // The "range" tag keeps a second dialog from opening, and a scene with fewer than 2 frames
        // gets no dialog.
        if (fm.findFragmentByTag("range") == null) {
            if (mCurrentScene.getFramesNumber() < 2) return;
            VisualRangeOpsFragment rangeDw = new VisualRangeOpsFragment();
            String what = argz.getString("what");
            // Both modes start with the range from the current frame to 10 frames later. Tweening
            // defers its work to the easing chooser, while selection just stores the range and
            // redraws.
            if ("tween".equals(what)) {
                rangeDw.setup(mCurrentScene, getString(R.string.range_tween_bg), "bg_tween");
                rangeDw.setInitialRange(mCurrentScene.getCurrentIndex(),
                        mCurrentScene.getCurrentIndex() + 10,
                        scene.getFramesNumber());
                rangeDw.setApplyCallback((start, end) -> {
                    showEasingOptions(start, end);
                    return true;
                });
            } else {
                rangeDw.setup(mCurrentScene, getString(R.string.range_select_frames), "bg_range");
                rangeDw.setInitialRange(mCurrentScene.getCurrentIndex(),
                        mCurrentScene.getCurrentIndex() + 10,
                        scene.getFramesNumber());
                rangeDw.setApplyCallback((start, end) -> {
                    scene.selectedRange().set(start, end);
                    updateWidgets();
                    return true;
                });
            }
            rangeDw.show(getSupportFragmentManager(), "range");
        }
    }

    /**
     * The chosen easing and the confirmed range go on to doTween.
     */
    private void showEasingOptions(final int start, final int end) {
        EasingChoiceFragment fr = new EasingChoiceFragment();
        fr.setCallback((eas) -> {
            doTween(start, end, eas);
        });
        fr.show(getSupportFragmentManager(), "easing");
    }

    private void doTween(int start, int end, Easing.EASING eas) {
        // A tween needs at least one frame strictly between start and end; start 4 and end 5
        // returns at once.
        if (end - start <= 1) return;

        // Interpolates from the start frame's move to the end frame's move over end - start steps
        // with the chosen easing.
        List<PictureMove> tween = ConstantLengthInterpolator.tween(
                mCurrentScene.getFrameByIndex(start).mBgMove,
                mCurrentScene.getFrameByIndex(end).mBgMove,
                end - start, eas);
        // Committed after interpolation but before any frame is written, so undo restores the
        // moves from before the tween.
        mCurrentScene.getUndoManager().commit(SceneUndoManager.WHAT.BGS);
        // Index 0 is skipped so the start frame keeps its own move; entry i goes to frame start +
        // i. For start 2 that means frames 3, 4 and so on.
        for (int i=1; i < tween.size(); i++) {
            mCurrentScene.getFrameByIndex(start + i).mBgMove.set(tween.get(i));
        }
        updateWidgets();
    }

    /**
     * Common refresh after any change: re-reads the current frame's move into the background view
     * and redraws the stickman view, background view and range bar.
     */
    private void updateWidgets() {
        mStickmanView.invalidate();
        mBgView.updateMatrix(frame().mBgMove);
        mBgView.invalidate();
        mDualNav.mRangeBar.invalidate();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mThumbLoadedReceiver);
    }

    private void setupSolidColor(int color) {
        // Clears the view's transform and adds the color string to the temporary list, so the
        // adapter rebuild shows it as a new thumbnail.
        mBgView.reset();
        // Always 8 hex digits (#aarrggbb), so a low alpha keeps its leading zeros.
        mTempBgs.add(String.format("#%08x", color));
        mBgThumbsAdapter.reset();
        mBgView.invalidate();
    }

    private void setupBitmap(final String bg) {
        // Adding to the temporary list makes a new background appear in the list before any frame
        // uses it; reset() drops it again if it is a duplicate.
        mTempBgs.add(bg);
        mBgThumbsAdapter.reset();
        mBgView.invalidate();

        updateWidgets();
    }

    @Override
    public void onClick(View v) {
        // Dispatches by view id. The reset option asks for confirmation first, because
        // resetBackgroundMoves acts on the whole scene, not just the selected range.
        switch (v.getId()) {
            case R.id.bg_choose_reset:
                AlertDialog.Builder ad = new AlertDialog.Builder(this);
                ad.setTitle(getString(R.string.warning));
                ad.setMessage(getString(R.string.bg_reset_warning));

                ad.setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    mCurrentScene.resetBackgroundMoves();
                    mStickmanView.invalidate();
                    mBgView.updateMatrix(frame().mBgMove);
                    mBgView.invalidate();
                });
                ad.create().show();
                break;
            case R.id.bg_btn_add:
                openBgChooser();
                break;
            case R.id.bg_btn_tween:
                // Tween and edit both act on the current frame's background name.
                tween(frame().mBgName);
                break;
            case R.id.bg_btn_edit:
                edit(this, frame().mBgName);
                break;
            case R.id.bg_btn_undo:
                onUndoClicked();
                updateWidgets();
                break;
        }
    }

    private void onUndoClicked() {
        // Restores only when the undo manager holds something for BGS, so undo here never touches
        // other kinds of changes.
        if (mCurrentScene.getUndoManager().hasToRestore(SceneUndoManager.WHAT.BGS)) {
            mCurrentScene.getUndoManager().restore();
        }
    }

    public void openBgChooser() {
        FragmentManager fm = getSupportFragmentManager();
        // The "bg" tag keeps a single chooser open at a time.
        if (fm.findFragmentByTag("bg") == null) {
            BgChooserFragment bgchooser = new BgChooserFragment();
            bgchooser.show(getSupportFragmentManager(), "bg");
        }
    }

    public void pickSolidColor() {
        // Opens the shared color picker keyed by ACTION_PICKED_SOLID with a preset initial color.
        PickerFragment.showPicker(getSupportFragmentManager(), ACTION_PICKED_SOLID, 0xff00ffff, true);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
                                    ContextMenu.ContextMenuInfo menuInfo) {

        // The menu's single item carries the background string from the view's tag as the
        // "bgString" extra; onContextItemSelected reads it back and passes it to edit.
        Intent intent = new Intent();
        intent.putExtra("bgString", v.getTag().toString());
        menu.add(0, 0, 0, getString(R.string.edit)).setIntent(intent);
    }


    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // get extra
        final Intent intent = item.getIntent();
        String bgStr = intent.getStringExtra("bgString");
        edit(this, bgStr);

        return true;
    }

    private void tween(String bg) {
        // Packs "what" = "tween" so showRangeDialog takes its tween path.
        Bundle argz = new Bundle();
        argz.putString("what", "tween");
        argz.putString("bg", bg);
        showRangeDialog(mCurrentScene, argz);
    }

    /**
     * Thumbnail list of distinct backgrounds: first those used by frames, in frame order, then
     * those added on this screen.
     */
    private class BgAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        List<String> mBgs = new LinkedList<>();

        BgAdapter() {
            reset();
        }

        void reset() {
            mBgs.clear();
            // The LinkedHashSet drops duplicates but keeps first-seen order: frames a, b, a plus
            // added c, a give a, b, c. With no scheduler the chain runs synchronously, so mBgs is
            // filled before dispose and before notifyDataSetChanged.
            Observable.fromIterable(mCurrentScene.getFrames())
                .map(Frame::getBg)
                .concatWith(Observable.fromIterable(mTempBgs))
                .collectInto(new LinkedHashSet<String>(), (l, x) -> {
                    l.add(x);
                }).subscribe(set -> {
                mBgs.clear();
                mBgs.addAll(set);
            }).dispose();

            notifyDataSetChanged();
        }

        class BgThumbHolder extends RecyclerView.ViewHolder {
            ImageView mThumb;

            BgThumbHolder(ImageView itemView) {
                super(itemView);
                mThumb = itemView;
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            ImageView iv = new ImageView(BgAnimatorActivity2.this);
            // Each cell is THUMB_SIZE plus 12 with 6 px padding on every side, so the image keeps
            // THUMB_SIZE and the padding shows the background color as a border.
            iv.setLayoutParams(new ViewGroup.LayoutParams(
                    ScrProps.THUMB_SIZE + 12, ScrProps.THUMB_SIZE + 12));
            iv.setPadding(6, 6, 6, 6);
            iv.setScaleType(ImageView.ScaleType.FIT_XY);
            return new BgThumbHolder(iv);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            final String bg = mBgs.get(position);
            final String item = getItem(position);
            final ImageView mThumb = ((BgThumbHolder)holder).mThumb;
            mThumb.setImageBitmap(BgDataFetcher.create(item));
            // The border is dark gray for solid colors and otherwise the same color as the
            // background's range bar segment, so thumbnails and bar match.
            mThumb.setBackgroundColor(bg.startsWith("#") ? Color.DKGRAY : mDualNav.mRangeBar.getBgStyle().color(bg));
            mThumb.setOnClickListener(v -> {
                // One undo commit covers the whole assignment. Each selected frame gets the
                // background with its move reset, so an old placement is not carried over to a new
                // picture.
                mCurrentScene.getUndoManager().commit(SceneUndoManager.WHAT.BGS);

                FramesSelectionRange range = mCurrentScene.selectedRange();
                for (Frame f : range.frames()) {
                    f.setBg(bg);
                    f.mBgMove.reset();
                }

                updateWidgets();
                // Rebinding recomputes the thumbnail borders after frames change backgrounds.
                notifyDataSetChanged();
                showLog(String.format(Locale.getDefault(),
                        "Applied %s to frames %d-%d", item, range.start, range.end));
            });
            mThumb.setOnLongClickListener(v -> {
                return true;
            });
        }

        private void showContextMenu(View v, String value) {
            // attach tag first so the menu will know on which bg to apply
            v.setTag(value);
            registerForContextMenu(v);
            // show menu
            openContextMenu(v);
        }

        public String getItem(int position) {
            return mBgs.get(position);
        }

        @Override
        public int getItemCount() {
            return mBgs.size();
        }
    }

    /**
     * Frames hold a scene-sized copy named with a "_<w>x<h>" suffix. For a 640x360 scene,
     * "usermade:park_640x360" is not editable, so the suffix is cut to give "usermade:park", which
     * is then checked again.
     */
    private void edit(Activity activity, String bgStr) {
        // A frame holds the scene-sized read-only copy "usermade:<name>_<w>x<h>" that the chooser
        // makes, so the user-made original "usermade:<name>" is the one edited.
        String copySuffix = "_" + mCurrentScene.mSize.w + "x" + mCurrentScene.mSize.h;
        if (!isBgEditable(bgStr) && bgStr.endsWith(copySuffix)) {
            bgStr = bgStr.substring(0, bgStr.length() - copySuffix.length());
        }
        if (!isBgEditable(bgStr)) {
            return;
        }

        // Opens the background editor for the user-made original; request code 4 is the one
        // onActivityResult checks for.
        activity.startActivityForResult(IntentConnections.editBackground(activity, Scene.extractOwnName(bgStr), BackgroundData.makePathToUsermade(bgStr)),
                4);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The edited original is made into the frames' copy again, as the chooser does after a
        // drawing, and shown.
        if (requestCode == 4 && resultCode == RESULT_OK && data != null) {
            // The edited background is processed on an IO thread and handed to setupBitmap on the
            // main thread; a failure is only logged.
            new BgPresenter().processBackground(BackgroundData.USERMADE_PREFIX + data.getStringExtra("name"))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(this::setupBitmap, e -> Log.e(TAG, "edited bg", e));
        }
    }

    /**
     * Only user-made backgrounds qualify, and only if no ".jpg" entry is found at their path. A
     * read failure also yields false.
     */
    public static boolean isBgEditable(String bgFileName) {
        if (BackgroundData.getBgType(bgFileName) == BackgroundData.BG_TYPE.BG_USER_MADE) {
            try {
                if (!ZipUtils.findWithExtension(BackgroundData.makePathToUsermade(bgFileName), ".jpg").isEmpty()) {
                    return false;
                }
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            }
            return true;
        }
        return false;
    }

    @Override
    public void onSaveInstanceState(Bundle activityState) {

    }

    /**
     * Always the scene's live current frame, so callers see changes made by the navigation
     * callbacks.
     */
    private Frame frame() {
        return mCurrentScene.currentFrame();
    }

    private void showLog(String msg) {
        Log.d(TAG, msg);
    }

    /**
     * Handlers below run on the main thread and receive events only between onStart and onStop,
     * when this activity is registered.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(NewColorEvent event) {
        setupSolidColor(event.color);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(final UndoEvent undo) {
        // Undo stays enabled only while the undo manager reports at least one snapshot.
        UIUtils.setButtonEnabled(mUndo, undo.snapshotsNum > 0);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(BgSelectedEvent bgSelectedEvent) {
        // A background picked in the chooser is added to the list like an edited one.
        setupBitmap(bgSelectedEvent.mBg);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(BgLoadedEvent bgLoadedEvent) {
        // Redraws once the background picture has loaded.
        mBgView.invalidate();
    }

    @Override
    public void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    // --- TUTORIAL

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(TutorialEvent event) {
        // Id 0 matches the event posted by the range tip in onCreate.
        if (event.tutorialId == 0) {
            showSeekbarHint();
        }
    }

    public void showSeekbarHint() {
        // The popup has a transparent background and closes on an outside touch or a tap on its
        // text.
        PopupWindow popup = new PopupWindow(this);
        View cont = LayoutInflater.from(this).inflate(R.layout.hint_popup, null);
        TextView tv = cont.findViewById(R.id.hint_text);
        tv.setText(getString(R.string.hint_seekbar_range));
        tv.setOnClickListener(v -> popup.dismiss());
        int w = (int) getResources().getDimension(R.dimen.hint_width);
        popup.setWidth(w);
        popup.setBackgroundDrawable(new ColorDrawable(0x00000000));
        popup.setOutsideTouchable(true);
        popup.setContentView(cont);
        View anchor = mDualNav.mSeekBar;
        // xoff puts the hint a full hint width to the left of the seek bar's left edge. yoff lifts
        // it by the bar's height, then lowers it by a sixth of the screen; with a 1200 px bar on a
        // 1920 px screen, that is -1200 + 320 = -880.
        int xoff = -anchor.getLeft() -w;
        int yoff = -anchor.getHeight() + ScrProps.screenHeight / 6;
        popup.showAsDropDown(mDualNav.mSeekBar, xoff, yoff, Gravity.LEFT);

    }

    // --- UNDO



    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Leaving with Back asks the scene's undo manager to roll back the BGS state.
        mCurrentScene.getUndoManager().rollback(SceneUndoManager.WHAT.BGS);
    }

    // --- LIFECYCLE

    @Override
    protected void onResume() {
        super.onResume();
        // The presenter is attached while resumed and detached in onPause, so it is never left
        // holding a paused view.
        mSVPresenter.onViewAttached(mStickmanView);
    }

    @Override
    protected void onPause() {
        super.onPause();
        mSVPresenter.onViewDetach();
    }

    /**
     * Carries the chosen background string to the handler above, which passes it to setupBitmap.
     */
    public static class BgSelectedEvent {
        String mBg;

        public BgSelectedEvent(String bg) {
            mBg = bg;
        }
    }

}
