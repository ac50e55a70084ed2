/*
 * Shows a paywall that sells an annual and a weekly subscription plus a one-time lifetime purchase
 * or, when started with the sale extra, only a discounted lifetime purchase with a countdown.
 * onCreate binds the views, registers observers on PurchasesViewModel and then asks it to query
 * product details. The subsDetails and inappsDetails observers fill in prices and wire each button
 * to buySubscription or buyInapp, and buyEvent hands the resulting params to
 * BillingClientLifecycle to launch the billing flow. A completed purchase, or a restore that finds
 * purchases, shows a success toast, asks Manifest to reload and closes the screen.
 */
package ru.prinoto.stickman.billing_v3.subs;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModelProvider;

import com.android.billingclient.api.ProductDetails;
import com.google.common.base.Predicate;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.Iterables;
import com.google.inject.internal.Preconditions;
import com.lansatro.animation.R;
import com.lansatro.animation2.databinding.Paywall2Binding;
import com.lansatro.commons.utils.EnvUtils;
import com.lansatro.commons.utils.Perks;
import com.lansatro.commons.utils.PrefUtils;
import com.lansatro.commons.utils.ScrProps;
import com.lansatro.commons.utils.UIUtils;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.util.Locale;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.TimeUnit;

import ru.prinoto.stickman.StickmanApp;
import com.example.subs3.billingv3.core.BillingClientLifecycle;
import ru.prinoto.stickman.editor2.BaseActivity;
import ru.prinoto.stickman.units.manifest.Manifest;
import ru.prinoto.stickman.utils.DialogUtils;
import ru.prinoto.stickman.utils.IntentConnections;
import ru.prinoto.stickman.utils.analytics2.Analytics2;

public class TrialSubsActivity extends BaseActivity {

    private static final String TAG = "TrialSubsActivity";
    private static boolean DEBUG_BTNS;

    /**
     * Read once when the instance is built; setupAnnualButton uses the trial offer only while this
     * is true.
     */
    public boolean ALLOW_TRIAL = Perks.has("offer_trial");
    /**
     * Overwritten in onCreate from EXTRA_SALE, which defaults to false, so this initializer has no
     * effect once onCreate runs; the inapp observer and onCreate read it to choose between the
     * sale widget and the regular plan buttons.
     */
    private boolean ON_SALE = true;
    public static final String EXTRA_SALE = "sale";

    /**
     * Product ids used as keys into the details maps; a missing key makes the requireNonNull calls
     * in setupButtons throw inside the observer.
     */
    private final String SKU_WEEKLY = "wee";
    private final String SKU_ANNUALLY = "annual_1";
    private final String SKU_LIFETIME = "all";
    private final String SKU_LIFETIME_DISCOUNTED = "lifetime_1";

    /**
     * Holds the sale countdown and restore subscriptions so onDestroy can dispose them together.
     */
    private final CompositeDisposable mDisposables = new CompositeDisposable();

    private Paywall2Binding binding;
    private PurchasesViewModel billingViewModel;

    public Button mConfiscate;
    public Button mConsume;
    private Button mClose;

    public View mAnnualBtn;
    public TextView mAnnualPrice;
    public TextView mAnnualBtnSmallText;
    public TextView mAnnualTag;

    public TextView mWeeklyPrice;
    public TextView mWeeklyBtnSmallText;
    public View mWeeklyBtn;

    public TextView mLifetimePrice;
    public View mLifetimeBtn;

    public TextView mSaleTimer;
    public TextView mSaleOldPrice;
    public TextView mSaleDiscount;
    public Button mSaleBuy;



