/*
 * Binds the query layout's root ConstraintLayout together with its six buttons and two text views.
 * Callers either inflate through one of the inflate overloads or hand an existing root to bind,
 * and both routes end in bind. bind looks up all eight children by id before any binding exists.
 * The constructor is private, so a QueryBinding only comes into being once every view has been
 * found. Its fields are final and set once, so a binding stays tied to the views from that single
 * lookup.
 */
package com.example.subs3.databinding;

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

import com.example.subs3.R;

public final class QueryBinding implements ViewBinding {

    @NonNull
    @Override
    public ConstraintLayout getRoot() {
        // Returns the same ConstraintLayout given to the constructor; this is the view to pass to
        // setContentView or to return from onCreateView.
        return rootView;
    }

    @NonNull
    private final ConstraintLayout rootView;
    @NonNull
    public final Button buyInapp;
    @NonNull
    public final Button buySub;
    @NonNull
    public final Button consumeInapp;
    @NonNull
    public final Button deleteInapps;
    @NonNull
    public final Button deleteSubs;
    @NonNull
    public final TextView inappState;
    @NonNull
    public final Button myPurch;
    @NonNull
    public final TextView subState;

    /**
     * Arguments come in the same order as the lookups in bind, and all must be non-null because
     * bind only reaches this call after every lookup succeeded.
     */
    private QueryBinding(@NonNull final ConstraintLayout rootView, @NonNull final Button buyInapp, @NonNull final Button buySub, @NonNull final Button consumeInapp, @NonNull final Button deleteInapps, @NonNull final Button deleteSubs, @NonNull final TextView inappState, @NonNull final Button myPurch, @NonNull final TextView subState) {
        this.rootView = rootView;
        this.buyInapp = buyInapp;
        this.buySub = buySub;
        this.consumeInapp = consumeInapp;
        this.deleteInapps = deleteInapps;
        this.deleteSubs = deleteSubs;
        this.inappState = inappState;
        this.myPurch = myPurch;
        this.subState = subState;
    }

    @NonNull
    public static QueryBinding inflate(@NonNull final LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static QueryBinding inflate(@NonNull final LayoutInflater inflater, @Nullable final ViewGroup parent, final boolean attachToParent) {
        // attachToParent is always passed to the inflater as false, so the parent only contributes
        // layout parameters; a requested attach happens through addView afterwards, which needs a
        // non-null parent.
        final View root = inflater.inflate(R.layout.query, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static QueryBinding bind(@NonNull final View rootView) {
        // Look up each required view in turn; the first missing id is reported.
        int id;
        // Each lookup sets id before searching, so a break leaves id naming the child that was
        // missing and later children are never searched. For example, if buy_sub is absent,
        // buy_inapp has already been found, id equals R.id.buy_sub, and the exception names
        // buy_sub's resource.
        missingId: {
            id = R.id.buy_inapp;
            final Button buyInapp = ViewBindings.findChildViewById(rootView, id);
            if (buyInapp == null) {
                break missingId;
            }
            id = R.id.buy_sub;
            final Button buySub = ViewBindings.findChildViewById(rootView, id);
            if (buySub == null) {
                break missingId;
            }
            id = R.id.consume_inapp;
            final Button consumeInapp = ViewBindings.findChildViewById(rootView, id);
            if (consumeInapp == null) {
                break missingId;
            }
            id = R.id.delete_inapps;
            final Button deleteInapps = ViewBindings.findChildViewById(rootView, id);
            if (deleteInapps == null) {
                break missingId;
            }
            id = R.id.delete_subs;
            final Button deleteSubs = ViewBindings.findChildViewById(rootView, id);
            if (deleteSubs == null) {
                break missingId;
            }
            id = R.id.inapp_state;
            final TextView inappState = ViewBindings.findChildViewById(rootView, id);
            if (inappState == null) {
                break missingId;
            }
            id = R.id.my_purch;
            final Button myPurch = ViewBindings.findChildViewById(rootView, id);
            if (myPurch == null) {
                break missingId;
            }
            id = R.id.sub_state;
            final TextView subState = ViewBindings.findChildViewById(rootView, id);
            if (subState == null) {
                break missingId;
            }
            // The cast assumes the given root is the layout's ConstraintLayout; passing any other
            // view type throws ClassCastException.
            return new QueryBinding((ConstraintLayout) rootView, buyInapp, buySub, consumeInapp, deleteInapps, deleteSubs, inappState, myPurch, subState);
        }
        // getResourceName turns the numeric id into its package:type/name form for the message;
        // throwing instead of returning null means callers never receive a partly filled binding.
        final String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

}
