/*
 * Binds the landing_editor layout to a holder exposing its landEditorNew button and textView
 * label. inflate creates the tree and passes it to bind. bind resolves both children by id and
 * returns the holder, or throws a NullPointerException naming the first id not found.
 */
package com.lansatro.fingerpaint.databinding;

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

import com.lansatro.fingerpaint.R;

public final class LandingEditorBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button landEditorNew;

  @NonNull
  public final TextView textView;

  private LandingEditorBinding(@NonNull ConstraintLayout rootView, @NonNull Button landEditorNew,
      @NonNull TextView textView) {
    this.rootView = rootView;
    this.landEditorNew = landEditorNew;
    this.textView = textView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LandingEditorBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LandingEditorBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The root is inflated unattached and added to parent afterwards, so bind always runs on the
    // same tree whether or not it is attached.
    View root = inflater.inflate(R.layout.landing_editor, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LandingEditorBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.land_editor_new;
      Button landEditorNew = ViewBindings.findChildViewById(rootView, id);
      if (landEditorNew == null) {
        break missingId;
      }

      id = R.id.textView;
      TextView textView = ViewBindings.findChildViewById(rootView, id);
      if (textView == null) {
        break missingId;
      }

      return new LandingEditorBinding((ConstraintLayout) rootView, landEditorNew, textView);
    }
    // Reached only through a break, with id still holding the failing lookup. If both views are
    // absent, only land_editor_new is named, because the search stops at the first miss.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
