/*
 * Binds the pack_wizard_step_backgrounds layout: a LinearLayout root, also exposed as
 * stepBackgroundsContent, holding a RecyclerView list and a count label. inflate builds the tree
 * and calls bind. bind finds the list and the label by id and returns the holder, or throws a
 * NullPointerException naming the missing id.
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

public final class PackWizardStepBackgroundsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * No adapter or layout manager is set here; the list shows no items until the caller attaches
   * both.
   */
  @NonNull
  public final RecyclerView packWizardBackgroundList;

  @NonNull
  public final TextView packWizardBackgroundsCount;

  /**
   * Same view as rootView. It is taken by casting the root, because a child lookup does not match
   * the root's own id.
   */
  @NonNull
  public final LinearLayout stepBackgroundsContent;

  private PackWizardStepBackgroundsBinding(@NonNull LinearLayout rootView,
      @NonNull RecyclerView packWizardBackgroundList,
      @NonNull TextView packWizardBackgroundsCount,
      @NonNull LinearLayout stepBackgroundsContent) {
    this.rootView = rootView;
    this.packWizardBackgroundList = packWizardBackgroundList;
    this.packWizardBackgroundsCount = packWizardBackgroundsCount;
    this.stepBackgroundsContent = stepBackgroundsContent;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PackWizardStepBackgroundsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PackWizardStepBackgroundsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.pack_wizard_step_backgrounds, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PackWizardStepBackgroundsBinding bind(@NonNull View rootView) {
    // Records the id being searched. If the list is absent, the bind stops there and reports
    // pack_wizard_background_list without checking the count label.
    int id;
    missingId: {
      id = R.id.pack_wizard_background_list;
      RecyclerView packWizardBackgroundList = ViewBindings.findChildViewById(rootView, id);
      if (packWizardBackgroundList == null) {
        break missingId;
      }

      id = R.id.pack_wizard_backgrounds_count;
      TextView packWizardBackgroundsCount = ViewBindings.findChildViewById(rootView, id);
      if (packWizardBackgroundsCount == null) {
        break missingId;
      }

      LinearLayout stepBackgroundsContent = (LinearLayout) rootView;

      return new PackWizardStepBackgroundsBinding((LinearLayout) rootView,
          packWizardBackgroundList, packWizardBackgroundsCount, stepBackgroundsContent);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
