/*
 * Holds typed references to the root ConstraintLayout of the pg layout and to its button and text
 * view, so callers look each one up only once. Both inflate overloads inflate the layout and pass
 * the root to bind. bind builds the binding only after it has found every child by id.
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

public final class PgBinding implements ViewBinding {

    @NonNull
    @Override
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    private final ConstraintLayout rootView;
    @NonNull
    public final Button button2;
    @NonNull
    public final TextView textView;

    private PgBinding(@NonNull final ConstraintLayout rootView, @NonNull final Button button2, @NonNull final TextView textView) {
        this.rootView = rootView;
        this.button2 = button2;
        this.textView = textView;
    }

    @NonNull
    public static PgBinding inflate(@NonNull final LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * The inflater is always called with attachToParent false, so the parent only supplies layout
     * parameters; when attaching is requested the root is added afterwards with addView, which
     * needs a non-null parent.
     */
    @NonNull
    public static PgBinding inflate(@NonNull final LayoutInflater inflater, @Nullable final ViewGroup parent, final boolean attachToParent) {
        final View root = inflater.inflate(R.layout.pg, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static PgBinding bind(@NonNull final View rootView) {
        // Look up each required view in turn; the first missing id is reported.
        int id;
        // A break from this labeled block skips the constructor and leaves id holding the id that
        // failed, which the code below turns into a resource name for the exception message.
        missingId: {
            id = R.id.button2;
            final Button button2 = ViewBindings.findChildViewById(rootView, id);
            if (button2 == null) {
                break missingId;
            }
            id = R.id.textView;
            final TextView textView = ViewBindings.findChildViewById(rootView, id);
            if (textView == null) {
                break missingId;
            }
            // The cast assumes the view passed in is the layout's ConstraintLayout root; any other
            // view type raises ClassCastException.
            return new PgBinding((ConstraintLayout) rootView, button2, textView);
        }
        final String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

}
