/*
 * Holds typed references to the two radio buttons of the dialog_unit_mask layout, whose root is a
 * LinearLayout. Callers either inflate the layout through one of the inflate overloads, which both
 * end in bind, or hand an already inflated root to bind directly. bind looks up each required
 * child by id in a fixed order. It either returns a binding holding all of them or throws naming
 * the first one absent. The fields are final and set once in the private constructor, so a binding
 * always refers to the views found at bind time.
 */
package com.lansatro.animation2.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lansatro.animation2.R;

public final class DialogUnitMaskBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final RadioButton advancedMaskAbove;

  @NonNull
  public final RadioButton advancedMaskBelow;

  private DialogUnitMaskBinding(@NonNull LinearLayout rootView,
      @NonNull RadioButton advancedMaskAbove, @NonNull RadioButton advancedMaskBelow) {
    this.rootView = rootView;
    this.advancedMaskAbove = advancedMaskAbove;
    this.advancedMaskBelow = advancedMaskBelow;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogUnitMaskBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogUnitMaskBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent lets the inflater build layout params that suit it, while false defers the
    // attach to the next step so it happens only when asked; a true attachToParent with a null
    // parent fails in addView with a NullPointerException.
    View root = inflater.inflate(R.layout.dialog_unit_mask, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogUnitMaskBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be named in the error.
    int id;
    // Each failed lookup breaks out of this block and skips the return, so control reaches the
    // throw below with id still set to the view that was not found.
    missingId: {
      id = R.id.advanced_mask_above;
      RadioButton advancedMaskAbove = ViewBindings.findChildViewById(rootView, id);
      if (advancedMaskAbove == null) {
        break missingId;
      }

      id = R.id.advanced_mask_below;
      RadioButton advancedMaskBelow = ViewBindings.findChildViewById(rootView, id);
      if (advancedMaskBelow == null) {
        break missingId;
      }

      // The cast requires the inflated root to be a LinearLayout; any other root type throws
      // ClassCastException here.
      return new DialogUnitMaskBinding((LinearLayout) rootView, advancedMaskAbove,
          advancedMaskBelow);
    }
    // For example, if advanced_mask_above is found but advanced_mask_below is not, id is
    // R.id.advanced_mask_below here and the message names that entry in package:type/entry form.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
