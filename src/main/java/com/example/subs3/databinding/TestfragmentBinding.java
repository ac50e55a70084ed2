/*
 * Binds the testfragment layout, whose root is itself the FrameLayout exposed as testCont, so no
 * child lookup by id is needed. Both inflate overloads end in bind.
 */
package com.example.subs3.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.example.subs3.R;

public final class TestfragmentBinding implements ViewBinding {

    @NonNull
    @Override
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    private final FrameLayout rootView;
    @NonNull
    public final FrameLayout testCont;

    private TestfragmentBinding(@NonNull final FrameLayout rootView, @NonNull final FrameLayout testCont) {
        this.rootView = rootView;
        this.testCont = testCont;
    }

    @NonNull
    public static TestfragmentBinding inflate(@NonNull final LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static TestfragmentBinding inflate(@NonNull final LayoutInflater inflater, @Nullable final ViewGroup parent, final boolean attachToParent) {
        final View root = inflater.inflate(R.layout.testfragment, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static TestfragmentBinding bind(@NonNull final View rootView) {
        // A null root would pass both casts and be stored silently, so it is rejected here with a
        // NullPointerException naming rootView.
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }

        // testCont and the root are the same object; the cast throws ClassCastException if the
        // root is not a FrameLayout.
        final FrameLayout testCont = (FrameLayout) rootView;

        return new TestfragmentBinding((FrameLayout) rootView, testCont);
    }

}
