/*
 * Holds the LinearLayout from R.layout.aminka_header together with its add Button and its Spinner,
 * found once and exposed as final fields. Both inflate overloads end in bind. bind checks adm_add
 * first, then adm_sel, and builds the binding only when both are present.
 */
package com.lansatro.animation2.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lansatro.animation2.R;

public final class AminkaHeaderBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button admAdd;

  @NonNull
  public final Spinner admSel;

  private AminkaHeaderBinding(@NonNull LinearLayout rootView, @NonNull Button admAdd,
      @NonNull Spinner admSel) {
    this.rootView = rootView;
    this.admAdd = admAdd;
    this.admSel = admSel;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Passing no parent means the inflater has nothing to resolve the root's layout_* attributes
   * against, so the caller must supply layout params when adding the view later.
   */
  @NonNull
  public static AminkaHeaderBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AminkaHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation never attaches by itself because the third argument is fixed to false, and the
    // optional addView below does the attaching, which keeps bind working on a detached root
    // either way.
    View root = inflater.inflate(R.layout.aminka_header, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AminkaHeaderBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one is reported.
    int id;
    missingId: {
      id = R.id.adm_add;
      Button admAdd = ViewBindings.findChildViewById(rootView, id);
      if (admAdd == null) {
        break missingId;
      }

      id = R.id.adm_sel;
      Spinner admSel = ViewBindings.findChildViewById(rootView, id);
      if (admSel == null) {
        break missingId;
      }

      return new AminkaHeaderBinding((LinearLayout) rootView, admAdd, admSel);
    }
    // getResourceName turns the numeric ID into its package:type/entry name, so the exception
    // shows a readable ID rather than a raw integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
