/*
 * View binding for the clips_item layout: a FrameLayout root with one required TextView, which
 * bind either finds by id or reports as missing.
 */
package com.lansatro.fingerpaint.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lansatro.fingerpaint.R;

public final class ClipsItemBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final TextView clipsItem;

  private ClipsItemBinding(@NonNull FrameLayout rootView, @NonNull TextView clipsItem) {
    this.rootView = rootView;
    this.clipsItem = clipsItem;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ClipsItemBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent and attachToParent false, so nothing is attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ClipsItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.clips_item, parent, false);
    // Attaching happens only here, after inflation without attachToRoot; a true flag with a null
    // parent fails on addView.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ClipsItemBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.clips_item;
      TextView clipsItem = ViewBindings.findChildViewById(rootView, id);
      if (clipsItem == null) {
        break missingId;
      }

      // Reaching this line means clips_item was found; the cast needs a FrameLayout root.
      return new ClipsItemBinding((FrameLayout) rootView, clipsItem);
    }
    // Reached only through the break, when id still holds R.id.clips_item.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
