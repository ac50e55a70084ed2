/*
 * Grants reward items from a manifest pack and remembers them in the default shared preferences.
 * Reward names are kept as one JSON string array under reward_items, which rewardWithItem reads,
 * extends and writes back through the shared Gson instance. checkRandomRewards asks
 * lookForRewardItems for one locked item, records each result's full name and passes the list to
 * showUnlockedItemsMessage.
 */
package ru.prinoto.stickman.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import ru.prinoto.stickman.StickmanApp;
import ru.prinoto.stickman.units.Manifest;

public class ManifestUtils {
	
	private static final String TAG = "ManifestUtils";
	
	private static final String PREF_REWARD_ITEMS = "reward_items";
	
	/**
	 * Built when the class is first loaded from StickmanApp.sInstance, so that instance must
	 * already be set by then.
	 */
	private static final SharedPreferences sPrefs = PreferenceManager.getDefaultSharedPreferences(StickmanApp.sInstance);
	
	public static void rewardWithItem(String fullItemName) {
		ArrayList<String> items = getRewardItems();
		
		// A name already stored is skipped, so repeating a reward leaves the preference unchanged.
		if (items.contains(fullItemName)) {
			return;
		}
		items.add(fullItemName);
		String[] ritems = new String[items.size()];
		String json = StickmanApp.sGson.toJson(items.toArray(ritems), String[].class);


		// commit() writes synchronously, so a following getRewardItems sees the new list.
		sPrefs.edit().putString(PREF_REWARD_ITEMS, json).commit();
		Log.d(TAG, json);
	}
	
	public static ArrayList<String> getRewardItems() {
		ArrayList<String> result = new ArrayList<>();
		String json = sPrefs.getString(PREF_REWARD_ITEMS, "");
		// An absent or empty preference yields an empty list instead of being parsed.
		if (!TextUtils.isEmpty(json)) {
			String[] ritems = StickmanApp.sGson.fromJson(json, String[].class);
			Collections.addAll(result, ritems);
		}
		return result;
	}
	
	/**
	 * Looks for a random locked item of the pack and sets it free
	 * @param packName Full pack name
	 * @return the items that were unlocked
	 */
	public static List<Manifest.Item> checkRandomRewards(Context ctx, String packName) {
		// A count of 1 means at most one item is rewarded per call.
		List<Manifest.Item> rewards = lookForRewardItems(packName, 1);

		if (!rewards.isEmpty()) {

			for (Manifest.Item i: rewards) {
				rewardWithItem(i.makeFullName());
			}
			
			showUnlockedItemsMessage(ctx, rewards);
		} else {
			Log.e(TAG, "no locked items");
		}

		return rewards;
	}
	
	/**
	 * Picks up to powScore distinct random locked items of the pack
	 */
	public static List<Manifest.Item> lookForRewardItems(String packName, int powScore) {
		Manifest.Pack currentPack = Manifest.getInstance().getPack(packName);
		
		if (currentPack == null) {
			// An unknown pack gives an immutable empty list, which the caller treats as no locked
			// items.
			return Collections.emptyList();
		}
		
		List<Manifest.Item> chosen = new LinkedList<>();

		List<Manifest.Item> shuffle = currentPack.getLockedItems();
		
		// With as many locked items as requested or fewer, all are taken: 2 locked and powScore 3
		// gives both.
		if (shuffle.size() <= powScore) {
			for (Manifest.Item i: shuffle) {
				chosen.add(i);
			}
		} else {
			// Otherwise the locked list is shuffled in place and its head taken until powScore
			// distinct items are chosen; with 5 locked and powScore 2, shuffling repeats until a
			// head differs from the first pick.
			while (chosen.size() != powScore) {
				Collections.shuffle(shuffle);
				
				Manifest.Item i = shuffle.get(0);
				
				if (!chosen.contains(i)) {
					chosen.add(i);
				}
			}
		}

		return chosen;
	}


	public static void showUnlockedItemsMessage(Context ctx, List<Manifest.Item> items) {
	}

}
