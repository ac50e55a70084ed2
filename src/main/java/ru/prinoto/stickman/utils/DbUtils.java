/*
 * Wraps the purchase database for one-shot reads and writes: each method builds its own
 * PurchaseDatabase for the call and closes it when done, so no connection is held between calls.
 * Purchased SKUs are read from the _id column of the rows returned by queryAllPurchasedItems, and
 * a stored "all" SKU matches any requested item in isUnlocked and getVerifyString.
 */
package ru.prinoto.stickman.utils;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.google.inject.internal.Preconditions;

import java.util.HashSet;

import ru.prinoto.stickman.StickmanApp;
import ru.prinoto.stickman.billing_core.PurchaseDatabase;

public class DbUtils {
	
	
	/**
	 * Uses the application instance and an empty item, so the answer is whether any purchase is
	 * stored at all.
	 */
	public static boolean isUnlocked() {
		return isUnlocked(StickmanApp.sInstance, "");
	}
	
	public static boolean isUnlocked(Context ctx, String item) {
		
		// an empty item means any purchase is enough
		boolean unlockedAll = TextUtils.isEmpty(item);
		
		PurchaseDatabase db = new PurchaseDatabase(ctx);
		try (Cursor purchasedItemsCursor = db.queryAllPurchasedItems()){
				while (purchasedItemsCursor.moveToNext()) {
					// Checked inside the loop, so an empty or null item gives true only when at
					// least one row exists; an empty table falls through to false. It also means
					// item.equals below is only reached with a non-empty item.
					if (unlockedAll) return true;
					final String purchasedSku = purchasedItemsCursor.getString(
							purchasedItemsCursor.getColumnIndexOrThrow("_id"));
					// Example: item "pack2" matches a row whose _id is "pack2" or "all"; a table
					// holding only "pack1" gives false.
					if ("all".equals(purchasedSku) || item.equals(purchasedSku)) {
						return true;
					}
				}
				return false;
		} finally {
				db.close();
		}
	}
	
	/**
	 * Returns the verif column of the first matching row, or null when nothing matches; a matching
	 * row with an empty verif fails checkState with an IllegalStateException.
	 */
	public static String getVerifyString(Context ctx, String item) {
		
		PurchaseDatabase db = new PurchaseDatabase(ctx);
		Cursor purchasedItemsCursor = db.queryAllPurchasedItems();
		try {
				while (purchasedItemsCursor.moveToNext()) {
						final String purchasedSku = purchasedItemsCursor.getString(
										purchasedItemsCursor.getColumnIndexOrThrow("_id"));
						if ("all".equals(purchasedSku) || item.equals(purchasedSku)) {
							String verif = purchasedItemsCursor.getString(
									purchasedItemsCursor.getColumnIndexOrThrow("verif")
									);
							Preconditions.checkState(!TextUtils.isEmpty(verif));
							return verif;
						}
				}
				return null;
		} finally {
				purchasedItemsCursor.close();
				db.close();
		}
	}
	
	/**
	 * The set drops duplicate SKUs and is empty when no purchase is stored.
	 */
	public static HashSet<String> getPurchases(Context ctx) {
		
		HashSet<String> pur = new HashSet<>();
		
		PurchaseDatabase db = new PurchaseDatabase(ctx);
		Cursor purchasedItemsCursor = db.queryAllPurchasedItems();
		try {
				while (purchasedItemsCursor.moveToNext()) {
						final String purchasedSku = purchasedItemsCursor.getString(
										purchasedItemsCursor.getColumnIndexOrThrow("_id"));
						pur.add(purchasedSku);
				}
		} finally {
				purchasedItemsCursor.close();
				db.close();
		}
		return pur;
	}
	
	public static void unlock(Context ctx, String packId) {
		PurchaseDatabase db = new PurchaseDatabase(ctx);
		db.insertPurchase(packId);
		db.close();
	}
	
	public static void deleteAll(Context ctx) {
		
		PurchaseDatabase db = new PurchaseDatabase(ctx);
		Cursor purchasedItemsCursor = db.queryAllPurchasedItems();
		try {
				while (purchasedItemsCursor.moveToNext()) {
						final String purchasedSku = purchasedItemsCursor.getString(
										purchasedItemsCursor.getColumnIndexOrThrow("_id"));
						// Each row is deleted by its _id through the same database that produced
						// the cursor.
						db.deletePurchase(purchasedSku);
				}
		} finally {
				purchasedItemsCursor.close();
				db.close();
		}
	}

}
