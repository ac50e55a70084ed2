/*
 * Inflates or wraps the saved_chooser2 layout, a LinearLayout root holding two FrameLayouts and a
 * TextView, and keeps typed references to them. The inflate overloads create the tree and pass it
 * to bind. bind finds each child by id and throws NullPointerException naming the first one
 * missing, so a binding is built only when all three exist.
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

public final class SavedChooser2Binding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final FrameLayout rvContainer;

  @NonNull
  public final TextView savedShareCaption;

  @NonNull
  public final FrameLayout shareHeadless;

  private SavedChooser2Binding(@NonNull LinearLayout rootView,
      @NonNull FrameLayout rvContainer, @NonNull TextView savedShareCaption,
      @NonNull FrameLayout shareHeadless) {
    this.rootView = rootView;
    this.rvContainer = rvContainer;
    this.savedShareCaption = savedShareCaption;
    this.shareHeadless = shareHeadless;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SavedChooser2Binding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SavedChooser2Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated detached, with parent used only for layout params. addView below attaches it and
    // needs a non-null parent.
    View root = inflater.inflate(R.layout.saved_chooser2, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SavedChooser2Binding bind(@NonNull View rootView) {
    // id holds the view being looked up, for the error message if it is missing.
    int id;
    // Children are checked in the order rv_container, saved_share_caption, share_headless. If the
    // last two are both missing, the message names saved_share_caption.
    missingId: {
      id = R.id.rv_container;
      FrameLayout rvContainer = ViewBindings.findChildViewById(rootView, id);
      if (rvContainer == null) {
        break missingId;
      }

      id = R.id.saved_share_caption;
      TextView savedShareCaption = ViewBindings.findChildViewById(rootView, id);
      if (savedShareCaption == null) {
        break missingId;
      }

      id = R.id.share_headless;
      FrameLayout shareHeadless = ViewBindings.findChildViewById(rootView, id);
      if (shareHeadless == null) {
        break missingId;
      }

      // The root cast throws ClassCastException if the root is not a LinearLayout.
      return new SavedChooser2Binding((LinearLayout) rootView, rvContainer, savedShareCaption,
          shareHeadless);
    }
    // Reached only through a break, so id names the view that was not found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
