/*
 * Handles install-referrer broadcasts: it logs the referrer extra, forwards the same intent to the
 * Analytics campaign receiver, and saves the referrer in the default shared preferences under the
 * key "referrer".
 */
package ru.prinoto.stickman;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.android.gms.analytics.CampaignTrackingReceiver;

public class CampaignBR extends BroadcastReceiver {

  @Override
  public void onReceive(Context context, Intent intent) {
    
    String campaignData = intent.getStringExtra("referrer");
    Log.e("NEWSTICKMAN REFERRER", String.valueOf(campaignData));
    new CampaignTrackingReceiver().onReceive(context, intent);
    
    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(StickmanApp.sInstance);
    // commit() writes synchronously; a missing extra stores null, which removes the key.
    prefs.edit().putString("referrer", campaignData).commit();
  }

}
