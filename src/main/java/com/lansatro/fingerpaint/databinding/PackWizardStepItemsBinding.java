/*
 * Binds the items step layout, whose root is a FrameLayout holding an empty-state TextView and a
 * list container FrameLayout. The inflate overloads inflate R.layout.pack_wizard_step_items and
 * delegate to bind. bind finds both children or throws a NullPointerException naming the first one
 * it could not find.
 */
package com.lansatro.fingerpaint.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lansatro.fingerpaint.R;

public final class PackWizardStepItemsBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final TextView packWizardItemsEmpty;

  @NonNull
  public final FrameLayout packWizardListCont;

  /**
   * Refers to the root view itself, the same object getRoot returns.
   */
  @NonNull
  public final FrameLayout stepItemsContent;

  private PackWizardStepItemsBinding(@NonNull FrameLayout rootView,
      @NonNull TextView packWizardItemsEmpty, @NonNull FrameLayout packWizardListCont,
      @NonNull FrameLayout stepItemsContent) {
    this.rootView = rootView;
    this.packWizardItemsEmpty = packWizardItemsEmpty;
    this.packWizardListCont = packWizardListCont;
    this.stepItemsContent = stepItemsContent;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PackWizardStepItemsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PackWizardStepItemsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.pack_wizard_step_items, parent, false);
    // The check is on the flag rather than on parent, so a null parent with attachToParent true
    // fails with a NullPointerException at addView.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PackWizardStepItemsBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    missingId: {
      id = R.id.pack_wizard_items_empty;
      TextView packWizardItemsEmpty = ViewBindings.findChildViewById(rootView, id);
      if (packWizardItemsEmpty == null) {
        break missingId;
      }

      id = R.id.pack_wizard_list_cont;
      FrameLayout packWizardListCont = ViewBindings.findChildViewById(rootView, id);
      if (packWizardListCont == null) {
        break missingId;
      }

      FrameLayout stepItemsContent = (FrameLayout) rootView;

      return new PackWizardStepItemsBinding((FrameLayout) rootView, packWizardItemsEmpty,
          packWizardListCont, stepItemsContent);
    }
    // id holds whichever lookup returned null. For example, it is R.id.pack_wizard_list_cont when
    // the empty-state text was found but the list container was not. getResourceName turns that ID
    // into the readable name used in the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
