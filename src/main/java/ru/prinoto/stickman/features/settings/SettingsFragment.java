/*
 * Main preference screen loaded from prefs. Check box changes go through onPreferenceChange, which
 * copies each new value into the shared settings object by key. The skeleton color is picked in a
 * picker instead: its result arrives as a NewColorEvent while the fragment is started, is written
 * to preferences, and the app's settings are then updated. Other entries open the about,
 * subscription, privacy, item settings, backup, age and feature unlock flows. The event bus
 * registration lasts from onStart to onStop.
 */
package ru.prinoto.stickman.features.settings;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceChangeListener;
import android.preference.Preference.OnPreferenceClickListener;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.FragmentActivity;

import com.afollestad.materialdialogs.MaterialDialog;
import com.lansatro.commons.R;
import com.lansatro.commons.utils.BuildType;
import com.lansatro.commons.utils.EnvUtils;
import com.lansatro.commons.utils.Perks;
import com.lansatro.commons.utils.PrefUtils;
import com.lansatro.commons.utils.UIUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import ru.prinoto.stickman.EntryActivity;
import ru.prinoto.stickman.RemoteConfig;
import ru.prinoto.stickman.StickmanApp;
import ru.prinoto.stickman.editor2.events.NewColorEvent;
import ru.prinoto.stickman.editor2.holocolorpicker.PickerFragment;
import ru.prinoto.stickman.features.backup.ShareBackupActivity;
import ru.prinoto.stickman.utils.IntentConnections;
import ru.prinoto.stickman.widgets.AgeDialog;

