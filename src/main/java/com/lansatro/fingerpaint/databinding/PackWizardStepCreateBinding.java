/*
 * Wraps the view tree inflated from R.layout.pack_wizard_step_create and keeps final references to
 * its author EditText, its install and share buttons and its root LinearLayout. Both inflate
 * overloads end in bind, and callers who already have the view tree can call bind directly. bind
 * resolves each child once, so later code reads these fields instead of searching the tree again.
 * If a required view is absent, bind throws a NullPointerException that names it.
 */
package com.lansatro.fingerpaint.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lansatro.fingerpaint.R;

public final class PackWizardStepCreateBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final EditText packWizardAuthor;

  @NonNull
  public final Button packWizardInstallBtn;

  @NonNull
  public final Button packWizardShareBtn;

  /**
   * Holds the same object as rootView, because bind casts the root itself into this field instead
   * of looking up a child.
   */
  @NonNull
  public final LinearLayout stepCreateContent;

  private PackWizardStepCreateBinding(@NonNull LinearLayout rootView,
      @NonNull EditText packWizardAuthor, @NonNull Button packWizardInstallBtn,
      @NonNull Button packWizardShareBtn, @NonNull LinearLayout stepCreateContent) {
    this.rootView = rootView;
    this.packWizardAuthor = packWizardAuthor;
    this.packWizardInstallBtn = packWizardInstallBtn;
    this.packWizardShareBtn = packWizardShareBtn;
    this.stepCreateContent = stepCreateContent;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PackWizardStepCreateBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PackWizardStepCreateBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here, so parent only supplies the layout parameters for the
    // root. The addView call below does the attaching, so parent must be non-null whenever
    // attachToParent is true.
    View root = inflater.inflate(R.layout.pack_wizard_step_create, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PackWizardStepCreateBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    missingId: {
      id = R.id.pack_wizard_author;
      EditText packWizardAuthor = ViewBindings.findChildViewById(rootView, id);
      if (packWizardAuthor == null) {
        break missingId;
      }

      id = R.id.pack_wizard_install_btn;
      Button packWizardInstallBtn = ViewBindings.findChildViewById(rootView, id);
      if (packWizardInstallBtn == null) {
        break missingId;
      }

      id = R.id.pack_wizard_share_btn;
      Button packWizardShareBtn = ViewBindings.findChildViewById(rootView, id);
      if (packWizardShareBtn == null) {
        break missingId;
      }

      LinearLayout stepCreateContent = (LinearLayout) rootView;

      return new PackWizardStepCreateBinding((LinearLayout) rootView, packWizardAuthor,
          packWizardInstallBtn, packWizardShareBtn, stepCreateContent);
    }
    // Reached only through a break. id still holds the ID that failed, for example
    // R.id.pack_wizard_install_btn when the author field was found but that button was not.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
