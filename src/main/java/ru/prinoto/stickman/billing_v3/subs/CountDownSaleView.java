/*
 * A sale banner that shows the time left until SalePlanner's sale end and opens the purchase
 * screen with a sale extra when clicked. launchCountdown ticks once a second, writes the remaining
 * hours, minutes and seconds into the banner text, and hides the view when zero is reached. The
 * caller holds the returned Disposable and disposes it to stop the ticks.
 */
package ru.prinoto.stickman.billing_v3.subs;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lansatro.animation.R;
import com.lansatro.commons.utils.UIUtils;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

import ru.prinoto.stickman.utils.IntentConnections;
import ru.prinoto.stickman.utils.analytics2.Analytics2;

public class CountDownSaleView extends LinearLayout {

    public CountDownSaleView(Context context) {
        super(context);
        init();
    }

    public CountDownSaleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    void init() {
        LayoutInflater inflater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.sales_banner, this, true);

        setOnClickListener(v -> {
            Intent intent = IntentConnections.purchase(getContext());
            intent.putExtra("sale", true);
            getContext().startActivity(intent);
            Analytics2.event("countdown_clicked");
        });
    }

    public Disposable launchCountdown() {
        // The end time is read once, so a later change in SalePlanner does not move a running
        // countdown.
        final long endTs = SalePlanner.getSaleEndTimestamp();

        return Observable.interval(0L, 1L, TimeUnit.SECONDS).map((t) -> {
                // Negative remainders are clamped to 0. A sale that has already ended therefore
                // emits 0 on the first tick, and takeUntil completes the stream, which hides the
                // view.
                long secLeft = ((endTs- System.currentTimeMillis()) / 1000);
                return (secLeft < 0) ? 0L : secLeft;
        }).takeUntil((n) -> n == 0).observeOn(AndroidSchedulers.mainThread()).subscribe((s) -> {
            // For example, 3725 seconds gives 1 hour, 2 minutes and 5 seconds.
            long hours = s / 3600;
            long minutes = (s % 3600) / 60;
            long seconds = s % 60;

            // The sale_banner string receives hours, minutes and seconds as its three format
            // arguments, in that order.
            setText(String.format(Locale.getDefault(), getContext().getString(R.string.sale_banner), hours, minutes, seconds));
        }, UIUtils::unknownError, () -> {
            setVisibility(GONE);
        });
    }

    public void setText(String text) {
        ((TextView)findViewById(R.id.sales_banner)).setText(text);
    }
}
