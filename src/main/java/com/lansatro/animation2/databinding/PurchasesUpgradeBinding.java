/*
 * Inflates or wraps the purchases_upgrade layout, a LinearLayout root with one Button,
 * purchases_upgrade_check. The inflate overloads build the tree and pass it to bind. bind finds
 * that Button by id under the root and, if it is absent, throws NullPointerException with its
 * resource name.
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

public final class PurchasesUpgradeBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button purchasesUpgradeCheck;

  private PurchasesUpgradeBinding(@NonNull LinearLayout rootView,
      @NonNull Button purchasesUpgradeCheck) {
    this.rootView = rootView;
    this.purchasesUpgradeCheck = purchasesUpgradeCheck;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PurchasesUpgradeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PurchasesUpgradeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The view is not attached here even when attachToParent is true. addView below does that, and
    // it needs a non-null parent.
    View root = inflater.inflate(R.layout.purchases_upgrade, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PurchasesUpgradeBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, for the error message if it is missing.
    int id;
    // With a single lookup, any break means purchases_upgrade_check was not found.
    missingId: {
      id = R.id.purchases_upgrade_check;
      Button purchasesUpgradeCheck = ViewBindings.findChildViewById(rootView, id);
      if (purchasesUpgradeCheck == null) {
        break missingId;
      }

      // The root is cast here and throws ClassCastException if the layout root is not a
      // LinearLayout.
      return new PurchasesUpgradeBinding((LinearLayout) rootView, purchasesUpgradeCheck);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
