/*
 * Binds the paste_clip_dialog layout, a LinearLayout root holding a TextView and a FrameLayout.
 * inflate creates the views and bind checks that both children exist before building the instance;
 * otherwise it throws a NullPointerException naming the first missing ID.
 */
package com.lansatro.animation2.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lansatro.animation2.R;

public final class PasteClipDialogBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView clipsHint;

  @NonNull
  public final FrameLayout rvContainer;

  private PasteClipDialogBinding(@NonNull LinearLayout rootView, @NonNull TextView clipsHint,
      @NonNull FrameLayout rvContainer) {
    this.rootView = rootView;
    this.clipsHint = clipsHint;
    this.rvContainer = rvContainer;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PasteClipDialogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PasteClipDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout parameters here; attaching happens below and needs a
    // non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.paste_clip_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PasteClipDialogBinding bind(@NonNull View rootView) {
    // Set before each lookup so the error path can name the view that was missing.
    int id;
    missingId: {
      id = R.id.clips_hint;
      // findChildViewById searches below rootView, so the root's own ID is never matched here.
      TextView clipsHint = ViewBindings.findChildViewById(rootView, id);
      if (clipsHint == null) {
        break missingId;
      }

      id = R.id.rv_container;
      FrameLayout rvContainer = ViewBindings.findChildViewById(rootView, id);
      if (rvContainer == null) {
        break missingId;
      }

      // The cast assumes the root is a LinearLayout and throws ClassCastException otherwise.
      return new PasteClipDialogBinding((LinearLayout) rootView, clipsHint, rvContainer);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
