/*
 * Preference screen for item options, loaded from prefs_items. The two debug entries are disabled
 * but keep click handlers. openFromSD opens the entry activity, and create_pack is enabled only
 * when the user-defined pack has items. The removable category is emptied, preference changes are
 * accepted with no other effect, and no instance state is saved. The nested DebugFragment starts
 * the purchase flow once its view exists.
 */
package ru.prinoto.stickman.features.settings;

import android.app.DialogFragment;
import android.content.Intent;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceChangeListener;
import android.preference.Preference.OnPreferenceClickListener;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lansatro.commons.R;

import ru.prinoto.stickman.EntryActivity;
import ru.prinoto.stickman.features.packcreator.PackWizard;
import ru.prinoto.stickman.units.manifest.pack.Pack;
import ru.prinoto.stickman.units.manifest.pack.UserDefinedPack;
import ru.prinoto.stickman.utils.IntentConnections;

public class ItemSettingsFragment extends PreferenceFragment implements
		OnPreferenceChangeListener {

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// Paints the dark grey background once the preference list view exists.
		view.setBackgroundColor(getResources()
			.getColor(R.color.dark_grey));
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(com.lansatro.animation2.R.xml.prefs_items);
		
		// Both debug entries are disabled, so their click handlers run only if something enables
		// them again.
		findPreference("debug_2").setEnabled(false);
		findPreference("debug_2").setOnPreferenceClickListener(new OnPreferenceClickListener() {
			
			@Override
			public boolean onPreferenceClick(Preference preference) {
				startActivity(IntentConnections.purchaseNew(getActivity()));
				return true;
			}
		});
		findPreference("debug").setEnabled(false);
		findPreference("debug").setOnPreferenceClickListener(new OnPreferenceClickListener() {
			
			@Override
			public boolean onPreferenceClick(Preference preference) {
				return true;
			}
		});
		
		findPreference("openFromSD").setOnPreferenceClickListener(new OnPreferenceClickListener() {
			
			@Override
			public boolean onPreferenceClick(Preference preference) {
				startActivity(new Intent(getActivity(), EntryActivity.class));
				return true;
			}
		});
		Preference pref = findPreference("create_pack");
		// The pack is built once when the fragment is created, so the enabled state is decided at
		// that moment; a size of zero leaves pack creation disabled.
		Pack pack = UserDefinedPack.make();
		pref.setEnabled(pack.size() > 0);
		pref.setOnPreferenceClickListener(new OnPreferenceClickListener() {
			
			@Override
			public boolean onPreferenceClick(Preference preference) {
				launchPackCreator();
				return true;
			}
		});
		PreferenceCategory cat = (PreferenceCategory) findPreference("removable");
		// removeAll keeps the category but drops every preference that the XML placed in it.
		cat.removeAll();
	}

	private void launchPackCreator() {
		Intent intent = new Intent(getActivity(), PackWizard.class);
		startActivity(intent);
	}

	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		// Returning true allows every change and no setting is updated here.
		return true;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
	}

	public static class DebugFragment extends DialogFragment {

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			// Inflating with a null parent means layout parameters on the layout's root are not
			// applied.
			return inflater.inflate(com.lansatro.animation2.R.layout.debug, null);
		}

		@Override
		public void onViewCreated(View view, Bundle savedInstanceState) {
			// The purchase activity starts every time this view is created, which includes after
			// recreation.
			startActivity(IntentConnections.purchase(getActivity()));
		}
	}
}
