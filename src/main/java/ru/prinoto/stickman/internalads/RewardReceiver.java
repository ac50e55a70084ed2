/*
 * Logs each broadcast it receives and requires a non-empty "reward" string extra; the value is
 * checked but not otherwise used.
 */
package ru.prinoto.stickman.internalads;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.google.inject.internal.Preconditions;

public class RewardReceiver extends BroadcastReceiver {

    private static final String ACTION = "lansatro.reward";

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d(ACTION, "onReceive: got");
        String rew = intent.getStringExtra("reward");
        // TextUtils.isEmpty is true for both a missing (null) extra and an empty string, so either
        // case makes the check throw inside onReceive.
        Preconditions.checkArgument(!TextUtils.isEmpty(rew));
    }
}
