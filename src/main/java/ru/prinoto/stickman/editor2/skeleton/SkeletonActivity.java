/*
 * Runs the skeleton editor screen. It wires an editor view, a bones gallery fragment inside a side
 * drawer and a panel of buttons, and every button click goes through one onClick dispatcher. Most
 * editing state lives in the shared UnitDrawingScene singleton, which the editor, the gallery and
 * the save paths all read. After each click the activity redraws the editor and recomputes which
 * buttons are enabled from the current selection and the undo history. Save, preview and autosave
 * write the unit with CustomUnitIO off the main thread and report back on the main thread. A
 * bitmaps-only mode, chosen by an intent extra, hides structural editing and returns the saved
 * item's name as the activity result.
 */
package ru.prinoto.stickman.editor2.skeleton;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.lifecycle.ViewModelProviders;

import com.google.common.base.Optional;
import com.lansatro.commons.utils.BitmapCropper;
import com.lansatro.commons.utils.BitmapUtils;
import com.lansatro.commons.utils.CommonDialog;
import com.lansatro.commons.utils.PrefUtils;
import com.lansatro.commons.utils.StaticContextHolder;
import com.lansatro.commons.utils.UIUtils;
import com.lansatro.fingerpaint.R;
import com.lansatro.fingerpaint.databinding.SkeletonBinding;

import io.reactivex.Completable;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.Locale;

import javax.annotation.Nonnull;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import ru.prinoto.stickman.editor2.AppStatic;
import ru.prinoto.stickman.editor2.BaseActivity;
import ru.prinoto.stickman.editor2.connections.CheckConnection;
import ru.prinoto.stickman.editor2.connections.SceneConnection;
import ru.prinoto.stickman.editor2.skeleton.cache.BonepicCachedEvent;
import ru.prinoto.stickman.editor2.skeleton.clips.EmbedClipsFragment;
import ru.prinoto.stickman.editor2.skeleton.data.CustomUnitIO;
import ru.prinoto.stickman.editor2.skeleton.model.EditEdge;
import ru.prinoto.stickman.editor2.skeleton.model.EditPoint;
import ru.prinoto.stickman.editor2.skeleton.model.EditUnit;
import ru.prinoto.stickman.editor2.skeleton.model.UnitDrawingScene;
import ru.prinoto.stickman.editor2.skeleton.model.UnitMeta;
import ru.prinoto.stickman.editor2.utils.SaveDialog;

/**
 * All panel buttons register this activity as their click listener, so onClick dispatches on the
 * view id.
 */