    public TrialSubsActivity() {
        mEnforceNav = true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        mEnforceNav = true;
        super.onCreate(savedInstanceState);

        ScrProps.initialize(this);

        // finish() does not stop this method, so the return is what keeps an uninitialized app
        // from inflating the layout and starting billing queries.
        if (!StickmanApp.sInstance.mInitialized.isReady()) {
            finish();
            Log.d(TAG, "App is not ready yet");
            return;
        }

        ON_SALE = getIntent().getBooleanExtra(EXTRA_SALE, false);

        binding = Paywall2Binding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        mConfiscate = binding.confiscate;
        mConsume = binding.consume;
        mClose = binding.paywall2Close;
        // These two buttons start hidden but still get click listeners in setupButtons.
        mConfiscate.setVisibility(View.GONE);
        mConsume.setVisibility(View.GONE);
        mClose.setOnClickListener(view -> {
            finish();
        });
        mAnnualBtn = binding.paywall2YCont;
        mAnnualPrice = binding.paywall2YPrice;
        mAnnualBtnSmallText = binding.paywall2YSmallinfo;
        mAnnualTag = binding.paywall2YTag;
        mWeeklyBtn = binding.paywall2WCont;
        mWeeklyPrice = binding.paywall2WPrice;
        mWeeklyBtnSmallText = binding.paywall2WSmallinfo;
        mLifetimePrice = binding.paywall2LtPrice;
        mLifetimeBtn = binding.paywall2LtCont;
        // The sale widget views are looked up by id on the root rather than through binding
        // fields.
        mSaleTimer = binding.getRoot().findViewById(R.id.sale_widget_timer);
        mSaleOldPrice = binding.getRoot().findViewById(R.id.sale_widget_old_price);
        mSaleDiscount = binding.getRoot().findViewById(R.id.sale_discount);
        mSaleBuy = binding.getRoot().findViewById(R.id.sale_widget_buy);

        // ViewModelProvider scopes the view model to this activity, so it outlives configuration
        // changes of the activity.
        billingViewModel = new ViewModelProvider(this).get(PurchasesViewModel.class);

        // Registers the buy and details observers; the product query is only issued further down,
        // after they exist.
        setupButtons();

        {
            billingViewModel.errorEvent.observe(this, event -> {
                // A non-null error shows a dialog whose callback closes the screen, and the event
                // is logged as a throwable.
                if (event != null) {
                    DialogUtils.showGeneralErrorDialog(this, getString(R.string.billing_not_supported_message3), null, () -> {
                        finish();
                    }, false);
                    Log.e(TAG,"?",  event);
                }
            });
            billingViewModel.purchaseUpdateEvent.observe(this, purchases -> {
                UIUtils.niceToast(getString(R.string.success), UIUtils.TOAST_KIND.SUCCESS);
                // The analytics event is sent only when installer verification passes; the toast,
                // reload and finish happen either way.
                if (EnvUtils.verifyInstallerId(this)) {
                    long hoursSinceInstall = (System.currentTimeMillis() - PrefUtils.getFirstInstalledTimestamp()) / 1000 / 60 / 60;
                    Analytics2.event("purchased");
                }
                Manifest.getInstance().requestReload();
                finish();
            });

            // Asks the view model to query product details; the observers registered in
            // setupButtons are where the results are rendered.
            billingViewModel.queryProductDetails();
        }

        populateText();

        setupTerms();

        binding.paywall2Restore.setOnClickListener(v -> {
            restore();
        });

        // Moves the view up to a translationY of -35 px over 2 s with ease-in-out, then reverses
        // and repeats forever, giving a bobbing motion.
        ObjectAnimator mCurrentAnimator =
                ObjectAnimator
                        .ofFloat(binding.paywall2Dragon, "translationY", -35);
        mCurrentAnimator.setDuration(2000);
        mCurrentAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        mCurrentAnimator.setRepeatCount(ValueAnimator.INFINITE);
        mCurrentAnimator.setRepeatMode(ValueAnimator.REVERSE);
        mCurrentAnimator.start();
        binding.paywall2Dragon.setVisibility(View.GONE);
        binding.paywall2Dragon.setOnClickListener(view -> {
            Analytics2.event("trial_dragon_touched");
        });

        View saleContainer = findViewById(R.id.sale_container);
        if (ON_SALE) {
            // An absent source is counted the same as INITIAL; a source matching none of the three
            // branches sends no event.
            Optional<SalePlanner.SALE_SOURCE> saleSource = SalePlanner.getSaleSource();
            if (!saleSource.isPresent() || saleSource.get() == SalePlanner.SALE_SOURCE.INITIAL) {
                Analytics2.event("trial_activity_opened_sale");
            } else if (saleSource.get() == SalePlanner.SALE_SOURCE.FROM_CONFIG) {
                Analytics2.event("trial_activity_opened_sale_config");
            } else if (saleSource.get() == SalePlanner.SALE_SOURCE.REQUESTED) {
                Analytics2.event("trial_activity_opened_requested");
            }
            saleContainer.setVisibility(View.VISIBLE);
            setupSaleContainer();
        } else {
            Analytics2.event("trial_activity_opened");
            saleContainer.setVisibility(View.GONE);
        }

        binding.videobg.loadVideo();

    }

