/*
 * Binds the dialog_apply_scale layout: a LinearLayout root with three Buttons (apply, help and
 * reset) and a TextView. inflate loads the layout, optionally attaches it to a parent, and passes
 * it to bind. bind searches the root's descendants for the four IDs in declaration order and stops
 * with an exception at the first one it cannot find, so a returned binding always has all four
 * views.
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

public final class DialogApplyScaleBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button dialogScaleApply;

  @NonNull
  public final Button dialogScaleHelp;

  @NonNull
  public final Button dialogScaleReset;

  @NonNull
  public final TextView dialogScaleText;

  private DialogApplyScaleBinding(@NonNull LinearLayout rootView, @NonNull Button dialogScaleApply,
      @NonNull Button dialogScaleHelp, @NonNull Button dialogScaleReset,
      @NonNull TextView dialogScaleText) {
    this.rootView = rootView;
    this.dialogScaleApply = dialogScaleApply;
    this.dialogScaleHelp = dialogScaleHelp;
    this.dialogScaleReset = dialogScaleReset;
    this.dialogScaleText = dialogScaleText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogApplyScaleBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogApplyScaleBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is told not to attach, so it returns the layout's own root; attaching, if
    // requested, happens next and needs a non-null parent.
    View root = inflater.inflate(R.layout.dialog_apply_scale, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogApplyScaleBinding bind(@NonNull View rootView) {
    int id;
    // Every check breaks to the same throw, and id tells it which lookup failed: for example, with
    // apply and help present but reset absent, id holds dialog_scale_reset.
    missingId: {
      id = R.id.dialog_scale_apply;
      Button dialogScaleApply = ViewBindings.findChildViewById(rootView, id);
      if (dialogScaleApply == null) {
        break missingId;
      }

      id = R.id.dialog_scale_help;
      Button dialogScaleHelp = ViewBindings.findChildViewById(rootView, id);
      if (dialogScaleHelp == null) {
        break missingId;
      }

      id = R.id.dialog_scale_reset;
      Button dialogScaleReset = ViewBindings.findChildViewById(rootView, id);
      if (dialogScaleReset == null) {
        break missingId;
      }

      id = R.id.dialog_scale_text;
      TextView dialogScaleText = ViewBindings.findChildViewById(rootView, id);
      if (dialogScaleText == null) {
        break missingId;
      }

      // Only reached once all four views are found; a root that is not a LinearLayout throws
      // ClassCastException here.
      return new DialogApplyScaleBinding((LinearLayout) rootView, dialogScaleApply, dialogScaleHelp,
          dialogScaleReset, dialogScaleText);
    }
    // getResourceName turns the integer ID into its full resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
