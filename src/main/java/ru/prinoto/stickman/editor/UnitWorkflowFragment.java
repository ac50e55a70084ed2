/*
 * Drives the editor's workflow bar: each button or its arrow twin tells the hosting StickmanEditor
 * activity to switch between skeleton and drawing modes, to save or to reset, and a More button
 * opens a popup menu. Every handler casts getActivity() to StickmanEditor, so the fragment must be
 * hosted by one. onStart reads the current mode and the textures-only flag from the host, so the
 * highlighting follows the host's state.
 */
package ru.prinoto.stickman.editor;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;

import com.lansatro.animation.R;

import net.londatiga.android.ActionItem;
import net.londatiga.android.QuickAction;

import roboguice.fragment.RoboFragment;
import roboguice.inject.InjectView;

import ru.prinoto.stickman.Settings;
import ru.prinoto.stickman.StickmanApp;
import ru.prinoto.stickman.utils.DbUtils;
import ru.prinoto.stickman.utils.EnvUtils;

public class UnitWorkflowFragment extends RoboFragment implements View.OnClickListener {

	@InjectView(R.id.unit_wf_skeleton) private Button mSkeleton;
	@InjectView(R.id.unit_wf_draw) private Button mDraw;
	@InjectView(R.id.unit_wf_save) private Button mSave;
	@InjectView(R.id.unit_wf_reset) private Button mNewItem;
	
	@InjectView(R.id.unit_wf_more) private ImageButton mMore;
	
	@InjectView(R.id.unit_wf_to_skeleton) private ImageButton mToSkeleton;
	@InjectView(R.id.unit_wf_to_draw) private ImageButton mToDraw;
	@InjectView(R.id.unit_wf_to_save) private ImageButton mToSave;
	
	private boolean mDrawOnlyMode = false;
	
	private static int ACTIVE_COLOR = Color.parseColor("#ffb400");
	private static int NON_ACTIVE_COLOR = Color.parseColor("#cccccc");
	
    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {    
        View root = inflater.inflate(R.layout.unit_workflow, null);        
        return root;
    }
    
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
    	super.onViewCreated(view, savedInstanceState);
        
        setListeners();
        
