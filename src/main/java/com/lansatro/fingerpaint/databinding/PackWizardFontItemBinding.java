/*
 * Binds pack_wizard_font_item, whose root is itself the only view: a TextView returned by
 * getRoot(). inflate builds it and calls bind, which wraps that view without any child lookups.
 */
package com.lansatro.fingerpaint.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.lansatro.fingerpaint.R;

public final class PackWizardFontItemBinding implements ViewBinding {
  @NonNull
  private final TextView rootView;

  private PackWizardFontItemBinding(@NonNull TextView rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public TextView getRoot() {
    return rootView;
  }

  @NonNull
  public static PackWizardFontItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PackWizardFontItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.pack_wizard_font_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PackWizardFontItemBinding bind(@NonNull View rootView) {
    // With no lookups to fail, this explicit null test is the only check. A non-null root that is
    // not a TextView throws ClassCastException at the cast.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    return new PackWizardFontItemBinding((TextView) rootView);
  }
}
