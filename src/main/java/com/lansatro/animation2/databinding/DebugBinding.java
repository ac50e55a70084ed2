/*
 * Gives typed access to the debug layout: a LinearLayout root with the ImageButton debugBtn2 and
 * the Button debugCrash. inflate loads the layout, and bind looks up both children and throws if
 * either is missing.
 */
package com.lansatro.animation2.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lansatro.animation2.R;

public final class DebugBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageButton debugBtn2;

  @NonNull
  public final Button debugCrash;

  private DebugBinding(@NonNull LinearLayout rootView, @NonNull ImageButton debugBtn2,
      @NonNull Button debugCrash) {
    this.rootView = rootView;
    this.debugBtn2 = debugBtn2;
    this.debugCrash = debugCrash;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DebugBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DebugBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // With attachToParent true, parent must be non-null, because it receives the root through
    // addView.
    View root = inflater.inflate(R.layout.debug, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DebugBinding bind(@NonNull View rootView) {
    int id;
    // debug_btn2 is checked first, so if both views are missing, the error names debug_btn2.
    missingId: {
      id = R.id.debug_btn2;
      ImageButton debugBtn2 = ViewBindings.findChildViewById(rootView, id);
      if (debugBtn2 == null) {
        break missingId;
      }

      id = R.id.debug_crash;
      Button debugCrash = ViewBindings.findChildViewById(rootView, id);
      if (debugCrash == null) {
        break missingId;
      }

      // Both children were found; the root still has to be a LinearLayout or this cast throws.
      return new DebugBinding((LinearLayout) rootView, debugBtn2, debugCrash);
    }
    // The reported name comes from the root's resources for the ID left in id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
