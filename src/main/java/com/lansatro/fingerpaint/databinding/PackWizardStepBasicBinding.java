/*
 * Binds the pack_wizard_step_basic layout: a ScrollView root, also exposed as stepBasicContent,
 * holding a logo image and name and version text fields. inflate builds the tree and calls bind.
 * bind finds the three children by id in order and returns the holder, or throws a
 * NullPointerException naming the first missing id.
 */
package com.lansatro.fingerpaint.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lansatro.fingerpaint.R;

public final class PackWizardStepBasicBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final ImageView packWizardLogo;

  @NonNull
  public final EditText packWizardName;

  @NonNull
  public final EditText packWizardVersion;

  @NonNull
  public final ScrollView stepBasicContent;

  private PackWizardStepBasicBinding(@NonNull ScrollView rootView,
      @NonNull ImageView packWizardLogo, @NonNull EditText packWizardName,
      @NonNull EditText packWizardVersion, @NonNull ScrollView stepBasicContent) {
    this.rootView = rootView;
    this.packWizardLogo = packWizardLogo;
    this.packWizardName = packWizardName;
    this.packWizardVersion = packWizardVersion;
    this.stepBasicContent = stepBasicContent;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static PackWizardStepBasicBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PackWizardStepBasicBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // A null parent with attachToParent true reaches addView and throws a NullPointerException;
    // with false, a null parent is allowed.
    View root = inflater.inflate(R.layout.pack_wizard_step_basic, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PackWizardStepBasicBinding bind(@NonNull View rootView) {
    // Keeps the id of the current lookup for the message. With pack_wizard_name absent, the logo
    // is found, the bind stops at the name, and pack_wizard_version is never searched.
    int id;
    missingId: {
      id = R.id.pack_wizard_logo;
      ImageView packWizardLogo = ViewBindings.findChildViewById(rootView, id);
      if (packWizardLogo == null) {
        break missingId;
      }

      id = R.id.pack_wizard_name;
      EditText packWizardName = ViewBindings.findChildViewById(rootView, id);
      if (packWizardName == null) {
        break missingId;
      }

      id = R.id.pack_wizard_version;
      EditText packWizardVersion = ViewBindings.findChildViewById(rootView, id);
      if (packWizardVersion == null) {
        break missingId;
      }

      // Cast rather than looked up, so stepBasicContent and rootView are one object. A root that
      // is not a ScrollView throws ClassCastException here.
      ScrollView stepBasicContent = (ScrollView) rootView;

      return new PackWizardStepBasicBinding((ScrollView) rootView, packWizardLogo, packWizardName,
          packWizardVersion, stepBasicContent);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
