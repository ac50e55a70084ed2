/*
 * Binds the efp_empty layout, a LinearLayout root with a single required TextView. inflate creates
 * the layout, optionally adds it to the given parent, and passes the root to bind. bind looks the
 * TextView up by id and throws if it is absent. The binding keeps both the root and the TextView
 * in final fields.
 */
package com.lansatro.animation2.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lansatro.animation2.R;

public final class EfpEmptyBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView textEmptyFolder;

  private EfpEmptyBinding(@NonNull LinearLayout rootView, @NonNull TextView textEmptyFolder) {
    this.rootView = rootView;
    this.textEmptyFolder = textEmptyFolder;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static EfpEmptyBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static EfpEmptyBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // When a parent is given, it only shapes the layout params here; attachment happens below.
    View root = inflater.inflate(R.layout.efp_empty, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static EfpEmptyBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be named in the error.
    int id;
    missingId: {
      id = R.id.text_empty_folder;
      TextView textEmptyFolder = ViewBindings.findChildViewById(rootView, id);
      if (textEmptyFolder == null) {
        break missingId;
      }

      return new EfpEmptyBinding((LinearLayout) rootView, textEmptyFolder);
    }
    // getResourceName turns the int id into a readable name for the message; it runs only after a
    // failed lookup.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
