/*
 * Base for the editor's screens. It applies the shared window setup on creation, plays vertical
 * animations when starting another activity and closing animations on finish, and keeps one
 * progress dialog that subclasses show and hide.
 */
package ru.prinoto.stickman.editor2;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.lansatro.commons.utils.UIUtils;
import com.lansatro.fingerpaint.R;

public abstract class BaseActivity extends FragmentActivity {

	protected ProgressDialog mPd;
	/** Set by screens that keep the navigation shown (the paywall). */
	protected boolean mEnforceNav;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		UIUtils.basicWindowSetup(this);
	}
	
	@Override
	public void startActivity(Intent intent) {
	    super.startActivity(intent);
	    overridePendingTransition(R.anim.activity_start_enter_vert, R.anim.activity_start_exit_vert);
	}

	@Override
	public void finish() {
	    super.finish();
	    overridePendingTransition(R.anim.activity_finish_enter, R.anim.activity_finish_exit);
	}
	
	/**
	 * Each call replaces mPd with a new dialog that touches outside cannot close;
	 * hideProgressDialog dismisses only the most recent one.
	 */
	protected void showProgressDialog(int message) {
		mPd = new ProgressDialog(this);
		mPd.setMessage(getString(message));
		mPd.setCanceledOnTouchOutside(false);
		mPd.show();
	}
	
	protected void hideProgressDialog() {
		if (mPd != null) {
			mPd.dismiss();
		}
	}
	
}
