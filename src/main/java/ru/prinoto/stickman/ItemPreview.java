/*
 * Shows one chosen item alone on a one-frame stage so the user can view its asset states and its
 * scale. While the activity lives, its stage replaces the stage held by SceneManager, and the
 * previous stage is put back in onDestroy. The item comes from the launching intent, either as a
 * full manifest name or as a file path that is moved into the custom items directory. It is placed
 * on the frame by InstantiateUnitUseCase. Only after that are the states list and the scale
 * control shown. The scale dialog reports a float scale back to the caller through the activity
 * result.
 */
package ru.prinoto.stickman;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PointF;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;

import com.afollestad.materialdialogs.MaterialDialog;
import com.lansatro.animation.R;
import com.lansatro.animation2.databinding.ItemPreviewBinding;
import com.lansatro.commons.utils.FileUtils;
import com.lansatro.commons.utils.ScrProps;
import com.lansatro.commons.utils.UIUtils;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import ru.prinoto.stickman.editor2.BaseActivity;
import ru.prinoto.stickman.editor2.skeleton.model.UnitMeta;
import ru.prinoto.stickman.features.editor.events.UpdateEvent;
import ru.prinoto.stickman.features.editor.widgets.StickmanView;
import ru.prinoto.stickman.features.editor.widgets.itemchooser.InstantiateUnitUseCase;
import ru.prinoto.stickman.features.editor.widgets.itemchooser.ItemChooserFragment;
import ru.prinoto.stickman.features.editor.widgets.presenters.SVPresenter;
import ru.prinoto.stickman.features.help.HtmlTutorial;
import ru.prinoto.stickman.units.Scene;
import ru.prinoto.stickman.units.SceneSize;
import ru.prinoto.stickman.units.SceneSizes;
import ru.prinoto.stickman.units.Unit;
import ru.prinoto.stickman.units.UnitAssets;
import ru.prinoto.stickman.units.manifest.Item;
import ru.prinoto.stickman.units.manifest.Manifest;
import ru.prinoto.stickman.units.manifest.ManifestHelper;

public class ItemPreview extends BaseActivity {

    /**
     * Result extra key; its float value is either the unit's current scale or
     * UnitMeta.DEFAULT_SCALE.
     */
    public static final String RESULT_EXTRA_SCALE = "result_scale";
    /**
     * Extra key for a full item name looked up in the Manifest; it is checked before
     * ITEM_EXTRA_PATH.
     */
    public static final String ITEM_EXTRA = "item";
    /**
     * Extra key for a file path to an item file, copied into the custom items directory before
     * use.
     */
    public static final String ITEM_EXTRA_PATH = "path";

    protected StickmanView mStickmanView;
    /**
     * mOriginalStage is the stage that was current before this activity replaced it; onDestroy
     * restores it when it is non-null.
     */
    private CartoonStage mStage, mOriginalStage;
    protected Scene mScene;

    private ItemChooserFragment mItemChooserFragment;

    private ListView mStatesList;
    private final StatesListAdapter mStatesAdapter = new StatesListAdapter();
    private UnitAssets mUnitAssets;

    private View mScaleInfo;

    private SVPresenter mPresenter;
    private InstantiateUnitUseCase mInstantiateUC;
    private DrawerLayout mDrawerLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UIUtils.basicWindowSetup(this);

        // The preview stage has a single frame, and getUnit relies on the item being the first
        // unit of that frame.
        mStage = CartoonStage.makeOneFrameStage();
        mScene = mStage.scene();
        mUnitAssets = mStage.mUnitsAssets;
        // The old stage must be read before setStage below, or it would be lost.
        mOriginalStage = SceneManager.getInstance().getCurrentStage();
        SceneManager.getInstance().setStage(mStage);
        // The use case shares this stage's UnitAssets, so the states list later reads the states
        // loaded for this item.
        mInstantiateUC = new InstantiateUnitUseCase(Schedulers.newThread(), mUnitAssets);

        mPresenter = SVPresenter.fromScene(mScene, ScrProps::getDensity);

        ItemPreviewBinding binding = ItemPreviewBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        mStickmanView = binding.itemPreviewStickman;
        mStickmanView.setupPresenter(mPresenter);
        mStickmanView.mStickmanPresenter.getDrawingConfig().mIsItemPreview = true;

