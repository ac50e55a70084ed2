/*
 * Wraps the settings features layout, a LinearLayout holding one EditText, and gives that field a
 * typed reference. Both inflate overloads lead into bind, which looks up the EditText by id and
 * throws if it is absent.
 */
package com.lansatro.animation2.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lansatro.animation2.R;

public final class SettingsFeaturesBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final EditText settingsFeatureInsert;

  private SettingsFeaturesBinding(@NonNull LinearLayout rootView,
      @NonNull EditText settingsFeatureInsert) {
    this.rootView = rootView;
    this.settingsFeatureInsert = settingsFeatureInsert;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SettingsFeaturesBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SettingsFeaturesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout parameters only. Attachment happens below when attachToParent is
    // true, which needs a non-null parent.
    View root = inflater.inflate(R.layout.settings_features, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SettingsFeaturesBinding bind(@NonNull View rootView) {
    int id;
    // With a single required child, the labeled block has one exit. The break leaves id set to
    // settings_feature_insert for the error message.
    missingId: {
      id = R.id.settings_feature_insert;
      EditText settingsFeatureInsert = ViewBindings.findChildViewById(rootView, id);
      if (settingsFeatureInsert == null) {
        break missingId;
      }

      // The root must itself be a LinearLayout or this cast throws ClassCastException.
      return new SettingsFeaturesBinding((LinearLayout) rootView, settingsFeatureInsert);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
