/*
 * Landing activity that hosts the scene chooser fragment and, in unpaid builds where
 * Market.isGplay() holds, sets up in-app billing. When billing initializes, each owned product id
 * is unlocked in DbUtils and Manifest.prepareAll() runs, after which offerRigid may ask to install
 * the item unlocked as combo_rigid. A local broadcast with action UPDATE_SCENES makes the chooser
 * update. The receiver lives from onCreate to onDestroy, where the billing processor is also
 * released.
 */
package ru.prinoto.stickman;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;

import com.lansatro.animation.R;

import java.util.List;

import roboguice.activity.RoboFragmentActivity;
import roboguice.inject.InjectFragment;

import ru.prinoto.stickman.billing3.BillingProcessor;
import ru.prinoto.stickman.billing3.TransactionDetails;
import ru.prinoto.stickman.units.Manifest;
import ru.prinoto.stickman.utils.Analytics;
import ru.prinoto.stickman.utils.DbUtils;
import ru.prinoto.stickman.utils.EnvUtils;
import ru.prinoto.stickman.utils.Market;
import ru.prinoto.stickman.utils.UIUtils;

/**
 * Landing page with the scene chooser
 *
 */
public class NewLandingScreen2 extends RoboFragmentActivity {
	
	private static final String TAG = "stickman:NewLandingScreen2";

    private boolean mReadyToPurchase = false;
	/**
	 * Action of the local broadcast that makes mChooserFragment update.
	 */
	public static final String UPDATE_SCENES = "update_scenes";
	private BillingProcessor mBillingProcessor;
	@InjectFragment(R.id.fragment_new_scene)
	private SceneChooserFragment mChooserFragment;
	
	private BroadcastReceiver mMsgReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context c, Intent i) {
			mChooserFragment.update();
		}
	};
	
	 @Override
	protected void onCreate(final Bundle savedInstanceState2) {
		 super.onCreate(savedInstanceState2);
		 
		 UIUtils.basicWindowSetup(this);
		 setContentView(R.layout.landing_new);
		 
		 // The billing processor is created only here, so every later use checks it for null.
		 if (!Market.isPaid() && Market.isGplay()) {
			 String base64EncodedPublicKey = "YOUR_BASE64_ENCODED_PUBLIC_KEY";
			 mBillingProcessor = new BillingProcessor(this, base64EncodedPublicKey, new BillingProcessor.IBillingHandler() {
				@Override public void onProductPurchased(String productID,
						TransactionDetails details) {

				}
				
				// Restoring comes before offerRigid because the offer reads the unlock state that
				// restorePurchases writes.
				@Override
				public void onBillingInitialized() {
					Log.e("TAG", "billing init ");
					mReadyToPurchase = true;
					restorePurchases();
					offerRigid();
				}
				
				@Override
				public void onBillingError(int errorCode, Throwable error) {
					Log.e("!!!", "billing error ");
					
				}
				
				@Override
				public void onPurchaseHistoryRestored() {
				}
			});
		 
		 }

		 // refresh the chooser when scenes change
		 LocalBroadcastManager.getInstance(this).registerReceiver(mMsgReceiver, new IntentFilter(UPDATE_SCENES));
		 
	}
	
	/**
	 * Unlocks every owned id, then calls prepareAll so Manifest reflects the new unlocks; does
	 * nothing without billing.
	 */
	private void restorePurchases() {
	 	if (mBillingProcessor != null) {
			List<String> purchases = mBillingProcessor.listOwnedProducts();
			for (String id : purchases)
				DbUtils.unlock(this, id);
			Manifest.getInstance().prepareAll();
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
	 
	@Override
    public void onDestroy() {
         // Released before super.onDestroy; unregistering the receiver matches its registration in
         // onCreate.
         if (mBillingProcessor != null)
        	 mBillingProcessor.release();
         LocalBroadcastManager.getInstance(this).unregisterReceiver(mMsgReceiver);
         super.onDestroy();
     }

	@Override
     protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The billing processor sees the result first; results it does not handle, and all results
		// when there is no billing, go to the default handling.
		if (mBillingProcessor == null || !mBillingProcessor.handleActivityResult(requestCode, resultCode, data)) {
			super.onActivityResult(requestCode, resultCode, data);
		}
     }	 
     
     /**
      * Shows the install dialog only when combo_rigid is unlocked, EnvUtils.isRigidInstalled() is
      * false and not_remind_rigid was never stored.
      */
     private void offerRigid() {
    	 boolean payedForRigid = DbUtils.isUnlocked(this, "combo_rigid");
    	 if (payedForRigid) {
    		boolean installed = EnvUtils.isRigidInstalled(); 
    		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
    		  
    		// Only the key's presence is checked, not its value; leaving the dialog any other way
    		// stores nothing, so it shows again the next time billing initializes.
    		if (!installed && !prefs.contains("not_remind_rigid")) {
    			  
    			  AlertDialog.Builder b = new AlertDialog.Builder(this);
    			  View v = LayoutInflater.from(this).inflate(R.layout.rigid_install_dialog, null);
    			  b.setView(v);
    			  b.setPositiveButton(R.string.install_rigid, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
						EnvUtils.installRigid(NewLandingScreen2.this);
						dialogInterface.dismiss();
					}
				});
    			  b.setNegativeButton(R.string.do_not_remind, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
						SharedPreferences.Editor ed = prefs.edit();
						ed.putBoolean("not_remind_rigid", true);
						ed.commit();
						dialogInterface.dismiss();
					}
				});
    			  b.create().show();
    		  }
    		  
    	 }
     }
     
  
}