    /**
     * Hides every regular plan view and starts a countdown to SalePlanner's end timestamp that
     * ticks once a second, beginning immediately because the initial delay is zero. The interval
     * emits off the main thread, so observeOn moves each tick to the main thread before the
     * TextView is touched.
     */
    public void setupSaleContainer() {
        View[] viewsToHide = {mAnnualBtn, mAnnualPrice, mAnnualBtnSmallText,
                mAnnualTag, mWeeklyBtn, mWeeklyBtnSmallText, mWeeklyPrice,
                binding.paywall2LtCont
        };
        for (View v : viewsToHide) {
            v.setVisibility(View.GONE);
        }

        long end = SalePlanner.getSaleEndTimestamp();
        Disposable timerDisposable =
                Observable.interval(0, 1, TimeUnit.SECONDS)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(e -> {
                            // Example: 3,725,400 ms left gives 3725 s, which is 1 h, 125 % 60...
                            // that is 2 min and 5 s, shown as "1 : 02 : 05"; once the end has
                            // passed the clamp keeps it at "0 : 00 : 00".
                            long millis = end - System.currentTimeMillis();
                            long seconds = millis / 1000;
                            if (seconds < 0) seconds = 0;

                            long hours = seconds / 3600;
                            long minutes = (seconds % 3600) / 60;
                            long remainingSeconds = seconds % 60;

                            String text = String.format(Locale.getDefault(),
                                    "%d : %02d : %02d",hours, minutes, remainingSeconds);
                            mSaleTimer.setText(text);
                        });
        mDisposables.add(timerDisposable);
    }