        mStatesList = binding.itemPreviewStates;
        // Stays hidden until the item is placed and proves to have more than one state.
        mStatesList.setVisibility(View.GONE);
        mScaleInfo = binding.itemPreviewScale;
        mScaleInfo.setOnClickListener(v -> applyScale());
        mDrawerLayout = binding.itemPreviewDrawer;
        binding.itemPreviewAddItem.setOnClickListener(v -> {
            if (mDrawerLayout.isDrawerOpen(binding.itemPreviewChooserContainer)) {
                mDrawerLayout.closeDrawer(binding.itemPreviewChooserContainer);
            } else {
                mDrawerLayout.openDrawer(binding.itemPreviewChooserContainer);
            }
        });

        // On a fresh start the chooser fragment is created; after recreation the fragment manager
        // has restored it, so it is found by its tag instead.
        if (savedInstanceState == null) {
            mItemChooserFragment = new ItemChooserFragment();
            getSupportFragmentManager().beginTransaction().replace(R.id.item_preview_chooser_container,
                    mItemChooserFragment, "item_chooser").commit();
        } else {
            mItemChooserFragment = (ItemChooserFragment) getSupportFragmentManager().findFragmentByTag("item_chooser");
        }

        View root = findViewById(android.R.id.content);
        // The listener is never removed, so the viewport is recomputed after every layout pass.
        root.getViewTreeObserver().addOnGlobalLayoutListener(mStickmanView::updateViewportProps);

        mStatesList.setAdapter(mStatesAdapter);
        mStatesList.setSelection(0);
        // A tap sets the unit's asset state to the tapped value, refreshes the rows so the
        // highlight moves, and redraws the unit.
        mStatesList.setOnItemClickListener((parent, view, position, id) -> {
            int state   = (int) parent.getAdapter().getItem(position);
            getUnit().setAssetsState(state);
            mStatesAdapter.notifyDataSetChanged();
            mStickmanView.redraw();
        });