        // Only tablets keep the reset button; on phones the same reset is reached through the New
        // item that showMoreMenu adds under the same tablet check.
        if (!EnvUtils.isTablet(getActivity())) {
        	mNewItem.setVisibility(View.GONE);
        	mToSkeleton.setVisibility(View.GONE);
        }   
    }

	@Override
	public void onStart() {
		super.onStart();
		StickmanEditor host = (StickmanEditor) getActivity();
		
		// Highlighting is resynced from the host on every start, and a textures-only host is then
		// forced into draw-only mode, so that call must stay after updateButtons to take effect.
		updateButtons(host.mEditor.mDrawingMode);
		if (host.mTexturesOnly) {
			setDrawOnlyMode();
		}
		
		// Trial builds count as unlocked without a database lookup; otherwise the editor unlock
		// flag decides whether the save icon's top drawable gets level 0 or 1.
		boolean unlocked = true;
		if (!StickmanApp.isTrial()) {
			unlocked = DbUtils.isUnlocked(getActivity(), "editor");
		}
		mSave.getCompoundDrawables()[1].setLevel(unlocked ? 0 : 1);
	}

	/**
	 * Locks the bar to drawing: draw is highlighted, skeleton gets drawable level 2, and the
	 * skeleton, new-item and to-skeleton buttons are disabled, so their clicks never reach
	 * onClick.
	 */
	public void setDrawOnlyMode() {
		mDrawOnlyMode = true;

		mSkeleton.getCompoundDrawables()[1].setLevel(2);
		mDraw.getCompoundDrawables()[1].setLevel(1);
		mNewItem.getCompoundDrawables()[1].setLevel(1);

		mNewItem.setTextColor(NON_ACTIVE_COLOR);
		mSkeleton.setTextColor(NON_ACTIVE_COLOR);
		mDraw.setTextColor(ACTIVE_COLOR);
		
		mSkeleton.setEnabled(false);
		mNewItem.setEnabled(false);
		mToSkeleton.setEnabled(false);
	}

	private void setListeners() {
		mSkeleton.setOnClickListener(this);
		mSave.setOnClickListener(this);
		mDraw.setOnClickListener(this);
		mToDraw.setOnClickListener(this);
		mToSave.setOnClickListener(this);
		mNewItem.setOnClickListener(this);
		mToSkeleton.setOnClickListener(this);
		mMore.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View view) {
		StickmanEditor editor = (StickmanEditor)getActivity();
		
		// Each main button and its arrow twin share a case; a mode switch updates the host first
		// and then refreshes the highlight here.
		switch (view.getId()) {
		case R.id.unit_wf_to_skeleton:
		case R.id.unit_wf_skeleton:
			editor.setDrawingMode(false);
			updateButtons(false);
			break;
		case R.id.unit_wf_to_draw:
		case R.id.unit_wf_draw:
			editor.setDrawingMode(true);
			updateButtons(true);
			break;
		case R.id.unit_wf_to_save:
		case R.id.unit_wf_save:
			editor.save();
			break;
		case R.id.unit_wf_reset:
			editor.reset();
			break;
		case R.id.unit_wf_more:
			showMoreMenu();
			break;
		default:
			break;
		} 
		
	}

	/**
	 * Highlights one of skeleton and draw; for drawMode true, skeleton gets level 0 and the
	 * inactive colour while draw gets level 1 and the active colour, and the reverse holds for
	 * false.
	 */
	public void updateButtons(boolean drawMode) {
		mSkeleton.getCompoundDrawables()[1].setLevel(drawMode ? 0 : 1);
		mDraw.getCompoundDrawables()[1].setLevel(drawMode ? 1 : 0);
		mSkeleton.setTextColor(drawMode ? NON_ACTIVE_COLOR : ACTIVE_COLOR);
		mDraw.setTextColor(drawMode ? ACTIVE_COLOR : NON_ACTIVE_COLOR);
	}

	/**
	 * Action ids are matched in the menu listener; because items are added conditionally, the
	 * listener switches on the id, not on the position.
	 */
	private final static int MORE_NEW = 0;
	private final static int MORE_OPEN = 1;
	private final static int MORE_PREVIEW = 2;
	private final static int MORE_SETTINGS = 3;
	
	/**
	 * Builds a fresh popup on each call: New on phones only, Preview only when saving is allowed,
	 * Open unless the host is textures-only, and Settings always; the popup is anchored to the
	 * More button.
	 */
	protected void showMoreMenu() {
		final StickmanEditor ed = (StickmanEditor) getActivity();
		QuickAction quickAction = new QuickAction(getActivity());
	    if (!EnvUtils.isTablet(getActivity())) {
	    	quickAction.addActionItem(new ActionItem(MORE_NEW, getString(R.string.new_item), null));
	    }
	    if (allowSaving()) {
	    	quickAction.addActionItem(new ActionItem(MORE_PREVIEW, getString(R.string.item_preview), null));
	    }
	    if (!ed.mTexturesOnly) {
	    	quickAction.addActionItem(new ActionItem(MORE_OPEN, getString(R.string.open), null));
	    }
	    quickAction.addActionItem(new ActionItem(MORE_SETTINGS, getString(R.string.settings), null));
	    quickAction
	      .setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {			
				@Override
				public void onItemClick(QuickAction source, int pos, int actionId) {
					switch (actionId) {
					case MORE_NEW:
						StickmanEditor editor = (StickmanEditor)getActivity();
						editor.reset();
						break;
					case MORE_PREVIEW:
						ed.preview();
						break;
					case MORE_OPEN:
		                Intent chooseIntent = new Intent(getActivity(), ChooseCustomItem.class);
		                startActivity(chooseIntent);
						break;
					case MORE_SETTINGS:
		                Intent settingsIntent = new Intent(getActivity(), Settings.class);
		                startActivity(settingsIntent);
						break;
					}
				}
	      });
	    quickAction.show(mMore);			
	}
	
    /**
     * True when the editor is unlocked or the build is a trial; the database is queried first,
     * even in a trial.
     */
    private boolean allowSaving() {
		return DbUtils.isUnlocked(getActivity(), "editor") ||
				StickmanApp.isTrial();
	}
}
