/*
 * Binds the pack_wizard layout: a LinearLayout root holding a steps pane with five step labels and
 * a content pane. inflate builds the tree and passes it to bind. bind looks up the five labels and
 * both panes by id in a fixed order and returns the holder, or throws a NullPointerException
 * naming the first id it could not find. All seven fields are fixed once bind returns.
 */
package com.lansatro.fingerpaint.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lansatro.fingerpaint.R;

public final class PackWizardBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView stepBackgrounds;

  @NonNull
  public final TextView stepBasic;

  @NonNull
  public final TextView stepCreate;

  @NonNull
  public final TextView stepFonts;

  @NonNull
  public final TextView stepItems;

  /**
   * Only the pane itself is bound; any views placed inside it are reached through this
   * FrameLayout, not through fields of this holder.
   */
  @NonNull
  public final FrameLayout wizardContentPane;

  @NonNull
  public final LinearLayout wizardStepsPane;

  private PackWizardBinding(@NonNull LinearLayout rootView, @NonNull TextView stepBackgrounds,
      @NonNull TextView stepBasic, @NonNull TextView stepCreate, @NonNull TextView stepFonts,
      @NonNull TextView stepItems, @NonNull FrameLayout wizardContentPane,
      @NonNull LinearLayout wizardStepsPane) {
    this.rootView = rootView;
    this.stepBackgrounds = stepBackgrounds;
    this.stepBasic = stepBasic;
    this.stepCreate = stepCreate;
    this.stepFonts = stepFonts;
    this.stepItems = stepItems;
    this.wizardContentPane = wizardContentPane;
    this.wizardStepsPane = wizardStepsPane;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PackWizardBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PackWizardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing attachToRoot true here would make inflate return parent instead of the new root, so
    // attachment is done separately with addView.
    View root = inflater.inflate(R.layout.pack_wizard, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PackWizardBinding bind(@NonNull View rootView) {
    // Holds the id of the lookup in progress. The labelled block is left by break at the first
    // null, so a tree missing both step_fonts and wizard_content_pane reports only step_fonts, the
    // fourth lookup, and never searches the panes.
    int id;
    missingId: {
      id = R.id.step_backgrounds;
      TextView stepBackgrounds = ViewBindings.findChildViewById(rootView, id);
      if (stepBackgrounds == null) {
        break missingId;
      }

      id = R.id.step_basic;
      TextView stepBasic = ViewBindings.findChildViewById(rootView, id);
      if (stepBasic == null) {
        break missingId;
      }

      id = R.id.step_create;
      TextView stepCreate = ViewBindings.findChildViewById(rootView, id);
      if (stepCreate == null) {
        break missingId;
      }

      id = R.id.step_fonts;
      TextView stepFonts = ViewBindings.findChildViewById(rootView, id);
      if (stepFonts == null) {
        break missingId;
      }

      id = R.id.step_items;
      TextView stepItems = ViewBindings.findChildViewById(rootView, id);
      if (stepItems == null) {
        break missingId;
      }

      id = R.id.wizard_content_pane;
      FrameLayout wizardContentPane = ViewBindings.findChildViewById(rootView, id);
      if (wizardContentPane == null) {
        break missingId;
      }

      id = R.id.wizard_steps_pane;
      LinearLayout wizardStepsPane = ViewBindings.findChildViewById(rootView, id);
      if (wizardStepsPane == null) {
        break missingId;
      }

      // Reached only when all seven lookups succeeded. The root cast throws ClassCastException if
      // the pack_wizard root is not a LinearLayout.
      return new PackWizardBinding((LinearLayout) rootView, stepBackgrounds, stepBasic, stepCreate,
          stepFonts, stepItems, wizardContentPane, wizardStepsPane);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