    /**
     * Makes the text from the first bullet character through the last one, inclusive, a single
     * tappable link that opens the privacy policy; with no bullet the text is set plain and no
     * link is added.
     */
    private void setupTerms() {
        TextView textView = binding.paywall2Terms;
        String text = getString(R.string.paywall2_terms);
        SpannableString spannableString = new SpannableString(text);

        int bullet = '\u2022';
        if (!text.contains(String.valueOf((char) bullet))) {
            textView.setText(spannableString);
            return;
        }
        int startBulletIndex = text.indexOf(bullet);
        // With one bullet both indices are equal, so the span covers just that character.
        int endBulletIndex = text.lastIndexOf(bullet);

        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View view) {
                IntentConnections.showPrivacyPolicy(TrialSubsActivity.this);
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                // Keeps the default link styling, then overrides the color with dim_blue and
                // forces an underline.
                super.updateDrawState(ds);
                ds.setColor(getColor(R.color.dim_blue));
                ds.setUnderlineText(true);
            }
        };

        // setSpan's end is exclusive, hence the +1 to include the last bullet; e.g. bullets at 10
        // and 25 give the range 10 to 26.
        spannableString.setSpan(clickableSpan, startBulletIndex, endBulletIndex + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setText(spannableString);
        // Without LinkMovementMethod the TextView would not pass taps to the ClickableSpan.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Builds one horizontal row per benefit string, each a check icon followed by bold text, and
     * appends the rows to whatGetCont in resource order.
     */
    private void populateText() {
        LinearLayout cont = binding.whatGetCont;
        // FluentIterable is lazy, so getString runs for each id while the loop below iterates.
        FluentIterable<String> strings = FluentIterable
                .from(new Integer[]{R.string.what_get_1, R.string.what_get_2, R.string.what_get_3, R.string.what_get_4})
                .transform(this::getString);

        for (String str : strings) {
            LinearLayout line = new LinearLayout(this);
            line.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT));
            line.setOrientation(LinearLayout.HORIZONTAL);

            ImageView mark = new ImageView(this);
            mark.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT));
            mark.setImageResource(R.drawable.check);

            TextView what = new TextView(this);
            what.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT));
            // Padding is in pixels and only separates the text from the check icon.
            what.setPadding(20,0,0,0);
            what.setTextAppearance(R.style.BlackBoldTextAppearance);

            what.setText(str);

            line.addView(mark);
            line.addView(what);

            cont.addView(line);
        }
    }

    private void setupButtons() {
        mConfiscate.setOnClickListener((v) -> {
            confiscate();
        });
        mConsume.setOnClickListener((v) -> {
            consume();
        });

        // observe events
        billingViewModel.buyEvent.observe(this,
                (params) -> {
                    // Null params are ignored, so nothing is launched for an empty event.
                    if (params != null) {
                        BillingClientLifecycle.getInstance().launchBillingFlow(this, params);
                    }
                });

        billingViewModel.subsDetails.observe(this, details -> {
            // The annual button is set up before the weekly one, so if the annual entry is missing
            // the throw also leaves the weekly button unset.
            setupAnnualButton(Objects.requireNonNull(details.get(SKU_ANNUALLY)));
            setupWeeklyButton(Objects.requireNonNull(details.get(SKU_WEEKLY)));
        });

        billingViewModel.inappsDetails.observe(this, details -> {
            ProductDetails lifeDetails = Objects.requireNonNull(details.get(SKU_LIFETIME));
            // In sale mode only the discounted product is sold; the regular lifetime price is
            // still needed as the crossed-out reference and as the base for the discount.
            if (ON_SALE) {
                ProductDetails lifeDetailsSale = Objects.requireNonNull(details.get(SKU_LIFETIME_DISCOUNTED));
                String text = String.format(Locale.getDefault(), getString(R.string.sale_old_price), lifeDetails.getOneTimePurchaseOfferDetails().getFormattedPrice());
                mSaleOldPrice.setText(text);

                text = String.format(Locale.getDefault(), getString(R.string.sale_buy), lifeDetailsSale.getOneTimePurchaseOfferDetails().getFormattedPrice());
                mSaleBuy.setText(text);

                // Example: regular 10,000,000 micros and sale 4,000,000 micros give 60.0, shown as
                // "- 60%"; the int cast truncates, so 59.9 becomes 59.
                int discountPercent = (int) calculateDiscountPercentage(lifeDetails.getOneTimePurchaseOfferDetails().getPriceAmountMicros(),
                        lifeDetailsSale.getOneTimePurchaseOfferDetails().getPriceAmountMicros());

                mSaleDiscount.setText(String.format(Locale.getDefault(),
                        "- %d%%", discountPercent));

                // At 10% or less the screen closes with no buy listener set, though the texts
                // above were already filled. A zero regular price gives NaN or an infinity, which
                // casts to 0 or Integer.MIN_VALUE when the sale price is zero or positive, so such
                // a price also closes the screen.
                if (discountPercent <= 10) {
                    Log.d(TAG, "pricing error: " + discountPercent);
                    finish();
                    return;
                }
                // This is the only place the sale buy button gets a click handler.
                mSaleBuy.setOnClickListener(v -> billingViewModel.buyInapp(lifeDetailsSale));
            } else {
                setupLifetimeButton(lifeDetails);
            }
        });
    }

    /**
     * Wires the lifetime button to a one-time purchase and shows the formatted one-time offer
     * price through the paywall2_lifetime template.
     */
    private void setupLifetimeButton(ProductDetails details) {
        mLifetimeBtn.setOnClickListener((v) -> {
            billingViewModel.buyInapp(details);
        });

        Locale locale = Locale.getDefault();
        String lifetimeText = getString(R.string.paywall2_lifetime);
        mLifetimePrice.setText(String.format(locale, lifetimeText, details.getOneTimePurchaseOfferDetails().getFormattedPrice()));
    }

    private void setupWeeklyButton(ProductDetails details) {
        // The base plan is the offer whose offer id is null. checkNotNull throws if the offer list
        // is null, and Iterables.find throws NoSuchElementException if no base plan exists.
        Predicate<ProductDetails.SubscriptionOfferDetails> p = o -> o.getOfferId() == null;
        ProductDetails.SubscriptionOfferDetails offerDetails =
                Iterables.find(Preconditions.checkNotNull(details.getSubscriptionOfferDetails()), p);

        mWeeklyBtn.setOnClickListener((v) -> {
            billingViewModel.buySubscription(details, offerDetails.getOfferToken());
        });
        // The same first paid phase price fills both the main label and the small info text.
        ProductDetails.PricingPhase pricingPhase = fullPrice(offerDetails);
        String fp = pricingPhase.getFormattedPrice();
        mWeeklyPrice.setText(String.format(Locale.getDefault(), getString(R.string.paywall2_weekly), fp));
        mWeeklyBtnSmallText.setText(String.format(Locale.getDefault(), getString(R.string.paywall2_smallinfo_w), fp));
    }

    /**
     * Picks the annual offer in three cases: the offer with id "trialid" when trials are allowed,
     * else the base plan with a null offer id, else hides the annual views. tryFind returns an
     * absent value instead of throwing, unlike the find used for the weekly plan.
     */
    private void setupAnnualButton(ProductDetails details) {
        com.google.common.base.Optional<ProductDetails.SubscriptionOfferDetails> trial = Iterables.tryFind(details.getSubscriptionOfferDetails(),
                (d) -> "trialid".equals(d.getOfferId()));

        com.google.common.base.Optional<ProductDetails.SubscriptionOfferDetails> basePlan = Iterables.tryFind(details.getSubscriptionOfferDetails(),
                (d) -> d.getOfferId() == null);

        if (ALLOW_TRIAL && trial.isPresent()) {
            ProductDetails.SubscriptionOfferDetails offerDetails = trial.get();

            mAnnualBtn.setOnClickListener((v) -> {
                billingViewModel.buySubscription(details, offerDetails.getOfferToken());
            });

            // The trial's free phase is skipped, so the price shown is what is charged after it;
            // e.g. phases of 0 and 29,990,000 micros show the second phase's formatted price.
            ProductDetails.PricingPhase pricingPhase = fullPrice(offerDetails);
            String fp = pricingPhase.getFormattedPrice();

            mAnnualPrice.setText(String.format(Locale.getDefault(), getString(R.string.paywall2_annual), fp));
            mAnnualBtnSmallText.setText(String.format(Locale.getDefault(), getString(R.string.paywall2_smallinfo_a_trial),
                    fp));
            mAnnualTag.setText(R.string.tag_days_free_trial);
        } else if (basePlan.isPresent()){
            ProductDetails.SubscriptionOfferDetails baseOfferDetails = basePlan.get();
            mAnnualBtn.setOnClickListener((v) -> {
                billingViewModel.buySubscription(details, baseOfferDetails.getOfferToken());
            });
            ProductDetails.PricingPhase pricingPhase = fullPrice(baseOfferDetails);
            String fp = pricingPhase.getFormattedPrice();
            mAnnualPrice.setText(String.format(Locale.getDefault(), getString(R.string.paywall2_annual), fp));
            mAnnualBtnSmallText.setText(String.format(Locale.getDefault(), getString(R.string.paywall2_smallinfo_a),
                    fp));
            // Without a trial the tag switches from the free-trial text to most_popular.
            mAnnualTag.setText(R.string.most_popular);
        } else {
            mAnnualBtn.setVisibility(View.GONE);
            mAnnualPrice.setVisibility(View.GONE);
            mAnnualBtnSmallText.setVisibility(View.GONE);
            mAnnualTag.setVisibility(View.GONE);
        }
    }

    /**
     * Returns the first pricing phase with a non-zero amount, in list order. If every phase is
     * free, Iterables.find throws NoSuchElementException.
     */
    private static ProductDetails.PricingPhase fullPrice(ProductDetails.SubscriptionOfferDetails details) {
        Iterable<ProductDetails.PricingPhase> pricingPhases = details.getPricingPhases().getPricingPhaseList();
        return Iterables.find(pricingPhases, phase -> Objects.requireNonNull(phase).getPriceAmountMicros() != 0);
    }

    private void confiscate() {
        Confiscator.checkAndSeize(StickmanApp.sInstance.getPurchases())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((success) -> {
            // A toast appears only for a true result; false produces no feedback.
            if (success) {
                UIUtils.niceToast("confiscated", UIUtils.TOAST_KIND.INFO);
            }
        });
    }

    private void restore() {

        // Fetches purchases and switches to the main thread before touching UI. A non-empty list
        // follows the same success path as a new purchase; an empty one shows a dialog whose
        // callback does nothing, and errors go to UIUtils.unknownError.
        Disposable d = StickmanApp.sInstance.getPurchases().fetchPurchases().observeOn(AndroidSchedulers.mainThread()).subscribe((purchases) -> {
            if (!purchases.isEmpty()) {
                UIUtils.niceToast(getString(R.string.success), UIUtils.TOAST_KIND.SUCCESS);
                Manifest.getInstance().requestReload();
                finish();
            } else {
                DialogUtils.showGeneralErrorDialog(this, getString(R.string.restore_no_purchases_msg),
                        getString(R.string.no_purchases_found), () -> {}, false);
            }
        }, UIUtils::unknownError);

        // Tracked so that a result arriving after onDestroy is dropped rather than delivered to a
        // finished activity.
        mDisposables.add(d);
    }
    private void consume() {
        // Both the regular and the discounted lifetime product are handed to the view model, one
        // call each.
        billingViewModel.consume(SKU_LIFETIME);
        billingViewModel.consume(SKU_LIFETIME_DISCOUNTED);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the sale countdown ticking and cancels any pending restore; after the early finish
        // in onCreate the container is still empty and this does nothing.
        mDisposables.dispose();
    }

    /**
     * Returns the percentage saved relative to the original price; long micros are widened to
     * double, so 8,000,000 and 6,000,000 give 25.0.
     */
    double calculateDiscountPercentage(double originalPrice, double discountedPrice) {
        return ((originalPrice - discountedPrice) / originalPrice) * 100;
    }
}
