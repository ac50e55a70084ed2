/*
 * Binds the paywall2_sale_widget layout to typed view fields. inflate builds the view tree and
 * hands its root to bind, which looks up a discount TextView, a Button, an old-price TextView and
 * a timer TextView under that root. bind passes them with the root to the private constructor. All
 * fields are final and set only there, so a binding exists only when all four children were found;
 * otherwise bind throws instead of returning.
 */
package com.lansatro.animation2.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lansatro.animation2.R;

@SuppressWarnings("model")
public final class Paywall2SaleWidgetBinding implements ViewBinding {

    /**
     * Private and reached only through getRoot, whose return type narrows ViewBinding's View to
     * ConstraintLayout.
     */
    @NonNull
    private final ConstraintLayout rootView;
    @NonNull
    public final TextView saleDiscount;

    @NonNull
    public final Button saleWidgetBuy;

    @NonNull
    public final TextView saleWidgetOldPrice;

    @NonNull
    public final TextView saleWidgetTimer;

    private Paywall2SaleWidgetBinding(@NonNull ConstraintLayout rootView, @NonNull TextView saleDiscount, @NonNull Button saleWidgetBuy, @NonNull TextView saleWidgetOldPrice, @NonNull TextView saleWidgetTimer) {
        this.rootView = rootView;
        this.saleDiscount = saleDiscount;
        this.saleWidgetBuy = saleWidgetBuy;
        this.saleWidgetOldPrice = saleWidgetOldPrice;
        this.saleWidgetTimer = saleWidgetTimer;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    /**
     * Inflates with no parent, so the root gets no container layout params and is not attached;
     * the caller must add getRoot to a hierarchy itself.
     */
    @NonNull
    public static Paywall2SaleWidgetBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static Paywall2SaleWidgetBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // parent is passed with attach false so LayoutInflater can build matching layout params
        // for the root, and attaching is done separately below; when attachToParent is true,
        // parent must be non-null because addView is called on it.
        View root = inflater.inflate(R.layout.paywall2_sale_widget, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static Paywall2SaleWidgetBinding bind(@NonNull View rootView) {
        // Looks up each required child; the first missing one is reported by its resource name.
        int id;
        // id is reassigned before every lookup, so after a break it still holds the ID that was
        // not found. For example, if sale_discount and sale_widget_buy exist but
        // sale_widget_old_price does not, the third check breaks and the message names
        // sale_widget_old_price, with the timer never looked up.
        missingId:
        {
            id = R.id.sale_discount;
            TextView saleDiscount = ViewBindings.findChildViewById(rootView, id);
            if (saleDiscount == null) {
                break missingId;
            }

            id = R.id.sale_widget_buy;
            Button saleWidgetBuy = ViewBindings.findChildViewById(rootView, id);
            if (saleWidgetBuy == null) {
                break missingId;
            }

            id = R.id.sale_widget_old_price;
            TextView saleWidgetOldPrice = ViewBindings.findChildViewById(rootView, id);
            if (saleWidgetOldPrice == null) {
                break missingId;
            }

            id = R.id.sale_widget_timer;
            TextView saleWidgetTimer = ViewBindings.findChildViewById(rootView, id);
            if (saleWidgetTimer == null) {
                break missingId;
            }

            // Throws ClassCastException if the passed root is not a ConstraintLayout, even when
            // all four children were found.
            return new Paywall2SaleWidgetBinding((ConstraintLayout) rootView, saleDiscount, saleWidgetBuy,
                    saleWidgetOldPrice, saleWidgetTimer);
        }
        // getResourceName returns the package:type/entry form, and throws
        // Resources.NotFoundException if rootView's resources do not know the ID.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
