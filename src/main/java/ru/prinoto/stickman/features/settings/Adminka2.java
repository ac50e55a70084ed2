/*
 * Debug screen for billing state. Buttons insert or delete purchase records in the billing
 * client's local data source, a print button logs the fetched purchases, and two switches show the
 * live entitlements. add and del choose the in-app or subscription table through Skus.isInApp, and
 * only add asks the manifest to reload. The subs check box reads and writes the Monetization
 * subscription flag directly.
 */
package ru.prinoto.stickman.features.settings;

import android.os.Bundle;
import android.util.Log;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Switch;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.example.subs3.IPurchases;
import com.example.subs3.PurchasesImpl;
import com.example.subs3.billingv3.Skus;
import com.example.subs3.billingv3.core.BillingClientLifecycle;
import com.example.subs3.billingv3.disk.LocalDataSource;
import com.lansatro.animation2.databinding.Adminka2Binding;

import io.reactivex.android.schedulers.AndroidSchedulers;

import ru.prinoto.stickman.StickmanApp;
import ru.prinoto.stickman.units.manifest.Manifest;
import ru.prinoto.stickman.utils.Monetization;

public class Adminka2 extends FragmentActivity {


	/**
	 * A separate purchases wrapper over the shared billing client, used only by printAll; the
	 * entitlement observers use the app's own instance instead.
	 */
	private IPurchases purchases = new PurchasesImpl(BillingClientLifecycle.getInstance());

	private static final String TAG = "adminka";

	Button addAll;
	Button delAll;
	Button addAds;
	Button delAds;
	Button addMegasub;
	Button delMegasub;
	Button print;
	TextView text;
	Switch demoswitchAll;
	Switch demoswitchAds;
	CheckBox subs;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		Adminka2Binding binding = Adminka2Binding.inflate(getLayoutInflater());
		setContentView(binding.getRoot());

		addAll = binding.adminkaAddAll;
		delAll = binding.adminkaDelAll;
		addAds = binding.adminkaAddAds;
		delAds = binding.adminkaDelAds;
		addMegasub = binding.adminkaAddMegasub;
		delMegasub = binding.adminkaDelMegasub;
		print = binding.adminkaPrint;
		text = binding.adminkaText;
		demoswitchAll = binding.demoSwitchAll;
		demoswitchAds = binding.demoSwitchAds;
		subs = binding.adminkaSubs;

		addAll.setOnClickListener(v -> {add("all");});
		delAll.setOnClickListener(v -> {del("all");});
		addAds.setOnClickListener(v -> {add("noads_sub");});
		delAds.setOnClickListener(v -> {del("noads_sub");});
		addMegasub.setOnClickListener(v -> {add("monthly_1");});
		delMegasub.setOnClickListener(v -> {del("monthly_1");});
		print.setOnClickListener(v -> {
			printAll();
		});

		// Appends ": all" to the add button label each time the query emits; the emitted value is
		// not read.
		BillingClientLifecycle.getInstance().dataSource.anySku("all")
			.subscribeOn(AndroidSchedulers.mainThread())
			.subscribe(exists -> {
				addAll.setText(addAll.getText() + ": all");
			});

		PurchasesImpl impl = StickmanApp.sInstance.getPurchases();
		// The observers are bound to this activity's lifecycle. The switches only display
		// entitlement state, and no change listener is set on them.
		impl.isEntitledToLive(IPurchases.AVAILABLE_PERKS.ALL)
				.observe(this, val -> {
					demoswitchAll.setChecked(val);
				});

		impl.isEntitledToLive(IPurchases.AVAILABLE_PERKS.NO_ADS)
				.observe(this, val -> demoswitchAds.setChecked(val));

		// Replaces the text view with the SKU list every time the list changes.
		impl.allStringSkus()
				.observe(this, text::setText);

		subs.setChecked(Monetization.isSubs());
		// Each toggle writes the new state straight to Monetization, so the setting changes
		// without any purchase.
		subs.setOnCheckedChangeListener((button, isChecked) -> {
			Monetization.debugSwitchSub(isChecked);
		});
	}

	private void printAll() {
		// The header is logged at debug level and each SKU at error level; a failed fetch logs the
		// throwable.
		purchases.fetchPurchases()
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(skus -> {
						Log.d(TAG, "Persisted stuff: ");
						for (String sku : skus) {
							Log.e(TAG, "!!!: " + sku);
						}
				}, t -> Log.e(TAG, "Error requesting purchases", t));
	}

	private void del(String sku) {
		LocalDataSource dataSource = BillingClientLifecycle.getInstance().dataSource;
		// The delete is not followed by a manifest reload, unlike add.
		if (Skus.isInApp(sku)) {
			dataSource.deleteInapp(sku);
		} else {
			dataSource.deleteSub(sku);
		}
	}

	private void add(String sku) {
		LocalDataSource dataSource = BillingClientLifecycle.getInstance().dataSource;
		if (Skus.isInApp(sku)) {
			// subscribe() with no handlers starts the insert and discards its result and any
			// error.
			dataSource.insertInapp(sku)
				.subscribe();
		} else {
			dataSource.insertSub(sku)
					.subscribe();
		}
		// A reload is requested for every add, whichever table received the SKU.
		Manifest.getInstance().requestReload();
	}

}
