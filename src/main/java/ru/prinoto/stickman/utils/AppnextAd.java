/*
 * Shows an Appnext bubble ad over a transparent full-screen activity. show starts the activity,
 * and onCreate installs a tap-to-close view before configuring and caching the ad module.
 */
package ru.prinoto.stickman.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.appnext.appnextsdk.Appnext;
import com.appnext.appnextsdk.NoAdsInterface;
import com.appnext.appnextsdk.OnAdLoadInterface;

public class AppnextAd extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A tap anywhere on this transparent view finishes the activity, which dismisses it.
        ImageView stub = new ImageView(this);
        stub.setBackgroundColor(Color.TRANSPARENT);
        stub.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        setContentView(stub);

        doShowFullscreen(this);
    }

    public static void show(Context ctx) {
        ctx.startActivity(new Intent(ctx, AppnextAd.class));

    }


    private void doShowFullscreen(Activity host) {
        Appnext mModule = new Appnext(host);
        mModule.setAppID("YOUR_APPNEXT_APP_ID");
        mModule.showBubble();
        // The interstitial is reported as shown as soon as the bubble is requested, before either
        // the load callback or the no-ads callback runs. Both callbacks only log.
        AdsUtils.onInterstitialShown(true);
        mModule.setAdLoadInterface(new OnAdLoadInterface() {
            @Override
            public void adLoaded() {
                Log.v("mModule", "on ad load");
            }
        });
        mModule.setNoAdsInterface(new NoAdsInterface() {
            @Override
            public void noAds() {
                Log.v("mModule", "no ads");
            }
        });
        mModule.cacheAd();
    }
}
