/*
 * Hosts either the item settings or the main settings fragment in the content area, chosen by the
 * launching intent.
 */
package ru.prinoto.stickman.features.settings;

import android.os.Bundle;
import android.preference.PreferenceFragment;
import android.view.ContextMenu;
import android.view.View;
import android.widget.FrameLayout;

import com.lansatro.commons.utils.UIUtils;

import ru.prinoto.stickman.editor2.BaseActivity;

public class Settings extends BaseActivity {

	private PreferenceFragment mFragment;
	public static final String EXTRA_SUB_ITEMS = "sub_items";
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		UIUtils.basicWindowSetup(this);

		// Only the presence of the extra matters, so an extra set to false still selects the item
		// screen.
		if (getIntent().hasExtra(EXTRA_SUB_ITEMS)) {
			mFragment = new ItemSettingsFragment();
		} else {
			mFragment = new SettingsFragment();
		}
		setContentView(new FrameLayout(this));
		getFragmentManager().beginTransaction().add(android.R.id.content, mFragment).commit();
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		// Forwards context menu creation to whichever fragment is hosted.
		mFragment.onCreateContextMenu(menu, v, menuInfo);
	}
}
