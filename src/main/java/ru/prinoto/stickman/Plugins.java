package ru.prinoto.stickman;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.lansatro.animation.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import roboguice.activity.RoboActivity;
import roboguice.inject.InjectView;

import ru.prinoto.stickman.utils.Analytics;
import ru.prinoto.stickman.utils.Market;

public class Plugins extends RoboActivity {
	
	@InjectView(R.id.plugin_dl)
	private Button mInstall;
	
	@InjectView(R.id.plugins_installed)
	private Button mInfo;
	
	public static final String ACTION_ABOUT = "ru.prinoto.stickman.PLUGIN_ABOUT";
	
	/**
	 * Return values of getPluginState.
	 */
	public static final int	NOT_INSTALLED		= 0;
	public static final int	INSTALLED_UPDATED	= 1;
	public static final int	INSTALLED_OUTDATED	= 2;
	
	public static final String VIDEO_PLUGIN = "ru.prinoto.stickman.vp";
	
	/**
	 * Lowest versionCode counted as up to date; 0 or below gives INSTALLED_OUTDATED.
	 */
	private static final int MIN_VERSION_CODE = 1;
	
 	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.plugins);
		setTitle(R.string.avail_plugs);
		
		int state = getPluginState(this, VIDEO_PLUGIN);
		if (INSTALLED_UPDATED == state) {
			mInfo.setVisibility(View.VISIBLE);
			mInfo.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Analytics.event("plugin", "open_plugin", "");
					Intent i = new Intent(ACTION_ABOUT);
					// The explicit component makes the intent go to the About activity inside the
					// plugin package.
					i.setComponent(new ComponentName(VIDEO_PLUGIN, "ru.prinoto.stickman.vp.About"));
					startActivity(i);
				}
			});
			mInstall.setVisibility(View.GONE);
		} else {
			// Missing and outdated plugins both get the install button.
			mInstall.setVisibility(View.VISIBLE);
			mInfo.setVisibility(View.GONE);
			mInstall.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (Market.isSamsung()) {
						Toast.makeText(Plugins.this, R.string.sams_instr, Toast.LENGTH_LONG).show();
					} else {
						Analytics.event("plugin", "open_market", "");
						Intent i = new Intent();
						i.setData(Uri.parse("market://details?id=ru.prinoto.stickman.vp"));
						startActivity(i);
					}
				}
			});
			mInstall.setText(R.string.install);
		}
		
		// Set for every state and replaces the listener assigned above, so a tap on mInfo shows
		// the license dialog.
		mInfo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String about = getStringFromAssets(getAssets(), "plugin_license.txt");
				AlertDialog.Builder b = new AlertDialog.Builder(Plugins.this);
				b.setMessage(Html.fromHtml(about));
				b.create().show();
			}
		});
	}
 	
 	/**
 	 * Joins the asset's lines with no separator, so line breaks are dropped, which HTML rendering
 	 * ignores anyway; an empty file gives "" and a read failure gives null.
 	 */
 	static String getStringFromAssets(AssetManager assets, String filename) {
 		String res = "";
 		BufferedReader reader;
 		try {
 			reader = new BufferedReader(new InputStreamReader(assets.open(filename)));
 			String line;
 			while ((line = reader.readLine()) != null) {
 				res += line;
 			}
 		} catch (IOException e) {
 			e.printStackTrace();
 			res = null;
 		}
 		return res;
 	}
	
	/**
	 * Analyze plugin state, given its package name
	 */
	public static int getPluginState(Context ctx, String plugin) {
		PackageManager pm = ctx.getPackageManager();
		try {
			// A missing package throws NameNotFoundException, which maps to NOT_INSTALLED;
			// GET_ACTIVITIES only changes what PackageInfo contains.
			PackageInfo pi = pm.getPackageInfo(plugin, PackageManager.GET_ACTIVITIES);
			if (pi.versionCode >= MIN_VERSION_CODE) {
				return INSTALLED_UPDATED;
			} else {
				return INSTALLED_OUTDATED;
			}
		} catch (PackageManager.NameNotFoundException e) {
			return NOT_INSTALLED;
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		Analytics.startSession(this);
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		Analytics.endSession(this);
	}
}
