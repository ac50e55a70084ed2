/*
 * Binds the customs chooser layout, a LinearLayout root holding one GridView found by id. inflate
 * creates the layout and hands its root to bind, which looks up the grid and either returns the
 * holder or throws, naming the missing id.
 */
package com.lansatro.fingerpaint.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lansatro.fingerpaint.R;

public final class CustomsChooserBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final GridView openItemGrid;

  private CustomsChooserBinding(@NonNull LinearLayout rootView, @NonNull GridView openItemGrid) {
    this.rootView = rootView;
    this.openItemGrid = openItemGrid;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CustomsChooserBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CustomsChooserBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent only supplies layout params here; when attachToParent is true it must be non-null,
    // because the view is added to it explicitly.
    View root = inflater.inflate(R.layout.customs_chooser, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CustomsChooserBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // If the grid is missing, break leaves the block with id still set to open_item_grid for the
    // error message.
    missingId: {
      id = R.id.open_item_grid;
      GridView openItemGrid = ViewBindings.findChildViewById(rootView, id);
      if (openItemGrid == null) {
        break missingId;
      }

      // The LinearLayout cast comes after the lookup, so a root of another type that does hold the
      // grid throws ClassCastException, not the missing-id error.
      return new CustomsChooserBinding((LinearLayout) rootView, openItemGrid);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
