/*
 * Binds the R.layout.apprater2 layout, whose LinearLayout root holds three nested LinearLayouts, a
 * message TextView and four Buttons. inflate creates the view tree and bind resolves all eight
 * children in one pass. Callers then reach each view through the public final fields and reach the
 * root through getRoot. The binding has no other state and does no work after construction.
 */
package com.lansatro.animation2.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lansatro.animation2.R;

public final class Apprater2Binding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout appraterLayFuck;

  @NonNull
  public final LinearLayout appraterLayGreat;

  @NonNull
  public final LinearLayout appraterLayMain;

  @NonNull
  public final TextView appraterMsg;

  @NonNull
  public final Button appraterNo1;

  @NonNull
  public final Button appraterNo1Yes2;

  @NonNull
  public final Button appraterYes1;

  @NonNull
  public final Button appraterYes1Yes2;

  /**
   * The constructor is private, so bind is the only way to get an instance. Because bind checks
   * every lookup for null, each field is non-null from the moment the binding exists.
   */
  private Apprater2Binding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout appraterLayFuck, @NonNull LinearLayout appraterLayGreat,
      @NonNull LinearLayout appraterLayMain, @NonNull TextView appraterMsg,
      @NonNull Button appraterNo1, @NonNull Button appraterNo1Yes2, @NonNull Button appraterYes1,
      @NonNull Button appraterYes1Yes2) {
    this.rootView = rootView;
    this.appraterLayFuck = appraterLayFuck;
    this.appraterLayGreat = appraterLayGreat;
    this.appraterLayMain = appraterLayMain;
    this.appraterMsg = appraterMsg;
    this.appraterNo1 = appraterNo1;
    this.appraterNo1Yes2 = appraterNo1Yes2;
    this.appraterYes1 = appraterYes1;
    this.appraterYes1Yes2 = appraterYes1Yes2;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static Apprater2Binding inflate(@NonNull LayoutInflater inflater) {
    // This form is the same as calling the three-argument inflate with a null parent and false, so
    // the returned root is detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static Apprater2Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attachToParent false the inflater returns the layout root itself rather than the
    // parent. That is why root can be handed straight to bind.
    View root = inflater.inflate(R.layout.apprater2, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static Apprater2Binding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one is reported.
    int id;
    // The eight lookups run in field order. If both apprater_msg and apprater_yes1 are missing,
    // only apprater_msg is reported, because the block is left at the first null.
    missingId: {
      id = R.id.apprater_lay_fuck;
      LinearLayout appraterLayFuck = ViewBindings.findChildViewById(rootView, id);
      if (appraterLayFuck == null) {
        break missingId;
      }

      id = R.id.apprater_lay_great;
      LinearLayout appraterLayGreat = ViewBindings.findChildViewById(rootView, id);
      if (appraterLayGreat == null) {
        break missingId;
      }

      id = R.id.apprater_lay_main;
      LinearLayout appraterLayMain = ViewBindings.findChildViewById(rootView, id);
      if (appraterLayMain == null) {
        break missingId;
      }

      id = R.id.apprater_msg;
      TextView appraterMsg = ViewBindings.findChildViewById(rootView, id);
      if (appraterMsg == null) {
        break missingId;
      }

      id = R.id.apprater_no1;
      Button appraterNo1 = ViewBindings.findChildViewById(rootView, id);
      if (appraterNo1 == null) {
        break missingId;
      }

      id = R.id.apprater_no1_yes2;
      Button appraterNo1Yes2 = ViewBindings.findChildViewById(rootView, id);
      if (appraterNo1Yes2 == null) {
        break missingId;
      }

      id = R.id.apprater_yes1;
      Button appraterYes1 = ViewBindings.findChildViewById(rootView, id);
      if (appraterYes1 == null) {
        break missingId;
      }

      id = R.id.apprater_yes1_yes2;
      Button appraterYes1Yes2 = ViewBindings.findChildViewById(rootView, id);
      if (appraterYes1Yes2 == null) {
        break missingId;
      }

      // rootView is cast only after every child is found, so a root of the wrong type surfaces as
      // ClassCastException only when all IDs resolve.
      return new Apprater2Binding((LinearLayout) rootView, appraterLayFuck, appraterLayGreat,
          appraterLayMain, appraterMsg, appraterNo1, appraterNo1Yes2, appraterYes1,
          appraterYes1Yes2);
    }
    // This line runs only after a break, when id holds the ID whose lookup returned null. The
    // resource name is taken from rootView's own Resources.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
