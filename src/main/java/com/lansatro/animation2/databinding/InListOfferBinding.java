/*
 * Binds the in_list_offer layout, whose LinearLayout root must contain a TextView with id
 * ad_items, to a holder exposing that view. Both inflate overloads funnel into bind, which can
 * also be called on a view tree inflated elsewhere.
 */
package com.lansatro.animation2.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lansatro.animation2.R;

public final class InListOfferBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView adItems;

  private InListOfferBinding(@NonNull LinearLayout rootView, @NonNull TextView adItems) {
    this.rootView = rootView;
    this.adItems = adItems;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static InListOfferBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static InListOfferBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The third argument stays false, so the inflater never attaches. When attachToParent is true,
    // addView attaches the root afterward, and a null parent then throws.
    View root = inflater.inflate(R.layout.in_list_offer, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static InListOfferBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.ad_items;
      TextView adItems = ViewBindings.findChildViewById(rootView, id);
      if (adItems == null) {
        break missingId;
      }

      return new InListOfferBinding((LinearLayout) rootView, adItems);
    }
    // Runs only after the ad_items lookup breaks out; the message ends with the resource name of
    // that id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