        setupUnit();
    }

    /**
     * Valid only once the item has been placed; before that the frame holds no units, which is why
     * the controls that call this start hidden.
     */
    private Unit getUnit() {
        return mScene.currentFrame().getUnits().get(0);
    }

    /**
     * The scale is read once, when the dialog opens. Apply returns that scale and leaves the
     * preview open; reset returns the default scale and finishes the activity.
     */
    private void applyScale() {

        float scale = getUnit().getScale();

        MaterialDialog dialog = new MaterialDialog.Builder(this)
                .customView(R.layout.dialog_apply_scale, false)
                .backgroundColor(getResources().getColor(R.color.medium_grey))
                .build();

        ((TextView)dialog.findViewById(R.id.dialog_scale_text)).setText(String.format(Locale.US, getString(R.string.default_item_scale), scale));
        dialog.findViewById(R.id.dialog_scale_apply).setOnClickListener(v -> {
            // Locale.US keeps a dot as the decimal separator whatever the device locale is.
            UIUtils.niceToast(String.format(Locale.US, getString(R.string.scale_applied), scale), UIUtils.TOAST_KIND.INFO);
            Intent data = new Intent();
            data.putExtra(RESULT_EXTRA_SCALE, scale);
            // Only a result is set here; the activity stays open, so the caller receives it when
            // the user leaves.
            setResult(Activity.RESULT_OK, data);
            dialog.dismiss();
        });
        dialog.findViewById(R.id.dialog_scale_reset).setOnClickListener(v -> {
            Intent data = new Intent();
            data.putExtra(RESULT_EXTRA_SCALE, UnitMeta.DEFAULT_SCALE);
            setResult(Activity.RESULT_OK, data);
            dialog.dismiss();
            this.finish();
        });
        dialog.findViewById(R.id.dialog_scale_help).setOnClickListener(v -> {
            Intent intent = new Intent(this, HtmlTutorial.class);
            intent.putExtra("tut_extra", "default_scale");
            startActivity(intent);
        });

        dialog.show();
    }

    /**
     * Events arrive only between onResume and onPause, while this activity is registered on the
     * EventBus, and they are handled on the main thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUpdateEvent(UpdateEvent e) {
        mStickmanView.redraw();
    }

    /**
     * Lists the asset state numbers available for the previewed unit and highlights the state the
     * unit currently uses.
     */
    private class StatesListAdapter extends BaseAdapter {
        List<Integer> mStates = new LinkedList<>();

        /**
         * Resolved once, when the adapter is created, from the application's resources.
         */
        int green = StickmanApp.sInstance.getResources().getColor(R.color.bright_green);

        @Override
        public int getCount() {
            return mStates.size();
        }

        @Override
        public Object getItem(int position) {
            return mStates.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            int state = (int) getItem(position);
            final View v = LayoutInflater.from(ItemPreview.this).inflate(R.layout.unit_select_state, null);
            // A row is highlighted when its state equals the unit's current asset state, so
            // notifyDataSetChanged alone moves the highlight.
            boolean selected = getUnit().getAssetsState() == state;
            TextView numText = ((TextView) v.findViewById(R.id.unit_select_state_num));
            numText.setBackgroundResource(selected ? R.drawable.filled_frame : R.drawable.empty_frame);
            numText.setTextColor(selected ? green : Color.WHITE);
            numText.setText("" + state);
            return v;
        }

        /**
         * Replaces the list with the states UnitAssets holds for the unit's name. It needs the
         * unit to exist, so it runs only after instantiation completes.
         */
        public void update(UnitAssets unitAssets) {
            mStates.clear();
            mStates.addAll(unitAssets.getStates(getUnit().getName()));
            notifyDataSetChanged();
        }
    }


    /**
     * No subscribeOn is applied, so the callable runs on the thread that calls subscribe.
     * observeOn moves only the completion and error handlers to the main thread.
     */
    private void setupUnit() {
        final Single<Item> unitSingle = Single.fromCallable(() -> {

            // If the extras are missing, neither key is present or the lookup finds nothing,
            // requireNonNull throws, and the error reaches UIUtils::unknownError.
            Bundle extras = Objects.requireNonNull(getIntent().getExtras());
            Item item = null;

            if (extras.containsKey(ITEM_EXTRA)) {
                String itemName = extras.getString(ITEM_EXTRA);
                item = Manifest.getInstance().findItemByFullName(itemName);
            }
            else if (extras.containsKey(ITEM_EXTRA_PATH)) {
                String itemPath = extras.getString(ITEM_EXTRA_PATH);
                // The path form creates a custom item under the name returned after the file has
                // been moved.
                String unitName = processItem(itemPath);
                item = ManifestHelper.createCustomItem(unitName);
            }

            return Objects.requireNonNull(item);
        });

        unitSingle
                .flatMapCompletable(item -> {
                    // The item goes to the centre of the default scene size; for example, a
                    // 1280x720 size gives (640, 360).
                    float[] xy = screenCenter();
                    PointF dst = new PointF(xy[0], xy[1]);
                    // The item is placed on the current frame only.
                    return mInstantiateUC.instantiateItemOnFrames(item, dst, Collections.singleton(mScene.currentFrame()));
                }).observeOn(AndroidSchedulers.mainThread())
                .subscribe(() -> {
                    mStatesAdapter.update(mUnitAssets);
                    // One state offers nothing to pick, so the list appears only for two or more
                    // states.
                    if (mStatesAdapter.getCount() > 1) {
                        mStatesList.setVisibility(View.VISIBLE);
                    }
                    mScaleInfo.setVisibility(View.VISIBLE);
                    mStickmanView.redraw();
                }, UIUtils::unknownError);
    }

    /**
     * Moves the file to name.ati in the custom items directory and returns the name. When the
     * source already is that file, nothing is copied or deleted.
     */
    private String processItem(String path) throws IOException {
        String name = EntryActivity.getName(path);
        File dst = new File(StickmanApp.getCustomItemsDir(), name + ".ati");
        File src = new File(path);

        if (!dst.getAbsolutePath().equals(src.getAbsolutePath())) {
            FileUtils.copyFile(src, dst, true);
            src.delete();
        }

        return name;
    }

    /**
     * Returns {w/2, h/2} of the default scene size in float division, so odd sizes keep their half
     * pixel.
     */
    private float[] screenCenter() {
        SceneSize scr = SceneSizes.getDefault();
        return new float[]{scr.w / 2.0f, scr.h / 2.0f};
    }

    @Override
    protected void onPause() {
        super.onPause();
        // onPause undoes exactly what onResume sets up, so the presenter and the EventBus stay
        // paired across pause and resume cycles.
        mPresenter.onViewDetach();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mPresenter.onViewAttached(mStickmanView);
        EventBus.getDefault().register(this);
        // The preview stage is set again on every resume, so it is the current stage whenever this
        // activity is in front.
        SceneManager.getInstance().setStage(mStage);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // When no stage was current at launch, the preview stage stays set after this activity is
        // gone.
        if (mOriginalStage != null) {
            SceneManager.getInstance().setStage(mOriginalStage);
        }
    }

    @Override
    public void onBackPressed() {

        if (mDrawerLayout.isDrawerOpen(findViewById(R.id.item_preview_chooser_container))) {
            mDrawerLayout.closeDrawers();
            return;
        }

        if (mItemChooserFragment != null) {
            if (mItemChooserFragment.onBackPressed()) {
                return;
            }
        }

        super.onBackPressed();
    }
}
