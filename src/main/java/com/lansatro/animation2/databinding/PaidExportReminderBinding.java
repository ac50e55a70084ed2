/*
 * Wraps the paid_export_reminder layout, whose root is itself a single TextView, so there are no
 * children to look up and bind cannot fail on a missing ID.
 */
package com.lansatro.animation2.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.lansatro.animation2.R;

public final class PaidExportReminderBinding implements ViewBinding {
  @NonNull
  private final TextView rootView;

  /**
   * Refers to the same object as rootView; both fields are filled from the one root view.
   */
  @NonNull
  public final TextView paidExportReminder;

  private PaidExportReminderBinding(@NonNull TextView rootView,
      @NonNull TextView paidExportReminder) {
    this.rootView = rootView;
    this.paidExportReminder = paidExportReminder;
  }

  @Override
  @NonNull
  public TextView getRoot() {
    return rootView;
  }

  @NonNull
  public static PaidExportReminderBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PaidExportReminderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.paid_export_reminder, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PaidExportReminderBinding bind(@NonNull View rootView) {
    // Checked by hand because no lookup runs here that would otherwise reject a null root; the
    // message names the argument.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // Throws ClassCastException if the root is not a TextView, for example when bind is handed a
    // view from another layout.
    TextView paidExportReminder = (TextView) rootView;

    return new PaidExportReminderBinding((TextView) rootView, paidExportReminder);
  }
}
