/*
 * Binds include_point_props, a LinearLayout root with one required button child. inflate creates
 * the tree and delegates to bind. bind checks for the del_point child and returns a binding whose
 * pointProps field and private root refer to the same LinearLayout.
 */
package com.lansatro.fingerpaint.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lansatro.fingerpaint.R;

public final class IncludePointPropsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button delPoint;

  @NonNull
  public final LinearLayout pointProps;

  private IncludePointPropsBinding(@NonNull LinearLayout rootView, @NonNull Button delPoint,
      @NonNull LinearLayout pointProps) {
    this.rootView = rootView;
    this.delPoint = delPoint;
    this.pointProps = pointProps;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static IncludePointPropsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static IncludePointPropsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.include_point_props, parent, false);
    // Only this addView attaches the root, so it cannot be added twice; a null parent with
    // attachToParent true throws here.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static IncludePointPropsBinding bind(@NonNull View rootView) {
    // Each lookup records its id so the failure message names the missing view.
    int id;
    missingId: {
      id = R.id.del_point;
      Button delPoint = ViewBindings.findChildViewById(rootView, id);
      if (delPoint == null) {
        break missingId;
      }

      // The root itself is reused as pointProps. This cast, and the one in the constructor call,
      // throw ClassCastException if the root is not a LinearLayout.
      LinearLayout pointProps = (LinearLayout) rootView;

      return new IncludePointPropsBinding((LinearLayout) rootView, delPoint, pointProps);
    }
    // Reached only through the single break above, so id is always R.id.del_point here.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
