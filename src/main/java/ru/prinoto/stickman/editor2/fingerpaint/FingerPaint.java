/*
 * Hosts the finger-painting editor for a bone picture or a background, and returns the saved
 * result to the caller. onCreate picks a load path from the intent action, and each path builds or
 * loads a BonePicture on an IO thread. On the main thread, onBonePictureLoaded hands the picture
 * to the shared BonePainterPresenter, which FingerDrawView, StatesFragment and ControlsWidget all
 * read. Tool buttons, seek bars, EventBus events and a local broadcast receiver change the draw
 * view's mode and brush fields. Crop results come back through onActivityResult and are pasted as
 * bitmap commands into frames. onClickApply saves on an IO thread, then sets RESULT_OK and
 * finishes.
 */
package ru.prinoto.stickman.editor2.fingerpaint;

import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.caverock.androidsvg.SVGHelper;
import com.google.common.base.Preconditions;
import com.lansatro.commons.utils.EnvUtils;
import com.lansatro.commons.utils.PrefUtils;
import com.lansatro.commons.utils.ScrProps;
import com.lansatro.commons.utils.StaticContextHolder;
import com.lansatro.commons.utils.UIUtils;
import com.lansatro.commons.utils.ui.FullscreenHint;
import com.lansatro.fingerpaint.R;

import io.reactivex.Maybe;
import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import ru.prinoto.stickman.editor2.BaseActivity;
import ru.prinoto.stickman.editor2.connections.CheckConnection;
import ru.prinoto.stickman.editor2.crop.CropActivity;
import ru.prinoto.stickman.editor2.data.BonePictureRepositoryImpl;
import ru.prinoto.stickman.editor2.data.OnionRepositoryImpl;
import ru.prinoto.stickman.editor2.data.assets.BmCommandsConverters;
import ru.prinoto.stickman.editor2.events.ColorEvent;
import ru.prinoto.stickman.editor2.fingerpaint.cache.BitmapLoadedEvent;
import ru.prinoto.stickman.editor2.fingerpaint.commands.CachedBitmapCommand;
import ru.prinoto.stickman.editor2.fingerpaint.commands.PathCommand;
import ru.prinoto.stickman.editor2.fingerpaint.event.StateSelectedEvent;
import ru.prinoto.stickman.editor2.fingerpaint.model.BonePainterPresenter;
import ru.prinoto.stickman.editor2.fingerpaint.model.BonePicture;
import ru.prinoto.stickman.editor2.fingerpaint.model.BonePictureFactory;
import ru.prinoto.stickman.editor2.fingerpaint.states.StatesFragment;
import ru.prinoto.stickman.editor2.holocolorpicker.PaletteFragment;
import ru.prinoto.stickman.editor2.holocolorpicker.PickerFragment;
import ru.prinoto.stickman.editor2.skeleton.IAssetsRepository;
import ru.prinoto.stickman.editor2.skeleton.IBonePictureRepository;
import ru.prinoto.stickman.editor2.skeleton.IOnionRepository;
import ru.prinoto.stickman.editor2.skeleton.model.UnitDrawingScene;

/**
 * Every Rx subscription is added to mDisposables, and onDestroy clears them, so pending callbacks
 * do not reach the views after destruction.
 */
public class FingerPaint extends BaseActivity {

  private static final String TAG = "FingerpaintActivity";

  /**
   * Created in code rather than inflated, then added to R.id.raster_frame; its mode, paint and
   * brush fields are written directly by the click and seek-bar handlers below.
   */
  private FingerDrawView mDrawView;

  private SeekBar mSeekOpacity;
  private SeekBar mSeekBorder;
  private SharedPreferences mPrefs;
  private RelativeLayout mColorContainer;
  private LinearLayout mPaletteContainer;
  private FrameLayout mStatesContainer;
  private ImageButton mToggleBrushSettings; // кисти
  private ImageButton mToggleStatesSettings; // фреймы

  private PaletteFragment mPaletteFragment;
  private StatesFragment mStatesFragment;

  private PickerFragment mPickerFragment;

  /**
   * Gets a back reference to this activity in onCreate so its tool buttons can call the public
   * onClick methods here.
   */
  private ControlsWidget mControls;

  private FullscreenHint mHint;

  /**
   * Set on FingerDrawView.mMode by the onClick methods; only ERASE changes which brush controls
   * updateBrushPanel shows.
   */
  public enum DRAW_MODE {
    BRUSH, FILL, ERASE, SQUARE, CIRCLE, LINE, MOVE, BITMAP, CPICKER, TEMP_EDITOR;
  }

  /**
   * Shared with the draw view and the states fragment; it also holds mBackgroundMode, which
   * decides whether onClickApply saves a background archive or a bone picture.
   */
  private BonePainterPresenter mPresenter;

  /**
   * Метаданные из интента, возвращаются вместе с результатом.
   */
  private String mMeta;

