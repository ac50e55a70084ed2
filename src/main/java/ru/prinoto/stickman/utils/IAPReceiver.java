/*
 * Answers any broadcast it receives by reading every purchased SKU through DbUtils.getPurchases
 * and broadcasting them back under the answer action. The incoming intent is not read. The reply
 * carries the SKUs as a string array in the iaps extra.
 */
package ru.prinoto.stickman.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * Answers IAP requests by broadcasting the list of purchased items.
 */
public class IAPReceiver extends BroadcastReceiver {
	
	public static final String TAG = "stickman:IAPReceiver";

	public static final String EXTRA_IAP_REQUEST = "ru.prinoto.stickman.iap.request";
	public static final String EXTRA_IAP_ANSWER = "ru.prinoto.stickman.iap.answer";
	
	public static final String EXTRA_IAPS = "iaps";

	private Context mCtx;


	@Override
	public void onReceive(Context ctx, Intent i) {
		// Kept so getPurchasesFromDb can reach the database with the receiving context.
		mCtx = ctx;
		HashSet<String> purchseIds = new HashSet<String>();
		getPurchasesFromDb(purchseIds);

		List<String> iaps = new ArrayList<String>();
		for (String pid: purchseIds) {
			iaps.add(pid);
		}

		sendIAPInfo(mCtx, iaps.toArray(new String[0]));
	}
	
	
	private void getPurchasesFromDb(HashSet<String> purchseIds) {
		purchseIds.addAll(DbUtils.getPurchases(mCtx));
	}

	
	public static void sendIAPInfo(Context ctx, String[] iaps) {
		Intent intent = new Intent(EXTRA_IAP_ANSWER);
		// With no purchases the extra is left out, so listeners must treat a missing iaps extra as
		// an empty list.
		if (iaps != null && iaps.length != 0) {
			intent.putExtra(EXTRA_IAPS, iaps);
		}
		Log.e(TAG, "Sending back " + (iaps == null ? "null" : iaps.length));
		ctx.sendBroadcast(intent);
	}
}
