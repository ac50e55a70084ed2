/*
 * Binds the discount_request layout, a LinearLayout root with one required Button, to a typed
 * holder. Both inflate overloads inflate the layout and pass its root to bind, and bind may also
 * be called on a root that was inflated elsewhere. When the button is absent, bind throws instead
 * of returning a binding with a null field.
 */
package com.lansatro.animation2.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lansatro.animation2.R;

public final class DiscountRequestBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button requestDiscount;

  private DiscountRequestBinding(@NonNull LinearLayout rootView,
      @NonNull Button requestDiscount) {
    this.rootView = rootView;
    this.requestDiscount = requestDiscount;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DiscountRequestBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent, so the root is neither attached nor given layout params from a
    // container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DiscountRequestBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.discount_request, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DiscountRequestBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be named in the error.
    int id;
    missingId: {
      id = R.id.request_discount;
      Button requestDiscount = ViewBindings.findChildViewById(rootView, id);
      if (requestDiscount == null) {
        break missingId;
      }

      // The cast requires the root to be a LinearLayout; any other type throws ClassCastException
      // here.
      return new DiscountRequestBinding((LinearLayout) rootView, requestDiscount);
    }
    // Reached only through the break, so id is R.id.request_discount, the single lookup in this
    // block.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