  public static final String ACTION_VECTOR_CUT = "vector_cut";
  public static final String ACTION_NEW_PICTURE_CROP = "new_picture_crop";
  public static final String ACTION_NEW_PICTURE = "new_picture";
  public static final String ACTION_EDIT_PICTURE = "edit_picture";
  public static final String ACTION_NEW_BG = "new_bg";
  public static final String ACTION_EDIT_BG = "edit_bg";
  public static final String ACTION_COLOR_CHANGED = "color_changed";
  public static final String ACTION_STATE_CHANGED = "pic_state_changed";
  public static final String ACTION_BG_COLOR = "bg_color";

  public static final String EXTRA_URI = "pic_uri";
  // у нас так же пачка URIs
  public static final String EXTRA_MULTI_URI = "pic_uri_multi";
  public static final String EXTRA_PICTURE_ARCHIVE = "pic_archive";
  public static final String EXTRA_RETURN_SCALE = "return_scale";
  public static final String EXTRA_CROP_IMG_URI = "picture_uri";

  public static final String EXTRA_CROP_COMMAND_ID = "crop_command";
  public static final String EXTRA_CROP_COMMAND_MULTI_ID = "crop_command_multi";
  /** длина ребра */
  public static final String EXTRA_BONEPIC_LENGTH = "edge_length";
  public static final String EXTRA_BONEPIC_ID = "edge_id";

  public static final String EXTRA_EDIT_BG_PATH = "edit_bg_path";
  public static final String EXTRA_EDIT_BG_NAME = "edit_bg_name";
  public static final String EXTRA_COLOR_CHANGED = "color_changed_extra";
  public static final String EXTRA_ONION_ID = "onion_id";

  /**
   * если назначено - не ругаемся на отсутсвие имени, просто рисуем фон в
   * соответствующей папке
   */
  public static final String EXTRA_TARGET_BG_DIR = "target_bg_dir";

  public static final String EXTRA_BG_COLOR = "bg_color_extra";

  /** в информации о кроппинге - где находится кропнутая фигура в пределах битмапа */
  public static final String EXTRA_XPAD = "xpad";
  public static final String EXTRA_YPAD = "ypad";

  public static final String EXTRA_PATH = "path";
  public static final String EXTRA_NAME = "name";
  public static final String EXTRA_META = "meta";

  /** текущий оффсет кисти */
  public static final String CURRENT_BRUSH_OFFSET = "last_brush_offset";
  
  /**
   * REQUEST_VECTOR_CUT is 22, one above REQUEST_PICK_IMG, so onActivityResult can tell the picker
   * and crop results apart.
   */
  public static int REQUEST_PICK_IMG = 21;
  public static int REQUEST_VECTOR_CUT = REQUEST_PICK_IMG + 1;
  public static int REQUEST_KURWA = 81;
  /**
   * Both repositories are built when the activity object is constructed, so
   * StaticContextHolder.mCtx must already be set by then.
   */
  private IBonePictureRepository mBonesRepo = new BonePictureRepositoryImpl(StaticContextHolder.mCtx);
  private IOnionRepository mOnionRepo = new OnionRepositoryImpl(StaticContextHolder.mCtx);

  /**
   * Keys in the default shared preferences under which the last brush color, width progress and
   * opacity progress persist between sessions.
   */
  private static final String CURRENT_COLOR_PREFS = "last_color";
  private static final String CURRENT_WIDTH_PREFS = "last_width";
  private static final String CURRENT_OPACITY_PREFS = "last_opacity";

  /**
   * Writes nothing into outState and does not call super.
   */
  @Override
  protected void onSaveInstanceState(Bundle outState) {
  }

  /**
   * Steps run in a fixed order: connection check, screen props, presenter, layout, receiver, draw
   * view, panels, picture load, fragments, seek bars, then restoring the saved brush settings.
   */
  @Override
  protected void onCreate(Bundle icicle) {
    super.onCreate(icicle);
    
    // If the check fails, the activity finishes before any layout or presenter exists.
    if (!CheckConnection.check()) {
      Log.w(TAG, "App is not ready");
      finish();
      return;
    }

    ScrProps.initialize(this);

    UIUtils.basicWindowSetup(this);

    mPresenter = BonePainterPresenter.create(this);
    
    // If inflating the layout throws, the activity finishes at once, because every later step
    // looks up views from this layout.
    try {
      setContentView(R.layout.fingerpaint);
    } catch (Throwable e) {
      e.printStackTrace();
      finish();
      return;
    }

    // Only these two actions reach mMessageReceiver, and it reacts only to ACTION_BG_COLOR; the
    // receiver is unregistered in onDestroy.
    IntentFilter messageFilter = new IntentFilter();
    messageFilter.addAction(ACTION_BG_COLOR);
    messageFilter.addAction(ACTION_VECTOR_CUT);
    LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver, messageFilter);

    // The draw view must share the same presenter instance that the load callbacks later fill
    // through onBonePictureLoaded.
    mDrawView = new FingerDrawView(this);
    mDrawView.mPresenter = mPresenter;

