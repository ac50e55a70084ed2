/*
 * Binds the empty slot layout, a FrameLayout root holding one button. inflate creates the layout
 * and passes its root to bind, which finds the button by id and builds the holder, or throws
 * naming the button's id if it is absent.
 */
package com.lansatro.fingerpaint.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lansatro.fingerpaint.R;

public final class EmptySlotBinding implements ViewBinding {
    @NonNull
    private final FrameLayout rootView;

    @NonNull
    public final Button emptySlotBtn;

    private EmptySlotBinding(@NonNull FrameLayout rootView, @NonNull Button emptySlotBtn) {
        this.rootView = rootView;
        this.emptySlotBtn = emptySlotBtn;
    }

    @Override
    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static EmptySlotBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static EmptySlotBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflated without attaching so bind always sees the layout root; attachment follows
        // explicitly and needs a non-null parent.
        View root = inflater.inflate(R.layout.empty_slot, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static EmptySlotBinding bind(@NonNull View rootView) {
        // The body of this method is generated in a way you would not otherwise write.
        int id;
        // With a single lookup, the error path can only report empty_slot_btn.
        missingId: {
            id = R.id.empty_slot_btn;
            Button emptySlotBtn = ViewBindings.findChildViewById(rootView, id);
            if (emptySlotBtn == null) {
                break missingId;
            }

            // The FrameLayout cast runs after the lookup, so a root of the wrong type that holds
            // the button throws ClassCastException.
            return new EmptySlotBinding((FrameLayout) rootView, emptySlotBtn);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
