/*
 * Starts the Appodeal SDK with two ad networks turned off, begins caching ad type 1, logs
 * interstitial load results, and five seconds after creation shows the ad if it is ready or logs
 * that it is not.
 */
package rrr.appodeal;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.appodeal.ads.Appodeal;
import com.appodeal.ads.InterstitialCallbacks;

public class AppodealTest extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String appKey = "YOUR_APPODEAL_APP_KEY";

        Appodeal.disableNetwork(this, "startapp");
        Appodeal.disableNetwork(this, "cheetah");

        // ad type 1 is used for initializing, caching and showing
        Appodeal.initialize(this, appKey, 1);
        Appodeal.cache(this, 1);

        Appodeal.setInterstitialCallbacks(new InterstitialCallbacks() {
            @Override
            public void onInterstitialLoaded(boolean isPrecache) {
                Log.e("!!", "onInterstitialLoaded");
            }

            @Override
            public void onInterstitialFailedToLoad() {
                Log.e("!!", "failed to load");
            }

            @Override
            public void onInterstitialShown() {
            }

            @Override
            public void onInterstitialClicked() {
            }

            @Override
            public void onInterstitialClosed() {
            }
        });

        // The readiness check runs once, 5000 ms after onCreate, on the looper of the thread that
        // built the Handler; an ad that finishes loading later is not shown by this code.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (Appodeal.isLoaded(1)) {
                    Appodeal.show(AppodealTest.this, 1);
                    Log.e("!!", "showing");
                } else {
                    Log.e("!!", "not loaded");
                }
            }
        }, 5000);
    }
}