    FrameLayout rasterFrame = (FrameLayout) findViewById(R.id.raster_frame);
    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
        FrameLayout.LayoutParams.MATCH_PARENT);
    rasterFrame.addView(mDrawView, params);

    mControls = (ControlsWidget) findViewById(R.id.finger_controls);
    mControls.mFingerpaint = this;
    mColorContainer = (RelativeLayout) findViewById(R.id.drawing_settings_container);
    mPaletteContainer = (LinearLayout) findViewById(R.id.palette_cont);
    mStatesContainer = (FrameLayout) findViewById(R.id.states_cont);
    mToggleBrushSettings = (ImageButton) findViewById(R.id.toggle_brush_sett);
    // Opening one panel closes the other, so at most one settings panel is visible; opening the
    // brush panel also refreshes which controls fit the current mode.
    mToggleBrushSettings.setOnClickListener((v) -> {
      boolean open = mColorContainer.getVisibility() == View.GONE;
      if (open) {
        toggleStatesPanel(false);
        toggleBrushPanel(true);
        updateBrushPanel();
      } else {
        toggleBrushPanel(false);
      }
    });
    mToggleStatesSettings = (ImageButton) findViewById(R.id.toggle_states_sett);
    mToggleStatesSettings.setOnClickListener((v) -> {
      boolean open = mStatesContainer.getVisibility() == View.GONE;
      if (open) {
        toggleBrushPanel(false);
        toggleStatesPanel(true);
      } else {
        toggleStatesPanel(false);
      }
    });
    mHint = (FullscreenHint) findViewById(R.id.fs_hint);

    // Created before the load dispatch because every load callback calls setPresenter and update
    // on it; those callbacks are posted to the main thread, so they run after onCreate returns.
    mStatesFragment = new StatesFragment();

    // A missing bone id or background path throws inside these methods and lands in the catch,
    // which finishes the activity; an unknown or absent action falls back to a new background.
    try {
      if (ACTION_NEW_PICTURE.equals(getIntent().getAction())) {
        processNewPicture(null);
      } else if (ACTION_NEW_PICTURE_CROP.equals(getIntent().getAction())) {
        Runnable afterLoad = () -> {
          startCuttingFlow(false);
        };

        processNewPicture(afterLoad);
      } else if (ACTION_EDIT_PICTURE.equals(getIntent().getAction())) {
        processEditPicture(getIntent());
      } else if (ACTION_EDIT_BG.equals(getIntent().getAction())) {
        processEditBg();
      } else if (ACTION_NEW_BG.equals(getIntent().getAction())) {
        processNewBg();
      } else {
        processNewBg();
      }
    } catch (Exception e) {
      e.printStackTrace();
      finish();
      return;
    }

    // The states fragment goes into R.id.states_cont, the container that toggleStatesPanel shows
    // and hides.
    getSupportFragmentManager().beginTransaction().add(R.id.states_cont, mStatesFragment).commit();

    mMeta = getIntent().getStringExtra(EXTRA_META);

    // Only the palette is added here; the picker fragment is shown on demand by the
    // ShowColorPickerEvent handler.
    mPaletteFragment = new PaletteFragment();
    mPickerFragment = new PickerFragment();
    getSupportFragmentManager().beginTransaction().add(R.id.color_frag, mPaletteFragment).commit();

    mSeekBorder = (SeekBar) findViewById(R.id.seek_brush_width);
    mSeekBorder.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

      @Override
      public void onStopTrackingTouch(SeekBar seekBar) {
        mDrawView.mDrawDemoLine = false;
        mDrawView.invalidate();
        mPrefs.edit().putInt(CURRENT_WIDTH_PREFS, seekBar.getProgress()).apply();
      }

      @Override
      public void onStartTrackingTouch(SeekBar seekBar) {
        mDrawView.mDemoText = getString(R.string.brush_size);
        mDrawView.mDrawDemoLine = true;
        mDrawView.invalidate();
      }

      @Override
      public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        onWidthChanged(progress);
      }
    });

    mSeekOpacity = (SeekBar) findViewById(R.id.seek_brush_opacity);
    mSeekOpacity.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

      @Override
      public void onStopTrackingTouch(SeekBar seekBar) {
        mDrawView.mDrawDemoLine = false;
        mDrawView.invalidate();
        mPrefs.edit().putInt(CURRENT_OPACITY_PREFS, seekBar.getProgress()).apply();
      }

      @Override
      public void onStartTrackingTouch(SeekBar seekBar) {
        mDrawView.mDemoText = getString(R.string.brush_opacity);
        mDrawView.mDrawDemoLine = true;
        mDrawView.invalidate();
      }

      @Override
      public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        onOpacityChanged(progress);
      }
    });

    mControls.init();

    // mPrefs must be assigned before onColorChanged runs, since that method writes the color back
    // to the preferences; the seek-bar stop callbacks also use it.
    mPrefs = PreferenceManager.getDefaultSharedPreferences(StaticContextHolder.mCtx);
    // The default color applies only when no color was saved yet.
    int color = mPrefs.getInt(CURRENT_COLOR_PREFS, Color.parseColor("#ff9a10"));
    mPaletteFragment.setCurrentColor(color);
    onColorChanged(color);

    // setProgress fires onProgressChanged, which already calls onWidthChanged; the explicit call
    // also covers a saved value equal to the current progress, where no change event fires.
    int width = mPrefs.getInt(CURRENT_WIDTH_PREFS, mSeekBorder.getMax() / 3);
    mSeekBorder.setProgress(width);
    onWidthChanged(width);

    // With no saved value, opacity starts at the seek bar's maximum.
    int opacity = mPrefs.getInt(CURRENT_OPACITY_PREFS, mSeekOpacity.getMax());
    mSeekOpacity.setProgress(opacity);
    onOpacityChanged(opacity);
    
    // The brush offset is only read from preferences here; setBrushOffset changes it for the
    // session without saving it.
    mDrawView.mBrushOffset = mPrefs.getInt(CURRENT_BRUSH_OFFSET, 0);

    // Both panels start closed, which also gives their toggle buttons the closed background
    // colors.
    toggleBrushPanel(false);
    toggleStatesPanel(false);

    // Counts how often the tools screen opened, until the "fingerpaint.tools" key is marked
    // cancelled.
    if (!PrefUtils.isCancelled("fingerpaint.tools")) {
      PrefUtils.increment("fingerpaint.tools");
    }

  }
  
  @Override
  protected void onStart() {
    super.onStart();
    EventBus.getDefault().register(this);
  }

  @Override
  protected void onStop() {
    super.onStop();
    EventBus.getDefault().unregister(this);
  }

  /**
   * Holds every load, save, paste and frame operation so onDestroy can drop them together.
   */
  private CompositeDisposable mDisposables = new CompositeDisposable();

  /**
   * Starts an empty picture in background mode with edge length 0, and hides the frames toggle
   * since backgrounds have no states panel.
   */
  private void processNewBg() {
    mPresenter.mBackgroundMode = true;
    mControls.mHideBgBtn = false;
    mToggleStatesSettings.setVisibility(View.GONE);
    Disposable state = new BonePictureFactory(mBonesRepo)
        .createEmpty()
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe((pic) -> {
          mPresenter.setEdgeLength(0f);
          onBonePictureLoaded(pic);
        });

    mDisposables.add(state);
  }

  /**
   * afterLoad runs only after the empty picture is set on the presenter, so the crop flow started
   * by ACTION_NEW_PICTURE_CROP can read its id and scaled edge length.
   */
  private void processNewPicture(@Nullable Runnable afterLoad) {
    Disposable state = new BonePictureFactory(mBonesRepo)
        .createEmpty()
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe((pic) -> {
              // With no EXTRA_BONEPIC_LENGTH in the intent, the edge length defaults to 200.
              mPresenter.setEdgeLength(getIntent().getFloatExtra(EXTRA_BONEPIC_LENGTH, 200f));
              onBonePictureLoaded(pic);
              if (afterLoad != null) {
                afterLoad.run();
              }
        });

    mDisposables.add(state);
  }

  /**
   * Loads an existing background file and an empty picture in parallel on IO threads, then merges
   * them into one picture for editing.
   */
  private void processEditBg() {
    mPresenter.mBackgroundMode = true;
    mToggleStatesSettings.setVisibility(View.GONE);
    String editPath = getIntent().getStringExtra(EXTRA_EDIT_BG_PATH);

    // Throws when the path is missing or empty; onCreate catches that and finishes.
    Preconditions.checkState(!TextUtils.isEmpty(editPath));

    Single<BonePicture> empty = new BonePictureFactory(mBonesRepo).createEmpty()
        .subscribeOn(Schedulers.io());

    IAssetsRepository assetsRepo = UnitDrawingScene.getInstance().assetsRepository();
    Disposable disposable =
        Single.fromCallable(() -> assetsRepo.loadBackground(new File(editPath)))
            .subscribeOn(Schedulers.io())
            .zipWith(empty, (bg, pic) -> {
              // zipWith waits for both singles; the background's command list replaces the front
              // frame's commands of the empty picture.
              pic.frontFrame().mCommands = bg.mCommands;
              return pic;
            })
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe((pic) -> {
              mPresenter.setEdgeLength(0f);
              onBonePictureLoaded(pic);
              // Must follow onBonePictureLoaded, which sets mHideBgBtn to false in background
              // mode; this line overrides it to true when editing an existing background.
              mControls.mHideBgBtn = true;
            }, e -> UIUtils.unknownError(e));

   mDisposables.add(disposable);
  }

  /**
   * Sets the edge length before loading so it is already in place when the picture arrives; load
   * errors go to defaultErrorHandler.
   */
  private void processEditPicture(Intent intent) {
    float length = intent.getFloatExtra(EXTRA_BONEPIC_LENGTH, 200f);
    mPresenter.setEdgeLength(length);

    long bonePicId = intent.getLongExtra(EXTRA_BONEPIC_ID, -1);
    // A missing id makes the intent lookup return -1, and the exception is caught by onCreate,
    // which finishes the activity.
    if (bonePicId == -1) {
      throw new IllegalStateException("no bone id");
    }

    long onionId = intent.getLongExtra(EXTRA_ONION_ID, -1);

    Disposable disposable = mBonesRepo.loadBonePicture(bonePicId)
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe((pic) -> {
                onBonePictureLoaded(pic);
                // The onion is loaded only after the picture, so the draw view already has its
                // presenter set when onOnionSet is called.
                if (onionId != -1) loadOnion(onionId);
        }, this::defaultErrorHandler);
    mDisposables.add(disposable);
  }

  /**
   * Maybe.fromCallable completes empty when loadOnion returns null, which takes the third callback
   * and logs "No onion" instead of an error.
   */
  private void loadOnion(long onionId) {
    Disposable disposable = Maybe
        .fromCallable(() -> mOnionRepo.loadOnion(onionId))
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe((onion) -> mDrawView.onOnionSet(onion), this::defaultErrorHandler, () -> {
          Log.w(TAG, "No onion");
        });
    mDisposables.add(disposable);
  }

  /**
   * The draw view is told about the presenter first; the states fragment gets it next, then the
   * first state is selected and the fragment refreshed, and a full redraw ends the sequence.
   */
  private void onBonePictureLoaded(@Nonnull BonePicture bonePicture) {
    mPresenter.set(bonePicture);
    mDrawView.onPresenterSet();
    mControls.mHideBgBtn = !mPresenter.mBackgroundMode;
    mStatesFragment.setPresenter(mPresenter);
    mPresenter.onStateSelected(bonePicture.firstState());
    mStatesFragment.update();

    mDrawView.fullRedraw();
  }

  /**
   * Loads the bitmap that the crop screen embedded under commandId, stores it as a
   * CachedBitmapCommand and appends it to the current frame.
   */
  private void processVectorCut(Intent data) {
    String commandId = data.getStringExtra(EXTRA_CROP_COMMAND_ID);
    Preconditions.checkState(!TextUtils.isEmpty(commandId));

    float xpad = data.getFloatExtra(EXTRA_XPAD, 0);
    float ypad = data.getFloatExtra(EXTRA_YPAD, 0);
    Disposable disposable =
        Single.fromCallable(() -> mPresenter.svgRepo().loadEmbeddedBitmap(commandId))
            .map(bm -> {
              CachedBitmapCommand cmd = BmCommandsConverters.store(bm, mPresenter.svgRepo());
              // The crop result reports where the shape sits inside its bitmap; shifting by minus
              // those pads puts the shape at the origin, e.g. xpad 30 and ypad 12 move the command
              // by (-30, -12).
              cmd.offset(-xpad, -ypad);
              return cmd;
            })
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe((cmd) -> {
              mPresenter.currentFrame().mCommands.add(cmd);
              mDrawView.onCommandsUpdated();
            }, e -> UIUtils.unknownError(e));

    mDisposables.add(disposable);
  }

  /**
   * Pastes one cropped bitmap per frame, adding frames first through padFramesNumberTo so there
   * are enough for every cropped image.
   */
  private void processVectorCutMulti(Intent data) {
    float xpad = data.getFloatExtra(EXTRA_XPAD, 0);
    float ypad = data.getFloatExtra(EXTRA_YPAD, 0);
    List<String> multi = Arrays.asList(data.getStringArrayExtra(EXTRA_CROP_COMMAND_MULTI_ID));

    // zip pairs the emitted frames and commands in order and stops at the shorter stream; loading,
    // conversion and the frame writes all run on the IO scheduler.
    Disposable disposable = Observable
        .zip(
            mPresenter.padFramesNumberTo(multi.size()),
            Observable.fromIterable(multi)
                .map(s -> mPresenter.svgRepo().loadEmbeddedBitmap(s))
                .map(bm -> {
                  CachedBitmapCommand cmd = BmCommandsConverters.store(bm, mPresenter.svgRepo());
                  cmd.offset(-xpad, -ypad);
                  return cmd;
                }),
            (frame, cmd) -> {
              frame.mCommands.add(cmd);
              return frame.mState;
            })
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(
            (state) -> {
              Log.d(TAG, "pasted on frame " + String.valueOf(state));
            },
            (err) -> UIUtils.unknownError(err),
            () -> {
              // The view and the frames list refresh once, on completion, rather than after every
              // pasted frame.
              mDrawView.onCommandsUpdated();
              mStatesFragment.update();
            });

    mDisposables.add(disposable);
  }

  /**
   * Clears the drawing, then commits the cleared state so undo can bring the previous commands
   * back.
   */
  public void onClickEraseAll() {
    mDrawView.eraseAllCommand();
    mPresenter.commitUndoState();
  }

  /**
   * Opens the picker tagged with ACTION_BG_COLOR and starts it from the current brush color;
   * mMessageReceiver turns ACTION_BG_COLOR broadcasts into the background color.
   */
  public void onClickBg() {
    PickerFragment.showPicker(getSupportFragmentManager(), FingerPaint.ACTION_BG_COLOR,
        mDrawView.mBrushColor, true);
  }

  /**
   * Shape and fill tools reset the paint color to the brush color, since the paint may still hold
   * a color from another mode.
   */
  public void onClickFill() {
    mDrawView.mMode = DRAW_MODE.FILL;
    mDrawView.mPaint.setColor(mDrawView.mBrushColor);
    updateBrushPanel();
  }

  public void onClickBrush() {
    mDrawView.mMode = DRAW_MODE.BRUSH;
    mDrawView.mPaint.setColor(mDrawView.mBrushColor);
    updateBrushPanel();
  }

  public void onClickColorPicker() {
    mDrawView.mMode = DRAW_MODE.CPICKER;
    updateBrushPanel();
  }
  
  /**
   * These two modes change only mMode and leave the brush panel controls as they were.
   */
  public void onClickTempEditor() {
    mDrawView.mMode = DRAW_MODE.TEMP_EDITOR;
  }

  public void onClickErase() {
    mDrawView.mMode = DRAW_MODE.ERASE;
    updateBrushPanel();
  }

  public void onClickMove() {
    mDrawView.mMode = DRAW_MODE.MOVE;
  }

  public void onClickSquare() {
    mDrawView.mMode = DRAW_MODE.SQUARE;
    mDrawView.mPaint.setColor(mDrawView.mBrushColor);
    updateBrushPanel();
  }

  public void onClickCircle() {
    mDrawView.mMode = DRAW_MODE.CIRCLE;
    mDrawView.mPaint.setColor(mDrawView.mBrushColor);
    updateBrushPanel();
  }

  public void onClickLine() {
    mDrawView.mMode = DRAW_MODE.LINE;
    mDrawView.mPaint.setColor(mDrawView.mBrushColor);
    updateBrushPanel();
  }

  /**
   * Shows a progress dialog, then saves either a background archive or the bone picture; each path
   * hides the dialog, sets RESULT_OK and finishes on success.
   */
  public void onClickApply() {
    showProgressDialog(R.string.saving);

    Disposable whenSaved = null;

    if (mPresenter.mBackgroundMode) {
      String editPath = getIntent().getStringExtra(EXTRA_EDIT_BG_PATH);

      File file;
      final String name;

      String targetDir = getIntent().getStringExtra(EXTRA_TARGET_BG_DIR);
      // With a target directory, a new archive named "bg_" plus the current millis, e.g.
      // bg_1500.zip, is created there; otherwise the existing file at EXTRA_EDIT_BG_PATH is
      // overwritten and a name is required.
      if (!TextUtils.isEmpty(targetDir)) {
        name = "bg_" + System.currentTimeMillis();
        File dir = new File(targetDir);
        dir.mkdirs();
        file = new File(dir, name + ".zip");
      } else {
        // редактирование существующего
        name = getIntent().getStringExtra(EXTRA_EDIT_BG_NAME);
        Preconditions.checkState(!TextUtils.isEmpty(name));
        Preconditions.checkState(!TextUtils.isEmpty(editPath));
        file = new File(editPath);
        Preconditions.checkState(file.exists() && file.isFile());
      }

      // getBgResult is called on the main thread because it reads the draw view; rasterizing and
      // writing the archive then move to IO.
      whenSaved = Single
          .fromCallable(() -> {
            return mDrawView.getBgResult(true, true);
          })
          .subscribeOn(AndroidSchedulers.mainThread())
          .observeOn(Schedulers.io())
          .map(bg -> {
            // The background is rasterized to the full screen size before it is written to the
            // file.
            Rasterization.rasterizeBackground(bg,
                new RectF(0, 0, ScrProps.screenWidth, ScrProps.screenHeight),
                mPresenter.svgRepo());
            UnitDrawingScene.getInstance().assetsRepository().saveBackground(bg, file);
            return new Pair<>(file.getAbsolutePath(), name);
          })
          .observeOn(AndroidSchedulers.mainThread())
          .subscribe(pair -> {
            hideProgressDialog();
            Intent res = new Intent();
            res.putExtra(EXTRA_PATH, pair.first);
            res.putExtra(EXTRA_NAME, pair.second);
            setResult(RESULT_OK, res);
            finish();
          }, (e) -> UIUtils.unknownError(e));
    } else {
      // The result carries the picture id under "id" and echoes the caller's meta string when one
      // was given.
      whenSaved = SaveTools.saveBonePicture(getBonePic(), mPresenter)
          .observeOn(AndroidSchedulers.mainThread())
          .subscribe((bp) -> {
            hideProgressDialog();
            Intent data = new Intent();
            data.putExtra("id", (long) getBonePic().mId);
            if (!TextUtils.isEmpty(mMeta)) {
              data.putExtra(EXTRA_META, mMeta);
            }
            setResult(RESULT_OK, data);
            finish();
          }, (e) -> UIUtils.unknownError(e));
    }

    if (whenSaved != null) {
      mDisposables.add(whenSaved);
    }
  }

  private BonePicture getBonePic() {
    return mPresenter.getPicture();
  }

  /**
   * The presenter restores the previous commands; the view must then be told that they changed.
   */
  public void onClickUndo() {
    mPresenter.undo();
    mDrawView.onCommandsUpdated();
  }

  public void onClickCut(boolean multi) {
    startCuttingFlow(multi);
  }

  public void setBrushOffset(int val) {
    mDrawView.mBrushOffset = val;
  }

  /**
   * The opacity progress goes straight to Paint.setAlpha, which works in the 0–255 range.
   */
  public void onOpacityChanged(int opacity) {
    mDrawView.mBrushOpacity = opacity;
    mDrawView.mPaint.setAlpha(opacity);
    mDrawView.invalidate();
  }

  /**
   * Maps progress to a stroke width of (progress + 2) * 1.2, truncated: progress 0 gives 2,
   * progress 10 gives 14, so the stroke is never zero.
   */
  public void onWidthChanged(int width) {
    mDrawView.mBrushWidth = (int) ((width + 2) * 1.2);
    mDrawView.mPaint.setStrokeWidth(mDrawView.mBrushWidth);
    mDrawView.invalidate();
  }

  /**
   * Each color change is saved at once, so the next session starts with it.
   */
  public void onColorChanged(int color) {
    mDrawView.mBrushColor = color;
    mDrawView.mPaint.setColor(color);
    mDrawView.invalidate();
    mPrefs.edit().putInt(CURRENT_COLOR_PREFS, color).apply();
  }

  /**
   * The eraser has no color or opacity, so the palette and opacity bar are hidden in ERASE mode.
   */
  public void updateBrushPanel() {
    if (mDrawView.mMode == DRAW_MODE.ERASE) {
      mPaletteContainer.setVisibility(View.GONE);
      mSeekOpacity.setVisibility(View.GONE);
    } else {
      mPaletteContainer.setVisibility(View.VISIBLE);
      mSeekOpacity.setVisibility(View.VISIBLE);
    }
  }

  /**
   * The toggle button turns dark grey while its panel is open and orange while it is closed.
   */
  public void toggleBrushPanel(boolean open) {
    mToggleBrushSettings.setBackgroundColor(getResources().getColor(open ? R.color.dark_grey : R.color.bright_orange));
    mColorContainer.setVisibility(open ? View.VISIBLE : View.GONE);
  }

  /**
   * Same pattern as the brush panel, with green as the closed color.
   */
  public void toggleStatesPanel(boolean open) {
    mToggleStatesSettings.setBackgroundColor(getResources().getColor(open ? R.color.dark_grey : R.color.bright_green));
    mStatesContainer.setVisibility(open ? View.VISIBLE : View.GONE);
  }

  /**
   * Back closes the top layer first: the hint, then any open panel, then the expanded controls;
   * only when none is open does the activity exit.
   */
  @Override
  public void onBackPressed() {
    if (mHint.getVisibility() == View.VISIBLE) {
      mHint.hide();
    } else if (mColorContainer.getVisibility() == View.VISIBLE
        || mStatesContainer.getVisibility() == View.VISIBLE) {
      toggleBrushPanel(false);
      toggleStatesPanel(false);
    } else if (mControls.isOpen()) {
      mControls.close();
    } else {
      super.onBackPressed();
    }
  }

  @Override
  protected void onDestroy() {
    LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
    // Pending loads and saves are dropped when the activity is destroyed, so their callbacks never
    // touch views of a destroyed activity.
    mDisposables.clear();
    super.onDestroy();
  }

  /**
   * Reads the color from the "color_created" extra; -1 as an ARGB int is opaque white.
   */
  private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
      if (ACTION_BG_COLOR.equals(intent.getAction())) {
        int color = intent.getIntExtra("color_created", -1);
        mDrawView.updateBgColor(color);
      }
    }
  };

  /**
   * Sends the chosen color as a local ACTION_COLOR_CHANGED broadcast through the application
   * context, so no activity instance is needed.
   */
  public static void broadcastColorSelected(int color) {
    Intent data = new Intent(ACTION_COLOR_CHANGED);
    data.putExtra(EXTRA_COLOR_CHANGED, color);
    LocalBroadcastManager.getInstance(StaticContextHolder.mCtx).sendBroadcast(data);
  }

  /**
   * Points the fullscreen hint at the centre of the tools grip in screen coordinates.
   */
  public void triggerHint() {
    int[] loc = new int[2];
    View grip = mControls.findViewById(R.id.tools_string);
    // Half the grip's height offsets both x and y, e.g. a grip 40 px high moves the point by 20 px
    // on each axis.
    final int paddingX = grip.getHeight() / 2;
    // координаты на экране
    grip.getLocationOnScreen(loc);
    // center
    loc[0] += paddingX;
    loc[1] += paddingX;
    mHint.show(loc);
  }

  /**
   * The pressed view's tag must be an Integer frame position; both menu items carry the same
   * intent holding it.
   */
  @Override
  public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
    Intent data = new Intent();
    data.putExtra("state", (int) v.getTag());
    menu.add(Menu.NONE, 1, Menu.NONE, getString(R.string.delete)).setIntent(data);
    menu.add(Menu.NONE, 2, Menu.NONE, getString(R.string.copy)).setIntent(data);
  }

  /**
   * Item ids 1 and 2 match the delete and copy entries added in onCreateContextMenu; the
   * presenter's work runs on IO and the UI reacts on the main thread.
   */
  @Override
  public boolean onContextItemSelected(MenuItem item) {
    int pos = item.getIntent().getIntExtra("state", 0);
    Disposable disposable = null;

    switch (item.getItemId()) {
      case 1:
        disposable = mPresenter.onDeleteStateRequested(pos)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                () -> {
                  mStatesFragment.update();
                },
                e -> UIUtils.unknownError(e));
        break;
      case 2:
        disposable = mPresenter.onCopyFrameRequested(pos)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                (newPos) -> {
                  // After a copy, the new frame's position becomes the selected state.
                  mPresenter.onStateSelected(newPos);
                },
                e -> UIUtils.unknownError(e)
            );
        break;
    }

    if (disposable != null) {
      mDisposables.add(disposable);
    }
    // Returns true for every item, which marks the selection as handled.
    return true;
  }

  /**
   * Берём картинку из архива, если она там есть, иначе предлагаем выбрать.
   */
  private void startCuttingFlow(boolean multiply) {

    // An image URI in the EXTRA_PICTURE_ARCHIVE bundle goes straight to cropping; otherwise the
    // system picker opens, allowing several images when multiply is true.
    Bundle info = getIntent().getBundleExtra(EXTRA_PICTURE_ARCHIVE);
    if (info != null && info.containsKey(EXTRA_CROP_IMG_URI)) {
      Uri imgUri = Uri.parse(info.getString(EXTRA_CROP_IMG_URI));
      launchCutActivity(imgUri);
      return;
    }
    Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
    intent.setType("image/*");
    intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, multiply);
    EnvUtils.startActivityForResultSafely(this, intent, REQUEST_PICK_IMG);
  }

  /**
   * Cancelled results are ignored; the request code then picks the crop, picker or curve-edit
   * branch.
   */
  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);

    if (resultCode != RESULT_OK) {
      return;
    }

    if (requestCode == REQUEST_VECTOR_CUT) {
      // The multi-id extra is checked first, so a result carrying both extras takes the
      // multi-frame paste.
      if (data.hasExtra(EXTRA_CROP_COMMAND_MULTI_ID)) {
        processVectorCutMulti(data);
      } else if (data.hasExtra(EXTRA_CROP_COMMAND_ID)) {
        processVectorCut(data);
      }
      // The controls are initialised again after a crop result comes back.
      mControls.init();
    } else if (requestCode == REQUEST_PICK_IMG) {
      Uri[] toProcess = {};
      // With several picks the URIs arrive in ClipData; with one pick they may arrive only in
      // getData.
      if (data.getClipData() != null) {
        toProcess = new Uri[data.getClipData().getItemCount()];
        for (int i = 0; i < toProcess.length; i++) {
          ClipData.Item item = data.getClipData().getItemAt(i);
          toProcess[i] = item.getUri();
        }
      } else if (data.getData() != null) {
        toProcess = new Uri[1];
        toProcess[0] = data.getData();
      }

      // An empty selection launches nothing.
      if (toProcess.length != 0) {
        launchCutActivity(Arrays.asList(toProcess)); // or one
      }
    } else if (requestCode == REQUEST_KURWA) {
      String svg = data.getStringExtra("svg");
      try {
        PathCommand pc = (PathCommand) SVGHelper.readCommandsFromString(svg).mList.getFirst();
        mDrawView.onCurveEdited(data.getFloatExtra("srcX", 0), data.getFloatExtra("srcY", 0), pc.mBezierCurve);
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }

  private void launchCutActivity(Uri uri) {
    launchCutActivity(Collections.singletonList(uri));
  }

  /**
   * Every crop request uses REQUEST_VECTOR_CUT, so its result goes to the vector-cut branch of
   * onActivityResult; the picture must already be loaded, since its id and scaled edge length are
   * passed.
   */
  private void launchCutActivity(List<Uri> uri) {
    EnvUtils.startActivityForResultSafely(this,
        CropActivity.launchIntent(
            this,
            uri,
            mPresenter.getScaledEdgeLength(),
            null,
            getBonePic().mId,
            1f),
        REQUEST_VECTOR_CUT);
  }

  /**
   * The picker fragment is created lazily, and it is shown only when no fragment tagged
   * "color_picker" exists, so repeated events do not stack dialogs.
   */
  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onMessageEvent(PaletteFragment.ShowColorPickerEvent event) {
    if (mPickerFragment == null) {
      mPickerFragment = new PickerFragment();
    }

    Fragment frag = getSupportFragmentManager().findFragmentByTag("color_picker");
    if (frag == null) {
      mPickerFragment.show(getSupportFragmentManager(), "color_picker");
    }
  }

  /**
   * Color events go through onColorChanged, so the new color is also saved to preferences.
   */
  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onMessageEvent(ColorEvent event) {
    onColorChanged(event.color);
  }

  /**
   * A finished bitmap load or a state change both need a full redraw of the canvas.
   */
  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onMessageEvent(BitmapLoadedEvent event) {
    mDrawView.fullRedraw();
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onMessageEvent(StateSelectedEvent event) {
    mDrawView.fullRedraw();
  }

  /**
   * Logs the throwable with its stack trace and shows a generic error toast.
   */
  private void defaultErrorHandler(Throwable th) {
    Log.e(TAG, " " + th.getMessage(), th);
    UIUtils.niceToast(R.string.error, UIUtils.TOAST_KIND.ERROR);
  }
}
