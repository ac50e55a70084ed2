/*
 * Offers an item in exchange for watching a rewarded video. setItem chooses the item and its
 * thumbnail, but the offer appears only when the ad SDK reports a playable ad, an item is set and
 * the country check passes. A tap plays an incentivized ad with sound off and localized
 * cancel-dialog text. A fully watched video grants the item, shows a toast and hides the offer.
 * onCreateView inflates the view; onViewCreated then sets up the SDK and the listener and hides
 * the offer, and pause and resume are passed on to the SDK.
 */
package ru.prinoto.stickman.billing3;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.vungle.publisher.AdConfig;
import com.vungle.publisher.EventListener;
import com.vungle.publisher.VunglePub;
import com.lansatro.animation.R;
import com.lansatro.commons.utils.Analytics;
import com.lansatro.commons.utils.CountryPolicy;

import ru.prinoto.stickman.units.Manifest;
import ru.prinoto.stickman.utils.ManifestUtils;

@SuppressLint("NewApi")
public class RewardedVideoFragment extends Fragment {
	
	private static final String VUNGLE_ID = "YOUR_VUNGLE_APP_ID";
	private static final String TAG = "RewardedVideoFragment";

	/**
	 * A single shared SDK instance; this fragment registers its own listener on it.
	 */
	private final VunglePub mVungle = VunglePub.getInstance();
	
	/**
	 * Null until setItem gets a non-empty name; the tap handler, the completion handler and the
	 * playability check all read it.
	 */
	public Manifest.Item mItemToReward;

	private View mRoot;
	private ImageView mThumb;
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		mRoot = view;
		mThumb = (ImageView)mRoot.findViewById(R.id.rev_video_icon);
		
		// Runs on every view creation, so listeners are set again after the view is recreated.
		mVungle.init(getActivity(), VUNGLE_ID);
		mVungle.setEventListeners(vungleListener);
		view.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
		        final AdConfig overrideConfig = new AdConfig();
		        overrideConfig.setIncentivized(true);
		        overrideConfig.setSoundEnabled(false);
		        overrideConfig.setIncentivizedCancelDialogBodyText(getString(R.string.rew_vid_body));
		        overrideConfig.setIncentivizedCancelDialogTitle(getString(R.string.rew_vid_close));
		        overrideConfig.setIncentivizedCancelDialogKeepWatchingButtonText(getString(R.string.rew_vid_keep_watching));
		        overrideConfig.setIncentivizedCancelDialogCloseButtonText(getString(R.string.rew_vid_close_btn));
				mVungle.playAd(overrideConfig);
				
				// Logs which item the ad was opened for.
				Analytics.event("monies4", "vungle_open", "" + mItemToReward.makeFullName());
			}
		});
		
		// hidden until an ad is playable for a rewardable item
		mRoot.setVisibility(View.GONE);
	}
	
	/**
	 * Needs mRoot, so it must be called after onViewCreated. An empty or null name hides the
	 * offer, while a non-empty one only sets the item and thumbnail and leaves showing it to
	 * onAdPlayableChanged.
	 */
	public void setItem(String name) {
		if (TextUtils.isEmpty(name)) {
			mRoot.setVisibility(View.GONE);
		} else {
			mItemToReward = Manifest.getInstance().findByFullName(name);
			Bitmap bm = Manifest.getInstance().getThumb(mItemToReward);
			mThumb.setImageBitmap(bm);
		}
		
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.rew_video_offer, null);
	}

	@Override
	public void onPause() {
	    super.onPause();
	    mVungle.onPause();
	}

	@Override
	public void onResume() {
	    super.onResume();
	    mVungle.onResume();
	}
	
	private final EventListener vungleListener = new EventListener() {

	    @Override
	    public void onVideoView(boolean isCompletedView, int watchedMillis, int videoDurationMillis) {
	    	// A view that ends before completion is only logged and grants nothing.
	    	if (!isCompletedView) {
	    		Analytics.event("monies4", "vungle_cancelled", "");
	    	} else {
	    		// Posted to the UI thread because it shows a toast and changes view visibility.
	    		getActivity().runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						String msg = getString(R.string.rew_vid_unlocked) + " (" + mItemToReward.mHumanName + ")";
						Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
						// The reward is granted by full name, the same key setItem looked up.
						ManifestUtils.rewardWithItem(mItemToReward.makeFullName());
						mRoot.setVisibility(View.GONE);
						Analytics.event("monies4", "vungle_completed", mItemToReward.makeFullName());
					}
				});
	    	}
	    }

	    @Override
	    public void onAdStart() {
	    }

	    @Override
	    public void onAdUnavailable(String reason) {
	    	Log.i(TAG, reason);
			mRoot.setVisibility(View.GONE);
	    }

	    @Override
	    public void onAdEnd(boolean wasCallToActionClicked) {
	    }

	    @Override
	    public void onAdPlayableChanged(boolean isAdPlayable) {
	    	// All three must hold: for example, with a playable ad and an item set but the country
	    	// check failing, the offer stays hidden.
	    	final boolean show = isAdPlayable && (mItemToReward != null) && CountryPolicy.isRu();
	    	getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					mRoot.setVisibility(show ? View.VISIBLE : View.GONE);
				}
			});
	    }
	};
}
