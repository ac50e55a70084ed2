/*
 * Shows a login button until a Facebook SDK session is open, then swaps it for a styled post
 * button. A click on that button, or a completed login that already holds publish permission,
 * calls the registered OnLoggedInCallback. The UiLifecycleHelper created in onCreate receives
 * every lifecycle and activity-result call so it can track the session. Its status callback,
 * onResume and onActivityResult each refresh which of the two buttons is shown. Login is launched
 * through the host fragment given to setHostFragment.
 */
package ru.prinoto.stickman.social;

import java.util.List;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.widget.LoginButton;
import com.lansatro.animation.R;

import ru.prinoto.stickman.utils.Market;

public class FacebookLoginFragment extends Fragment {
	
	private static final String TAG = "FacebookLoginFragment";
	private View mView;
	private LoginButton mLoginButton;
	/**
	 * Fragment that the login button and the publish-permission request start from; it may be set
	 * before or after the view exists.
	 */
	private Fragment mHostFragment;
	private UiLifecycleHelper mUIHelper;
	private Button mPostButton;
	private OnLoggedInCallback mOnLoggedInCallback;

	private Session.StatusCallback callback = new Session.StatusCallback() {
	    @Override
	    public void call(Session session, SessionState state, Exception exception) {
	        onSessionStateChange(session, state, exception);
	    }
	};
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Created here because onResume, onPause, onActivityResult, onSaveInstanceState and
        // onDestroy all forward to it.
        mUIHelper  = new UiLifecycleHelper(getActivity(), callback);
        mUIHelper.onCreate(savedInstanceState);
    }
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// отцепить прежнюю вьюху от её родителя
		if (mView != null) {
		    ViewGroup parent = (ViewGroup) mView.getParent();
		    if (parent != null)
		        parent.removeView(mView);
		}
		try {
			mView = inflater.inflate(R.layout.facebook_login_fragment, container, false);
			// The view is still inflated so the button lookups in onViewCreated succeed, but it is
			// hidden when Market.isPaid() is true.
			if (Market.isPaid()) {
				mView.setVisibility(View.GONE);
			}
		} catch (InflateException e) {
			// If inflation fails, the previous view (or null) is returned.
			e.printStackTrace();
		}
		return mView;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
				
		mLoginButton = (LoginButton) view.findViewById(R.id.fbAuthButton);
		// Applies a host that was set before the view existed; setHostFragment covers a host that
		// arrives later.
		mLoginButton.setFragment(mHostFragment);
		
		mPostButton = (Button) view.findViewById(R.id.fbPostButton);
		setupPostButton();
		
	}
	
	public void setHostFragment(Fragment host) {
		mHostFragment = host;
		// Before onViewCreated the button does not exist yet, so the stored host is applied there
		// instead.
		if (mLoginButton != null) {
			mLoginButton.setFragment(host);
		}
	}
	
    /**
     * Restyles a plain Button with the SDK login button's color, text size, icon and padding, so
     * it matches the LoginButton it replaces once logged in.
     */
    private void setupPostButton() {
        mPostButton.setGravity(Gravity.CENTER);
        mPostButton.setTextColor(this.getResources()
                .getColor(com.facebook.android.R.color.com_facebook_loginview_text_color));
        mPostButton.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                this.getResources().getDimension(com.facebook.android.R.dimen.com_facebook_loginview_text_size));
        mPostButton.setTypeface(Typeface.DEFAULT_BOLD);
        mPostButton.setBackgroundColor(Color.parseColor("#3b5998"));
        mPostButton.setCompoundDrawablesWithIntrinsicBounds(
                com.facebook.android.R.drawable.com_facebook_inverse_icon, 0, 0, 0);
        mPostButton.setCompoundDrawablePadding(this.getResources().getDimensionPixelSize(
                com.facebook.android.R.dimen.com_facebook_loginview_compound_drawable_padding));
        mPostButton.setPadding(
                this.getResources().getDimensionPixelSize(
                        com.facebook.android.R.dimen.com_facebook_loginview_padding_left),
                this.getResources().getDimensionPixelSize(
                        com.facebook.android.R.dimen.com_facebook_loginview_padding_top),
                this.getResources().getDimensionPixelSize(
                        com.facebook.android.R.dimen.com_facebook_loginview_padding_right),
                this.getResources().getDimensionPixelSize(
                        com.facebook.android.R.dimen.com_facebook_loginview_padding_bottom));
        mPostButton.setText("Facebook");
        mPostButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// With no callback registered the click does nothing.
				if (mOnLoggedInCallback != null) {
					mOnLoggedInCallback.onSuccess();
				}
			}
		});
    }
	
	/**
	 * Called by the helper for every session state change, not only open or closed, and each call
	 * refreshes the buttons.
	 */
	private void onSessionStateChange(Session session, SessionState state, Exception exception) {
		Log.i(TAG, state.name());
		if (state.isOpened()) {
			Log.i(TAG, "Logged in...");
		} else if (state.isClosed()) {
			Log.i(TAG, "Logged out...");
		}
		updateUI();
	}
	
	/**
	 * Keeps exactly one of the two buttons visible; both must already have been looked up in
	 * onViewCreated.
	 */
	private void updateUI() {
		if (isLoggedIn()) {
			mPostButton.setVisibility(View.VISIBLE);
			mLoginButton.setVisibility(View.GONE);
		} else {
			mPostButton.setVisibility(View.GONE);
			mLoginButton.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	public void onResume() {
	    super.onResume();
	    mUIHelper.onResume();
	    updateUI();
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	    super.onActivityResult(requestCode, resultCode, data);
	    mUIHelper.onActivityResult(requestCode, resultCode, data);
	    
	    updateUI();
	    
	    // Request codes routed through a support fragment carry extra bits above the low 16, so
	    // only the low 16 bits are compared. Any other request, or the absence of an active
	    // session, stops here after the UI refresh.
	    if (requestCode % 65536 != Session.DEFAULT_AUTHORIZE_ACTIVITY_CODE || Session.getActiveSession() == null) {
	    	return;
	    }
		Session session = Session.getActiveSession();
	    // A successful login without publish_actions triggers a second request from the host
	    // fragment. Once a later successful result shows the permission, the else branch runs the
	    // callback.
	    if (resultCode == Activity.RESULT_OK) {
	    	List<String> perm = session.getPermissions();	
	    	if (perm.contains("publish_actions") == false) {
	    		Log.e(TAG, "no publish permission. asking..");
	    		session.requestNewPublishPermissions(new Session.NewPermissionsRequest(mHostFragment, "publish_actions"));
	    	} else {
	    		if (mOnLoggedInCallback != null) {
	    			Log.e("GOT EVERYTHING", "OK< POSTING");
	    			mOnLoggedInCallback.onSuccess();
	    		}
	    	}
	    } else {
	    	// A cancelled or failed authorization closes the session.
	    	session.close();
	    }
	    
	}
	
	@Override
	public void onPause() {
	    super.onPause();
	    mUIHelper.onPause();
	}

	@Override
	public void onDestroy() {
	    super.onDestroy();
	    mUIHelper.onDestroy();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Puts a fixed entry in the bundle before the superclass and the helper write their state.
		outState.putString("WORKAROUND_FOR_BUG_19917_KEY", "WORKAROUND_FOR_BUG_19917_VALUE");
	
	    super.onSaveInstanceState(outState);
	    mUIHelper.onSaveInstanceState(outState);
	}
	
	/**
	 * Static, so it can be called without a fragment instance; it reads the process-wide active
	 * session.
	 */
	public static boolean isLoggedIn() {
		Session session = Session.getActiveSession();
		return (session != null && session.isOpened());
	}
	
	public void setOnReadyToPostCallback(OnLoggedInCallback cb) {
		mOnLoggedInCallback = cb;
	}
	
	/**
	 * Fired when posting can start: on a post-button click, or after authorization returns with
	 * publish permission.
	 */
	public static interface OnLoggedInCallback {
		void onSuccess();
	}
	
}
