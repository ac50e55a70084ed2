/*
 * Binds the tip_tools layout, a LinearLayout root with an image at hint_image and text at
 * tip_text. Both inflate overloads follow the same path: inflate builds the tree, and bind
 * requires both children, casts the root and wraps them. If a child is absent, bind throws a
 * NullPointerException naming its id.
 */
package com.lansatro.fingerpaint.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lansatro.fingerpaint.R;

public final class TipToolsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView hintImage;

  @NonNull
  public final TextView tipText;

  private TipToolsBinding(@NonNull LinearLayout rootView, @NonNull ImageView hintImage,
      @NonNull TextView tipText) {
    this.rootView = rootView;
    this.hintImage = hintImage;
    this.tipText = tipText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TipToolsBinding inflate(@NonNull LayoutInflater inflater) {
    // Uses no parent and no attachment, so the returned root is not yet part of any view
    // hierarchy.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TipToolsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.tip_tools, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TipToolsBinding bind(@NonNull View rootView) {
    int id;
    // hint_image is checked before tip_text; if only the text view is missing, id has moved on to
    // R.id.tip_text, so the message names it rather than the image.
    missingId: {
      id = R.id.hint_image;
      ImageView hintImage = ViewBindings.findChildViewById(rootView, id);
      if (hintImage == null) {
        break missingId;
      }

      id = R.id.tip_text;
      TextView tipText = ViewBindings.findChildViewById(rootView, id);
      if (tipText == null) {
        break missingId;
      }

      return new TipToolsBinding((LinearLayout) rootView, hintImage, tipText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
