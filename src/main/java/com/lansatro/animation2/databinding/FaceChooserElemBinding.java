/*
 * Binds the face_chooser_elem layout, a LinearLayout root with one ImageView. The inflate
 * overloads inflate the layout and delegate to bind. bind looks up the ImageView by id and throws
 * if it is absent; otherwise both views are kept in final fields.
 */
package com.lansatro.animation2.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lansatro.animation2.R;

public final class FaceChooserElemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView faceThumb;

  private FaceChooserElemBinding(@NonNull LinearLayout rootView, @NonNull ImageView faceThumb) {
    this.rootView = rootView;
    this.faceThumb = faceThumb;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FaceChooserElemBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the inflated root gets no layout params from a container and is returned
    // unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FaceChooserElemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.face_chooser_elem, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FaceChooserElemBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be named in the error.
    int id;
    missingId: {
      id = R.id.face_thumb;
      // A null result sends control to the throw with id still R.id.face_thumb.
      ImageView faceThumb = ViewBindings.findChildViewById(rootView, id);
      if (faceThumb == null) {
        break missingId;
      }

      return new FaceChooserElemBinding((LinearLayout) rootView, faceThumb);
    }
    // The message reads "Missing required view with ID: " followed by the full resource name of
    // face_thumb.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
