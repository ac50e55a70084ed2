/*
 * A paywall screen that lists subscription and one-time products and starts the store purchase
 * flow for the one tapped. onCreate binds the views, subscribes to PurchasesViewModel events and
 * requests product details. Price texts and click handlers are filled in only when those details
 * arrive through subsDetails and inappsDetails. A purchase update reloads the Manifest and closes
 * the screen, and an error shows a dialog that also closes it. The lifetime_extra perk decides
 * which pair of buttons is visible.
 */
package ru.prinoto.stickman.billing_v3.subs;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;

import com.android.billingclient.api.ProductDetails;
import com.google.common.collect.Iterables;
import com.lansatro.animation.R;
import com.lansatro.animation2.databinding.PaywallBinding;
import com.lansatro.commons.utils.EnvUtils;
import com.lansatro.commons.utils.Fonts;
import com.lansatro.commons.utils.Perks;
import com.lansatro.commons.utils.PrefUtils;
import com.lansatro.commons.utils.ScrProps;
import com.lansatro.commons.utils.UIUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.Locale;

import ru.prinoto.stickman.StickmanApp;
import com.example.subs3.billingv3.core.BillingClientLifecycle;
import ru.prinoto.stickman.editor2.BaseActivity;
import ru.prinoto.stickman.units.manifest.Manifest;
import ru.prinoto.stickman.utils.DialogUtils;
import ru.prinoto.stickman.utils.IntentConnections;
import ru.prinoto.stickman.utils.analytics2.Analytics2;

@Deprecated
public class PurchaseSubsActivity extends BaseActivity {

    /**
     * These are the product ids looked up in the detail maps. A product missing from a map leaves
     * its button with the layout's text and no click handler.
     */
    private final String SKU_MONTHLY = "monthly_1";
    private final String SKU_ANNUALLY = "annual_1";
    private final String SKU_LIFETIME = "lifetime_1";
    private final String SKU_LIFETIME_EXTRA = "all";

    private static final String TAG = "PurchaseSubsActivity";

    public Button mAnnually;
    public Button mMonthly;
    public Button mLifetime;
    public Button mLifetimeExtra;
    public TextView mRestore;
    public Button mDebugConsume;
    public TextView mTerms;

    private PurchasesViewModel billingViewModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The activity finishes before any content is set, so no observers are registered and no
        // details are requested.
        if (!StickmanApp.sInstance.mInitialized.isReady()) {
            finish();
            Log.d(TAG, "onCreate: FINISH");
            return;
        }

        ScrProps.initialize(this);

        PaywallBinding binding = PaywallBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        mMonthly = binding.paywallSubMonthly;
        mAnnually = binding.paywallSubAnnually;
        mLifetime = binding.paywallLifetime;
        mLifetimeExtra = binding.paywallLifetimeExtra;
        mDebugConsume = binding.paywallDebugConsume;
        mTerms = binding.paywallTerms;
        mRestore = binding.paywallRestore;

        billingViewModel = new ViewModelProvider(this).get(PurchasesViewModel.class);

        ((TextView)findViewById(R.id.paywall_top_cartion)).setText(Html.fromHtml(getString(R.string.paywall_top_caption)));

        TextView topWhatGet = (TextView)findViewById(R.id.paywall_top_what_get);
        // The offer text takes the Manifest's item count as its format argument.
        topWhatGet.setText(Html.fromHtml(String.format(getString(R.string.paywall_offer), Manifest.getInstance().countItems())));
        topWhatGet.setTypeface(Fonts.getTypeface(2));
        topWhatGet.setTextColor(Color.WHITE);

        // Clearing the transformation method shows the button text as given, without the button's
        // default capitalization.
        mLifetime.setTransformationMethod(null);
        mLifetimeExtra.setTransformationMethod(null);
        mMonthly.setTransformationMethod(null);
        mAnnually.setTransformationMethod(null);

        mDebugConsume.setVisibility(View.GONE);
        mTerms.setOnClickListener((v) -> IntentConnections.showPrivacyPolicy(this));
        mRestore.setOnClickListener((v)-> restore());

        // Any purchase update event is treated as success, and its value is not inspected.
        billingViewModel.purchaseUpdateEvent.observe(this, hasNewPurchase -> {
            UIUtils.niceToast(getString(R.string.success), UIUtils.TOAST_KIND.SUCCESS);

            // The purchase analytics event is sent only when EnvUtils.verifyInstallerId accepts
            // this install.
            if (EnvUtils.verifyInstallerId(this)) {
                long hoursPassed = ((System.currentTimeMillis() - PrefUtils.getFirstInstalledTimestamp()) / 1000 / 60 / 60);
                Analytics2.event("purchased");
            }

            // The manifest is asked to reload before the paywall closes.
            Manifest.getInstance().requestReload();
            finish();
        });

        billingViewModel.errorEvent.observe(this, e -> {
            // Null errors are ignored. A non-null error shows a dialog whose action finishes the
            // activity.
            if (e != null) {
                DialogUtils.showGeneralErrorDialog(PurchaseSubsActivity.this, getString(R.string.billing_not_supported_message3), null, this::finish, false);
                Log.e(TAG, "?", e);
            }
        });

