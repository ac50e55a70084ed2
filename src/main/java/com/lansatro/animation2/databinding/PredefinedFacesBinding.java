/*
 * Wraps the predefined_faces layout, whose root is itself the GridView, so bind does no child
 * lookup. Both the private root and the public predefinedFaces field end up referring to the same
 * GridView object.
 */
package com.lansatro.animation2.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.lansatro.animation2.R;

@SuppressWarnings("model")
public final class PredefinedFacesBinding implements ViewBinding {
    @NonNull
    private final GridView rootView;

    @NonNull
    public final GridView predefinedFaces;

    private PredefinedFacesBinding(@NonNull GridView rootView, @NonNull GridView predefinedFaces) {
        this.rootView = rootView;
        this.predefinedFaces = predefinedFaces;
    }

    @Override
    @NonNull
    public GridView getRoot() {
        return rootView;
    }

    @NonNull
    public static PredefinedFacesBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static PredefinedFacesBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.predefined_faces, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static PredefinedFacesBinding bind(@NonNull View rootView) {
        // The @NonNull annotation is not enforced at run time; without this check a null root
        // would pass both casts and be stored in the binding.
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }

        // Casts the root instead of searching under it; a root of any other view type throws
        // ClassCastException here.
        GridView predefinedFaces = (GridView) rootView;

        return new PredefinedFacesBinding((GridView) rootView, predefinedFaces);
    }
}
