/*
 * Binds pack_wizard_background_item, a FrameLayout holding one thumbnail image exposed as
 * packWizardBgThumb. inflate builds the tree and calls bind, which finds the thumbnail and returns
 * the holder.
 */
package com.lansatro.fingerpaint.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lansatro.fingerpaint.R;

public final class PackWizardBackgroundItemBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageView packWizardBgThumb;

  private PackWizardBackgroundItemBinding(@NonNull FrameLayout rootView,
      @NonNull ImageView packWizardBgThumb) {
    this.rootView = rootView;
    this.packWizardBgThumb = packWizardBgThumb;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PackWizardBackgroundItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PackWizardBackgroundItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is passed only to supply the root's layout parameters. Attachment, if requested,
    // happens after inflation, so bind receives the item root rather than the parent.
    View root = inflater.inflate(R.layout.pack_wizard_background_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PackWizardBackgroundItemBinding bind(@NonNull View rootView) {
    // A missing thumbnail aborts the bind with a NullPointerException naming pack_wizard_bg_thumb,
    // before the root is cast to FrameLayout.
    ImageView packWizardBgThumb = ViewBindings.findChildViewById(rootView, R.id.pack_wizard_bg_thumb);
    if (packWizardBgThumb == null) {
      throw new NullPointerException("Missing required view with ID: "
          .concat(rootView.getResources().getResourceName(R.id.pack_wizard_bg_thumb)));
    }

    return new PackWizardBackgroundItemBinding((FrameLayout) rootView, packWizardBgThumb);
  }
}
