/*
 * Binds the chunks layout, a LinearLayout root with a LinearLayout container and an ImageButton.
 * inflate creates the layout and then calls bind, which looks up both ids in order and throws a
 * NullPointerException naming the first one that is missing.
 */
package com.lansatro.animation2.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lansatro.animation2.R;

public final class ChunksBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Only the container is bound; anything placed inside it has to be reached through
   * chunksContainer.
   */
  @NonNull
  public final LinearLayout chunksContainer;

  @NonNull
  public final ImageButton chunksToggle;

  private ChunksBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout chunksContainer,
      @NonNull ImageButton chunksToggle) {
    this.rootView = rootView;
    this.chunksContainer = chunksContainer;
    this.chunksToggle = chunksToggle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ChunksBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ChunksBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // The layout is inflated unattached, and parent only provides layout params; the addView below
    // attaches it and requires a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.chunks, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ChunksBinding bind(@NonNull View rootView) {
    // Leaves the block with id set to the first view that is missing.
    int id;
    missingId: {
      // If both children are missing, the message names chunks_container, because it is checked
      // first.
      id = R.id.chunks_container;
      LinearLayout chunksContainer = ViewBindings.findChildViewById(rootView, id);
      if (chunksContainer == null) {
        break missingId;
      }

      id = R.id.chunks_toggle;
      ImageButton chunksToggle = ViewBindings.findChildViewById(rootView, id);
      if (chunksToggle == null) {
        break missingId;
      }

      // The root is cast to LinearLayout only after both children are found, so a root of another
      // type fails with ClassCastException.
      return new ChunksBinding((LinearLayout) rootView, chunksContainer, chunksToggle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
