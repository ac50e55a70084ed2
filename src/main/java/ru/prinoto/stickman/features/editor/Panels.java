/*
 * A FrameLayout that inflates main_panel and switches among four panel containers: items, unit
 * properties, present units and frame operations. show hides every container before revealing one,
 * so at most one is visible. Each change is reported to mButtonsCallback and mPanelShownLiveData.
 * The panel fragments are found through the support fragment manager, so the view must sit in a
 * FragmentActivity.
 */
package ru.prinoto.stickman.features.editor;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.MutableLiveData;

import com.lansatro.animation2.R;

import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nonnull;

import ru.prinoto.stickman.features.editor.widgets.FrameOpsFragment;
import ru.prinoto.stickman.features.editor.widgets.IUpdatable;
import ru.prinoto.stickman.features.editor.widgets.UnitPropertiesFragment;
import ru.prinoto.stickman.features.editor.widgets.itemchooser.ItemChooserFragment;
import ru.prinoto.stickman.features.editor.widgets.presentunits.PresentUnitsFragment;
import ru.prinoto.stickman.units.Unit;

public class Panels extends FrameLayout {

    /**
     * Uses postValue, so the value reaches observers later on the main thread. When false and then
     * true are posted before delivery, observers get only the last value.
     */
    public MutableLiveData<Boolean> mPanelShownLiveData;
    /**
     * Must be set before hideAll or show is called, because updateButtons calls it without a null
     * check.
     */
    public IButtonsCallback mButtonsCallback;
    private UnitPropertiesFragment mUnitPropsFragment;
    private ItemChooserFragment mItemsFragment;
    private FrameOpsFragment mFrameOpsFragment;
    private PresentUnitsFragment mPresentUnitsFragment;

    private Map<PANEL, Fragment> mFragments = new HashMap<>();
    private Map<PANEL, FrameLayout> mContainers = new HashMap<>();

    /**
     * NO has no container or fragment. It stands for "nothing shown".
     */
    public enum PANEL {
        NO, ITEMS, UNIT, PRESENT, FRAME
    }

    public Panels(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPanelShownLiveData = new MutableLiveData<>();
        mPanelShownLiveData.postValue(false);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.main_panel, this, true);
        init();
    }

    private void init() {
        // The cast fails unless the context is a FragmentActivity. The fragments are found by ID
        // in the layout inflated just before.
        final FragmentManager fm = ((FragmentActivity) getContext()).getSupportFragmentManager();
        mItemsFragment = (ItemChooserFragment) fm.findFragmentById(R.id.items_fragment);
        mUnitPropsFragment = (UnitPropertiesFragment) fm.findFragmentById(R.id.props_fragment);
        mPresentUnitsFragment = (PresentUnitsFragment) fm.findFragmentById(R.id.scene_fragment);
        mFrameOpsFragment = (FrameOpsFragment) fm.findFragmentById(R.id.frame_ops_fragment);

        mContainers.put(PANEL.ITEMS, findViewById(R.id.main_frag_items_cont));
        mContainers.put(PANEL.UNIT, findViewById(R.id.main_frag_unit_cont));
        mContainers.put(PANEL.PRESENT, findViewById(R.id.main_frag_present_cont));
        mContainers.put(PANEL.FRAME, findViewById(R.id.main_frag_frame_cont));

        mFragments.put(PANEL.ITEMS, mItemsFragment);
        mFragments.put(PANEL.UNIT, mUnitPropsFragment);
        mFragments.put(PANEL.PRESENT, mPresentUnitsFragment);
        mFragments.put(PANEL.FRAME, mFrameOpsFragment);
    }

    /**
     * Besides hiding every container, this refreshes the buttons and posts false.
     */
    public void hideAll() {
        for (PANEL p : mContainers.keySet()) {
            get(p).setVisibility(GONE);
        }
        updateButtons();
        mPanelShownLiveData.postValue(false);
    }


    /**
     * Returns true if the panel is now visible. Flipping an already visible panel hides all of
     * them.
     */
    public boolean flip(PANEL sub) {
        if (!isShown(sub)) {
            show(sub);
            return true;
        } else {
            hideAll();
            return false;
        }
    }

    /**
     * NO is never reported as shown, and it never reaches get(), which would return null for it.
     */
    public boolean isShown(PANEL panel) {
        return panel != PANEL.NO && get(panel).getVisibility() == VISIBLE;
    }

    private FrameLayout get(PANEL panel) {
        return mContainers.get(panel);
    }

    /**
     * show(NO) only hides everything. updateButtons runs again after the reveal, so the buttons
     * match the new panel.
     */
    public void show(PANEL panel) {
        hideAll();
        if (panel != PANEL.NO) {
            get(panel).setVisibility(VISIBLE);
            mPanelShownLiveData.postValue(true);
        }
        updateButtons();
    }

    /**
     * The unit and present-units panels share one button state.
     */
    private void updateButtons() {
        PANEL shownPanel = currentPanel();
        mButtonsCallback.activate(
                shownPanel == PANEL.ITEMS,
                shownPanel == PANEL.UNIT || shownPanel == PANEL.PRESENT,
                shownPanel == PANEL.FRAME
        );
    }

    public void showUnitPropertiesPanel(Unit u) {
        // The panel is made visible before the fragment is given the unit.
        show(PANEL.UNIT);
        mUnitPropsFragment.init(u);
    }

    public void showPresentUnitsPanel()  {
        show(PANEL.PRESENT);
        mPresentUnitsFragment.update();
    }

    /**
     * Returns the first visible container found in the HashMap's order. show keeps at most one
     * visible, so the order does not matter.
     */
    public PANEL currentPanel() {
        for (PANEL p : mContainers.keySet()) {
            if (get(p).getVisibility() == VISIBLE) return p;
        }
        return PANEL.NO;
    }

    public void updateAll() {
        // Every stored fragment must implement IUpdatable, or this cast throws.
        for (PANEL p : mFragments.keySet()) {
            ((IUpdatable) mFragments.get(p)).update();
        }
    }

    public void update(@Nonnull Panels.PANEL p) {
        ((IUpdatable) mFragments.get(p)).update();
    }

    /**
     * Returns true when the back press is consumed. The items and unit fragments get the first
     * chance to handle it, and the panels close only if the fragment declines. With no panel
     * shown, it returns false.
     */
    public boolean onBackPressed() {
        switch (currentPanel()) {
            case ITEMS:
                if (!mItemsFragment.onBackPressed()) {
                    hideAll();
                }
                return true;
            case PRESENT:
            case FRAME:
                hideAll();
                return true;
            case UNIT:
                if (mUnitPropsFragment.onBackPressed()) {
                    return true;
                }
                hideAll();
                return true;
            default:
                return false;
        }
    }

    public interface IButtonsCallback {
        void activate(boolean activeMain, boolean activeCurrent, boolean activeFrame);
    }
}
