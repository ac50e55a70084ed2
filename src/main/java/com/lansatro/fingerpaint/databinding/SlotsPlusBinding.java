/*
 * Binds the slots_plus layout, whose root is itself a single Button, so bind does no id lookup: it
 * checks for null, casts the root, and both fields end up holding that same button.
 */
package com.lansatro.fingerpaint.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.lansatro.fingerpaint.R;

public final class SlotsPlusBinding implements ViewBinding {
  @NonNull
  private final Button rootView;

  @NonNull
  public final Button slotsPlus;

  private SlotsPlusBinding(@NonNull Button rootView, @NonNull Button slotsPlus) {
    this.rootView = rootView;
    this.slotsPlus = slotsPlus;
  }

  @Override
  @NonNull
  public Button getRoot() {
    return rootView;
  }

  @NonNull
  public static SlotsPlusBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SlotsPlusBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching; parent, if given, only supplies layout parameters before the
    // optional addView below.
    View root = inflater.inflate(R.layout.slots_plus, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * A null rootView throws a NullPointerException with the message rootView; a root that is not a
   * Button fails the cast with a ClassCastException.
   */
  @NonNull
  public static SlotsPlusBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    Button slotsPlus = (Button) rootView;

    return new SlotsPlusBinding((Button) rootView, slotsPlus);
  }
}
