/*
 * Holds the FrameLayout root of the unit_animation_state layout and the single ImageView inside
 * it, so callers get a typed field instead of a manual lookup. inflate builds the view tree and
 * hands its root to bind, which does the lookup and either returns the holder or throws.
 */
package com.lansatro.animation2.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lansatro.animation2.R;

public final class UnitAnimationStateBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageView unitAnimationState;

  private UnitAnimationStateBinding(@NonNull FrameLayout rootView,
      @NonNull ImageView unitAnimationState) {
    this.rootView = rootView;
    this.unitAnimationState = unitAnimationState;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static UnitAnimationStateBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static UnitAnimationStateBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The third argument stays false so that inflate returns the inflated root and not the parent;
    // the addView below does the attaching.
    View root = inflater.inflate(R.layout.unit_animation_state, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static UnitAnimationStateBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // If the ImageView is absent, id still holds its resource ID, and the code after the block
      // turns that ID into a readable name for the exception message.
      id = R.id.unit_animation_state;
      ImageView unitAnimationState = ViewBindings.findChildViewById(rootView, id);
      if (unitAnimationState == null) {
        break missingId;
      }

      // The cast throws ClassCastException when the root is not a FrameLayout.
      return new UnitAnimationStateBinding((FrameLayout) rootView, unitAnimationState);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