        // Results arrive later through the detail observers registered in setupButtons.
        billingViewModel.queryProductDetails();

        setupButtons();

        // With lifetime_extra, the annual and all-perks buttons show; otherwise the monthly and
        // lifetime buttons show. The hidden pair still gets text and handlers when details arrive.
        if (Perks.has("lifetime_extra")) {
            mAnnually.setVisibility(View.VISIBLE);
            mLifetimeExtra.setVisibility(View.VISIBLE);
            mMonthly.setVisibility(View.GONE);
            mLifetime.setVisibility(View.GONE);
        } else {
            mAnnually.setVisibility(View.GONE);
            mLifetimeExtra.setVisibility(View.GONE);
            mMonthly.setVisibility(View.VISIBLE);
            mLifetime.setVisibility(View.VISIBLE);
        }

        mDebugConsume.setOnClickListener((v) -> {
            // The debug button is hidden, but tapping it would run the confiscation check and
            // reload the manifest when perks were taken.
            Confiscator.checkAndSeize(StickmanApp.sInstance.getPurchases()).subscribe(b -> {
                if (b) {
                    Manifest.getInstance().requestReload();
                }
            });
        });
    }

    private void restore() {
        // Restore only logs the store's purchase list on the main thread; errors are logged as
        // well.
        StickmanApp.sInstance.getPurchases().fetchPurchases().observeOn(AndroidSchedulers.mainThread()).subscribe(s -> {
            Log.d(TAG, "Persisted stuff: ");
            for (String p: s) {
                Log.e(TAG, "!!!: "+p+" ");
            }
        }, e -> Log.e(TAG, "Error requesting purchases", e));
    }

    private void setupButtons() {

        // Each buy event carries billing parameters, and the flow is launched with this activity.
        // Null parameters are skipped.
        billingViewModel.buyEvent.observe(this, params -> {
            if (params != null) {
                BillingClientLifecycle.getInstance().launchBillingFlow(this, params);
            }
        });

        billingViewModel.subsDetails.observe(this, skuDetailsList -> {
            // The details map is keyed by product id.
            ProductDetails monthly = skuDetailsList.get(SKU_MONTHLY);
            if (monthly != null) {
                // базовое предложение - без offerId
                ProductDetails.SubscriptionOfferDetails offer_price = Iterables.find(monthly.getSubscriptionOfferDetails(), (od) -> {
                    return TextUtils.isEmpty(od.getOfferId());
                });

                // The price comes from the first pricing phase of the base offer. The monthly
                // string gets an empty string as its second argument.
                String price = String.format(Locale.getDefault(),
                        getString(R.string.paywall_btn_monthly),
                        offer_price.getPricingPhases().getPricingPhaseList().get(0).getFormattedPrice(),  "");

                mMonthly.setText(Html.fromHtml(price));

                // The click buys with the base offer's token, so the purchase uses the same plan
                // whose price is shown.
                mMonthly.setOnClickListener(v ->
                        billingViewModel.buySubscription(monthly, offer_price.getOfferToken()));
            }

            ProductDetails yearly = skuDetailsList.get(SKU_ANNUALLY);
            if (yearly != null) {
                // The same base-offer lookup is done for the annual product, whose string takes
                // only the price.
                ProductDetails.SubscriptionOfferDetails offer_price = Iterables.find(yearly.getSubscriptionOfferDetails(), (od) -> {
                    return TextUtils.isEmpty(od.getOfferId());
                });

                String price = String.format(Locale.getDefault(),
                        getString(R.string.paywall_btn_annually),
                        offer_price.getPricingPhases().getPricingPhaseList().get(0).getFormattedPrice());

                mAnnually.setText(Html.fromHtml(price));

                mAnnually.setOnClickListener(v ->
                        billingViewModel.buySubscription(yearly, offer_price.getOfferToken()));
            }
        });

        billingViewModel.inappsDetails.observe(this, details -> {
            // Both one-time products use the same button string and differ only in price.
            ProductDetails lifetime = details.get(SKU_LIFETIME);
            ProductDetails allPerks = details.get(SKU_LIFETIME_EXTRA);

            if (lifetime != null) {
                // getOneTimePurchaseOfferDetails is dereferenced directly, so these ids are
                // assumed to be one-time products.
                String btnText = String.format(getString(R.string.paywall_btn_lifetime),
                        lifetime.getOneTimePurchaseOfferDetails().getFormattedPrice());
                mLifetime.setText(Html.fromHtml(btnText));

                mLifetime.setOnClickListener(v ->
                        billingViewModel.buyInapp(lifetime));
            }

            if (allPerks != null) {
                String btnText = String.format(getString(R.string.paywall_btn_lifetime),
                        allPerks.getOneTimePurchaseOfferDetails().getFormattedPrice());
                mLifetimeExtra.setText(Html.fromHtml(btnText));

                mLifetimeExtra.setOnClickListener(v ->
                        billingViewModel.buyInapp(allPerks));
            }
        });
    }
}
