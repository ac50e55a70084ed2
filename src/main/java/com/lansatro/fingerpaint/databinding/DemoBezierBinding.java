/*
 * Binds the bezier demo layout, exposing an image, an explanation text and a confirm button. The
 * root is kept as a plain View and never cast, so its concrete type does not matter to this class.
 * bind needs only the three children to be found by id under it, and throws naming the first one
 * that is missing.
 */
package com.lansatro.fingerpaint.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lansatro.fingerpaint.R;

public final class DemoBezierBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final ImageView demoShow;

  @NonNull
  public final TextView explain;

  @NonNull
  public final Button gotIt;

  private DemoBezierBinding(@NonNull View rootView, @NonNull ImageView demoShow,
      @NonNull TextView explain, @NonNull Button gotIt) {
    this.rootView = rootView;
    this.demoShow = demoShow;
    this.explain = explain;
    this.gotIt = gotIt;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static DemoBezierBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DemoBezierBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used only for layout params; attachment happens explicitly below and needs a
    // non-null parent.
    View root = inflater.inflate(R.layout.demo_bezier, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DemoBezierBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // The order of lookups decides which id is reported when several are missing: demo_show first,
    // then explain, then got_it.
    missingId: {
      id = R.id.demo_show;
      ImageView demoShow = ViewBindings.findChildViewById(rootView, id);
      if (demoShow == null) {
        break missingId;
      }

      id = R.id.explain;
      TextView explain = ViewBindings.findChildViewById(rootView, id);
      if (explain == null) {
        break missingId;
      }

      id = R.id.got_it;
      Button gotIt = ViewBindings.findChildViewById(rootView, id);
      if (gotIt == null) {
        break missingId;
      }

      // The root is passed as it is, with no cast.
      return new DemoBezierBinding(rootView, demoShow, explain, gotIt);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
