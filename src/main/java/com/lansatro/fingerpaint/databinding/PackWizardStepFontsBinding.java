/*
 * Binds the fonts step layout, exposing its font RecyclerView, the count TextView and the root
 * LinearLayout as final fields. The inflate overloads inflate R.layout.pack_wizard_step_fonts and
 * pass the result to bind. bind looks up each required child in turn and throws a
 * NullPointerException with the missing ID's resource name if one is absent.
 */
package com.lansatro.fingerpaint.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lansatro.fingerpaint.R;

public final class PackWizardStepFontsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final RecyclerView packWizardFontList;

  @NonNull
  public final TextView packWizardFontsCount;

  /**
   * Same instance as rootView. It is filled by casting the root in bind, not by a lookup.
   */
  @NonNull
  public final LinearLayout stepFontsContent;

  private PackWizardStepFontsBinding(@NonNull LinearLayout rootView,
      @NonNull RecyclerView packWizardFontList, @NonNull TextView packWizardFontsCount,
      @NonNull LinearLayout stepFontsContent) {
    this.rootView = rootView;
    this.packWizardFontList = packWizardFontList;
    this.packWizardFontsCount = packWizardFontsCount;
    this.stepFontsContent = stepFontsContent;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PackWizardStepFontsBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent the inflater has no parent to build layout parameters for the root. The
    // layout_ attributes on the root in the XML are therefore not applied, and it gets parameters
    // only when the caller adds it somewhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PackWizardStepFontsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.pack_wizard_step_fonts, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PackWizardStepFontsBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    missingId: {
      id = R.id.pack_wizard_font_list;
      RecyclerView packWizardFontList = ViewBindings.findChildViewById(rootView, id);
      if (packWizardFontList == null) {
        break missingId;
      }

      id = R.id.pack_wizard_fonts_count;
      TextView packWizardFontsCount = ViewBindings.findChildViewById(rootView, id);
      if (packWizardFontsCount == null) {
        break missingId;
      }

      // A ClassCastException here means the layout's root is not a LinearLayout. It is thrown only
      // after both child lookups succeed.
      LinearLayout stepFontsContent = (LinearLayout) rootView;

      return new PackWizardStepFontsBinding((LinearLayout) rootView, packWizardFontList,
          packWizardFontsCount, stepFontsContent);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
