/*
 * Binds the paywall layout, rooted at a ConstraintLayout, to ten typed child views: one
 * LinearLayout, five Buttons and four TextViews. inflate creates the view tree and passes its root
 * to bind, which resolves each child in a fixed order. bind either returns a complete binding or
 * throws. The constructor is private and only bind calls it, so no binding with missing views can
 * be built. Fields are final, so a binding keeps the same views for its whole life; callers reach
 * the views through the public fields and getRoot.
 */
package com.lansatro.animation2.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lansatro.animation2.R;

@SuppressWarnings("model")
public final class PaywallBinding implements ViewBinding {

    /**
     * Held privately and returned by getRoot typed as ConstraintLayout, the same object bind
     * received.
     */
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final LinearLayout linearLayout2;

    @NonNull
    public final Button paywallDebugConsume;

    @NonNull
    public final Button paywallLifetime;

    @NonNull
    public final Button paywallLifetimeExtra;

    @NonNull
    public final TextView paywallRestore;

    @NonNull
    public final Button paywallSubAnnually;

    @NonNull
    public final Button paywallSubMonthly;

    @NonNull
    public final TextView paywallTerms;

    @NonNull
    public final TextView paywallTopCartion;

    @NonNull
    public final TextView paywallTopWhatGet;

    private PaywallBinding(@NonNull ConstraintLayout rootView, @NonNull LinearLayout linearLayout2, @NonNull Button paywallDebugConsume, @NonNull Button paywallLifetime, @NonNull Button paywallLifetimeExtra, @NonNull TextView paywallRestore, @NonNull Button paywallSubAnnually, @NonNull Button paywallSubMonthly, @NonNull TextView paywallTerms, @NonNull TextView paywallTopCartion, @NonNull TextView paywallTopWhatGet) {
        this.rootView = rootView;
        this.linearLayout2 = linearLayout2;
        this.paywallDebugConsume = paywallDebugConsume;
        this.paywallLifetime = paywallLifetime;
        this.paywallLifetimeExtra = paywallLifetimeExtra;
        this.paywallRestore = paywallRestore;
        this.paywallSubAnnually = paywallSubAnnually;
        this.paywallSubMonthly = paywallSubMonthly;
        this.paywallTerms = paywallTerms;
        this.paywallTopCartion = paywallTopCartion;
        this.paywallTopWhatGet = paywallTopWhatGet;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    /**
     * Passes a null parent and false, so the returned root has no container layout params and is
     * not attached to anything.
     */
    @NonNull
    public static PaywallBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static PaywallBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Giving parent while passing false lets LayoutInflater size the root with parent's layout
        // params without attaching it; attaching happens only through addView below, which needs a
        // non-null parent when attachToParent is true.
        View root = inflater.inflate(R.layout.paywall, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static PaywallBinding bind(@NonNull View rootView) {
        // Looks up each required child; the first missing one is reported by its resource name.
        int id;
        // Breaking out of this labeled block skips the constructor and jumps to the throw below,
        // and id then holds the last ID assigned. If linearLayout2 is absent, the very first check
        // breaks and none of the other nine views is searched for.
        missingId:
        {
            // Lookups follow the field order, so when several IDs are absent only the earliest one
            // in this sequence is reported; the others surface one at a time as each is added.
            id = R.id.linearLayout2;
            LinearLayout linearLayout2 = ViewBindings.findChildViewById(rootView, id);
            if (linearLayout2 == null) {
                break missingId;
            }

            id = R.id.paywall_debug_consume;
            Button paywallDebugConsume = ViewBindings.findChildViewById(rootView, id);
            if (paywallDebugConsume == null) {
                break missingId;
            }

            id = R.id.paywall_lifetime;
            Button paywallLifetime = ViewBindings.findChildViewById(rootView, id);
            if (paywallLifetime == null) {
                break missingId;
            }

            id = R.id.paywall_lifetime_extra;
            Button paywallLifetimeExtra = ViewBindings.findChildViewById(rootView, id);
            if (paywallLifetimeExtra == null) {
                break missingId;
            }

            id = R.id.paywall_restore;
            TextView paywallRestore = ViewBindings.findChildViewById(rootView, id);
            if (paywallRestore == null) {
                break missingId;
            }

            id = R.id.paywall_sub_annually;
            Button paywallSubAnnually = ViewBindings.findChildViewById(rootView, id);
            if (paywallSubAnnually == null) {
                break missingId;
            }

            id = R.id.paywall_sub_monthly;
            Button paywallSubMonthly = ViewBindings.findChildViewById(rootView, id);
            if (paywallSubMonthly == null) {
                break missingId;
            }

            id = R.id.paywall_terms;
            TextView paywallTerms = ViewBindings.findChildViewById(rootView, id);
            if (paywallTerms == null) {
                break missingId;
            }

            id = R.id.paywall_top_cartion;
            TextView paywallTopCartion = ViewBindings.findChildViewById(rootView, id);
            if (paywallTopCartion == null) {
                break missingId;
            }

            id = R.id.paywall_top_what_get;
            TextView paywallTopWhatGet = ViewBindings.findChildViewById(rootView, id);
            if (paywallTopWhatGet == null) {
                break missingId;
            }

            // The argument order must match the constructor's parameter order. Five Buttons and
            // four TextViews share types, so swapping two of them would still compile but bind the
            // wrong views.
            return new PaywallBinding((ConstraintLayout) rootView, linearLayout2, paywallDebugConsume,
                    paywallLifetime, paywallLifetimeExtra, paywallRestore, paywallSubAnnually, paywallSubMonthly,
                    paywallTerms, paywallTopCartion, paywallTopWhatGet);
        }
        // Fails with a NullPointerException naming the resource, rather than returning a binding
        // with null fields.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
