/*
 * Wraps the preview_activity_container layout, whose root is a FrameLayout. bind takes that root
 * itself as the container field, so getRoot and container return one object, and no view is looked
 * up by ID.
 */
package com.lansatro.animation2.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.lansatro.animation2.R;

@SuppressWarnings("model")
public final class PreviewActivityContainerBinding implements ViewBinding {

    /**
     * Same object as container; both are set from the single view given to bind.
     */
    @NonNull
    private final FrameLayout rootView;

    @NonNull
    public final FrameLayout container;

    private PreviewActivityContainerBinding(@NonNull FrameLayout rootView, @NonNull FrameLayout container) {
        this.rootView = rootView;
        this.container = container;
    }

    @Override
    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static PreviewActivityContainerBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static PreviewActivityContainerBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.preview_activity_container, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static PreviewActivityContainerBinding bind(@NonNull View rootView) {
        // Annotations do not stop a null at run time; this check turns it into an immediate
        // NullPointerException with message rootView.
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }

        // No ID lookup: the root itself is the container, and a root that is not a FrameLayout
        // throws ClassCastException.
        FrameLayout container = (FrameLayout) rootView;

        return new PreviewActivityContainerBinding((FrameLayout) rootView, container);
    }
}
