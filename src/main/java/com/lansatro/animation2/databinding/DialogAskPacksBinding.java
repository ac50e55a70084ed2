/*
 * Wraps the dialog_ask_packs layout, a LinearLayout root holding an ImageView and a TextView.
 * inflate loads the layout and delegates to bind, which requires both children and throws, naming
 * the first missing one, if either is absent.
 */
package com.lansatro.animation2.databinding;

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

import com.lansatro.animation2.R;

public final class DialogAskPacksBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView imageView3;

  @NonNull
  public final TextView textView2;

  private DialogAskPacksBinding(@NonNull LinearLayout rootView, @NonNull ImageView imageView3,
      @NonNull TextView textView2) {
    this.rootView = rootView;
    this.imageView3 = imageView3;
    this.textView2 = textView2;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogAskPacksBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogAskPacksBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is handled after inflation, and only with a non-null parent when attachToParent is
    // true.
    View root = inflater.inflate(R.layout.dialog_ask_packs, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogAskPacksBinding bind(@NonNull View rootView) {
    int id;
    // imageView3 is looked up first, so when both views are missing the exception names
    // imageView3.
    missingId: {
      id = R.id.imageView3;
      ImageView imageView3 = ViewBindings.findChildViewById(rootView, id);
      if (imageView3 == null) {
        break missingId;
      }

      id = R.id.textView2;
      TextView textView2 = ViewBindings.findChildViewById(rootView, id);
      if (textView2 == null) {
        break missingId;
      }

      // The root is cast, not searched for, and must be a LinearLayout.
      return new DialogAskPacksBinding((LinearLayout) rootView, imageView3, textView2);
    }
    // id holds whichever of the two IDs was not found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