public class SkeletonActivity extends BaseActivity implements
        View.OnClickListener {

    private static final String TAG = "SkeletonActivity";

    /**
     * Holds the time of the first launch in full editing mode; a stored value of 0, the default,
     * means the editor has never been opened that way.
     */
    public static final String PREF_FIRST_LAUNCH = "SkeletonActivity.firstLaunch";

    /**
     * Boolean intent extra; when true, the editor and gallery switch to bitmaps-only mode and
     * saving overwrites the source item in place.
     */
    public static final String EXTRA_EDIT_BITMAPS_ONLY = "bitmaps_only";

    /**
     * Result extra set by doSaveBitmapsOnly to the scene's mSrcName when it finishes with
     * RESULT_OK.
     */
    public static final String EXTRA_EDITED_ITEM = "edited_bm";

    private EditView mEditor;

    // buttons
    private Button mSaveAs;
    private ImageButton mUp;
    private ImageButton mDown;
    private Button mSave;
    private ImageButton mDelete;
    private Button mPreview;
    private ImageButton mProps;
    private Button mHelp;
    private Button mEmbedAnimation;
    private ImageButton mUndo;
    private Button mSettings;
    private Button mPickImageToCrop;
    private TextView mInfo;

    /**
     * The same singleton that the other methods reach through UnitDrawingScene.getInstance(); the
     * editor, the gallery and the save code share it.
     */
    private final UnitDrawingScene mDrawingScene = UnitDrawingScene.getInstance();

    private BonesGalleryFragment mBonesFragment;

    /**
     * Writable directory where save, save-as and preview files are created; the slot picker also
     * lists it.
     */
    private File mInitDir;

    /**
     * Read-only directory, passed only to the slots fragment alongside mInitDir.
     */
    private File mInitRODir;

    /**
     * Set true in onCreate only when the first-launch preference was still 0 and bitmaps-only mode
     * is off.
     */
    private boolean mIsFirstLaunch = false;

    private SharedPreferences mPreferences;

    /**
     * Time of the last ACTION_DOWN on the shift button; ACTION_UP compares against it to tell a
     * short tap from a hold.
     */
    private long mShiftPressedTs;

    private ImageButton mShift;

    private ImageButton mOpenSidebar;

    private DrawerLayout mDrawerLayout;

    /**
     * Holds the bone-reload, save and preview subscriptions; onStop clears it, which disposes
     * whatever is still running.
     */
    private CompositeDisposable mDisposables = new CompositeDisposable();

    private SkeletonViewModel mModel;

    /**
     * Request code for the image picker started by pickImageToCrop and matched in
     * onActivityResult.
     */
    static final private int PICK_IMG_REQUEST = 1;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled or failed result is dropped here, so neither branch below reads data unless
        // the result is RESULT_OK.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        if (requestCode == 83) {
            onBoneEdited(data);
        } else if (requestCode == PICK_IMG_REQUEST) {
            // The picker may return no Uri; in that case nothing is sent to the gallery for
            // cropping.
            if (data.getData() != null) {
                mBonesFragment.requestCropBone(data.getData());
            }
        }
    }

    /**
     * Handles a finished bone edit. The edited picture id comes from the "id" extra, where -1
     * means absent. The picture is loaded on an io thread, and on the main thread its cached
     * bitmap is evicted before the editor redraws and the gallery refreshes.
     */
    private void onBoneEdited(Intent data) {
        long edited_id = data.getLongExtra("id", -1);
        if (edited_id == -1) {
            return;
        }

        Disposable d = UnitDrawingScene.getInstance().bonePictureRepository().loadBonePicture(edited_id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((b) -> {
                    // Evicting first makes the following redraw and gallery update fetch the
                    // edited picture instead of the old cached bitmap.
                    UnitDrawingScene.getInstance().getPictureCache().evict(b.mId);
                    mEditor.redraw();
                    mBonesFragment.update();
                }, (e) -> UIUtils.unknownError(e));

        mDisposables.add(d);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Finishing and returning here skips inflation and all field setup when the check fails.
        if (!CheckConnection.check()) {
            Log.w(TAG, "App is not ready");
            finish();
            return;
        }

        // The ViewModel outlives configuration changes; the same instance is handed to the editor
        // view further down.
        mModel = ViewModelProviders.of(this).get(SkeletonViewModel.class);

        mPreferences = PreferenceManager.getDefaultSharedPreferences(this);

        SkeletonBinding b = SkeletonBinding.inflate(getLayoutInflater());
        setContentView(b.getRoot());

        mEditor = b.editorView;
        mOpenSidebar = b.openSidebar;
        mUndo = b.editorUndo;
        mInfo = b.skeletonInfo;
        mUp = b.editorMoveUp;
        mDown = b.editorMoveDown;
        mDelete = b.editorDeleteNode;
        mProps = b.editorNodeProps;
        mSaveAs = b.editorSaveAs;
        mSave = b.editorSave;
        mPreview = b.editorPreview;
        mSettings = b.editorSettings;
        mHelp = b.editorHelp;
        mEmbedAnimation = b.editorEmbedAnimation;
        mPickImageToCrop = b.editorChooseImg;
        mDrawerLayout = b.editorDrawerLayout;
        mShift = b.skeletonShift;

        mOpenSidebar.setOnClickListener(this);
        mUndo.setOnClickListener(this);
        mUp.setOnClickListener(this);
        mDown.setOnClickListener(this);
        mSaveAs.setOnClickListener(this);
        mSave.setOnClickListener(this);
        mDelete.setOnClickListener(this);
        mPreview.setOnClickListener(this);
        mProps.setOnClickListener(this);
        mSettings.setOnClickListener(this);
        mHelp.setOnClickListener(this);
        mEmbedAnimation.setOnClickListener(this);
        mPickImageToCrop.setOnClickListener(this);

        // While the shift button is held, the static flag TempSkeletonShift.sShift is true.
        // Returning true consumes every event, so this button never produces a click. A release
        // within 500 ms counts as a tap: pressed at 1000 ms and released at 1300 ms gives 300 <
        // 500, and the help toast appears whenever PrefUtils.times("shift_skeleton", 3) returns
        // true.
        mShift.setOnTouchListener((v, event) -> {
            switch(event.getAction())
            {
                case MotionEvent.ACTION_DOWN:
                    TempSkeletonShift.sShift = true;
                    mShiftPressedTs = System.currentTimeMillis();
                    mShift.setPressed(true);
                    break;

                case MotionEvent.ACTION_UP:
                    TempSkeletonShift.sShift = false;
                    mShift.setPressed(false);
                    if (System.currentTimeMillis() - mShiftPressedTs < 500) {
                        if (PrefUtils.times("shift_skeleton", 3)) {
                            UIUtils.longToast(R.string.shift_skel_help);
                        }
                    }
                    break;
            }
            return true;
        });

        // Keeps the gallery highlight in step with the editor's selection. A base point is never
        // looked up for an upper edge; it and an empty selection both pass -1, which clears the
        // highlight. Any other point highlights the picture id of its upper edge.
        mEditor.setOnSelectedCallback(new EditView.SelectedCallback() {

            @Override
            public void onUnselected() {
                mBonesFragment.highlight(-1);
                updateButtons();
            }

            @Override
            public void onSelected(EditPoint newSelected) {
                if (newSelected.isBase()) {
                    mBonesFragment.highlight(-1);
                } else {
                    mBonesFragment.highlight(mEditor.unit().getUpperEdgeOf(newSelected).getBonePictureId());
                }
                updateButtons();
            }

        });

        // The gallery is declared in the layout; init must run before the selection callback can
        // call highlight on it.
        mBonesFragment = (BonesGalleryFragment) getSupportFragmentManager().findFragmentById(R.id.bones_list);
        mBonesFragment.init(mEditor);

        // center the whole thing
        mEditor.moveUnitToCenter();
        mEditor.invalidate();

        // swallow touches on the button panel so they don't reach the editor
        findViewById(R.id.editor_main_btns).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        // Sets the initial button state; with nothing selected, up, down, delete and props start
        // disabled.
        updateButtons();

        mInitDir = new File(AppStatic.CUSTOM_ITEMS_DIR);
        mInitRODir = new File(AppStatic.CUSTOM_ITEMS_DIR_RO);

        // In bitmaps-only mode, delete and props become INVISIBLE rather than GONE, so the panel
        // layout keeps their space. The first-launch bookkeeping is skipped in this mode.
        if (getIntent().getBooleanExtra(EXTRA_EDIT_BITMAPS_ONLY, false)) {
            mEditor.mEditBitmapsOnly = true;
            mBonesFragment.setBitmapsOnlyMode();
            mDelete.setVisibility(View.INVISIBLE);
            mProps.setVisibility(View.INVISIBLE);
        } else {
            // remember the first launch
            if (mPreferences.getLong(PREF_FIRST_LAUNCH, 0) == 0) {
                mIsFirstLaunch = true;
                SharedPreferences.Editor editor = mPreferences.edit();
                editor.putLong(PREF_FIRST_LAUNCH, System.currentTimeMillis());
                editor.apply();
            }
        }

        // Shares this activity's ViewModel with the editor view, so both work with the same
        // showBonesInfo data.
        mEditor.mModel = mModel;

        // The label hides when the Optional is empty or the info describes a base point. Otherwise
        // it shows the length and the negated angle, formatted with the device locale; an angle of
        // 30 is shown as -30.
        mModel.showBonesInfo.observe(this, infoOptional -> {
            SkeletonViewModel.Info info;
            boolean hideLabel;

            if (!infoOptional.isPresent()) {
                info = null;
                hideLabel = true;
            } else {
                info = infoOptional.get();
                hideLabel = info.base;
            }

            if (hideLabel) {
                mInfo.setVisibility(View.GONE);
            }
            else {
                mInfo.setVisibility(View.VISIBLE);

                String string = String.format(Locale.getDefault(),
                        getString(R.string.skel_info),
                        info.length, -info.angle);
                mInfo.setText(string);
            }
        });

    }

    private void showHelp() {
        SceneConnection.instance().dialogs.showTutorialDialog(this);
    }

    /**
     * Refreshes the enabled state of the buttons. With no selection, up, down, delete and props
     * are disabled. With a selection, the upper edge of the selected point decides through
     * canMoveOrder whether it can move up or down, and delete is allowed only for a non-base
     * point. Undo is enabled whenever the scene's undo manager holds snapshots.
     */
    private void updateButtons() {
        UnitDrawingScene d = UnitDrawingScene.getInstance();
        EditUnit unit = d.unit();
        EditPoint selected = mEditor.getSelectedPoint();
        if (selected == null) {
            mUp.setEnabled(false);
            mDown.setEnabled(false);
            mDelete.setEnabled(false);
            mProps.setEnabled(false);
        } else {
            EditEdge ed = unit.getUpperEdgeOf(selected);
            mUp.setEnabled(unit.canMoveOrder(ed, true));
            mDown.setEnabled(unit.canMoveOrder(ed, false));
            mDelete.setEnabled(!selected.isBase());
            mProps.setEnabled(true);
        }
        mUndo.setEnabled(d.undoManager().hasSnapshots());
    }

    @Override
    public void onClick(View v) {
        EditUnit unit = mEditor.unit();

        if (v.getId() == R.id.open_sidebar) {
            mDrawerLayout.openDrawer(Gravity.LEFT);
        }

        else if (v.getId() == R.id.editor_undo) {
            // The selection is reset after the snapshot is restored, so the buttons are recomputed
            // with no selected point.
            mDrawingScene.undo();
            mEditor.resetSelection();
        }
        else if (v.getId() == R.id.editor_move_up) {
            unit.doMoveOrder(mEditor.getActiveEdge(), true);
        } else if (v.getId() == R.id.editor_move_down) {
            unit.doMoveOrder(mEditor.getActiveEdge(), false);
        } else if (v.getId() == R.id.editor_save_as || v.getId() == R.id.editor_save) {
            if (readyToSave()) {
                if (mEditor.mEditBitmapsOnly) {
                    doSaveBitmapsOnly();
                } else {
                    showSaveAsDialog();
                    mDrawerLayout.closeDrawers();
                }
            } else {
                UIUtils.niceToast(R.string.add_more_points, UIUtils.TOAST_KIND.INFO);
            }
        } else if (v.getId() == R.id.editor_delete_node) {
            mEditor.deleteSelected();
        } else if (v.getId() == R.id.editor_preview) {
            if (readyToSave()) {
                mDrawerLayout.closeDrawers();
                launchPreview();
            } else {
                UIUtils.niceToast(R.string.add_more_points, UIUtils.TOAST_KIND.INFO);
            }
        } else if (v.getId() == R.id.editor_node_props) {
            editSelectedPoint();
            mDrawerLayout.closeDrawers();
        } else if (v.getId() == R.id.editor_help) {
            showHelp();
        } else if (v.getId() == R.id.editor_embed_animation) {
            embedAnimations();
        } else if (v.getId() == R.id.editor_choose_img) {
            pickImageToCrop();
        } else if (v.getId() == R.id.editor_settings) {
            startActivity(SceneConnection.instance().settings.getSettingsIntent());
        }

        mEditor.invalidate();
        updateButtons();

    }

    /**
     * The screenshot is taken on the main thread, where the editor view is drawn. It is then
     * cropped to a THUMB_SIZE square on an io thread, so later map steps also run on io.
     */
    private Single<Bitmap> makeThumb() {
        return Single.fromCallable(() -> mEditor.screenshot())
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(Schedulers.io())
                .map((screen) -> {
                    return BitmapCropper.getSquare(screen, CustomUnitIO.THUMB_SIZE);
                });
    }

    /**
     * Overwrites the source item using the scene's mSrcPath and mSrcName. The reload that follows
     * blocks inside map, which runs on the io thread that makeThumb switched to. On success the
     * activity returns the item name and finishes.
     */
    private void doSaveBitmapsOnly() {
        UnitDrawingScene d = UnitDrawingScene.getInstance();

        Completable c = makeThumb()
                .map((thumb) -> {
                    CustomUnitIO.save(d.mSrcPath, d.mSrcName, "@", thumb, true, false, assetsRepository());

                    // Reload it to the memory cache
                    SceneConnection.instance().manifest
                            .reloadCustomItem(d.mSrcName)
                            .blockingAwait();

                    // The value is never used; it only gives map something to emit before
                    // ignoreElement turns the chain into a Completable.
                    return 0;
                })
                .ignoreElement();

        showProgressDialog(R.string.saving);

        // The final observeOn decides where the callbacks run: hiding the dialog and finishing
        // both happen on the main thread.
        Disposable d1 = c.observeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(() -> {
                    hideProgressDialog();
                    Intent r = new Intent();
                    r.putExtra(EXTRA_EDITED_ITEM, d.mSrcName);
                    setResult(Activity.RESULT_OK, r);
                    finish();
                }, (e) -> {
                    hideProgressDialog();
                    UIUtils.unknownError(e);
                });

        mDisposables.add(d1);
    }

    /**
     * The chosen image comes back through onActivityResult under PICK_IMG_REQUEST and is passed to
     * the gallery for cropping.
     */
    private void pickImageToCrop() {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        startActivityForResult(intent, PICK_IMG_REQUEST);
    }

    /**
     * The clip selection returns as an EmbedClipsEvent, handled by the matching onMessageEvent
     * below.
     */
    private void embedAnimations() {
        EmbedClipsFragment fragment = new EmbedClipsFragment();
        fragment.show(getSupportFragmentManager(), "clips");
    }

    /**
     * Save in another place
     */
    private void showSaveAsDialog() {
        BitmapUtils.debugSaveJpg(mEditor.screenshot(), "scr.jpg");

        final SlotsFragment f = SlotsFragment.instance(false);

        // Every slot action below ends in doSave with the config the user confirmed and this same
        // fragment.
        final SaveDialog.OnNameSelected onSaveNameSelected = (config) -> doSave(config, f);

        final UnitMeta meta = UnitDrawingScene.getInstance().unit().mMeta;

        SlotsFragment.OnSlotClickListener o = new SlotsFragment.OnSlotClickListener() {

            // An occupied slot first asks to confirm overwriting; only after that confirmation
            // does the save dialog open for that slot, remembering whether it was a long click.
            private void saveToExistingSlot(final int slot, final String fileName, final boolean longClick) {
                SaveDialog.confirmOverride(SkeletonActivity.this, SlotsFragment.filenameToName(fileName), () -> {
                    SaveDialog.show(SkeletonActivity.this, mInitDir, onSaveNameSelected, meta, slot, longClick);
                });
            }

            @Override
            public void onItemClick(final int slot, final String fileName) {
                saveToExistingSlot(slot, fileName, false);
            }

            @Override
            public void onItemLongClick(final int slot, final String fileName, String author) {
                saveToExistingSlot(slot, fileName, true);
            }

            @Override
            public void onSlotClick(int slot) {
                SaveDialog.show(SkeletonActivity.this, mInitDir, onSaveNameSelected, meta, slot, false);
            }

            @Override
            public void onSlotLongClick(int slot) {
                SaveDialog.show(SkeletonActivity.this, mInitDir, onSaveNameSelected, meta, slot, true);
            }
        };

        f.setup(mInitDir, mInitRODir, o, false);
        f.show(getSupportFragmentManager(), "slots");
    }

    /**
     * Copies the dialog's metadata into the unit's meta and saves under config.sysName plus ".ati"
     * in mInitDir; for example, sysName "hero" gives hero.ati. Any file already held by the chosen
     * slot is deleted first. andThen starts the save only after that deletion completes, so a
     * failed delete skips the save and goes to the error handler.
     */
    private void doSave(@Nonnull SaveDialog.UiSaveConfig config,
                        @Nonnull SlotsFragment f) {
        UnitMeta meta = UnitDrawingScene.getInstance().unit().mMeta;
        meta.author = config.author;
        meta.name = config.humanName;
        meta.pack = config.packName;
        meta.kinematicDefault = config.kinematicDefault;

        final String filename = config.sysName + ".ati";
        final String path = new File(mInitDir, filename).getAbsolutePath();

        Optional<String> participatingFile = f.getFileNameFromSlot(config.slotNumber);
        // delete the file previously stored in the slot, then save the new one
        Completable c1 = participatingFile.isPresent() ?
                f.doDeleteByName(participatingFile.get()) :
                Completable.complete();

        Single<File> c2 = makeThumb().map((bitmap) -> {
            return (File) CustomUnitIO.save(
                    path, config.sysName, config.packName, bitmap, !config.stripVector,
                    config.useOldSvgFormat, assetsRepository());
        });

        // subscribeOn puts the slot deletion on an io thread; the thumbnail and save then follow
        // the thread switches inside makeThumb.
        Disposable d3 = c1.subscribeOn(Schedulers.io())
                .andThen(c2)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((f1) -> {
                    UIUtils.niceToast(getString(R.string.item_saved) + " " + config.humanName, UIUtils.TOAST_KIND.SUCCESS);
                    f.onSlotChanged(filename);
                    // it's saved, so no change since now
                    mBonesFragment.mTweaked = false;
                    mEditor.mTweaked = false;
                    mEditor.invalidate();

                    // The gallery is refreshed last, after both tweaked flags are cleared, so a
                    // later back press asks for no confirmation.
                    mBonesFragment.update();
                }, (e) -> UIUtils.unknownError(e));

        mDisposables.add(d3);
    }

    /**
     * Writes the current unit to the fixed file ~preview.ati in mInitDir with a null thumbnail on
     * an io thread. Once the write succeeds, it starts the preview activity with that path on the
     * main thread.
     */
    private void launchPreview() {
        showProgressDialog(R.string.preparing);

        Disposable disposable = Single.fromCallable(() -> {

            String path = new File(mInitDir, "~preview.ati").getAbsolutePath();
            CustomUnitIO.save(path, "~preview", "@", null,
                    false, false, assetsRepository());

            return path;
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((path) -> {
                    hideProgressDialog();
                    Intent i = launchItemPreview(path);

                    startActivity(i);

                }, (e) -> {
                    hideProgressDialog();
                    UIUtils.unknownError(e);
                });

        mDisposables.add(disposable);
    }

    /**
     * Builds an explicit intent from the app's own package name and a class name string, carrying
     * the file path in the "path" extra.
     */
    private Intent launchItemPreview(@Nonnull String path) {
        Intent i = new Intent();
        i.setClassName(StaticContextHolder.mCtx.getPackageName(), "ru.prinoto.stickman.ItemPreview");
        i.putExtra("path", path);
        return i;
    }

    /**
     * Does nothing without a selection; the dialog's callback invalidates the editor so property
     * changes are redrawn.
     */
    private void editSelectedPoint() {
        EditPoint selected = mEditor.getSelectedPoint();
        if (selected != null) {
            EditPointDialog.show(this, selected, () -> mEditor.invalidate());
        }
    }

    /**
     * With zero or one point, save and preview refuse and show the add-more-points toast instead.
     */
    private boolean readyToSave() {
        EditUnit unit = UnitDrawingScene.getInstance().unit();
        return unit.mPoints.size() >= 2;
    }

    @Override
    public void onBackPressed() {
        // Asks for confirmation only when the gallery or the editor reports unsaved changes; a
        // true answer from the dialog call consumes the back press.
        if (mBonesFragment.mTweaked || mEditor.mTweaked) {
            if (CommonDialog.askClosingConfirmation2(this, "askCloseSkeleton")) {
                return;
            }
        }

        super.onBackPressed();
    }

    /**
     * The pressed view's tag must be a Long bone id, because it is cast directly. Each item
     * carries an intent holding that id. Items 0 (attach) and 2 (copy) are added only outside
     * bitmaps-only mode, and the item ids match the switch in onContextItemSelected.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        Intent i = new Intent();
        i.putExtra("id", ((Long) v.getTag()).longValue());

        if (!mEditor.mEditBitmapsOnly) {
            menu.add(Menu.NONE, 0, 0, getString(R.string.attach_edge)).setIntent(i);
        }

        menu.add(Menu.NONE, 1, 0, getString(R.string.edit)).setIntent(i);

        if (!mEditor.mEditBitmapsOnly) {
            menu.add(Menu.NONE, 2, 0, getString(R.string.copy)).setIntent(i);
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {

        // Every item built in onCreateContextMenu carries an id, so -1 means the item came from
        // elsewhere, and an exception is thrown.
        final long id = item.getIntent().getLongExtra("id", -1);
        if (id == -1)
            throw new IllegalStateException("bone id is missing");

        switch (item.getItemId()) {
            case 0:
                mBonesFragment.attach(id);
                break;
            case 1:
                mBonesFragment.edit(id);
                break;
            case 2:
                mBonesFragment.copy(id);
                break;
        }

        return true;
    }

    /**
     * Empty body that does not call super, so the framework restores no saved view state here.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
    }

    /**
     * Empty body that does not call super, so no view hierarchy state is written into outState.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
    }

    /**
     * Full-screen mode is reapplied on each start from the current settings. EventBus registration
     * here, paired with the unregister in onStop, limits event delivery to the started period.
     */
    @Override
    protected void onStart() {
        super.onStart();

        if (SceneConnection.instance().settings.mFullScreen) {
            UIUtils.makeFullScreen(this);
        }

        EventBus.getDefault().register(SkeletonActivity.this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Clearing disposes any pending save or preview. Because a disposed save never reaches its
        // callbacks, its progress dialog is hidden here.
        mDisposables.clear();
        hideProgressDialog();

        EventBus.getDefault().unregister(SkeletonActivity.this);
    }

    /**
     * Runs only when the scene has edges. The thumbnail is passed to the autosave manager's Maybe,
     * and the toast appears only if that Maybe emits; an empty result shows nothing.
     */
    private void autosave() {
        UnitDrawingScene d = UnitDrawingScene.getInstance();

        if (d.hasEdges()) {
            makeThumb()
                    .flatMapMaybe((bm) -> d.mAutosaveManager.autosave(bm))
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe((f) -> {
                        UIUtils.niceToast(SkeletonActivity.this, getString(R.string.autosaved), Toast.LENGTH_SHORT, UIUtils.TOAST_KIND.INFO);
                    }, (e) -> {
                        UIUtils.unknownError(e);
                    });
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(EmbedClipsFragment.EmbedClipsEvent e) {
        // Replaces, rather than appends to, the scene's clip list with the clips chosen in the
        // embed dialog.
        UnitDrawingScene.getInstance().mClipsToInclude.clear();
        UnitDrawingScene.getInstance().mClipsToInclude.addAll(e.mClips);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(BonepicCachedEvent e) {
        // A bone picture has entered the cache, so the editor redraws to show it.
        mEditor.redraw();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(AutosaveRequestedEvent e) {
        autosave();
    }

    /**
     * Returns the scene's repository, which every CustomUnitIO.save call in this activity
     * receives.
     */
    private IAssetsRepository assetsRepository() {
        return UnitDrawingScene.getInstance().assetsRepository();
    }

}
