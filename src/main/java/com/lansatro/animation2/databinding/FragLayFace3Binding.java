/*
 * Binds the frag_lay_face3 layout, a LinearLayout root holding four Buttons, into one object with
 * a final field per button. Both inflate overloads inflate that layout and pass the root to bind.
 * bind finds each button by ID in the order albums, hint, recent, reset, and throws
 * NullPointerException naming the first one that is missing.
 */
package com.lansatro.animation2.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lansatro.animation2.R;

public final class FragLayFace3Binding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button faceMethodAlbums;

  @NonNull
  public final Button faceMethodHint;

  @NonNull
  public final Button faceMethodRecent;

  @NonNull
  public final Button faceMethodReset;

  private FragLayFace3Binding(@NonNull LinearLayout rootView, @NonNull Button faceMethodAlbums,
      @NonNull Button faceMethodHint, @NonNull Button faceMethodRecent,
      @NonNull Button faceMethodReset) {
    this.rootView = rootView;
    this.faceMethodAlbums = faceMethodAlbums;
    this.faceMethodHint = faceMethodHint;
    this.faceMethodRecent = faceMethodRecent;
    this.faceMethodReset = faceMethodReset;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragLayFace3Binding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragLayFace3Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attachment off lets the parent provide layout parameters, while the root
    // itself, not the parent, is what reaches bind.
    View root = inflater.inflate(R.layout.frag_lay_face3, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragLayFace3Binding bind(@NonNull View rootView) {
    // Each lookup records its ID so a missing view can be reported by name.
    int id;
    // A missing button breaks out here with id left at that button's ID. With face_method_recent
    // absent, albums and hint are found, reset is never looked up, and the error names
    // id/face_method_recent.
    missingId: {
      id = R.id.face_method_albums;
      Button faceMethodAlbums = ViewBindings.findChildViewById(rootView, id);
      if (faceMethodAlbums == null) {
        break missingId;
      }

      id = R.id.face_method_hint;
      Button faceMethodHint = ViewBindings.findChildViewById(rootView, id);
      if (faceMethodHint == null) {
        break missingId;
      }

      id = R.id.face_method_recent;
      Button faceMethodRecent = ViewBindings.findChildViewById(rootView, id);
      if (faceMethodRecent == null) {
        break missingId;
      }

      id = R.id.face_method_reset;
      Button faceMethodReset = ViewBindings.findChildViewById(rootView, id);
      if (faceMethodReset == null) {
        break missingId;
      }

      // The cast of the root to LinearLayout throws ClassCastException if the layout root has
      // another type.
      return new FragLayFace3Binding((LinearLayout) rootView, faceMethodAlbums, faceMethodHint,
          faceMethodRecent, faceMethodReset);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
