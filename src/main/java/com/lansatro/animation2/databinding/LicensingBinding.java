/*
 * Binds the licensing layout, a LinearLayout root, to typed fields for a check button, a progress
 * bar and a status label. Both inflate overloads pass the new tree to bind, which finds the three
 * children in order and either builds the binding or throws naming the first one not found.
 */
package com.lansatro.animation2.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lansatro.animation2.R;

public final class LicensingBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button checkLicenseButton;

  @NonNull
  public final ProgressBar licenseProgress;

  @NonNull
  public final TextView licenseStatus;

  private LicensingBinding(@NonNull LinearLayout rootView, @NonNull Button checkLicenseButton,
      @NonNull ProgressBar licenseProgress, @NonNull TextView licenseStatus) {
    this.rootView = rootView;
    this.checkLicenseButton = checkLicenseButton;
    this.licenseProgress = licenseProgress;
    this.licenseStatus = licenseStatus;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LicensingBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent leaves the root without container layout params and detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LicensingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params here; the root is added afterwards only on request,
    // and a null parent then throws NullPointerException.
    View root = inflater.inflate(R.layout.licensing, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LicensingBinding bind(@NonNull View rootView) {
    int id;
    // id always holds the view being searched for, so a break hands the first missing id to the
    // error below.
    missingId: {
      id = R.id.check_license_button;
      Button checkLicenseButton = ViewBindings.findChildViewById(rootView, id);
      if (checkLicenseButton == null) {
        break missingId;
      }

      id = R.id.license_progress;
      ProgressBar licenseProgress = ViewBindings.findChildViewById(rootView, id);
      if (licenseProgress == null) {
        break missingId;
      }

      id = R.id.license_status;
      TextView licenseStatus = ViewBindings.findChildViewById(rootView, id);
      if (licenseStatus == null) {
        break missingId;
      }

      // Throws ClassCastException if the root is not a LinearLayout.
      return new LicensingBinding((LinearLayout) rootView, checkLicenseButton, licenseProgress,
          licenseStatus);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