public class SettingsFragment extends PreferenceFragment implements
		OnPreferenceChangeListener {

	/**
	 * Action string passed to the picker with every color request from this screen.
	 */
	private final static String COLOR_PICKER_ACTION = "settings.skeleton";
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		view.setBackgroundColor(getResources()
				.getColor(R.color.dark_grey));
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(com.lansatro.animation2.R.xml.prefs);
		
		((CheckBoxPreference)findPreference("showbgPref")).setOnPreferenceChangeListener(this);
		((CheckBoxPreference)findPreference("showGridPref")).setOnPreferenceChangeListener(this);
		((CheckBoxPreference)findPreference("showCamera")).setOnPreferenceChangeListener(this);
		((CheckBoxPreference)findPreference("show_chunks")).setChecked(StickmanApp.getSettings().mShowChunks);
		findPreference("show_chunks").setOnPreferenceChangeListener(this);
		((CheckBoxPreference)findPreference("show_tips")).setOnPreferenceChangeListener(this);
		((CheckBoxPreference)findPreference("high_video_quality")).setOnPreferenceChangeListener(this);

		CheckBoxPreference vibroPref = (CheckBoxPreference) findPreference("vibroPref");
		vibroPref.setOnPreferenceChangeListener(this);
		// Without a vibrator the box is unchecked and disabled; setChecked does not call the
		// change listener, so mVibrate is not updated by this step.
		if (!EnvUtils.hasVibrator()) {
			vibroPref.setChecked(false);
			vibroPref.setEnabled(false);
		}
		
		((CheckBoxPreference)findPreference("fullScreen")).setOnPreferenceChangeListener(this);
		

		findPreference("skeletonPref").setOnPreferenceClickListener(new OnPreferenceClickListener() {
			
			@Override
			public boolean onPreferenceClick(Preference preference) {
				// The picker needs the support fragment manager, so the host activity must be a
				// FragmentActivity or this cast throws.
				PickerFragment.showPicker(((FragmentActivity)getActivity()).getSupportFragmentManager(), 
						COLOR_PICKER_ACTION,
						StickmanApp.getSettings().mSkeletonColor, 
						false);
				// Returns false, so the click is not reported as consumed.
				return false;
			}
		});
		
		findPreference("about").setOnPreferenceClickListener(new OnPreferenceClickListener() {
			
			@Override
			public boolean onPreferenceClick(Preference preference) {
				startActivity(new Intent(getActivity(), About.class));
				return true;
			}
		});
		findPreference("subscriptions").setOnPreferenceClickListener(new OnPreferenceClickListener() {
			
			@Override
			public boolean onPreferenceClick(Preference preference) {
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setData(Uri.parse("https://play.google.com/store/account/subscriptions"));
				// Opens the store subscriptions page through EnvUtils.startActivitySafely rather
				// than calling startActivity directly.
				EnvUtils.startActivitySafely(getActivity(), i);
				return true;
			}
		});

		findPreference("privacy_policy").setOnPreferenceClickListener(preference -> {
			IntentConnections.showPrivacyPolicy(getActivity());
			return true;
		});

		findPreference("settings_items").setOnPreferenceClickListener(new OnPreferenceClickListener() {
			
			@Override
			public boolean onPreferenceClick(Preference preference) {
				Intent intent = new Intent(getActivity(), Settings.class);
				// Settings checks only that the extra is present, and its presence selects
				// ItemSettingsFragment.
				intent.putExtra(Settings.EXTRA_SUB_ITEMS, true);
				startActivity(intent);
				return true;
			}
		});
		
		findPreference("local_backup").setOnPreferenceClickListener(new OnPreferenceClickListener() {
			
			@Override
			public boolean onPreferenceClick(Preference preference) {
				localBackupWhatToDo();
				return true;
			}
		});

		Preference userAgePref = findPreference("user_age");
		// In the HuaweiFree build type the age entry is disabled and gets no click handler.
		if (BuildType.isHuaweiFree()) {
			userAgePref.setEnabled(false);
		} else {
			userAgePref.setOnPreferenceClickListener(preference -> {
				AgeDialog.setBirthday(getActivity(), null);
				return true;
			});
		}

		findPreference("features").setOnPreferenceClickListener(new OnPreferenceClickListener() {

			@Override
			public boolean onPreferenceClick(Preference preference) {
				showFeaturesUnlocker();
				return true;
			}
		});


		// The same build type also empties the removable1 category.
		if (BuildType.isHuaweiFree()) {
			((PreferenceCategory)findPreference("removable1")).removeAll();
		}
	}

	/**
	 * The typed code is compared ignoring case, and most codes add a perk under another name:
	 * typing Prompts adds pic_prompt and shift adds main_shift. The second code checked is stored
	 * exactly as typed, including its case. config refetches the remote configuration and shows no
	 * toast, and any other text shows an error toast.
	 */
	private void showFeaturesUnlocker() {
		new MaterialDialog.Builder(getActivity())
				.customView(com.lansatro.animation2.R.layout.settings_features, false)
				.positiveText(com.lansatro.animation2.R.string.apply)
				.onPositive((dialog1, which) -> {
					EditText editText = dialog1.getCustomView().findViewById(com.lansatro.animation2.R.id.settings_feature_insert);
					String text = editText.getText().toString();
					if ("speech".equalsIgnoreCase(text)) {
						Perks.add("speech");
						UIUtils.niceToast(text + " unlocked!", UIUtils.TOAST_KIND.SUCCESS);
					} else if ("noads_2023".equalsIgnoreCase(text)) {
						Perks.add(text);
						UIUtils.niceToast(text + " unlocked!", UIUtils.TOAST_KIND.SUCCESS);
					} else if ("prompts".equalsIgnoreCase(text)) {
						Perks.add("pic_prompt");
						UIUtils.niceToast(text + " unlocked!", UIUtils.TOAST_KIND.SUCCESS);
					} else if ("shift".equalsIgnoreCase(text)) {
						Perks.add("main_shift");
						UIUtils.niceToast(text + " unlocked!", UIUtils.TOAST_KIND.SUCCESS);
					} else if ("config".equalsIgnoreCase(text)) {
						RemoteConfig.fetchAll();
					} else {
						UIUtils.niceToast("No such feature", UIUtils.TOAST_KIND.ERROR);
					}
				}).show();
	}

	private void localBackupWhatToDo() {
		// A tap outside the dialog does not close it; each of the two buttons dismisses it after
		// starting its activity.
		MaterialDialog dialog = new MaterialDialog.Builder(getActivity())
				.customView(com.lansatro.animation2.R.layout.backup_what, false)
				.canceledOnTouchOutside(false)
				.backgroundColor(getResources().getColor(R.color.medium_grey))
				.titleColor(Color.WHITE)
				.contentColor(Color.WHITE)
				.show();
		// The custom view exists once show() returns, so the button listeners are attached to the
		// dialog that is already visible.
		View v = dialog.getCustomView();
		v.findViewById(com.lansatro.animation2.R.id.backup_what_create)
				.setOnClickListener(v1 -> {
					startActivity(new Intent(getActivity(), ShareBackupActivity.class));
					dialog.dismiss();
				});
		v.findViewById(com.lansatro.animation2.R.id.backup_what_restore)
				.setOnClickListener(v1 -> {
					// Restore opens the entry activity, the same screen the item settings open for
					// loading from storage.
					startActivity(new Intent(getActivity(), EntryActivity.class));
					dialog.dismiss();
				});
	}
	
	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		// Every branch except skeletonPref casts newValue to boolean; skeletonPref parses the
		// string form, so "123" sets the color to 123 and non-numeric text throws
		// NumberFormatException.
		if ("showbgPref".equals(preference.getKey())) {
			StickmanApp.getSettings().mShowBg = (boolean) newValue;
		} else if ("showGridPref".equals(preference.getKey())) {
			StickmanApp.getSettings().mShowGrid = (boolean) newValue;
		} else if ("skeletonPref".equals(preference.getKey())) {
			StickmanApp.getSettings().mSkeletonColor = Integer.parseInt(newValue.toString());
		} else if ("vibroPref".equals(preference.getKey())) {
			StickmanApp.getSettings().mVibrate = (boolean) newValue;
		} else if ("bbPref".equals(preference.getKey())) {
			StickmanApp.getSettings().mBb = (boolean) newValue;
		} else if ("fullScreen".equals(preference.getKey())) {
			StickmanApp.getSettings().mFullScreen = (boolean) newValue;
		} else if ("high_video_quality".equals(preference.getKey())) {
			StickmanApp.getSettings().mHighQualityVideo = (boolean) newValue;
		} else if ("show_chunks".equals(preference.getKey())) {
			StickmanApp.getSettings().mShowChunks = (boolean) newValue;
		} else if ("show_tips".equals(preference.getKey())) {
			StickmanApp.getSettings().mShowTips = (boolean) newValue;
		}
		// Returning true lets the preference store the new value.
		return true;
	}
	
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onMessageEvent(NewColorEvent event) {
		int col = event.color;
		// A color of 0 is ignored, so fully transparent black can never be saved; the event is
		// handled whatever screen posted it.
		if (col == 0) return;
		// The color is stored as a decimal string, so -1 is written as "-1", matching how
		// onPreferenceChange parses skeletonPref; the app is then told to update its settings.
		PrefUtils.writeString("skeletonPref", col + "");
		StickmanApp.sInstance.updateSettings();
	}

	@Override
	public void onStart() {
		super.onStart();
		// Registering here and unregistering in onStop means color events posted while the
		// fragment is stopped never reach it.
		EventBus.getDefault().register(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		EventBus.getDefault().unregister(this);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
	}

}
